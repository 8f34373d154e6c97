/*
 * Supplies the localized texts for the Exiway functional-test-postponed trigger and gives it an
 * orange status. Event texts take the group and channel names, and the active-then-inactive text
 * inserts the duration text after them.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.RuleStatus;

public class ExiwayFunctionalTestPostponedTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_functional_test_postponed, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_functional_test_postponed, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_functional_test_postponed, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // Only the group label is formatted in, so changing the channel passed in does not change
        // the description.
        return context.getString(R.string.rule_description_full_exiway_functional_test_postponed, group.getLabelText());
    }

    @Override
    public RuleStatus getStatus() {
        return RuleStatus.ORANGE;
    }

}
