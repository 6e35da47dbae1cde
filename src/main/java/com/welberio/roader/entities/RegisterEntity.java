/*
 * Binds a registration reply: the outcome, the device id echoed as "imei", the customer's status
 * and a failure reason.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("imei")
	public String phoneImei;

	@JsonProperty("cus_status")
	public String cusStatus;

	@JsonProperty("reason")
	public String reason;
}
