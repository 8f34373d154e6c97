package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.rule.trigger.CommunicationLostTrigger;

import r6.c_2;

/**
 * Trigger event for lost communication. It carries the connection state in cause.
 */
public class CommunicationLostEvent extends TriggerEvent<CommunicationLostTrigger> {

    @c_2("cause")
    private GroupConnectionState cause;
}
