/*
 * Event for the auxiliary communication-lost trigger; it also reads a connection-state cause from
 * the payload's cause key.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.rule.trigger.AuxiliaryCommunicationLostTrigger;

import com.google.gson.annotations.SerializedName;

public class AuxiliaryCommunicationLostEvent extends TriggerEvent<AuxiliaryCommunicationLostTrigger> {

    @SerializedName("cause")
    private GroupConnectionState cause;
}
