/*
 * Produces the localized texts for the Exiway inhibit-test trigger and marks it orange. Each event
 * method fills its own resource with the group and channel names, and the active-then-inactive
 * form adds the duration text.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.RuleStatus;

public class ExiwayInhibitTestTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_inhibit_test, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_inhibit_test, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_inhibit_test, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // The description depends on the group label alone; a null group throws
        // NullPointerException.
        return context.getString(R.string.rule_description_full_exiway_inhibit_test, group.getLabelText());
    }

    @Override
    public RuleStatus getStatus() {
        return RuleStatus.ORANGE;
    }

}
