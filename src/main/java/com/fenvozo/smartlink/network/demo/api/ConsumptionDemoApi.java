/*
 * Produces synthetic hourly energy readings for a fixed set of meter ids and answers delta
 * requests by aggregating those readings over a requested range. initialize walks back hour by
 * hour from the current hour for each id, computes a value from time-based factors and random
 * noise, and nests each reading into year, month and day buckets stored in consoCache.
 * serializeCache reads the request URI, picks cached buckets at the requested grouping through
 * findPeriods, pads the range with zero buckets and prices every bucket with the contract rate.
 * periodsApi must be set before initialize runs and contractApi before serializeCache runs, since
 * each is dereferenced there without a check.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;
import android.net.Uri;

import com.fenvozo.smartlink.model.consumption.Consumption;
import com.fenvozo.smartlink.model.consumption.Cost;
import com.fenvozo.smartlink.model.consumption.Delta;
import com.fenvozo.smartlink.model.consumption.DeltaMeter;
import com.fenvozo.smartlink.model.consumption.GroupBy;
import com.fenvozo.smartlink.model.group.ChannelMeterUnit;
import com.fenvozo.smartlink.model.group.ValueUtils;

import app.data.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalInstantException;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.base.AbstractInterval;

/**
 * Demo API serving consumption data.
 */
public class ConsumptionDemoApi extends DemoApi<Consumption> {

    /**
     * These ids pick the generation formula in initialize's switch and are the keys of consoCache.
     */
    public static final String METER_FREEZER_D = "meterFreezerD";
    public static final String METER_FREEZER_B = "meterFreezerB";
    public static final String METER_FRYER_BD = "meterFryerBD";
    public static final String METER_VENTIL_D = "meterVentilD";
    public static final String METER_OVEN_D = "meterOvenD";
    public static final String METER_OVEN_B = "meterOvenB";
    public static final String METER_PLUGS_D = "meterPlugsD";

    /**
     * Set through setContractApi; read only in serializeCache, for the currency symbol and the
     * rate used in every price.
     */
    private ContractDemoApi contractApi;
    /**
     * Set through setPeriodsApi; its month, week and day intervals decide where initialize applies
     * its seasonal, weekly and opening-hour adjustments.
     */
    private PeriodsDemoApi periodsApi;

    /**
     * Each list holds year buckets with the oldest year first, because initialize walks back in
     * time and inserts each newly reached year at index 0.
     */
    private Map<String, List<PeriodConsumption>> consoCache = new HashMap<>();

    public ConsumptionDemoApi(Context context) {
        // The path pattern accepts delta requests whose first path segment is any single non-empty
        // segment.
        super(0, context, Consumption.class, "/[^/]+/v3/data/delta");
    }

    /**
     * Reset cache of consumption data.
     */
    @Override
    public void reset() {
        super.reset();
        // Clearing the map drops every generated series, so no random data from before the reset
        // is served afterwards.
        consoCache.clear();
    }

