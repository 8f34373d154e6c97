/*
 * Produces generic event and description texts from the *_unknown string resources, formatting
 * each with the channel name and then the controller name. It passes no TriggerType and relies on
 * the superclass's no-argument constructor.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class UnknownTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_active_unknown, channelName, controllerName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String channelName, String controllerName, String measurement) {
        return context.getString(R.string.event_active_inactive_unknown, channelName, controllerName, measurement);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_inactive_unknown, channelName, controllerName);
    }

    @Override
    public String getDescriptionText(Context context, String channelName, String controllerName) {
        return context.getString(R.string.rule_description_full_unknown, channelName, controllerName);
    }

}
