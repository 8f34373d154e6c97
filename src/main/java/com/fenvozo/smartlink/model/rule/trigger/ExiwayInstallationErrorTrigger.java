/*
 * Gives the Exiway installation-error trigger its localized event and rule texts and a red status.
 * The event texts take the group and channel names, and the active-then-inactive variant adds a
 * duration text as the third argument.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.RuleStatus;

public class ExiwayInstallationErrorTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_installation_error, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_installation_error, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_installation_error, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // Only the group label fills this resource; the channel parameter is unused by the
        // formatting.
        return context.getString(R.string.rule_description_full_exiway_installation_error, group.getLabelText());
    }

    @Override
    public RuleStatus getStatus() {
        return RuleStatus.RED;
    }

}
