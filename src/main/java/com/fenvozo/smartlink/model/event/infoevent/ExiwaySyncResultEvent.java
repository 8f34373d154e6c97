/*
 * Info event carrying the outcome of an emergency-lights sync; its boolean status chooses both the
 * ok/ko label and the row status.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import android.content.Context;

import com.fenvozo.smartlink.R;

import com.google.gson.annotations.SerializedName;

public class ExiwaySyncResultEvent extends InfoEvent {

    @SerializedName("status")
    public Boolean status;

    public boolean isOk() {
        // A status absent from the payload counts as not ok.
        return Boolean.TRUE.equals(status);
    }

    @Override
    public String getLabel(final Context context) {
        return context.getString(isOk() ? R.string.emergency_lights_sync_event_ok : R.string.emergency_lights_sync_event_ko);
    }

    @Override
    public String getStatus() {
        // Success maps to INACTIVE and failure to ACTIVE, so a failed sync shows as an active
        // event.
        return isOk() ? "INACTIVE" : "ACTIVE";
    }

}