    @Override
    public String serializeCache(String s) {
        // The argument is read as a request URL whose groupBy, from, to and meterId query
        // parameters drive the whole response.
        Uri uri = Uri.parse(s);
        GroupBy groupBy = GroupBy.fromQueryParameter(uri.getQueryParameter("groupBy"));
        DateTime from = DateTime.parse(uri.getQueryParameter("from"));
        DateTime to = DateTime.parse(uri.getQueryParameter("to"));
        DateTimeZone timezone = AppPreferences.getTimeZone(context);
        // The from and to instants become wall-clock times in the configured zone so they compare
        // directly with the local-time bucket bounds in the cache.
        LocalDateTime startDate = new org.joda.time.LocalDateTime(from, timezone);
        LocalDateTime endDate = new org.joda.time.LocalDateTime(to, timezone);
        String meterId = uri.getQueryParameter("meterId");

        Consumption consumption = new Consumption();
        consumption.setStartTimestamp(toDateTimeSafe(startDate, timezone).getMillis());
        consumption.setEndTimestamp(toDateTimeSafe(endDate, timezone).getMillis());

        List<PeriodConsumption> consumptions = consoCache.get(meterId);
        // Only cached buckets lying fully inside the range at the requested grouping come back;
        // buckets that overlap the range only in part are left out.
        List<PeriodConsumption> periods = findPeriods(consumptions, startDate, endDate, groupBy);

        List<PeriodConsumption> extendedPeriods = new ArrayList<>();

        // Zero buckets fill the gaps on both sides. For example, with a day grouping, a range from
        // day 1 to day 5 and data only for days 2 and 3, day 1 goes before the data and day 4
        // after it, while day 5 is dropped because it does not start before endDate.
        if (!periods.isEmpty()) {

            // add dummy periods before first item
            LocalDateTime firstStart = periods.get(0).startDate;
            LocalDateTime lastStart = periods.get(periods.size() - 1).startDate;

            LocalDateTime startDateCopy = new LocalDateTime(startDate);
            while (startDateCopy.isBefore(firstStart)) {
                PeriodConsumption zeroConsumption = this.createPeriod(startDateCopy, groupBy);
                extendedPeriods.add(zeroConsumption);
                startDateCopy = startDateCopy.withPeriodAdded(groupBy.getLength(), 1);
            }

            // add existing period item
            extendedPeriods.addAll(periods);

            // add dummy periods after last item
            startDateCopy = new LocalDateTime(lastStart);
            // The do-while steps past lastStart before it adds anything, so the last real bucket
            // is never added twice as a zero bucket.
            do {
                startDateCopy = startDateCopy.withPeriodAdded(groupBy.getLength(), 1);
                if (startDateCopy.isBefore(endDate)) {
                    PeriodConsumption zeroConsumption = this.createPeriod(startDateCopy, groupBy);
                    extendedPeriods.add(zeroConsumption);
                }
            } while (startDateCopy.isBefore(endDate));

        } else {

            // only return dummy periods because no data exists
            LocalDateTime startDateCopy = new LocalDateTime(startDate);
            // With no cached data, every bucket in the range is a zero bucket; if startDate is not
            // before endDate, the list stays empty.
            while (startDateCopy.isBefore(endDate)) {
                PeriodConsumption zeroConsumption = this.createPeriod(startDateCopy, groupBy);
                extendedPeriods.add(zeroConsumption);
                startDateCopy = startDateCopy.withPeriodAdded(groupBy.getLength(), 1);
            }

        }

        Map<String, DeltaMeter> meters = new HashMap<>();

        DeltaMeter deltaMeter = new DeltaMeter();
        deltaMeter.setMeterId(meterId);

        float deltaValue = 0;
        List<Delta> deltas = new ArrayList<>();

        // Each bucket becomes one Delta carrying its value, its price, its unit, its epoch bounds
        // and a text group label.
        for (PeriodConsumption period : extendedPeriods) {
            Delta delta = new Delta();
            delta.setDelta(period.delta);

            // getSettings calls initialize itself as well, so these explicit calls only make sure
            // the settings are loaded before they are read.
            this.contractApi.initialize();
            String currencySymbol = ValueUtils.getCurrencySymbol(
                    contractApi.getSettings().getCurrency());

            this.contractApi.initialize();
            // Price, in hundredths of the currency as the server gives it, is the period delta
            // converted by toKilo and multiplied by the contract rate parsed as a float, so a rate
            // string that is not a number throws here.
            float price = (float) ValueUtils.toKilo(period.delta) *
                    Float.valueOf(this.contractApi.getSettings().getRate()) * 100;
            delta.setCost(new Cost(currencySymbol, price));

            delta.getDeltaValue();
            // Zero buckets add nothing, so the meter total equals the sum of the real buckets that
            // findPeriods returned.
            deltaValue += period.delta;
            delta.setDeltaUnit(ChannelMeterUnit.WH_ELECTRICITY);
            // Bucket bounds that fall inside a DST gap are shifted by toDateTimeSafe instead of
            // throwing.
            delta.setStartTimestamp(toDateTimeSafe(period.startDate, timezone).getMillis());
            delta.setEndTimestamp(toDateTimeSafe(period.endDate, timezone).getMillis());

            // The label is built from the bucket start, one field for each threshold the group
            // length stays within: a four-digit year, then two-digit month, day and hour parts,
            // each joined by a dash.
            StringBuilder mb = new StringBuilder();
            if (groupBy.getLength().getMillis() <= GroupBy.GROUP_BY_YEAR.getLength().getMillis()) {
                mb.append(String.format("%04d", period.startDate.getYear()));
            }
            if (groupBy.getLength().getMillis() <= GroupBy.GROUP_BY_MONTH.getLength().getMillis()) {
                mb.append(String.format("-%02d", period.startDate.getMonthOfYear()));
            }
            if (groupBy.getLength().getMillis() <= GroupBy.GROUP_BY_DAY.getLength().getMillis()) {
                mb.append(String.format("-%02d", period.startDate.getDayOfMonth()));
            }
            if (groupBy.getLength().getMillis() <= GroupBy.GROUP_BY_HOUR.getLength().getMillis()) {
                mb.append(String.format("-%02d", period.startDate.getHourOfDay()));
            }

            delta.setGroup(mb.toString());

            deltas.add(delta);
        }

        // Meter-level fields mirror the per-bucket ones, but they use the summed value.
        deltaMeter.setDeltaUnit(ChannelMeterUnit.WH_ELECTRICITY);
        deltaMeter.setDeltas(deltas);
        deltaMeter.setDelta(deltaValue);

        this.contractApi.initialize();
        String currencySymbol = ValueUtils.getCurrencySymbol(
                contractApi.getSettings().getCurrency());

        this.contractApi.initialize();
        // The total price uses the same toKilo, rate and times-100 formula as each bucket, applied
        // to the summed deltaValue.
        float mainPrice = (float) (ValueUtils.toKilo(deltaValue) *
                Float.valueOf(this.contractApi.getSettings().getRate()) * 100);
        deltaMeter.setCost(new Cost(currencySymbol, mainPrice));

        meters.put(meterId, deltaMeter);
        consumption.setMeters(meters);

        return serialize(consumption);
    }

