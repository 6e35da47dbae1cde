/*
 * Binds one promo entry, whose only field read is its text.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoDetailsEntity {

	@JsonProperty("promo_text")
	public String promoText;
}
