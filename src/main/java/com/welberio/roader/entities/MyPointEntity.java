/*
 * Jackson model of a points reply carrying the "my_point" and "redeem_point" values as strings,
 * plus status and reason.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPointEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("my_point")
	public String myPoints;

	@JsonProperty("redeem_point")
	public String redeemPoints;

	@JsonProperty("reason")
	public String reason;
}