    @Override
    public boolean initialize() {
        if (!super.initialize()) {
            return false;
        }

        // The ids are generated in this order; each one gets its own fresh set of factors.
        String[] ids = new String[]{METER_FREEZER_B, METER_FREEZER_D, METER_FRYER_BD,
                METER_VENTIL_D, METER_OVEN_B, METER_OVEN_D,
                METER_PLUGS_D};

        Random random = new Random();

        // The intervals are read once and shared by all ids.
        AbstractInterval monthInterval = periodsApi.getMonthPeriod().getInterval();
        AbstractInterval weekInterval = periodsApi.getWeekPeriod().getInterval();
        AbstractInterval dayInterval = periodsApi.getDayPeriod().getInterval();

        for (String id : ids) {

            List<PeriodConsumption> periods = new ArrayList<>();

            DateTimeZone timezone = AppPreferences.getTimeZone(context);
            LocalDateTime nowDateTime = org.joda.time.LocalDateTime.now(timezone);

            // Configured week days
            List<Integer> weekDays = AppPreferences.getWeekDays(context);
            // The last configured week day, as a day-of-week number from 1 to 7, is taken as the
            // closing day; the list must not be empty.
            int lastWeekDay = weekDays.get(weekDays.size() - 1);
            // This gives the day before, wrapping around the week: day 1 gives (1+5)%7+1 = 7, and
            // day 7 gives 12%7+1 = 6.
            int beforeLastWeekDay = (lastWeekDay + 6 - 1) % 7 + 1;
            // This gives the day after, wrapping around the week: day 7 gives 14%7+1 = 1, and day
            // 3 gives 10%7+1 = 4.
            int afterLastWeekDay = (lastWeekDay + 6 + 1) % 7 + 1;

            // Truncating to the whole hour makes each reading fill exactly one hour bucket.
            nowDateTime = nowDateTime
                    .withMinuteOfHour(0)
                    .withSecondOfMinute(0)
                    .withMillisOfSecond(0);

            PeriodConsumption currentYear = null;

            LocalDateTime tmpDateTime = nowDateTime;
            // The factors are declared outside the hour loop, so values persist between hours.
            // dayFactor changes only when the day changes, and any factor a case never assigns
            // keeps its initial value (weekFactor 1, volatilityFactor 0, newYearFactor 1).
            float weekBase = 100;
            float volatilityFactor = 0;
            float monthSeasonFactor, daySeasonFactor;
            float weekFactor, dayFactor;
            float dayActivityFactor;
            float newYearFactor;
            float activityFactor;

            dayActivityFactor = 1;
            daySeasonFactor = 1;
            dayFactor = 1;
            monthSeasonFactor = 1;
            weekFactor = 1;
            newYearFactor = 1;

            // 10000 hourly steps cover a little more than 416 days back, so every series spans at
            // least two calendar years.
            for (int i = 0; i < 10000; i++) {
                // Walking backwards, the current year bucket starts after tmpDateTime as soon as
                // the walk crosses midnight of 1 January, which triggers a new bucket for the
                // earlier year.
                if (currentYear == null || currentYear.startDate.isAfter(tmpDateTime)) {
                    // Current year consumption
                    currentYear = new PeriodConsumption();
                    currentYear.groupLevel = GroupBy.GROUP_BY_YEAR;
                    currentYear.startDate = new org.joda.time.LocalDateTime(tmpDateTime)
                            .withMonthOfYear(1)
                            .withDayOfMonth(1)
                            .withMillisOfDay(0);
                    currentYear.endDate =
                            new org.joda.time.LocalDateTime(currentYear.startDate)
                                    .withPeriodAdded(currentYear.groupLevel.getLength(), 1);

                    periods.add(0, currentYear);
                }

                int month = tmpDateTime.getMonthOfYear();
                int day = tmpDateTime.getDayOfYear();
                int dom = tmpDateTime.getDayOfMonth();
                int dow = tmpDateTime.getDayOfWeek();
                int hour = tmpDateTime.getHourOfDay();
                float delta = 100;
                float lambda;

                switch (id) {
                    case METER_FREEZER_B: {
                        weekBase = 150.0f;
                        volatilityFactor = 0.02f;

                        // This is a yearly sine with a 5% amplitude: day of year 65 gives
                        // (65+300)%365 = 0, so the factor is exactly 1.
                        daySeasonFactor = 0.05f * (float) Math.sin(Math.PI * ((day + 300) % 365) / 183.0) + 1.0f;
                        // This is a daily sine with a 5% amplitude: hour 9 gives 24%24 = 0, a
                        // factor of 1, and hour 15 gives 6, so sin(pi/2) yields 1.05.
                        dayActivityFactor = 0.05f * (float) Math.sin(Math.PI * ((hour + 15) % 24) / 12.0) + 1.0f;

                        // Since dayFactor lies in [0, 2), lambda lies in [0.95, 1.05) and shifts
                        // whole days up or down by at most 5%.
                        lambda = dayFactor * 0.05f + (1 - 0.05f);

                        // The noise term lies in [1 - v, 1 + v), so a volatility of 0.02 gives
                        // 0.98 up to just under 1.02.
                        delta = weekBase
                                * (1 - volatilityFactor + volatilityFactor * 2 * random.nextFloat())
                                * lambda
                                * daySeasonFactor
                                * dayActivityFactor
                                * newYearFactor;

                        // Hours before the end of the month interval are scaled by 1.3; hours from
                        // that end onward are not scaled.
                        monthSeasonFactor = 1.3f;
                        if (!tmpDateTime.isBefore(monthInterval.getEnd().toLocalDateTime())) {
                            monthSeasonFactor = 1.0f;
                        }

                        weekFactor = 1.0f;
                        // Strictly inside the week interval, every day except the day after the
                        // closing day is scaled by 0.8.
                        if (tmpDateTime.isAfter(weekInterval.getStart().toLocalDateTime()) &&
                                tmpDateTime.isBefore(weekInterval.getEnd().toLocalDateTime())) {
                            if (dow != afterLastWeekDay) {
                                weekFactor = 0.8f;
                            }
                        }

                        delta *= monthSeasonFactor;

                        delta *= weekFactor;
                        break;
                    }
                    case METER_FREEZER_D: {
                        weekBase = 312.5f;
                        volatilityFactor = 0.02f;

                        // Same model as the other freezer meter, but with a higher base and a
                        // seasonal amplitude of 33% instead of 5%.
                        daySeasonFactor = 0.33f * (float) Math.sin(Math.PI * ((day + 300) % 365) / 183.0) + 1.0f;
                        dayActivityFactor = 0.05f * (float) Math.sin(Math.PI * ((hour + 15) % 24) / 12.0) + 1.0f;

                        lambda = dayFactor * 0.05f + (1 - 0.05f);

                        delta = weekBase
                                * (1 - volatilityFactor + volatilityFactor * 2 * random.nextFloat())
                                * lambda
                                * daySeasonFactor
                                * dayActivityFactor
                                * newYearFactor;

                        monthSeasonFactor = 1.3f;
                        if (!tmpDateTime.isBefore(monthInterval.getEnd().toLocalDateTime())) {
                            monthSeasonFactor = 1.0f;
                        }

                        weekFactor = 1.0f;
                        if (tmpDateTime.isAfter(weekInterval.getStart().toLocalDateTime()) &&
                                tmpDateTime.isBefore(weekInterval.getEnd().toLocalDateTime())) {
                            if (dow != afterLastWeekDay) {
                                weekFactor = 0.8f;
                            }
                        }

                        delta *= monthSeasonFactor;

                        delta *= weekFactor;
                        break;
                    }
                    case METER_FRYER_BD: {
                        weekBase = 3200.0f;
                        volatilityFactor = 0.5f;

                        // Nothing is consumed on the closing day.
                        weekFactor = dow == lastWeekDay ? 0 : 1;

                        lambda = dayFactor * 0.05f + (1 - 0.05f);

                        activityFactor = 0;
                        // Because && binds tighter than ||, hours 19 to 22 are active on every
                        // day, while hours 11 to 13 are active on all days except the day after
                        // the closing day.
                        if (11 <= hour && hour < 14 && dow != afterLastWeekDay || 19 <= hour && hour < 23) {
                            activityFactor = 1;
                        }

                        // Within the day interval, nothing is consumed at opening hours
                        float openingFactor = 1;
                        // The interval bounds are exclusive, so an hour that starts exactly at the
                        // interval start keeps its normal value.
                        if (tmpDateTime.isAfter(dayInterval.getStart().toLocalDateTime()) &&
                                tmpDateTime.isBefore(dayInterval.getEnd().toLocalDateTime())) {
                            if (hour == 11 || hour == 19) {
                                openingFactor = 0;
                            }
                        }

                        delta = weekBase
                                * (1 - volatilityFactor + volatilityFactor * 2 * random.nextFloat())
                                * lambda
                                * activityFactor
                                * newYearFactor;

                        delta *= weekFactor;

                        delta *= openingFactor;

                        break;
                    }
                    case METER_VENTIL_D: {
                        // With a volatility of 0, lambda and the noise term are both 1, so each
                        // hour yields this constant times the untouched weekFactor of 1.
                        weekBase = 0.41666666f;
                        volatilityFactor = 0;

                        lambda = dayFactor * volatilityFactor + (1 - volatilityFactor);

                        delta = weekBase
                                * (1 - volatilityFactor + volatilityFactor * 2 * random.nextFloat())
                                * lambda;

                        delta *= weekFactor;

                        break;
                    }
                    case METER_OVEN_D: {
                        weekBase = 400.0f;

                        weekFactor = dow == lastWeekDay ? 0 : 1;

                        // This case never assigns volatilityFactor, so it stays at 0, which gives
                        // lambda 1 and no noise.
                        lambda = dayFactor * volatilityFactor + (1 - volatilityFactor);

                        activityFactor = 0f;
                        // Hours 0 to 7 run at full level except on the closing day and the day
                        // after it; hour 23 runs at 1.25 except on the day before the closing day
                        // and on the closing day itself.
                        if (0 <= hour && hour < 8 && dow != lastWeekDay && dow != afterLastWeekDay) {
                            activityFactor = 1f;
                        } else if (hour == 23 && dow != beforeLastWeekDay && dow != lastWeekDay) {
                            activityFactor = 1.25f;
                        }

                        delta = weekBase
                                * (1 - volatilityFactor + volatilityFactor * 2 * random.nextFloat())
                                * lambda
                                * newYearFactor
                                * activityFactor;

                        delta *= weekFactor;

                        break;
                    }
                    case METER_OVEN_B: {
                        weekBase = 2400.0f;
                        volatilityFactor = 0.2f;

                        weekFactor = dow == lastWeekDay ? 0 : 1;

                        lambda = dayFactor * 0.05f + (1 - 0.05f);

                        activityFactor = 0;
                        // Hours 10 to 13 are active except on the day after the closing day; hours
                        // 17 to 22 are active on any day, with hour 17 at half level.
                        if (10 <= hour && hour < 14 && dow != afterLastWeekDay) {
                            activityFactor = 1;
                        } else if (17 <= hour && hour < 23)
                            activityFactor = hour == 17 ? 0.5f : 1;

                        delta = weekBase
                                * (1 - volatilityFactor + volatilityFactor * 2 * random.nextFloat())
                                * lambda
                                * activityFactor;

                        delta *= weekFactor;

                        break;
                    }
                    case METER_PLUGS_D: {
                        weekBase = 600.0f;
                        volatilityFactor = 0.15f;

                        weekFactor = dow == lastWeekDay ? 0 : 1;

                        lambda = dayFactor * 0.1f + (1 - 0.1f);

                        activityFactor = 0;
                        // The base rises to 700 only in active hours; the other hours get an
                        // activity of 0, so the base used there has no effect.
                        if (12 <= hour && hour < 14 && dow != afterLastWeekDay) {
                            activityFactor = 1;
                            weekBase = 700.0f;
                        } else if (19 <= hour && hour < 23) {
                            activityFactor = 1;
                            weekBase = 700.0f;
                        }

                        delta = weekBase
                                * (1 - volatilityFactor + volatilityFactor * 2 * random.nextFloat())
                                * lambda
                                * activityFactor;

                        delta *= weekFactor;

                        break;
                    }
                }

                // Each reading covers exactly one hour from tmpDateTime.
                PeriodConsumption consumption = new PeriodConsumption();
                consumption.groupLevel = GroupBy.GROUP_BY_HOUR;
                consumption.startDate = tmpDateTime;
                consumption.endDate = new org.joda.time.LocalDateTime(tmpDateTime)
                        .withPeriodAdded(consumption.groupLevel.getLength(), 1);
                consumption.delta = delta;

                // The reading is routed into month and day buckets, and its value is added at the
                // year, month and day levels.
                currentYear.addConsumption(consumption);

                // The day is read before the step back, so a change of day after the step draws a
                // new dayFactor in [0, 2) for the earlier day; the current day keeps the initial
                // value of 1.
                dom = tmpDateTime.getDayOfMonth();

                // New day
                tmpDateTime = tmpDateTime.withPeriodAdded(Period.hours(1), -1);
                if (dom != tmpDateTime.getDayOfMonth()) {
                    dayFactor = random.nextFloat() * 2;
                }
            }

            // Buckets are appended newest first while walking back, so each level is sorted,
            // recursively, before the series is stored.
            for (PeriodConsumption period : periods) {
                period.sortSubPeriods();
            }

            consoCache.put(id, periods);
        }

        return true;
    }

