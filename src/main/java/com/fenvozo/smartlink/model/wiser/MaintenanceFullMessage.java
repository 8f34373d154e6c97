/*
 * Gson-mapped maintenance notice whose selected field names the current status, with per-status
 * localized texts in statusList. isNewMaintenance compares its timestamp with the one last saved
 * in default shared preferences under "maintenance", storing the server value when it is later.
 * The status checks read only selected.
 */
package com.fenvozo.smartlink.model.wiser;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.google.gson.annotations.SerializedName;

public class MaintenanceFullMessage implements Serializable {
	
	@SerializedName("status")
	private String status;
	
	@SerializedName("selected")
	private String selected;
	
	@SerializedName("message")
	private HashMap<String, String> messages;
	
	@SerializedName("statusList")
	private MaintenanceListMessage messagelist;
	
	@SerializedName("timestamp")
	private String timestamp;
	
	public MaintenanceFullMessage() {
	}
	
	public boolean isNewMaintenance(Context context) {
		boolean isNew = false;
		// A missing timestamp counts as new and nothing is stored.
		if(timestamp == null)
			return true;
		
		try {
			Calendar cal_current = Calendar.getInstance();
			// The "HH" field is 0-23, so "13:00-01-01-2020" and "12:30" are read as written.
			SimpleDateFormat sdf  = new SimpleDateFormat("HH:mm-dd-MM-yyyy");
			Date this_date = sdf.parse(timestamp);
			// With nothing saved, the year-2000 default makes any later server time new.
			String savedTimeStamp = PreferenceManager.getDefaultSharedPreferences(context).getString("maintenance", null) != null ? PreferenceManager.getDefaultSharedPreferences(context).getString("maintenance", null) : "00:00-01-01-2000";
			Date saved_date = sdf.parse(savedTimeStamp);
			Calendar cal_server = Calendar.getInstance();
			cal_server.setTime(this_date);
			Calendar cal_saved = Calendar.getInstance();
			cal_saved.setTime(saved_date);
			
			// Strict comparison: with saved 12:00-01-01-2020 and server 13:00-01-01-2020 the
			// server value is stored and true is returned, but an equal time is not new.
			if (cal_saved.before(cal_server)) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("maintenance", timestamp).apply();
				isNew = true;
			} else {
				isNew = false;
			}
		}
		catch (ParseException e) {
			// An unparsable server or saved value counts as new without storing anything.
			isNew = true;
		}
		
		return isNew;
	}
	
	public String getSelectedMessage() {
		if(messagelist != null) {
			for (Maintenance m : messagelist) {
				// The first entry whose status equals selected wins; no list or no match gives an
				// empty string.
				if (m.getStatus().equals(selected))
					return m.getMessage();
			}
		}
		return "";
	}
	
	public boolean isMaintenance(){
		return "MAINTENANCE".equals(selected);
	}
	
	public boolean isNotOk(){
		// Also true when selected is null.
		return !"OK".equals(selected);
	}
}
