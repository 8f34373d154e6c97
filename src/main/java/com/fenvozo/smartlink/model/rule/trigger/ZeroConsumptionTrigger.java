/*
 * Supplies the user-facing texts for a zero-consumption trigger, each built by formatting a string
 * resource with the channel name and then the controller name. The constructor binds the trigger
 * to ZERO_CONSUMPTION_TRIGGER and to the controller and channel it watches.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class ZeroConsumptionTrigger extends Trigger {

    /**
     * Argument order is controllerId then channelId, the same order the superclass constructor
     * takes.
     */
    public ZeroConsumptionTrigger(String controllerId, String channelId) {
        super(TriggerType.ZERO_CONSUMPTION_TRIGGER, controllerId, channelId);
    }


    @Override
    public String getActiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_active_zero_consumption, channelName, controllerName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String channelName, String controllerName, String measurement) {
        return context.getString(R.string.event_active_inactive_zero_consumption, channelName, controllerName, measurement);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_inactive_zero_consumption, channelName, controllerName);
    }

    @Override
    public String getDescriptionText(Context context, String channelName, String controllerName) {
        return context.getString(R.string.rule_description_full_zero_consumption, channelName, controllerName);
    }


}