    /**
     * A local time inside a spring-forward gap has no instant and throws; the fallback keeps the
     * minutes and moves the hour to 3, so 02:30 becomes 03:30 on the same day.
     */
    public final DateTime toDateTimeSafe(LocalDateTime localDateTime, DateTimeZone timezone) {
        try {
            return localDateTime.toDateTime(timezone);
        } catch (IllegalInstantException e) {
            // on DST switch, illegal instant can appear

            // only way to resolve this issue is to brutally switch to a safe hour like 3AM
            return localDateTime.withHourOfDay(3).toDateTime(timezone);
        }
    }

    /**
     * Builds a zero-valued bucket one group length long, starting at a copy of startDate.
     */
    public final PeriodConsumption createPeriod(LocalDateTime startDate, GroupBy groupBy) {

        PeriodConsumption consumption = new PeriodConsumption();
        consumption.groupLevel = groupBy;
        consumption.startDate = new org.joda.time.LocalDateTime(startDate);
        consumption.endDate = new org.joda.time.LocalDateTime(startDate)
                .withPeriodAdded(consumption.groupLevel.getLength(), 1);
        consumption.delta = 0.0f;

        return consumption;
    }

    public void setContractApi(ContractDemoApi contractApi) {
        this.contractApi = contractApi;
    }

