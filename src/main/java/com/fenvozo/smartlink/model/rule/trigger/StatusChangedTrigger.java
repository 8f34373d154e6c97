/*
 * Renders texts for a rule on a channel's state, such as an open breaker or a disconnected load.
 * The three event-text methods all go through buildStatusText, each with its own pair of
 * resources. That method picks a path from flags on the event and then requires the matching
 * state. getRuleDescription looks at the channel instead and falls back to a generic description.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.ChannelLoadStatus;
import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.group.Group;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class StatusChangedTrigger extends Trigger {

    private static final String TAG = "StatusChangedTrigger";

    @SerializedName("stateValue")
    private ChannelState state;
    @SerializedName("loadStatus")
    private ChannelLoadStatus loadStatus;

    public StatusChangedTrigger(String groupId, String channelId) {
        super(TriggerType.STATUS_CHANGED_TRIGGER, groupId, channelId);
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        // Passes an empty rule name so one four-argument format call serves all three texts.
        return buildStatusText(context, event, groupName, channelName, "",
                R.string.event_active_status_changed_breaker_open,
                R.string.event_active_status_changed_load_disconnected);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName,
                                             String ruleName) {
        return buildStatusText(context, event, groupName, channelName, ruleName,
                R.string.event_active_inactive_status_changed_breaker_open,
                R.string.event_active_inactive_status_changed_load_disconnected);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return buildStatusText(context, event, groupName, channelName, "",
                R.string.event_inactive_status_changed_breaker_open,
                R.string.event_inactive_status_changed_load_disconnected);
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        String groupName = group.getLabelText();
        String channelName = getChannelName(channel);
        // A null state gives an empty state text instead of a resource lookup.
        String stateText = state == null ? "" : context.getString(state.getLabelIdFor(channel));
        if (channel != null) {
            // Both special cases need a non-null channel and the matching state. A breaker whose
            // state is not OPEN, or any state with a null channel, gets the generic resource.
            if (channel.isBreaker() && ChannelState.OPEN == state) {
                return context.getString(R.string.rule_description_full_status_changed_breaker_open,
                        groupName, channelName, stateText);

            } else if (channel.isLoad() && ChannelState.DISCONNECTED == state) {
                return context.getString(R.string.rule_description_full_status_changed_load_disconnected,
                        groupName, channelName, stateText);
            }
        }

        return context.getString(R.string.rule_description_full_status_changed,
                groupName, channelName, stateText);
    }

    public final String buildStatusText(Context context, Event event, String groupName, String channelName,
                                   String ruleName,
                                   int idBreakerOpen, int idLoadDisconnected) {

        // Without a state no wording applies, so every caller gets an empty string.
        if (null == state) {
            return "";
        }

        TriggerEvent triggerEvent = (TriggerEvent) event;
        // The event must be a TriggerEvent or the cast throws. hasOfAndSd is checked first and
        // leads to the breaker path, where only an OPEN state yields text and any other state
        // falls through to the empty result.
        if (triggerEvent.hasOfAndSd()) {
            String stateText = context.getString(state.getBreakerLabelId());
            if (ChannelState.OPEN == state) {
                return context.getString(idBreakerOpen, groupName, channelName, ruleName, stateText);
            }

        } else if (triggerEvent.hasOfWithoutSd() ) {
            // The load path yields text only for DISCONNECTED. Other states, and events matching
            // neither check, end with an empty string.
            String stateText = context.getString(state.getLoadLabelId());
            if (ChannelState.DISCONNECTED == state) {
                return context.getString(idLoadDisconnected, groupName, channelName, ruleName, stateText);
            }
        }
        // Unexpected state for this event
        triggerEvent.isActive();
        triggerEvent.hasOfAndSd();
        Objects.toString(state);
        return "";
    }

    public ChannelState getState() {
        return state;
    }
}
