/*
 * Event for the trip-detection trigger; it reads the channel state from the payload's stateValue
 * key.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.rule.trigger.TripDetectionTrigger;

import com.google.gson.annotations.SerializedName;

public class TripDetectionEvent extends TriggerEvent<TripDetectionTrigger> {

    @SerializedName("stateValue")
    private ChannelState state;
}