    /**
     * Descends the bucket tree: at the requested level it keeps buckets lying within [startDate,
     * endDate], and at other levels it recurses into buckets that touch the range, with inclusive
     * bounds. For example, a month grouping over 1 January to 1 March keeps January and February
     * but drops March, whose end lies after 1 March.
     */
    public final List<PeriodConsumption> findPeriods(
            List<PeriodConsumption> consumptions, LocalDateTime startDate, LocalDateTime endDate,
            GroupBy groupBy) {

        List<PeriodConsumption> periods = new ArrayList<>();

        for (PeriodConsumption period : consumptions) {
            if (groupBy == period.groupLevel) {
                if (!startDate.isAfter(period.startDate) && !endDate.isBefore(period.endDate)) {
                    periods.add(period);
                }
            } else {
                // Find matching period
                if (!period.startDate.isAfter(endDate) && !period.endDate.isBefore(startDate)) {
                    periods.addAll(findPeriods(period.subPeriods, startDate, endDate, groupBy));
                }
            }
        }

        return periods;
    }

    public void setPeriodsApi(PeriodsDemoApi periodsApi) {
        this.periodsApi = periodsApi;
    }

    /**
     * Get current delta of specified meter.
     */
    public Long getCurrentDelta(String meterId) {
        // Avoid uninitialized API
        this.initialize();

        // The result stays 0 when no bucket strictly contains the current time.
        Long currentDelta = 0L;

        // Find current month consumption
        DateTimeZone timezone = AppPreferences.getTimeZone(context);
        LocalDateTime nowDate = LocalDateTime.now(timezone);
        List<PeriodConsumption> allPeriods = consoCache.get(meterId);
        for (PeriodConsumption year : allPeriods) {
            if (nowDate.isAfter(year.startDate) && nowDate.isBefore(year.endDate)) {
                for (PeriodConsumption day : year.subPeriods) {
                    if (nowDate.isAfter(day.startDate) && nowDate.isBefore(day.endDate)) {
                        currentDelta = (long) day.delta;
                    }
                }
            }
        }

        return currentDelta;
    }

