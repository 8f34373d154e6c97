/*
 * Marks a functional test succeeding on a group. It is neither started nor a duration test, and
 * its label names the group. A paired row uses the same functional started/success template as the
 * start event.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class ExiwayFunctionalTestSuccessEvent extends ExiwayTestInfoEvent {

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean isDuration() {
        return false;
    }

    @Override
    public String getLabel(final Context context) {
        return context.getString(R.string.event_info_exiway_functional_test_success_message, groupLabel);
    }

    @Override
    public String formatLabel(final Context context, final String durationText) {
        return context.getString(R.string.event_info_exiway_functional_test_started_success_message, groupLabel, null, durationText);
    }

}
