/*
 * Jackson model of one cancel reason: its "id" and its text, both as strings.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelEntity {

	@JsonProperty("id")
	public String reasonID;

	@JsonProperty("cancel_reason")
	public String cancelReason;
}
