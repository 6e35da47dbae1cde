/*
 * Binds one venue: the JSON "name" becomes buildingName and "location" a nested LocationEntity.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueEntity {

	@JsonProperty("name")
	public String buildingName;

	@JsonProperty("location")
	public LocationEntity locationEntity;
}
