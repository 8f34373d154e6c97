/*
 * Event for the communication-lost trigger; it also reads a connection-state cause from the
 * payload's cause key.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.rule.trigger.CommunicationLostTrigger;

import com.google.gson.annotations.SerializedName;

public class CommunicationLostEvent extends TriggerEvent<CommunicationLostTrigger> {

    @SerializedName("cause")
    private GroupConnectionState cause;
}
