package com.fenvozo.smartlink.model.wiser;

import java.io.Serializable;

import json.JsonKey;

public class Compatibility implements Serializable {
	
	/**
	 * Filled from the JSON key "sl-android" as a raw string; no parsing is done here.
	 */
	@JsonKey("sl-android")
	private String slVersion;
	
	public Compatibility() {
	}
	
	public String getSlVersion() {
		return slVersion;
	}
}
