/*
 * Supplies the user-facing texts for a trip-count-detection trigger, each built by formatting a
 * string resource with the channel name and then the controller name. The constructor binds the
 * trigger to TRIP_COUNT_DETECTION_TRIGGER and to the controller and channel it watches.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class TripCountDetectionTrigger extends Trigger {

    /**
     * Argument order is controllerId then channelId, the same order the superclass constructor
     * takes.
     */
    public TripCountDetectionTrigger(String controllerId, String channelId) {
        super(TriggerType.TRIP_COUNT_DETECTION_TRIGGER, controllerId, channelId);
    }


    @Override
    public String getActiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_active_trip_count_detection, channelName, controllerName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String channelName, String controllerName, String measurement) {
        return context.getString(R.string.event_active_inactive_trip_count_detection, channelName, controllerName, measurement);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String channelName, String controllerName) {
        return context.getString(R.string.event_inactive_trip_count_detection, channelName, controllerName);
    }

    @Override
    public String getDescriptionText(Context context, String channelName, String controllerName) {
        return context.getString(R.string.rule_description_full_trip_count_detection, channelName, controllerName);
    }

}
