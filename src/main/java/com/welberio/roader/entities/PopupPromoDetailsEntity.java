/*
 * Binds the promo popup reply: a title and message plus one status string for each service.
 * MyGlobal keeps these three statuses as "0" until the popup promo sets them.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PopupPromoDetailsEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("title")
	public String title;

	@JsonProperty("message")
	public String message;

	@JsonProperty("ride_status")
	public String rideStatus;

	@JsonProperty("delivery_status")
	public String deliveryStatus;

	@JsonProperty("on_demand_status")
	public String onDemandStatus;
}
