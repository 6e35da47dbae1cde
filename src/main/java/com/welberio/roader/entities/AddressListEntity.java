/*
 * Jackson model of a reply wrapping a status, a reason and an AddressEntity list read from
 * "list_of_addresses"; the list stays null if that key is absent.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressListEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("list_of_addresses")
	public ArrayList<AddressEntity> addressesList;

	@JsonProperty("reason")
	public String reason;
}
