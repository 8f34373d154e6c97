/*
 * Marks a functional test starting on a group. It is flagged as started but not as a duration
 * test, and its label names the group. A paired row fills the functional started/success template
 * with the group label and the duration text.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class ExiwayFunctionalTestStartedEvent extends ExiwayTestInfoEvent {

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public boolean isDuration() {
        return false;
    }

    @Override
    public String getLabel(final Context context) {
        return context.getString(R.string.event_info_exiway_functional_test_started_message, groupLabel);
    }

    @Override
    public String formatLabel(final Context context, final String durationText) {
        return context.getString(R.string.event_info_exiway_functional_test_started_success_message, groupLabel, null, durationText);
    }

}
