/*
 * Load-status event whose duration text, in standby, counts back over the trigger's configured
 * minutes.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import android.content.Context;

import com.fenvozo.smartlink.model.rule.trigger.LoadStatusTrigger;

import org.joda.time.DateTime;

public class LoadStatusEvent extends TriggerEvent<LoadStatusTrigger> {

    @Override
    public String getDurationText(final Context context, final DateTime dateTimeStart, final DateTime dateTimeEnd) {
        // Standby moves the start back by the trigger's minutes, so a 10:00 start with 15 minutes
        // gives 09:45.
        final DateTime standbyDateTimeStart = trigger.isStandby() ? dateTimeStart.minusMinutes(trigger.getDurationMinutes()) : dateTimeStart;
        return super.getDurationText(context, standbyDateTimeStart, dateTimeEnd);
    }
}
