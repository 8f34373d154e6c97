/*
 * Holds the time and expected channel state of the next scheduled action. It formats them into one
 * localized sentence built from an action label, a day part and a time.
 */
package com.fenvozo.smartlink.model.group;

import android.content.Context;

import com.fenvozo.smartlink.R;

import app.data.AppPreferences;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

public class NextScheduledAction implements Serializable {

    private long timestamp;
    private ChannelState expectedState;

    public ChannelState getExpectedState() {
        return expectedState;
    }

    public String getScheduledActionText(Context ctx, String onLabel, String offLabel) {
        final DateTimeZone timeZone = AppPreferences.getTimeZone(ctx);
        // The stored epoch milliseconds are read in the time zone from app preferences, so the day
        // and time shown follow that setting.
        final DateTime timestamp = new DateTime(this.timestamp, timeZone);
        final DateTime now = DateTime.now();
        final DateTime tomorrow = now.plus(Days.ONE);

        String date;
        // Matching on both year and day of year handles year ends: on 31 December, tomorrow is day
        // 1 of the next year and still matches the second branch. A day that is neither today nor
        // tomorrow shows its day-of-week text.
        if(timestamp.getYear()   == now.getYear() &&
           timestamp.getDayOfYear() == now.getDayOfYear()) {
            date = ctx.getString(R.string.empty);
        }
        else if(timestamp.getYear()   == tomorrow.getYear() &&
                timestamp.getDayOfYear() == tomorrow.getDayOfYear()) {
            // The trailing space separates the day part from the time; today's empty string
            // resource leaves only the time.
            date = ctx.getString(R.string.datetime_tomorrow) + " ";
        }
        else {
            date = DateTimeFormat.forPattern(ctx.getString(R.string.datetime_format_scheduling_day_of_week)).print(timestamp) + " ";
        }
        String time = DateTimeFormat.forPattern(ctx.getString(R.string.datetime_format_scheduling_time)).print(timestamp);

        final String action;
        // When the caller passes either label, CLOSE and OPEN take one of the two caller labels;
        // any other state, or no labels at all, uses the state's own load label.
        if(onLabel != null || offLabel != null) {
            switch(expectedState) {
                case CLOSE:
                    action = offLabel;
                    break;
                case OPEN:
                    action = onLabel;
                    break;
                default:
                    action = ctx.getString(expectedState.getLoadLabelId());
                    break;
            }
        }
        else
            action = ctx.getString(expectedState.getLoadLabelId());

        // The sentence pattern gets its arguments in the order action, date, time.
        return ctx.getString(R.string.load_next_scheduled_action, action, date, time);
    }

    public boolean hasScheduledAction() {
        // A zero timestamp or a null state both mean nothing is scheduled.
        return (timestamp != 0 && expectedState != null);
    }


    public void setExpectedState(ChannelState expectedState) {
        this.expectedState = expectedState;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
