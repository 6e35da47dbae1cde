/*
 * Jackson model of an add-to-cart reply holding the "return" status, an acceptance value and a
 * reason; extra JSON keys are skipped.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Add2CartEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("acceptance")
	public String acceptance;

	@JsonProperty("reason")
	public String reason;
}
