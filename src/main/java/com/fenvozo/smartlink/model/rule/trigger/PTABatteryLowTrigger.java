/*
 * Gives the texts for a battery-low trigger, whose active wording changes with the base class's
 * reminder count and with the screen that asks for it. A reminder count of 0, 1 or 2 picks one of
 * three messages. A context that is a group detail or group list activity gets the peaceofmind
 * resources, and any other context gets the event_ resources. The status is ORANGE rather than the
 * base default RED.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.rule.RuleStatus;
import com.fenvozo.smartlink.ui.group.GroupDetailActivity;
import com.fenvozo.smartlink.ui.group.GroupListActivity;

public class PTABatteryLowTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        // This is an instanceof check on the Context object, so any other context, such as an
        // application context, falls through to the event_ resources.
        if (context instanceof GroupDetailActivity || context instanceof GroupListActivity) {
            if (getReminderCount() == 0) {
                return context.getString(R.string.peaceofmind_batterylow_3weeks, groupName);
            } else if (getReminderCount() == 1) {
                return context.getString(R.string.peaceofmind_batterylow_1week, groupName);
            } else if (getReminderCount() == 2) {
                return context.getString(R.string.peaceofmind_batterylow_imminent, groupName);
            }
        } else {
            if (getReminderCount() == 0) {
                return context.getString(R.string.event_ptabatterylow_3_weeks, groupName);
            } else if (getReminderCount() == 1) {
                return context.getString(R.string.event_ptabatterylow_1_week, groupName);
            } else if (getReminderCount() == 2) {
                return context.getString(R.string.event_ptabatterylow_imminent, groupName);
            }
        }
        // Reached for any reminder count other than 0, 1 or 2, such as 3 or -1, in either branch.
        return context.getString(R.string.sensor_unknown);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String ruleName) {
        return context.getString(R.string.event_ptabatterylow_done, groupName, channelName, ruleName);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.sensor_unknown);
    }

    @Override
    public RuleStatus getStatus() {
        return RuleStatus.ORANGE;
    }
}
