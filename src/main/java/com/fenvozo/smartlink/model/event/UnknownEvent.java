/*
 * Fallback event for unregistered types, showing a fixed label resource and a "NEUTRAL" status.
 */
package com.fenvozo.smartlink.model.event;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class UnknownEvent extends Event {

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.event_active_unknown);
	}

	@Override
	public String getStatus() {
		return "NEUTRAL";
	}
}
