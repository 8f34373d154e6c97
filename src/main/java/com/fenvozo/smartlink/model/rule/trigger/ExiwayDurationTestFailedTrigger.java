/*
 * Gives the Exiway duration-test-failed trigger its localized event and rule texts. Each method
 * selects a dedicated string resource, and the active-then-inactive form also passes the duration
 * text. The base class decides the type and the status.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;

public class ExiwayDurationTestFailedTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_exiway_duration_test_failed, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_exiway_duration_test_failed, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_exiway_duration_test_failed, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // The description uses just the group label; a null channel is harmless here, but a null
        // group throws NullPointerException.
        return context.getString(R.string.rule_description_full_exiway_duration_test_failed, group.getLabelText());
    }

}
