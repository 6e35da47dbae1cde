/*
 * Jackson model of one booking: reference, pickup and destination points with their coordinates,
 * booking date and time, service and taxi types, and status, each kept as the raw JSON string.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingEntity {

	@JsonProperty("booking_ref")
	public String bookingRef;

	/**
	 * JSON names differ from field names here, e.g. "pickup_point" fills pickupAddress and
	 * "pick_latitude" fills pickupLatitude.
	 */
	@JsonProperty("pickup_point")
	public String pickupAddress;

	@JsonProperty("pick_latitude")
	public String pickupLatitude;

	@JsonProperty("pick_longitude")
	public String pickupLongitude;

	@JsonProperty("dest_point")
	public String destinationAddress;

	@JsonProperty("dest_latitude")
	public String destinationLatitude;

	@JsonProperty("dest_longitude")
	public String destinationLongitude;

	@JsonProperty("booking_datetime")
	public String bookingDateTime;

	@JsonProperty("service_type")
	public String serviceType;

	@JsonProperty("taxi_type")
	public String taxiType;

	@JsonProperty("booking_status")
	public String bookingStatus;
}
