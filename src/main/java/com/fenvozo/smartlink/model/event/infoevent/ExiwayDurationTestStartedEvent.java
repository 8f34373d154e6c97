/*
 * Marks a duration test starting on a group. It flags itself as started and as a duration test,
 * and its label names the group. A paired row fills the shared started/success template with the
 * group label and the duration text.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class ExiwayDurationTestStartedEvent extends ExiwayTestInfoEvent {

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public boolean isDuration() {
        return true;
    }

    @Override
    public String getLabel(final Context context) {
        return context.getString(R.string.event_info_exiway_duration_test_started_message, groupLabel);
    }

    @Override
    public String formatLabel(final Context context, final String durationText) {
        return context.getString(R.string.event_info_exiway_duration_test_started_success_message, groupLabel, null, durationText);
    }

}
