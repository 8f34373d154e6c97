/*
 * Turns the Exiway emergency-mode trigger into localized event and rule strings and reports an
 * orange status. Each event text receives the group and channel names, and the
 * active-then-inactive variant also takes a duration text.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.RuleStatus;

public class ExiwayEmergencyModeTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_emergency_mode, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_emergency_mode, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_emergency_mode, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // Formats only the group label, which requires a non-null group; the channel is not
        // consulted.
        return context.getString(R.string.rule_description_full_exiway_emergency_mode, group.getLabelText());
    }

    @Override
    public RuleStatus getStatus() {
        return RuleStatus.ORANGE;
    }

}
