/*
 * Models one on/off time slot of a day as separate hour and minute fields, where -1 marks a value
 * not yet set and an off time of 0:00 means the slot runs to the end of the day. isActiveAt is the
 * basic test, and overlaps and Scheduling.findOverlappingIndexes build on it.
 */
package com.fenvozo.smartlink.model.scheduling;

import java.io.Serializable;

public class SchedulingRuleEventItem implements Serializable {
    private int offHour = -1;
    private int offMinute = -1;
    private int onHour = -1;
    private int onMinute = -1;


    /**
     * Reports overlap when the other slot's start or end falls inside this slot, or this slot's
     * start falls inside the other, but only if the other slot is complete. Because end times are
     * inclusive, [8:00->10:00] overlaps [10:00->12:00].
     */
    public boolean overlaps(SchedulingRuleEventItem schedulingEventsItem2) {

        if (isActiveAt(schedulingEventsItem2.onHour, schedulingEventsItem2.onMinute)) {
            return schedulingEventsItem2.isComplete();
        }

        int endHour = schedulingEventsItem2.getOffHour();
        int endMin = schedulingEventsItem2.getOffMinute();

        // The other slot's 0:00 end becomes 24:00 here, so it falls inside this slot only when
        // this slot also runs to end of day.
        if (endHour == 0 && endMin == 0) {
            endHour = 24;
        }

        if (isActiveAt(endHour, endMin)) {
            return schedulingEventsItem2.isComplete();
        }

        return schedulingEventsItem2.isActiveAt(onHour, onMinute) && schedulingEventsItem2.isComplete();
    }


    public SchedulingRuleEventItem() {
    }

    public SchedulingRuleEventItem(int onHour, int onMinute, int offHour, int offMinute) {
        this.onHour = onHour;
        this.onMinute = onMinute;
        this.offHour = offHour;
        this.offMinute = offMinute;
    }

    /**
     * Both bounds are inclusive: [8:00->10:00] is active at 8:00 and 10:00 but not at 10:01.
     */
    public final boolean isActiveAt(int hour, int minute) {
        // inactive before the start time
        if (hour < this.onHour || (hour == this.onHour && minute < this.onMinute)) {
            return false;
        }

        // always active because is end of day
        if (isEndOfDay()) {
            return true;
        }

        // active up to and including the end time
        return hour < offHour || (hour == offHour && minute <= offMinute);
    }

    public SchedulingRuleEventItem copy() {
        return new SchedulingRuleEventItem(onHour, onMinute, offHour, offMinute);
    }

    public int getOffHour() {
        return offHour;
    }

    public int getOffMinute() {
        return offMinute;
    }

    public int getOnHour() {
        return onHour;
    }

    public int getOnMinute() {
        return onMinute;
    }

    public boolean isComplete() {
        return offMinute != -1 && onMinute != -1 && offHour != -1 && onHour != -1;
    }

    public boolean hasOffTime() {
        return offMinute != -1 && offHour != -1;
    }

    public boolean hasOnTime() {
        return onMinute != -1 && onHour != -1;
    }

    public boolean isEndOfDay() {
        return offHour == 0 && offMinute == 0;
    }

    /**
     * An end-of-day slot is always valid; otherwise the on time must be strictly before the off
     * time, so 8:30->8:30 is rejected.
     */
    public boolean isValidRange() {
        if (!isEndOfDay()) {
            if (onHour < offHour) {
                return true;
            } else if (onHour == offHour && onMinute < offMinute) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setOffHour(int offHour) {
        this.offHour = offHour;
    }

    public void setOffMinute(int offMinute) {
        this.offMinute = offMinute;
    }

    public void setOnHour(int onHour) {
        this.onHour = onHour;
    }

    public void setOnMinute(int onMinute) {
        this.onMinute = onMinute;
    }

    @Override
    public String toString(){
        // Minutes are not padded: a slot from 8:05 to 18:00 prints as [8:5->18:0].
        return "[" + onHour + ":" + onMinute + "->" + offHour + ":" + offMinute + "]";
    }
}
