/*
 * Jackson model of a location whose lat and lng bind as doubles, staying 0.0 when absent, with the
 * formatted address lines as a string list.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationEntity {

	@JsonProperty("lat")
	public double latitude;

	@JsonProperty("lng")
	public double longitude;

	@JsonProperty("formattedAddress")
	public List<String> fullAddress;
}
