/*
 * Supplies the localized texts for a load overload rule. The active and inactive texts use only
 * the group name, and the rule description takes no arguments at all.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class LoadOverloadTrigger extends Trigger {

    public LoadOverloadTrigger(String group_id, String channel_id) {
        super(TriggerType.OVERLOAD_TRIGGER, group_id, channel_id);
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_load_overload, groupName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        // Unlike the other two event texts, this one also passes the channel name and the duration
        // text, in that order.
        return context.getString(R.string.event_active_inactive_load_overload, groupName,
                channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_load_overload, groupName);
    }

    @Override
    public String getDescriptionText(Context context, String groupName, String channelName) {
        // With no format arguments, the description is the same whatever group or channel names
        // are passed in.
        return context.getString(R.string.rule_description_full_load_overload);
    }

}
