/*
 * Jackson model of one address with its latitude and longitude, all kept as strings exactly as the
 * JSON gives them; unknown keys are ignored.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressEntity {

	@JsonProperty("address")
	public String address;

	@JsonProperty("latitude")
	public String latitude;

	@JsonProperty("longitude")
	public String longitude;
}
