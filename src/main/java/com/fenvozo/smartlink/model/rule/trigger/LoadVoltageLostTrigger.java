/*
 * Supplies the localized texts for a load voltage-lost rule. The active text uses only the group
 * name, and the inactive text adds the channel name. The active-then-inactive form adds the
 * channel name and the duration text, and the rule description has no arguments.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class LoadVoltageLostTrigger extends Trigger {

    public LoadVoltageLostTrigger(String group_id, String channel_id) {
        super(TriggerType.VOLTAGE_LOST_TRIGGER, group_id, channel_id);
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_load_voltage_lost, groupName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        // The group name, channel name and duration text fill the resource in that order.
        return context.getString(R.string.event_active_inactive_load_voltage_lost, groupName,
                channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_load_voltage_lost, groupName, channelName);
    }

    @Override
    public String getDescriptionText(Context context, String groupName, String channelName) {
        // With no placeholders filled, the group and channel names passed in do not affect the
        // description.
        return context.getString(R.string.rule_description_full_load_voltage_lost);
    }

}
