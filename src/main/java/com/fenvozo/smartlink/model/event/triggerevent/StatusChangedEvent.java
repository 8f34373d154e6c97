/*
 * Event for the status-changed trigger; it reads the channel state from the payload's stateValue
 * key.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.rule.trigger.StatusChangedTrigger;

import com.google.gson.annotations.SerializedName;

public class StatusChangedEvent extends TriggerEvent<StatusChangedTrigger> {

    @SerializedName("stateValue")
    private ChannelState state;
}
