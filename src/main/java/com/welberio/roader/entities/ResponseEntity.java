/*
 * Reads only the "venues" array of a reply, each item bound to a VenueEntity; other keys are
 * ignored.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseEntity {

	@JsonProperty("venues")
	public ArrayList<VenueEntity> venueEntityList;
}
