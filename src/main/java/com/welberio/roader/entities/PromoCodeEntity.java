/*
 * Binds the reply to a promo code check: the outcome, the code, its type and discount amount, or a
 * reason when it fails.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoCodeEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("promo_code")
	public String code;

	@JsonProperty("promo_type")
	public String type;

	@JsonProperty("discount_amount")
	public String discountAmount;

	@JsonProperty("reason")
	public String reason;
}
