/*
 * Jackson binds the server's reply to a new booking: the JSON key "return" fills status, and
 * unknown keys are skipped.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewBookingEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("booking_ref")
	public String bookingRef;

	@JsonProperty("reason")
	public String reason;
}
