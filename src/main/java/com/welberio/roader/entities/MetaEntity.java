/*
 * Jackson model of a reply's meta block, reading only its integer "code" into status.
 */
package com.welberio.roader.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaEntity {

	@JsonProperty("code")
	public int status;
}
