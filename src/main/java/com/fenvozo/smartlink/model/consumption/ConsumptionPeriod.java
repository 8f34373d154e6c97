/*
 * Builds and moves the date intervals that consumption views select. create maps each
 * SelectionType to a ConsumptionPeriodType, a moving flag and a reference date taken from now in
 * the given zone. The constructor then asks the period type's calculateInterval for the actual
 * Interval. moveNext and movePrevious shift that interval by the type's period length and switch
 * to the type's own selection. formatLabel prints the start or the range, chosen by the
 * selection's family. The factories that take a Context read the time zone from AppPreferences.
 */
package com.fenvozo.smartlink.model.consumption;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;

import app.data.AppPreferences;

import dates.DateUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * periodType and isMoving are fixed for the object's life, while interval and selectionType change
 * whenever the period is moved.
 */
public class ConsumptionPeriod implements Serializable {

    private final ConsumptionPeriodType periodType;
    private final boolean isMoving;
    private Interval interval;
    private SelectionType selectionType;

    /**
     * Produces one period for each of the 18 SelectionType constants listed; NONE is not among
     * them. The A_DAY, A_WEEK, A_MONTH and A_YEAR entries are anchored on now because refDate is
     * null.
     */
    public static Map<SelectionType, ConsumptionPeriod> createAllPeriods(Context context) {
        DateTimeZone timeZone = AppPreferences.getTimeZone(context);
        Map<SelectionType, ConsumptionPeriod> selectionTypeConsumptionPeriodMap = new HashMap<>();
        selectionTypeConsumptionPeriodMap.put(SelectionType.DAY_TODAY, ConsumptionPeriod.create(SelectionType.DAY_TODAY, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.DAY_YESTERDAY, ConsumptionPeriod.create(SelectionType.DAY_YESTERDAY, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.DAY_SAME_DAY_A_WEEK_BEFORE,
            ConsumptionPeriod.create(SelectionType.DAY_SAME_DAY_A_WEEK_BEFORE, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.DAY_A_DAY, ConsumptionPeriod.create(SelectionType.DAY_A_DAY, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.WEEK_CURRENT, ConsumptionPeriod.create(SelectionType.WEEK_CURRENT, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.WEEK_PREVIOUS, ConsumptionPeriod.create(SelectionType.WEEK_PREVIOUS, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.WEEK_LAST_7_DAYS, ConsumptionPeriod.create(SelectionType.WEEK_LAST_7_DAYS, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.WEEK_LAST_YEAR, ConsumptionPeriod.create(SelectionType.WEEK_LAST_YEAR, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.WEEK_A_WEEK, ConsumptionPeriod.create(SelectionType.WEEK_A_WEEK, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.MONTH_CURRENT, ConsumptionPeriod.create(SelectionType.MONTH_CURRENT, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.MONTH_PREVIOUS, ConsumptionPeriod.create(SelectionType.MONTH_PREVIOUS, timeZone, null));
        selectionTypeConsumptionPeriodMap
            .put(SelectionType.MONTH_LAST_30_DAYS, ConsumptionPeriod.create(SelectionType.MONTH_LAST_30_DAYS, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.MONTH_LAST_YEAR, ConsumptionPeriod.create(SelectionType.MONTH_LAST_YEAR, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.MONTH_A_MONTH, ConsumptionPeriod.create(SelectionType.MONTH_A_MONTH, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.YEAR_CURRENT, ConsumptionPeriod.create(SelectionType.YEAR_CURRENT, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.YEAR_PREVIOUS, ConsumptionPeriod.create(SelectionType.YEAR_PREVIOUS, timeZone, null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.YEAR_LAST_12_MONTHS, ConsumptionPeriod.create(SelectionType.YEAR_LAST_12_MONTHS, timeZone,
            null));
        selectionTypeConsumptionPeriodMap.put(SelectionType.YEAR_A_YEAR, ConsumptionPeriod.create(SelectionType.YEAR_A_YEAR, timeZone, null));
        return selectionTypeConsumptionPeriodMap;
    }

    public static ConsumptionPeriod create(SelectionType selectionType, DateTimeZone timeZone, DateTime refDate) {
        // now is read once in timeZone. Each relative case subtracts from it with Period
        // arithmetic, which works on calendar fields, so subtracting one month from a 31st lands
        // on the last day of a shorter month.
        DateTime now = new DateTime(timeZone);
        // A null selectionType throws NullPointerException here, because switching on a null enum
        // does; the IllegalArgumentException below is reached only for a constant this switch does
        // not list.
        switch (selectionType) {
            case DAY_TODAY:
                return new ConsumptionPeriod(SelectionType.DAY_TODAY, ConsumptionPeriodType.DAY, false, now);
            case DAY_YESTERDAY:
                return new ConsumptionPeriod(SelectionType.DAY_YESTERDAY, ConsumptionPeriodType.DAY, false, now.minus(Period.days(1)));
            case DAY_SAME_DAY_A_WEEK_BEFORE:
                return new ConsumptionPeriod(SelectionType.DAY_SAME_DAY_A_WEEK_BEFORE, ConsumptionPeriodType.DAY, false, now.minus(Period.days(7)));
            case DAY_A_DAY:
                // refDate replaces now only in the four A_ cases; a null refDate there falls back
                // to the current day, week, month or year.
                return new ConsumptionPeriod(SelectionType.DAY_A_DAY, ConsumptionPeriodType.DAY, false, refDate != null ? refDate : now);
            case WEEK_CURRENT:
                return new ConsumptionPeriod(SelectionType.WEEK_CURRENT, ConsumptionPeriodType.WEEK, false, now);
            case WEEK_PREVIOUS:
                return new ConsumptionPeriod(SelectionType.WEEK_PREVIOUS, ConsumptionPeriodType.WEEK, false, now.minus(Period.weeks(1)));
            case WEEK_LAST_7_DAYS:
                // The three moving selections pass isMoving true with a reference one unit short
                // of the count in their name: 6 days for 7, 29 days for 30 and 11 months for 12.
                return new ConsumptionPeriod(SelectionType.WEEK_LAST_7_DAYS, ConsumptionPeriodType.WEEK, true, now.minus(Period.days(6)));
            case WEEK_LAST_YEAR:
                // Moves to the same week number in the previous weekyear. Math.min caps that
                // number at the count DateUtils.getWeeksInWeekyear gives for the previous
                // weekyear. If now is in week 53 and that count is 52, week 52 is used.
                return new ConsumptionPeriod(SelectionType.WEEK_LAST_YEAR, ConsumptionPeriodType.WEEK, false, now.withWeekyear(now.getWeekyear() - 1)
                        .withWeekOfWeekyear(Math.min(DateUtils.getWeeksInWeekyear(DateTime.now().withWeekyear(now.getWeekyear() - 1)), now
                        .getWeekOfWeekyear())));
            case WEEK_A_WEEK:
                return new ConsumptionPeriod(SelectionType.WEEK_A_WEEK, ConsumptionPeriodType.WEEK, false, refDate != null ? refDate : now);
            case MONTH_CURRENT:
                return new ConsumptionPeriod(SelectionType.MONTH_CURRENT, ConsumptionPeriodType.MONTH, false, now);
            case MONTH_PREVIOUS:
                return new ConsumptionPeriod(SelectionType.MONTH_PREVIOUS, ConsumptionPeriodType.MONTH, false, now.minus(Period.months(1)));
            case MONTH_LAST_30_DAYS:
                return new ConsumptionPeriod(SelectionType.MONTH_LAST_30_DAYS, ConsumptionPeriodType.MONTH, true, now.minus(Period.days(29)));
            case MONTH_LAST_YEAR:
                return new ConsumptionPeriod(SelectionType.MONTH_LAST_YEAR, ConsumptionPeriodType.MONTH, false, now.minus(Period.years(1)));
            case MONTH_A_MONTH:
                return new ConsumptionPeriod(SelectionType.MONTH_A_MONTH, ConsumptionPeriodType.MONTH, false, refDate != null ? refDate : now);
            case YEAR_CURRENT:
                return new ConsumptionPeriod(SelectionType.YEAR_CURRENT, ConsumptionPeriodType.YEAR, false, now);
            case YEAR_PREVIOUS:
                return new ConsumptionPeriod(SelectionType.YEAR_PREVIOUS, ConsumptionPeriodType.YEAR, false, now.minus(Period.years(1)));
            case YEAR_LAST_12_MONTHS:
                return new ConsumptionPeriod(SelectionType.YEAR_LAST_12_MONTHS, ConsumptionPeriodType.YEAR, true, now.minus(Period.months(11)));
            case YEAR_A_YEAR:
                return new ConsumptionPeriod(SelectionType.YEAR_A_YEAR, ConsumptionPeriodType.YEAR, false, refDate != null ? refDate : now);
            case NONE:
                // NONE yields the current year as a non-moving period.
                return new ConsumptionPeriod(SelectionType.NONE, ConsumptionPeriodType.YEAR, false, now);
        }
        // We should not get here
        throw new IllegalArgumentException();
    }

    /**
     * The pattern comes from string resources and is chosen by the selection's family, not by
     * periodType. Only WEEK prints a range; the other families print the start alone. Any family
     * not listed yields an empty string.
     */
    public String formatLabel(Context context) {
        switch (getSelectionType().getFamily()) {
            case DAY:
                return formatStart(DateTimeFormat.forPattern(
                    context.getString(R.string.datetime_format_consumption_day_month_year_with_day_of_week)));
            case WEEK:
                return formatRange(DateTimeFormat.forPattern(
                    context.getString(R.string.datetime_format_consumption_day_month_year)));
            case MONTH:
                return formatStart(DateTimeFormat.forPattern(
                    context.getString(R.string.datetime_format_consumption_month_year)));
            case YEAR:
                return formatStart(DateTimeFormat.forPattern(
                    context.getString(R.string.datetime_format_consumption_year)));
        }
        return "";
    }

    /**
     * Only actualPeriod.periodType is used, so the result is always the non-moving current
     * selection of that type, whatever the original selection or moving flag was; a type not
     * listed takes the year case.
     */
    public static ConsumptionPeriod getCurrentPeriod(ConsumptionPeriod actualPeriod, Context context) {
        final DateTimeZone timeZone = AppPreferences.getTimeZone(context);
        SelectionType currentPeriodSelectionType;
        switch (actualPeriod.periodType) {
            case DAY:
                currentPeriodSelectionType = SelectionType.DAY_TODAY;
                break;
            case WEEK:
                currentPeriodSelectionType = SelectionType.WEEK_CURRENT;
                break;
            case MONTH:
                currentPeriodSelectionType = SelectionType.MONTH_CURRENT;
                break;
            case YEAR:
            default:
                currentPeriodSelectionType = SelectionType.YEAR_CURRENT;
                break;
        }

        return ConsumptionPeriod.create(currentPeriodSelectionType, timeZone, null);
    }

    public static ConsumptionPeriod fromReferencePeriod(ReferencePeriod baselinePeriod, Context context) {
        final DateTimeZone timeZone = AppPreferences.getTimeZone(context);
        // The type is picked from the length to - from, checked against ascending thresholds. For
        // example, 100000000 is below 172800000 and gives DAY_A_DAY, while 2000000000 passes the
        // first two checks and gives MONTH_A_MONTH. A negative length also gives DAY_A_DAY. The
        // reference is always the from value in the preference time zone.
        final long interval = baselinePeriod.getTo() - baselinePeriod.getFrom();

        if (interval < 172800000) {
            return new ConsumptionPeriod(SelectionType.DAY_A_DAY, ConsumptionPeriodType.DAY, false, new DateTime(baselinePeriod.getFrom(), timeZone));
        } else if (interval < 1209600000L) {
            return new ConsumptionPeriod(SelectionType.WEEK_A_WEEK, ConsumptionPeriodType.WEEK, false, new DateTime(baselinePeriod.getFrom(), timeZone));
        } else if (interval < 5184000000L) {
            return new ConsumptionPeriod(SelectionType.MONTH_A_MONTH, ConsumptionPeriodType.MONTH, false, new DateTime(baselinePeriod.getFrom(), timeZone));
        } else {
            return new ConsumptionPeriod(SelectionType.YEAR_A_YEAR, ConsumptionPeriodType.YEAR, false, new DateTime(baselinePeriod.getFrom(), timeZone));
        }
    }

    /**
     * The interval is computed once, here, from the reference; periodType must be non-null, since
     * calculateInterval is called on it.
     */
    public ConsumptionPeriod(SelectionType selectionType, ConsumptionPeriodType periodType, boolean isMoving, DateTime reference) {
        this.selectionType = selectionType;
        this.periodType = periodType;
        this.isMoving = isMoving;
        this.interval = periodType.calculateInterval(reference, isMoving);
    }

    public DateTime getEnd() {
        return interval.getEnd();
    }

    public GroupBy getGroupBy() {
        return periodType.getGroupBy();
    }

    public Interval getInterval() {
        return interval;
    }

    /**
     * Builds a copy from this period's start and steps the copy back one period, leaving this
     * object unchanged; through movePrevious, the copy's selection becomes the type's own
     * selection.
     */
    public ConsumptionPeriod copyPrevious() {
        ConsumptionPeriod p = new ConsumptionPeriod(selectionType, periodType, isMoving, getStart());
        p.movePrevious();
        return p;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    public DateTime getStart() {
        return interval.getStart();
    }

    /**
     * now is built with new DateTime(long), which uses the default zone. Interval ends are
     * exclusive, so one millisecond is taken off before reading the end's year; an interval ending
     * exactly at the start of the next year therefore still counts as within its own year.
     */
    public boolean isCurrentYear() {
        final DateTime now = new DateTime(System.currentTimeMillis());
        return interval.getStart().getYear() == now.getYear() && interval.getEnd().minus(1).getYear() == now.getYear();
    }

    public void moveNext() {
        // The step comes from getPeriodLength(isMoving), and the end is rebuilt as the new start
        // plus that step, so the new interval is always one step long. selectionType is replaced
        // by the type's own selection, so a moved period no longer reports, for example,
        // DAY_TODAY.
        Period p = periodType.getPeriodLength(isMoving);
        selectionType = periodType.getSelectionType();
        DateTime start = interval.getStart().plus(p);
        DateTime end = start.plus(p);
        interval = new Interval(start, end);
    }

    /**
     * Mirrors moveNext: the start goes back one step, the end is the new start plus the same step,
     * and selectionType is replaced the same way.
     */
    public void movePrevious() {
        Period p = periodType.getPeriodLength(isMoving);
        selectionType = periodType.getSelectionType();
        DateTime start = interval.getStart().minus(p);
        DateTime end = start.plus(p);
        interval = new Interval(start, end);
    }

    public String formatRange(DateTimeFormatter formatter) {
        // Interval ends are exclusive, so printing the end minus one millisecond shows the last
        // day inside the period rather than the first day after it.
        return formatter.print(interval.getStart()) + " - " + formatter.print(interval.getEnd().minus(1));
    }

    public String formatStart(DateTimeFormatter formatter) {
        return formatter.print(interval.getStart());
    }

}