    /**
     * Shared by every sortSubPeriods call to order sibling buckets.
     */
    private static Comparator<PeriodConsumption> comparator = new Comparator<PeriodConsumption>() {

        @Override
        public int compare(PeriodConsumption spike1, PeriodConsumption spike2) {
            return spike1.startDate.compareTo(spike2.endDate);
        }

    };

    public static Comparator getComparator() {
        return comparator;
    }

    /**
     * A node in a year, month, day and hour tree; delta at each node is the sum of all hourly
     * readings added through it.
     */
    public class PeriodConsumption {

        public LocalDateTime startDate;
        public LocalDateTime endDate;

        public GroupBy groupLevel;
        public float delta = 0.0f;

        public List<PeriodConsumption> subPeriods = new ArrayList<>();

        /**
         * Day buckets append hourly readings directly. Higher levels hand each reading to an
         * existing child that fully contains it, or else create a month child under a year or a
         * day child under a month, aligned to the reading's start.
         */
        public final void addConsumption(PeriodConsumption consumption) {

            if (groupLevel == GroupBy.GROUP_BY_DAY) {
                // Append item to simple list of spikes, assumed to be serial
                this.delta += consumption.delta;
                subPeriods.add(consumption);
            } else {
                // Find matching group in existing items
                for (PeriodConsumption period : subPeriods) {
                    if (!consumption.startDate.isBefore(period.startDate) &&
                            !consumption.endDate.isAfter(period.endDate)) {
                        period.addConsumption(consumption);
                        // The parent adds the value only after its child has taken the reading, so
                        // every ancestor's total includes each reading exactly once.
                        this.delta += consumption.delta;
                        return;
                    }
                }

                PeriodConsumption period = new PeriodConsumption();
                switch (groupLevel) {
                    case GROUP_BY_YEAR:
                        period.groupLevel = GroupBy.GROUP_BY_MONTH;
                        period.startDate = new org.joda.time.LocalDateTime(consumption.startDate)
                                .withDayOfMonth(1).withMillisOfDay(0);
                        break;
                    case GROUP_BY_MONTH:
                        period.groupLevel = GroupBy.GROUP_BY_DAY;
                        period.startDate = new org.joda.time.LocalDateTime(consumption.startDate)
                                .withMillisOfDay(0);
                        break;
                }

                // The child spans one length of its own grouping from its aligned start.
                period.endDate = new org.joda.time.LocalDateTime(period.startDate)
                        .withPeriodAdded(period.groupLevel.getLength(), 1);
                period.addConsumption(consumption);
                this.delta += consumption.delta;
                subPeriods.add(period);
            }

        }

        /**
         * Sorts this level and then every level below it.
         */
        public final void sortSubPeriods() {
            Collections.sort(subPeriods, ConsumptionDemoApi.getComparator());
            for (PeriodConsumption subPeriod : subPeriods) {
                subPeriod.sortSubPeriods();
            }
        }
    }
}
