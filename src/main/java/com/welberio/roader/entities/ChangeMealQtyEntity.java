/*
 * Jackson model of a quantity-change reply naming a meal id and its new quantity as strings, with
 * a status and a reason.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeMealQtyEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("meal_id")
	public String mealID;

	@JsonProperty("quantity")
	public String mealQty;

	@JsonProperty("reason")
	public String reason;
}
