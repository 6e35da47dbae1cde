/*
 * Jackson model of a booking list reply: status, reason and the BookingEntity list from
 * "list_of_booking".
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListOfBookingEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("list_of_booking")
	public ArrayList<BookingEntity> bookingEntityList;

	@JsonProperty("reason")
	public String reason;
}
