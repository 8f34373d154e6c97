/*
 * Builds the trip-detection wording for events and rule descriptions by formatting string
 * resources with the channel name and then the controller name. It declares no constructor, so
 * instances come from the superclass's no-argument constructor.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class TripDetectionTrigger extends Trigger {

    @Override
    public String getActiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_active_trip_detection, channelName, controllerName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String channelName, String controllerName, String measurement) {
        return context.getString(R.string.event_active_inactive_trip_detection, channelName, controllerName, measurement);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_inactive_trip_detection, channelName, controllerName);
    }

    @Override
    public String getDescriptionText(Context context, String channelName, String controllerName) {
        return context.getString(R.string.rule_description_full_trip_detection, channelName, controllerName);
    }

}
