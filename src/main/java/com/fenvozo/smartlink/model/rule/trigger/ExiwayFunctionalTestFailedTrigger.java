/*
 * Maps the Exiway functional-test-failed trigger to its localized texts. Event strings are filled
 * with the group and channel names, plus a duration text for the active-then-inactive case. The
 * type and status are left to the base class.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;

public class ExiwayFunctionalTestFailedTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_functional_test_failed, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_functional_test_failed, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_functional_test_failed, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // The channel argument is ignored, and only the group label fills the resource, so group
        // must be non-null.
        return context.getString(R.string.rule_description_full_exiway_functional_test_failed, group.getLabelText());
    }

}
