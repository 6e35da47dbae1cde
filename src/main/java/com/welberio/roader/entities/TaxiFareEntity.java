/*
 * Binds a fare estimate: est_fare is the lowest fare and est_fare_max the highest. Distance and
 * minutes also arrive as strings, with a reason on failure.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxiFareEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("est_fare")
	public String minFare;

	@JsonProperty("est_fare_max")
	public String maxFare;

	@JsonProperty("est_kms")
	public String estimatedDistance;

	@JsonProperty("est_mins")
	public String estimatedTime;

	@JsonProperty("reason")
	public String reason;
}
