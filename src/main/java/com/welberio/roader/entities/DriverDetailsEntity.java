/*
 * Jackson model of a driver details reply with name, photo, phone, taxi number and taxi type, plus
 * status and reason.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverDetailsEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("driver_name")
	public String driverName;

	/**
	 * Filled from the JSON key "driver_image".
	 */
	@JsonProperty("driver_image")
	public String driverPhoto;

	@JsonProperty("driver_phone")
	public String driverPhone;

	@JsonProperty("taxi_no")
	public String taxiNo;

	@JsonProperty("taxi_type")
	public String taxiType;

	@JsonProperty("reason")
	public String reason;
}
