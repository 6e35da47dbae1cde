/*
 * Jackson model of cart contents: the ordered meals from "list_of_orders" plus total price,
 * delivery fee, service charge, grand total and available points.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartContentEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("list_of_orders")
	public ArrayList<MealEntity> mealEntityList;

	/**
	 * All amounts arrive as strings, so any sum or comparison must parse them first.
	 */
	@JsonProperty("total_price")
	public String totalPrice;

	@JsonProperty("delivery_fee")
	public String deliveryFee;

	@JsonProperty("service_charge")
	public String serviceCharge;

	@JsonProperty("grand_total")
	public String grandTotal;

	@JsonProperty("available_point")
	public String availablePoint;

	@JsonProperty("reason")
	public String reason;
}
