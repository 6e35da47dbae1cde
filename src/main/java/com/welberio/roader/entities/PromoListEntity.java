/*
 * Binds a list of promos under a title, with each item of list_of_promo read into a
 * PromoDetailsEntity. The reason comes with a failed reply.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoListEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("title")
	public String title;

	@JsonProperty("list_of_promo")
	public ArrayList<PromoDetailsEntity> promoDetailsEntities;

	@JsonProperty("reason")
	public String reason;
}
