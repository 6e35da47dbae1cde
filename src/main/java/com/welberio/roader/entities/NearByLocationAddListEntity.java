/*
 * Jackson model of a nearby-locations reply: status, reason and a NearByLocationAddressEntity list
 * read from the "location" key.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearByLocationAddListEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("location")
	public ArrayList<NearByLocationAddressEntity> nearByLocationAddressList;

	@JsonProperty("reason")
	public String reason;
}
