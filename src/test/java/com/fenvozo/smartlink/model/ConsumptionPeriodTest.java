/*
 * Checks how a consumption period is built from a selection type and a time zone, and how it
 * steps. Calendar periods snap to the start of their month or year, and moving periods end at the
 * start of tomorrow. Each period is changed in place by moveNext and movePrevious, so every
 * assertion reads the state left by the calls before it.
 */
package com.fenvozo.smartlink.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppPreferences;

/** Building the selectable consumption periods and stepping through them. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionPeriodTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * DateTime equality also compares the zone, so every expected value is built in this same
     * zone.
     */
    private final DateTimeZone zone = DateTimeZone.forID("Europe/Paris");

    @Test
    public void calendarPeriodsAlignAndStepByWholePeriods() {
        // A mid-month instant, 15 Feb 10:00, gives the half-open range [1 Feb 00:00, 1 Mar 00:00),
        // so the end is the start of the next month.
        ConsumptionPeriod month = ConsumptionPeriod.create(SelectionType.MONTH_A_MONTH, zone, new DateTime(2024, 2, 15, 10, 0, zone));
        assertEquals(new DateTime(2024, 2, 1, 0, 0, zone), month.getStart());
        assertEquals(new DateTime(2024, 3, 1, 0, 0, zone), month.getEnd());
        assertEquals("February 2024", month.formatLabel(context));

        month.moveNext();
        assertEquals(new DateTime(2024, 3, 1, 0, 0, zone), month.getStart());
        assertEquals(new DateTime(2024, 4, 1, 0, 0, zone), month.getEnd());
        // After the step, copyPrevious gives a period one month before March, starting on 1
        // February.
        assertEquals(new DateTime(2024, 2, 1, 0, 0, zone), month.copyPrevious().getStart());

        ConsumptionPeriod year = ConsumptionPeriod.create(SelectionType.YEAR_CURRENT, zone, null);
        // Stepping back from the current year changes the selection type to YEAR_A_YEAR.
        year.movePrevious();
        assertEquals(SelectionType.YEAR_A_YEAR, year.getSelectionType());
        assertEquals(new DateTime(zone).getYear() - 1, year.getStart().getYear());
    }

    @Test
    public void movingPeriodsEndWithTheCurrentDay() {
        ConsumptionPeriod week = ConsumptionPeriod.create(SelectionType.WEEK_LAST_7_DAYS, zone, null);
        // The end is the start of tomorrow, so today is inside the period, and the start is seven
        // days before that end.
        assertEquals(new DateTime(zone).plusDays(1).withTimeAtStartOfDay(), week.getEnd());
        assertEquals(week.getEnd().minusDays(7), week.getStart());

        // The current period of a MONTH_LAST_YEAR selection is MONTH_CURRENT, and it is built in
        // the app's preferred zone rather than the zone given to create.
        ConsumptionPeriod current = ConsumptionPeriod.getCurrentPeriod(ConsumptionPeriod.create(SelectionType.MONTH_LAST_YEAR, zone, null), context);
        assertEquals(SelectionType.MONTH_CURRENT, current.getSelectionType());
        assertEquals(AppPreferences.getTimeZone(context), current.getStart().getZone());
    }
}
