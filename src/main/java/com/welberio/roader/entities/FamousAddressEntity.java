/*
 * Jackson model of one listed address with its latitude and longitude, all strings, using the same
 * JSON keys as AddressEntity.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamousAddressEntity {

	@JsonProperty("address")
	public String address;

	@JsonProperty("latitude")
	public String latitude;

	@JsonProperty("longitude")
	public String longitude;
}
