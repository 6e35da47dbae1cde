/*
 * Binds a referral reply that holds only an outcome, read from "return", and a reason.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferralModelEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("reason")
	public String reason;
}
