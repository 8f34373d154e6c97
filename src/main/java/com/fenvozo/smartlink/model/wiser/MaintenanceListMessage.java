/*
 * Concrete list type that lets Gson build statusList from Maintenance entries.
 */
package com.fenvozo.smartlink.model.wiser;

import java.util.ArrayList;

public class MaintenanceListMessage extends ArrayList<Maintenance> {
	
	public MaintenanceListMessage() {
	}
}
