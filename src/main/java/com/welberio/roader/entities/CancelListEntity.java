/*
 * Jackson model of a cancel-reason list reply; the CancelEntity list is read from the JSON key
 * "list_of_addresses", next to status and reason.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelListEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("list_of_addresses")
	public ArrayList<CancelEntity> cancelEntities;

	@JsonProperty("reason")
	public String reason;
}
