/*
 * Builds the display strings for a communication-lost rule. It chooses between a partial-loss
 * message and a full-loss message based on a cause that Gson reads into the trigger. The event
 * texts fill resources with group and channel names. The rule text is produced through
 * getDescriptionText, which takes plain names instead of Group and Channel objects.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.triggerevent.CommunicationLostEvent;
import com.fenvozo.smartlink.model.group.GroupConnectionState;

import com.google.gson.annotations.SerializedName;

public class CommunicationLostTrigger extends Trigger {

    /**
     * Deserialized from the "cause" key and exposed through getCause.
     */
    @SerializedName(value = "cause")
    private GroupConnectionState cause;

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        // The cause is read from the trigger stored on the event, not from this instance. The
        // event must therefore be a CommunicationLostEvent, or the cast throws ClassCastException.
        CommunicationLostTrigger trigger = (CommunicationLostTrigger)((CommunicationLostEvent)event).trigger;
        // Only PARTIALLY_CONNECTED selects the partial-loss text; any other state, including null,
        // falls through to the full-loss text.
        if (trigger.cause == GroupConnectionState.PARTIALLY_CONNECTED)
            return context.getString(R.string.event_active_communication_partially_lost, groupName, channelName);
        else
            return context.getString(R.string.event_active_communication_lost, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_communication_lost, groupName, channelName, durationText);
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
