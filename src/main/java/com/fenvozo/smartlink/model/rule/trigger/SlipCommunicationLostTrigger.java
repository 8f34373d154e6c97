/*
 * Renders the texts for a lost-communication rule and splits the active wording on whether the
 * connection was lost fully or only partly. The cause is read from the trigger carried by the
 * event, not from this instance, so the two can differ.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.triggerevent.SlipCommunicationLostEvent;
import com.fenvozo.smartlink.model.group.GroupConnectionState;

import com.google.gson.annotations.SerializedName;

public class SlipCommunicationLostTrigger extends Trigger {

    @SerializedName("cause")
    private GroupConnectionState cause;

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        // Both casts must hold: the event must be a SlipCommunicationLostEvent and its trigger
        // must be this class, or ClassCastException is thrown. Only PARTIALLY_CONNECTED selects
        // the partial text; any other cause, null included, gives the full-loss text.
        SlipCommunicationLostTrigger trigger = (SlipCommunicationLostTrigger) ((SlipCommunicationLostEvent) event).trigger;
        return context.getString(trigger.cause == GroupConnectionState.PARTIALLY_CONNECTED ? R.string.event_active_communication_partially_lost : R.string.event_active_communication_lost, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String ruleName) {
        return context.getString(R.string.event_active_inactive_communication_lost, groupName, channelName, ruleName);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_communication_lost, groupName, channelName);
    }

    @Override
    public String getDescriptionText(Context context, String groupName, String channelName) {
        return context.getString(R.string.rule_description_full_communication_lost, groupName, channelName);
    }

    public GroupConnectionState getCause() {
        return cause;
    }
}
