/*
 * Event for the slip communication-lost trigger; it also reads a connection-state cause from the
 * payload's cause key.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.rule.trigger.SlipCommunicationLostTrigger;

import com.google.gson.annotations.SerializedName;

public class SlipCommunicationLostEvent extends TriggerEvent<SlipCommunicationLostTrigger> {

    @SerializedName("cause")
    private GroupConnectionState cause;
}
