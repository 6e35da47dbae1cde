/*
 * Binds a popup reply: the "return" key fills status, and the title and message fill the popup
 * text. Other keys are ignored.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PopupEntity {

	@JsonProperty("return")
	public String status;

	@JsonProperty("popup_title")
	public String popupTitle;

	@JsonProperty("popup_msg")
	public String popupMsg;
}
