/*
 * Holds a sensor threshold and a duration for wireless sensor rules and turns them into event and
 * rule texts. Subclasses supply only getOperator: the string "gte" selects the above-threshold
 * resources, and any other value selects the below-threshold ones. Every text method reads the
 * duration through getDuration, which first repairs an out-of-range value, so formatting a text
 * can change the stored field.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.triggerevent.SensorThresholdEvent;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.ChannelSensorUnit;
import com.fenvozo.smartlink.model.group.Group;

import com.google.gson.annotations.SerializedName;

public abstract class InstantValueThresholdTrigger extends Trigger {

    @SerializedName(value = "threshold")
    public int threshold;

    @SerializedName(value = "duration")
    public int duration = WIRELESS_SCALE;

    // Wireless scaling
    public static final int WIRELESS_TEMPERATURE_DEFAULT = 5;
    /**
     * These temperature bounds and the default are public constants, but this class does not clamp
     * threshold to them.
     */
    public static final int WIRELESS_TEMPERATURE_MIN = -25;
    public static final int WIRELESS_TEMPERATURE_MAX = 50;

    /**
     * Accepted durations run from 5 to 180 inclusive, and any other value is replaced by 30.
     */
    private static final int WIRELESS_DURATION_DEFAULT = 30;
    private static final int WIRELESS_DURATION_MIN = 5;
    private static final int WIRELESS_DURATION_MAX = 180;
    private static final int WIRELESS_SCALE = 30;

    public InstantValueThresholdTrigger(TriggerType type, String group_id, String channel_id) {
        super(type, group_id, channel_id);
    }

    public abstract String getOperator();

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        // The event must be a SensorThresholdEvent, because its sensor unit supplies the
        // description and label strings; any other event type throws ClassCastException.
        SensorThresholdEvent wirelessEvent = (SensorThresholdEvent)event;
        ChannelSensorUnit unit = wirelessEvent.getSensorUnit();
        // Placeholder order is group, channel, threshold, duration, unit description, unit label.
        return context.getString(("gte".equals(getOperator()))? R.string.event_active_sensor_threshold_gte : R.string.event_active_sensor_threshold_lte,
                groupName, channelName, threshold, getDuration(), context.getString(unit.getDescriptionId()), context.getString(unit.getLabelId()));
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        SensorThresholdEvent wirelessEvent = (SensorThresholdEvent)event;
        ChannelSensorUnit unit = wirelessEvent.getSensorUnit();
        // The arguments match the active text, except that the duration text is inserted third.
        return context.getString(("gte".equals(getOperator()))? R.string.event_active_inactive_sensor_threshold_gte : R.string.event_active_inactive_sensor_threshold_lte,
                groupName, channelName, durationText, threshold, getDuration(), context.getString(unit.getDescriptionId()), context.getString(unit.getLabelId()));
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        SensorThresholdEvent wirelessEvent = (SensorThresholdEvent)event;
        ChannelSensorUnit unit = wirelessEvent.getSensorUnit();
        // Identical arguments to the active text; only the chosen resource pair differs.
        return context.getString(("gte".equals(getOperator()))? R.string.event_inactive_sensor_threshold_gte : R.string.event_inactive_sensor_threshold_lte,
                groupName, channelName, threshold, getDuration(), context.getString(unit.getDescriptionId()), context.getString(unit.getLabelId()));
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // Unlike the event texts, the unit here comes from the channel, so a null channel or a
        // null sensor unit yields empty strings instead of an exception. The group must still be
        // non-null.
        int resourceId = ("gte".equals(getOperator())) ? R.string.rule_description_full_sensor_threshold_gte : R.string.rule_description_full_sensor_threshold_lte;
        return context.getString(resourceId,
                group.getLabelText(),
                getChannelName(channel),
                threshold,
                getDuration(),
                (channel != null && channel.getSensorUnit() != null) ? context.getString(channel.getSensorUnit().getDescriptionId()): "",
                (channel != null && channel.getSensorUnit() != null) ? context.getString(channel.getSensorUnit().getLabelId()) : "");
    }

    /**
     * Repairs the duration and then returns it. For example, 200 or 0 is written back as 30, while
     * 5 and 180 are kept, so the field holds the repaired value afterwards.
     */
    public int getDuration() {
        if (duration < WIRELESS_DURATION_MIN || duration > WIRELESS_DURATION_MAX)
            duration = WIRELESS_DURATION_DEFAULT;
        return duration;
    }

}
