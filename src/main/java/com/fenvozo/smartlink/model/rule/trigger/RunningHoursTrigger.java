/*
 * Builds the localized texts for a running-hours rule by filling fixed string resources with the
 * group and meter names, and with the rule name in the active-then-inactive case; the event
 * argument is never read.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class RunningHoursTrigger extends Trigger {

    public RunningHoursTrigger(String groupId, String meterId) {
        // Fixes the type to RUNNING_HOURS_TRIGGER and keeps the meter id in the base class's
        // channel id, serialized under meterId.
        super(TriggerType.RUNNING_HOURS_TRIGGER, groupId, meterId);
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String meterName) {
        return context.getString(R.string.event_active_running_hours, groupName, meterName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String meterName, String ruleName) {
        return context.getString(R.string.event_active_inactive_running_hours, groupName, meterName, ruleName);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String meterName) {
        return context.getString(R.string.event_inactive_running_hours, groupName, meterName);
    }

    @Override
    public String getDescriptionText(Context context, String groupName, String meterName) {
        return context.getString(R.string.rule_description_full_running_hours, groupName, meterName);
    }
}
