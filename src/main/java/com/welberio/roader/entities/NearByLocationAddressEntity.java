/*
 * Jackson model of one nearby address: full address, city, state, and a "latlng" list of numbers,
 * with unknown keys skipped.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearByLocationAddressEntity {

	@JsonProperty("fulladdress")
	public String address;

	@JsonProperty("city")
	public String city;

	@JsonProperty("state")
	public String state;

	@JsonProperty("latlng")
	public List<Double> latLng;
}
