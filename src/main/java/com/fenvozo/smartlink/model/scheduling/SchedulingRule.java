/*
 * Describes the weekdays a schedule applies to and the on/off time slots used on those days. Two
 * factories build preset rules, copy makes an independent deep copy, and getType classifies the
 * day set against the day numbers from AppPreferences.getWeekDays, which the code treats as
 * weekend days. The public no-argument constructor leaves days and hours null, so copy and getType
 * need them set first.
 */
package com.fenvozo.smartlink.model.scheduling;

import android.content.Context;

import app.data.AppPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class SchedulingRule implements Serializable {

    private SortedSet<SchedulingRuleDayEnum> days;

    private List<SchedulingRuleEventItem> hours;

    /**
     * Selects every day whose number is not in the preference list and adds one 8:00 to 18:00
     * slot; if the list holds 6 and 7, the days are Monday to Friday.
     */
    public static SchedulingRule createRegularRule(Context context) {
        SchedulingRule schedulingRule = new SchedulingRule();

        schedulingRule.days = new TreeSet<>();
        schedulingRule.hours = new ArrayList<>();

        List<Integer> weekDays = AppPreferences.getWeekDays(context);

        for (SchedulingRuleDayEnum day : SchedulingRuleDayEnum.values()) {
            if (!weekDays.contains(day.getDateTimeDay())) {
                schedulingRule.days.add(day);
            }
        }

        schedulingRule.hours.add(new SchedulingRuleEventItem(8, 0, 18, 0));
        return schedulingRule;
    }

    public static SchedulingRule createFullWeekRule() {
        SchedulingRule schedulingRule = new SchedulingRule();
        schedulingRule.days = new TreeSet<>();
        schedulingRule.hours = new ArrayList<>();
        schedulingRule.days.add(SchedulingRuleDayEnum.MONDAY);
        schedulingRule.days.add(SchedulingRuleDayEnum.TUESDAY);
        schedulingRule.days.add(SchedulingRuleDayEnum.WEDNESDAY);
        schedulingRule.days.add(SchedulingRuleDayEnum.THURSDAY);
        schedulingRule.days.add(SchedulingRuleDayEnum.FRIDAY);
        schedulingRule.days.add(SchedulingRuleDayEnum.SATURDAY);
        schedulingRule.days.add(SchedulingRuleDayEnum.SUNDAY);
        // An off time of 0:00 means end of day, so this slot covers the whole day from midnight.
        schedulingRule.hours.add(new SchedulingRuleEventItem(0, 0, 0, 0));
        return schedulingRule;
    }

    /**
     * Values returned by getType; TYPE_REGULAR is the fallback for any other combination.
     */
    public static final int TYPE_REGULAR = 0, TYPE_FULL_WEEK = 1, TYPE_WORK_DAYS = 2, TYPE_WEEKEND = 3;

    public SchedulingRule() {
    }

    /**
     * New TreeSet and a copy of each slot, so editing the result leaves this rule untouched.
     */
    public SchedulingRule copy() {
        SchedulingRule result = new SchedulingRule();
        result.days = new TreeSet<>();
        for (SchedulingRuleDayEnum day : days) {
            result.days.add(day);
        }
        result.hours = new ArrayList<>(hours.size());
        for (SchedulingRuleEventItem item : hours) {
            result.hours.add(item.copy());
        }
        return result;
    }

    public SortedSet<SchedulingRuleDayEnum> getDays() {
        return days;
    }

    public List<SchedulingRuleEventItem> getHours() {
        return hours;
    }

    public int getType(Context context) {
        List<Integer> weekDays = AppPreferences.getWeekDays(context);

        // containsAllWeekDays and containsPlannedEndDays record whether all and whether any
        // preference days are selected; containsNoWeekDays and containsNotPlannedEndDays record
        // the same for the remaining days.
        boolean containsAllWeekDays = true, containsNoWeekDays = true, containsPlannedEndDays = false, containsNotPlannedEndDays = false;

        for (SchedulingRuleDayEnum item : SchedulingRuleDayEnum.values()) {
            if (weekDays.contains(item.getDateTimeDay())) {
                // is weekend
                containsAllWeekDays &= days.contains(item);
                containsPlannedEndDays |= days.contains(item);
            } else {
                // is working day
                containsNoWeekDays &= days.contains(item);
                containsNotPlannedEndDays |= days.contains(item);
            }
        }
        int result = TYPE_REGULAR;

        // With preference days 6 and 7: Monday to Friday gives TYPE_WORK_DAYS, Saturday plus
        // Sunday gives TYPE_WEEKEND, all seven give TYPE_FULL_WEEK, Monday plus Saturday gives
        // TYPE_REGULAR.
        if (containsAllWeekDays && containsNoWeekDays){
            result = TYPE_FULL_WEEK;
        }
        else if (containsNoWeekDays && !containsPlannedEndDays) {
            result = TYPE_WORK_DAYS;
        }
        else if (containsAllWeekDays && !containsNotPlannedEndDays) {
            result = TYPE_WEEKEND;
        }

        return result;
    }

}
