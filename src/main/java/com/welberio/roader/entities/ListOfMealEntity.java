/*
 * Jackson model of a meal list reply: status, reason and the MealEntity list read from
 * "list_of_meals".
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListOfMealEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("list_of_meals")
	public ArrayList<MealEntity> mealEntityList;

	@JsonProperty("reason")
	public String reason;
}
