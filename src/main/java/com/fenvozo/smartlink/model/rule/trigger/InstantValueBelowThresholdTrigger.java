/*
 * A threshold trigger whose "lte" operator makes the base class use the at-or-below string
 * resources.
 */
package com.fenvozo.smartlink.model.rule.trigger;

public class InstantValueBelowThresholdTrigger extends InstantValueThresholdTrigger {

    /**
     * The only constructor converts another threshold trigger, keeping its ids and threshold and a
     * repaired duration.
     */
    public InstantValueBelowThresholdTrigger(InstantValueThresholdTrigger t) {
        super(TriggerType.WIRELESS_SENSOR_BELOW_THRESHOLD_TRIGGER, t.getGroupId(), t.getChannelId());
        this.threshold = t.threshold;
        this.duration = t.getDuration();
    }

    @Override
    public String getOperator() {
        return "lte";
    }

}
