/*
 * Supplies the text shown for an auxiliary communication-lost rule. Each override picks one string
 * resource and fills it with the group and channel names, adding a duration text for the
 * active-then-inactive form. The constructor tags the trigger with
 * AUXILIARY_COMMUNICATION_LOST_TRIGGER through the base class.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.GroupConnectionState;

import com.google.gson.annotations.SerializedName;

public class AuxiliaryCommunicationLostTrigger extends Trigger {

    /**
     * Gson fills this field from the JSON key "cause"; it stays null when that key is absent.
     */
    @SerializedName(value = "cause")
    private GroupConnectionState cause = null;

    public AuxiliaryCommunicationLostTrigger(String group_id, String channel_id, GroupConnectionState cause) {
        super(TriggerType.AUXILIARY_COMMUNICATION_LOST_TRIGGER, group_id, channel_id);
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_auxiliary_communication_lost, groupName, channelName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        // Placeholder order matters: the resource receives the group name, then the channel name,
        // then the duration text.
        return context.getString(R.string.event_active_inactive_auxiliary_communication_lost, groupName, channelName, durationText);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_auxiliary_communication_lost, groupName, channelName);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // Unlike the event texts, the description reads its labels from the Group and Channel
        // objects, so both must be non-null or the call throws NullPointerException.
        return context.getString(R.string.rule_description_full_auxiliary_communication_lost, group.getLabelText(), channel.getLabel());
    }

}
