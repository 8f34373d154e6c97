/*
 * Maps each consumption period (day, week, month, year) to the bucket size used to group its
 * entries, to a default selection, and to two lengths: a calendar length and a fixed moving
 * length. calculateInterval takes an instant and a mode flag. It floors the instant to a start
 * boundary chosen by constant and mode, pins that start to the instant's time zone, and adds the
 * matching length to build a Joda Interval. Weekly calendar intervals also read the first day of
 * the week from the user calendar in AppPreferences.
 */
package com.fenvozo.smartlink.model.consumption;

import app.data.AppPreferences;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

/**
 * Defines the possible time grouping between different entries
 */
public enum ConsumptionPeriodType {

    /**
     * Calendar lengths follow the calendar, so one month spans 28 to 31 days. Moving lengths are
     * fixed: 24 hours, 7 days, 30 days or 12 months, counted from the floored start.
     */
    DAY(GroupBy.GROUP_BY_HOUR, Period.days(1), Period.hours(24), SelectionType.DAY_A_DAY),
    WEEK(GroupBy.GROUP_BY_DAY, Period.weeks(1), Period.days(7), SelectionType.WEEK_A_WEEK),
    MONTH(GroupBy.GROUP_BY_DAY, Period.months(1), Period.days(30), SelectionType.MONTH_A_MONTH),
    YEAR(GroupBy.GROUP_BY_MONTH, Period.years(1), Period.months(12), SelectionType.YEAR_A_YEAR);

    private final GroupBy groupBy;
    private final Period calendarPeriodLength;
    private final Period movingPeriodLength;
    private final SelectionType defaultselectionType;

    ConsumptionPeriodType(GroupBy groupBy, Period calendarPeriodLength, Period movingPeriodLength, SelectionType defaultselectionType) {
        this.groupBy = groupBy;
        this.calendarPeriodLength = calendarPeriodLength;
        this.movingPeriodLength = movingPeriodLength;
        this.defaultselectionType = defaultselectionType;
    }

    public SelectionType getSelectionType() {
        return defaultselectionType;
    }

    public GroupBy getGroupBy() {
        return groupBy;
    }

    /**
     * true returns the moving length and false the calendar one; calculateInterval passes its own
     * mode flag through.
     */
    public Period getPeriodLength(boolean movingMode) {
        if (movingMode) {
            return movingPeriodLength;
        } else {
            return calendarPeriodLength;
        }
    }

    /**
     * Example at 14:37 on a Wednesday: moving DAY floors to 14:00 and ends 24 hours later, while
     * calendar DAY runs from 00:00 to the next midnight. Calendar WEEK starts at 00:00 on the
     * calendar's first weekday.
     */
    public Interval calculateInterval(DateTime dateTime, boolean isMovingPeriod) {

        DateTime intervalStart;
        Period periodLength;

        if (isMovingPeriod) {

            periodLength = getPeriodLength(true);

            switch (this) {
                case DAY:
                    // debut de l'HEURE courante
                    intervalStart = dateTime.hourOfDay().roundFloorCopy();
                    break;
                case WEEK:
                case MONTH:
                    // 00h00 du JOUR courant
                    intervalStart = dateTime.dayOfMonth().roundFloorCopy();
                    break;
                case YEAR:
                    // 00h00 du MOIS courant
                    intervalStart = dateTime.monthOfYear().roundFloorCopy();
                    break;
                default:
                    // Impossible
                    intervalStart = null;
                    break;
            }
            // Keeps the floored wall-clock fields and sets the input's zone, so the end is added
            // in that same zone.
            intervalStart = intervalStart.withZoneRetainFields(dateTime.getZone());

        } else {

            periodLength = getPeriodLength(false);

            switch (this) {
                case DAY:
                    // 00h00 du JOUR courant
                    intervalStart = dateTime.dayOfMonth().roundFloorCopy();
                    break;
                case WEEK:
                    int weekStartDays = 0;
                    Calendar calendar = AppPreferences.getUserCalendar();
                    // Loading the instant into the user calendar lets that calendar decide which
                    // weekday starts the week.
                    calendar.setTimeInMillis(dateTime.getMillis());
                    int firstDayOfWeek = calendar.getFirstDayOfWeek();
                    int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

                    // shift in order to get to first day of week
                    if (firstDayOfWeek <= day_of_week) {
                        weekStartDays = day_of_week - firstDayOfWeek;
                    } else {
                        weekStartDays = 7 - firstDayOfWeek + day_of_week;
                    }
                    // 00h00 du 1er JOUR de SEMAINE courante
                    intervalStart = dateTime.minusDays(weekStartDays).withTimeAtStartOfDay();
                    break;
                case MONTH:
                    // 00h00 du 1er JOUR du MOIS courant
                    intervalStart = dateTime.monthOfYear().roundFloorCopy();
                    break;
                case YEAR:
                    // 00h00 du 1er JANVIER de l'ANNEE courante
                    intervalStart = dateTime.year().roundFloorCopy();
                    break;
                default:
                    // Impossible
                    intervalStart = null;
                    break;
            }
            intervalStart = intervalStart.withZoneRetainFields(dateTime.getZone());

        }

        // Adding a Period is field-based, so a calendar MONTH started on the 1st ends on the 1st
        // of the next month, whatever its day count.
        return new Interval(intervalStart, intervalStart.plus(periodLength));
    }
}
