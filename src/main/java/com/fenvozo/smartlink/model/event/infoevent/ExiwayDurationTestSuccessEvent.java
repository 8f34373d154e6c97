/*
 * Marks a duration test succeeding on a group. It is not flagged as started but is flagged as a
 * duration test, and its label names the group. A paired row uses the same started/success
 * template as the start event.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class ExiwayDurationTestSuccessEvent extends ExiwayTestInfoEvent {

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean isDuration() {
        return true;
    }

    @Override
    public String getLabel(final Context context) {
        return context.getString(R.string.event_info_exiway_duration_test_success_message, groupLabel);
    }

    @Override
    public String formatLabel(final Context context, final String durationText) {
        return context.getString(R.string.event_info_exiway_duration_test_started_success_message, groupLabel, null, durationText);
    }

}
