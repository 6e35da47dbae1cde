/*
 * Jackson model of a booking status reply; "return" fills status while the JSON "status" key fills
 * bookingStatus, next to driver coordinates, an estimated time and a reason.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingStatusEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("status")
	public String bookingStatus;

	@JsonProperty("latitude")
	public String driverLatitude;

	@JsonProperty("longitude")
	public String driverLongitude;

	@JsonProperty("reason")
	public String reason;

	@JsonProperty("est_time")
	public String estTime;
}
