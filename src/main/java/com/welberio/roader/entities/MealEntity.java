/*
 * Jackson model of one meal: id, name, description, cost, photo, kitchen id, quantity and notes,
 * all as strings.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MealEntity {

	@JsonProperty("meal_id")
	public String id;

	@JsonProperty("meal_name")
	public String name;

	@JsonProperty("meal_description")
	public String description;

	@JsonProperty("meal_cost")
	public String cost;

	@JsonProperty("meal_photo")
	public String imageURL;

	@JsonProperty("kitchen_id")
	public String kitchenID;

	/**
	 * The same type fills both meal lists and cart orders, so this stays null wherever a reply
	 * leaves the key out.
	 */
	@JsonProperty("meal_quantity")
	public String qty;

	@JsonProperty("notes")
	public String mealNote;
}
