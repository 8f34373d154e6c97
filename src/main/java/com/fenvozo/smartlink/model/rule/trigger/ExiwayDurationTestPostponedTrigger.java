/*
 * Provides localized texts for the Exiway duration-test-postponed trigger and marks it with an
 * orange status. The event texts take the group and channel names, and the active-then-inactive
 * text adds the duration text as the third argument.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.RuleStatus;

public class ExiwayDurationTestPostponedTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_duration_test_postponed, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_duration_test_postponed, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_duration_test_postponed, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // The group label is the only placeholder filled, so the channel parameter has no effect
        // on the result.
        return context.getString(R.string.rule_description_full_exiway_duration_test_postponed, group.getLabelText());
    }

    @Override
    public RuleStatus getStatus() {
        return RuleStatus.ORANGE;
    }

}
