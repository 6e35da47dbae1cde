/*
 * Jackson model of one kitchen: id, full and display names, review figures, promotion status,
 * title and message, and availability.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KitchenEntity {

	@JsonProperty("kitchen_id")
	public String id;

	@JsonProperty("kitchen_fullname")
	public String fullName;

	@JsonProperty("display_name")
	public String displayName;

	@JsonProperty("overall_review")
	public String overallReview;

	@JsonProperty("counter_review")
	public String counterReview;

	@JsonProperty("promo_status")
	public String promoStatus;

	@JsonProperty("promo_title")
	public String promoTitle;

	@JsonProperty("promo_message")
	public String promoMessage;

	/**
	 * Binds only to the key spelled exactly "kitchen_availibily"; renaming the annotation would
	 * leave this field null.
	 */
	@JsonProperty("kitchen_availibily")
	public String kitchenAvailability;
}
