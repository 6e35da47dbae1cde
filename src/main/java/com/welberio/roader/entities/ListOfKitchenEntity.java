/*
 * Jackson model of a kitchen list reply that also carries an order reference, next to status,
 * reason and the KitchenEntity list.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListOfKitchenEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("order_ref")
	public String orderRef;

	@JsonProperty("list_of_kitchen")
	public ArrayList<KitchenEntity> kitchenEntityList;

	@JsonProperty("reason")
	public String reason;
}
