/*
 * A threshold trigger for values at or above the threshold: its operator "gte" makes the base
 * class pick the gte string resources.
 */
package com.fenvozo.smartlink.model.rule.trigger;

public class InstantValueAboveThresholdTrigger extends InstantValueThresholdTrigger {

    public InstantValueAboveThresholdTrigger(String group_id, String channel_id) {
        super(TriggerType.WIRELESS_SENSOR_ABOVE_THRESHOLD_TRIGGER, group_id, channel_id);
    }

    /**
     * Converts another threshold trigger into this type. The duration is read through getDuration,
     * so an out-of-range source value arrives as 30 and is also reset in the source.
     */
    public InstantValueAboveThresholdTrigger(InstantValueThresholdTrigger t) {
        super(TriggerType.WIRELESS_SENSOR_ABOVE_THRESHOLD_TRIGGER, t.getGroupId(), t.getChannelId());
        this.threshold = t.threshold;
        this.duration = t.getDuration();
    }

    @Override
    public String getOperator() {
        return "gte";
    }

}
