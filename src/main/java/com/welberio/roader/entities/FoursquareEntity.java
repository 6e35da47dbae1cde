/*
 * Jackson model of a Foursquare reply, split into its "meta" block and its "response" block.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FoursquareEntity {

	@JsonProperty("meta")
	public MetaEntity metaEntity;

	@JsonProperty("response")
	public ResponseEntity responseEntity;
}
