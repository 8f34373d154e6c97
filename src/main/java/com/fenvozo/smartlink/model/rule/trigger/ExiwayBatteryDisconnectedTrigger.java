/*
 * Maps the Exiway battery-disconnected trigger to its localized texts. Event strings take the
 * group and channel names, and the active-then-inactive form adds a duration text. No type or
 * status is overridden here, so both come from the base class.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;

public class ExiwayBatteryDisconnectedTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_battery_disconnected, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_battery_disconnected, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_battery_disconnected, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // Only the group label is formatted into the description and the channel argument is
        // ignored, but group must still be non-null.
        return context.getString(R.string.rule_description_full_exiway_battery_disconnected, group.getLabelText());
    }

}
