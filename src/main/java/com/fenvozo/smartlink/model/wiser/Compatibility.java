/*
 * Gson-mapped holder for the version string found under the JSON key sl-android.
 */
package com.fenvozo.smartlink.model.wiser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Compatibility implements Serializable {
	
	@SerializedName("sl-android")
	private String slVersion;
	
	public Compatibility() {
	}
	
	public String getSlVersion() {
		return slVersion;
	}
}
