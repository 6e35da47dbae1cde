/*
 * Jackson model of an activation reply: "return" maps to status, alongside a referral code and a
 * reason, with unknown keys skipped.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivationEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("referal_code")
	public String referralCode;

	@JsonProperty("reason")
	public String reason;
}
