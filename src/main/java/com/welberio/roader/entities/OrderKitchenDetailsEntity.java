/*
 * Jackson binds the server's details of a kitchen order: the outcome, the ordered meals, the money
 * amounts, and the delivery address and note. Amounts arrive as strings, not numbers.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderKitchenDetailsEntity {

	@JsonProperty("return")
	public String status;

	/**
	 * Each element of list_of_orders becomes a MealEntity; the field stays null when the key is
	 * absent.
	 */
	@JsonProperty("list_of_orders")
	public ArrayList<MealEntity> mealEntityList;

	@JsonProperty("service_charge")
	public String serviceCharge;

	@JsonProperty("delivery_fee")
	public String deliveryFee;

	@JsonProperty("total_price")
	public String totalPrice;

	@JsonProperty("grand_total")
	public String grandTotal;

	@JsonProperty("delivery_address")
	public String deliveryAddress;

	@JsonProperty("note")
	public String note2Rider;

	@JsonProperty("reason")
	public String reason;
}
