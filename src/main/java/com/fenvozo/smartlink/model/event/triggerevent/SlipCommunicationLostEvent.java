package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.rule.trigger.SlipCommunicationLostTrigger;

import r6.c_2;

/**
 * Trigger event for lost Slip communication. It carries the connection state in cause.
 */
public class SlipCommunicationLostEvent extends TriggerEvent<SlipCommunicationLostTrigger> {

    @c_2("cause")
    private GroupConnectionState cause;
}
