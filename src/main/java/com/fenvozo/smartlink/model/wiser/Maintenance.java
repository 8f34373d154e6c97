/*
 * Gson-mapped status entry carrying per-language messages; getMessage picks the one for the
 * device's current language.
 */
package com.fenvozo.smartlink.model.wiser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class Maintenance implements Serializable {
	
	@SerializedName("message")
	private HashMap<String, String> messages;
	
	@SerializedName("status")
	private String status;
	
	public Maintenance() {
	}
	
	public String getMessage() {
		String lang = Locale.getDefault().getLanguage();
		// There is no fallback, so an unlisted language yields null.
		return messages == null ? null : messages.get(lang);
	}
	
	public String getStatus() {
		return status;
	}
}
