/*
 * Supplies the localized texts for a meter consumption threshold rule. Each method fills a fixed
 * string resource with the group and meter names, and with the rule name for the
 * active-then-inactive text. The event argument is never read, so the wording depends only on
 * those names.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;

public class MeterConsumptionThresholdTrigger extends Trigger {

    public MeterConsumptionThresholdTrigger(String groupId, String meterId) {
        // Fixes the type and stores the meter id in the base class's channel id, which is
        // serialized under the meterId key.
        super(TriggerType.METER_CONSUMPTION_THRESHOLD_TRIGGER, groupId, meterId);
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String meterName) {
        return context.getString(R.string.event_active_meter_consumption, groupName, meterName);
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String meterName, String ruleName) {
        return context.getString(R.string.event_active_inactive_meter_consumption, groupName, meterName, ruleName);
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String meterName) {
        return context.getString(R.string.event_inactive_meter_consumption, groupName, meterName);
    }

    @Override
    public String getDescriptionText(Context context, String groupName, String meterName) {
        return context.getString(R.string.rule_description_full_meter_consumption, groupName, meterName);
    }
}
