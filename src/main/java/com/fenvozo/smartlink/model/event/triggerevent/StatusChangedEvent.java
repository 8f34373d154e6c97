package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.rule.trigger.StatusChangedTrigger;

import r6.c_2;

/**
 * Trigger event for a channel state change. The state is read from the stateValue key.
 */
public class StatusChangedEvent extends TriggerEvent<StatusChangedTrigger> {

    @c_2("stateValue")
    private ChannelState state;
}
