/*
 * Models a rule that fires when a channel's sensor value crosses a threshold for a duration, and
 * renders its texts. The wireless flag is set from the channel in the constructor or by
 * setWireless. It switches duration handling between a scale of 1 with limits 0 to 60 and a scale
 * of 30 with limits 5 to 180. Call setWireless before setDuration or convertToRawDuration, because
 * both read the flag. The operator "gte" selects the gte resources, and any other value, null
 * included, selects the lte ones.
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

public class SensorThresholdTrigger extends Trigger {

    public static final String OPERATOR_GTE = "gte";
    public static final String OPERATOR_LTE = "lte";

    @SerializedName("operator")
    private String operator;
    @SerializedName("threshold")
    private int threshold;
    @SerializedName("duration")
    private int duration;
    private volatile boolean wireless = false;

    private final static int SCALE = 1;
    /**
     * One user-facing duration unit equals 30 stored units when wireless, so a stored 60 reads
     * back as 2.
     */
    private final static int WIRELESS_SCALE = 30;
    private final static int DURATION_MIN = 0;
    private final static int DURATION_MAX = 60;
    private final static int DURATION_DEFAULT = 5;
    private final static int WIRELESS_DURATION_MIN = 5;
    private final static int WIRELESS_DURATION_MAX = 180;
    private final static int WIRELESS_DURATION_DEFAULT = 60;
    private final static int WIRELESS_TEMPERATURE_MIN = -25;
    private final static int WIRELESS_TEMPERATURE_MAX = 50;
    private final static int WIRELESS_TEMPERATURE_DEFAULT = 5;

    public SensorThresholdTrigger() {
        super();
    }

    public SensorThresholdTrigger(String groupId, Channel channel) {
        super(TriggerType.SENSOR_THRESHOLD_TRIGGER, groupId, channel.getChannelId());
        // Temperature-sensor channels count as wireless and start with stored duration 60 and
        // threshold 5; other channels start with duration 5.
        wireless = channel.isTemperatureSensor();
        duration = wireless ? WIRELESS_DURATION_DEFAULT : DURATION_DEFAULT;
        // For a non-wireless channel the threshold is the integer midpoint of its analog range,
        // e.g. min 0 and max 5 give 0 + 5 / 2 = 2. If either bound is null it is 5.
        threshold = wireless ? WIRELESS_TEMPERATURE_DEFAULT
                : (channel.getAnalogMinValue() == null || channel.getAnalogMaxValue() == null) ? WIRELESS_TEMPERATURE_DEFAULT :
                channel.getAnalogMinValue() + (channel.getAnalogMaxValue() - channel.getAnalogMinValue()) / 2;
    }

    public int convertToRawDuration(int duration) {
        if (wireless) {
            // Zero maps to the stored minimum 5 rather than 0, and other values are scaled, e.g. 4
            // becomes 120; no range check is applied here.
            return (duration == 0) ? WIRELESS_DURATION_MIN : duration * WIRELESS_SCALE;
        } else {
            return DURATION_MIN + duration * SCALE;
        }
    }

    public int getDurationInUnits() {
        // Integer division truncates: a stored 5 (from input 0) reads back as 0, and a stored 45
        // as 1.
        return wireless ? duration / WIRELESS_SCALE : duration / SCALE;
    }

    public String getOperator() {
        return operator;
    }

    public int getMaxDuration() {
        return wireless ? WIRELESS_DURATION_MAX / WIRELESS_SCALE : DURATION_MAX / SCALE;
    }

    public int getThreshold() {
        return threshold;
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        ChannelSensorUnit unit = ((SensorThresholdEvent) event).getSensorUnit();
        // The event must be a SensorThresholdEvent or the cast throws ClassCastException. Its
        // sensor unit supplies the description and label strings, which follow the stored
        // threshold and duration in the format arguments.
        return context.getString(OPERATOR_GTE.equals(operator) ? R.string.event_active_sensor_threshold_gte : R.string.event_active_sensor_threshold_lte, groupName, channelName, threshold, duration, context.getString(unit.getDescriptionId()), context.getString(unit.getLabelId()));
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String ruleName) {
        ChannelSensorUnit unit = ((SensorThresholdEvent) event).getSensorUnit();
        return context.getString(OPERATOR_GTE.equals(operator) ? R.string.event_active_inactive_sensor_threshold_gte : R.string.event_active_inactive_sensor_threshold_lte, groupName, channelName, ruleName, threshold, duration, context.getString(unit.getDescriptionId()), context.getString(unit.getLabelId()));
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        ChannelSensorUnit unit = ((SensorThresholdEvent) event).getSensorUnit();
        return context.getString(OPERATOR_GTE.equals(operator) ? R.string.event_inactive_sensor_threshold_gte : R.string.event_inactive_sensor_threshold_lte, groupName, channelName, threshold, duration, context.getString(unit.getDescriptionId()), context.getString(unit.getLabelId()));
    }

    @Override
    public String getRuleDescription(Context context, Group group, Channel channel) {
        // Unlike the event texts, this takes the unit from the channel and uses empty strings when
        // the channel or its unit is null; group must not be null.
        return context.getString(OPERATOR_GTE.equals(operator) ? R.string.rule_description_full_sensor_threshold_gte : R.string.rule_description_full_sensor_threshold_lte, group.getLabelText(), getChannelName(channel), threshold, duration,channel != null && channel.getSensorUnit() != null ?  context.getString(channel.getSensorUnit().getDescriptionId()): "",channel != null && channel.getSensorUnit() != null ?  context.getString(channel.getSensorUnit().getLabelId()): "");
    }

    public void setDuration(int duration) {
        if (wireless) {
            // Out-of-range results fall back to the default: wireless input 7 gives 210, which is
            // above 180, so 60 is stored, and a negative input also gives 60. Wired input 61 is
            // stored as 5.
            this.duration = (duration == 0) ? WIRELESS_DURATION_MIN : duration * WIRELESS_SCALE;
            if (this.duration < WIRELESS_DURATION_MIN || this.duration > WIRELESS_DURATION_MAX) {
                this.duration = WIRELESS_DURATION_DEFAULT;
            }
        } else {
            this.duration = DURATION_MIN + duration * SCALE;
            if (this.duration < DURATION_MIN || this.duration > DURATION_MAX) {
                this.duration = DURATION_DEFAULT;
            }
        }
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setWireless(boolean wireless) {
        this.wireless = wireless;
    }
}
