/*
 * Serves reference periods from a demo cache seeded from a raw resource, by matching each request
 * path against three whole-path patterns. A group path returns only that group's periods, a
 * one-period path removes or replaces a period, and the all-periods path adds a posted period.
 * initialize rewrites the dates of the first three seeded periods whenever the base initialize
 * succeeds. The month, week and day getters call it first, so they return the cached objects
 * themselves with dates relative to today. Paths that match none of the patterns fall through to
 * DemoApi.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;
import android.net.Uri;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.efficiency.Periods;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;

import app.data.AppPreferences;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Demo API serving the reference periods (efficiency). The seed holds a month, a week and a day
 * period, in that order; their dates are set relative to today on initialize, so the generated
 * consumption always has them in its past.
 */
public class PeriodsDemoApi extends DemoApi<Periods> {
    /**
     * Patterns are used with matches(), so they must cover the whole path; the first segment may
     * be any text without a slash.
     */
    private static final String PATH_ALL_PERIODS = "/[^/]+/v1/smartlink/periods";
    private static final String PATH_PERIOD = PATH_ALL_PERIODS + "/([^/]+)";
    private static final String PATH_GROUP_PERIODS = "/[^/]+/v1/smartlink/groups/([^/]+)/periods";

    private ReferencePeriod monthPeriod;
    private ReferencePeriod weekPeriod;
    /**
     * These point at objects inside the cache, so their date changes show in what the cache
     * serves.
     */
    private ReferencePeriod dayPeriod;

    public PeriodsDemoApi(Context context) {
        super(R.raw.periods, context, Periods.class, PATH_ALL_PERIODS, PATH_PERIOD, PATH_GROUP_PERIODS);
    }

    @Override
    public boolean initialize() {
        if (!super.initialize()) {
            return false;
        }
        // Local midnight in the app's time zone, so each period starts at the beginning of a day
        // there.
        DateTime today = DateTime.now(AppPreferences.getTimeZone(context)).withTimeAtStartOfDay();
        // last whole month, the whole week two weeks ago, and the same day last week
        DateTime month = today.minusMonths(1).withDayOfMonth(1);
        // If today is a Wednesday, minusWeeks(2) gives the Wednesday two weeks back and
        // withDayOfWeek(MONDAY) moves to that week's Monday; the period then ends the following
        // Monday.
        DateTime week = today.minusWeeks(2).withDayOfWeek(DateTimeConstants.MONDAY);
        DateTime day = today.minusWeeks(1);
        // Indexes 0, 1 and 2 rely on the seed order month, week, day; each period ends at the
        // start of the next month, week or day.
        monthPeriod = setDates(0, month, month.plusMonths(1));
        weekPeriod = setDates(1, week, week.plusWeeks(1));
        dayPeriod = setDates(2, day, day.plusDays(1));
        return true;
    }

    private ReferencePeriod setDates(int index, DateTime from, DateTime to) {
        // The cached period itself is changed; List.get throws if the seed holds fewer than index
        // + 1 periods.
        ReferencePeriod period = objectCache.getPeriods().get(index);
        period.setFrom(from.getMillis());
        period.setTo(to.getMillis());
        return period;
    }

    @Override
    public String serializeCache(String url) {
        Matcher groupMatcher = Pattern.compile(PATH_GROUP_PERIODS).matcher(Uri.parse(url).getPath());
        if (groupMatcher.matches()) {
            // A fresh Periods wrapper holding only the group's periods, instead of the whole
            // cache.
            return serialize(new Periods(objectCache.getPeriodsByGroup(groupMatcher.group(1))));
        }
        return super.serializeCache(url);
    }

    @Override
    public String clearObject(String url) {
        Matcher periodMatcher = Pattern.compile(PATH_PERIOD).matcher(Uri.parse(url).getPath());
        if (periodMatcher.matches()) {
            // Removes the first period with that id and leaves the loop at once, so it never
            // iterates on after changing the list; an unknown id removes nothing, and an empty
            // string is returned either way.
            for (ReferencePeriod period : objectCache.getPeriods()) {
                if (period.getId().equals(periodMatcher.group(1))) {
                    objectCache.getPeriods().remove(period);
                    break;
                }
            }
            return "";
        }
        return super.clearObject(url);
    }

    /** POST of a new period: kept with a new id. */
    @Override
    public String decodeText(String url, String content) {
        if (Pattern.compile(PATH_ALL_PERIODS).matcher(Uri.parse(url).getPath()).matches()) {
            ReferencePeriod period = parseObject(content, ReferencePeriod.class);
            // Any id in the posted body is replaced by a random UUID.
            period.setId(UUID.randomUUID().toString());
            objectCache.getPeriods().add(period);
            return serialize(period);
        }
        return super.decodeText(url, content);
    }

    /** PUT of a period: it replaces the one with its id. */
    @Override
    public String decodeJson(String url, String json) {
        Matcher periodMatcher = Pattern.compile(PATH_PERIOD).matcher(Uri.parse(url).getPath());
        if (periodMatcher.matches()) {
            ReferencePeriod period = parseObject(json, ReferencePeriod.class);
            // The id in the path overrides any id in the body.
            period.setId(periodMatcher.group(1));
            List<ReferencePeriod> periods = objectCache.getPeriods();
            // Every period with that id is replaced; if none matches, nothing is stored but the
            // period is still echoed back.
            for (int i = 0; i < periods.size(); i++) {
                if (periods.get(i).getId().equals(period.getId())) {
                    periods.set(i, period);
                }
            }
            return serialize(period);
        }
        return super.decodeJson(url, json);
    }

    public ReferencePeriod getMonthPeriod() {
        // Runs initialize on each call so the dates follow the current day; if it fails, the field
        // keeps its last value, which is null before the first success.
        initialize();
        return monthPeriod;
    }

    public ReferencePeriod getWeekPeriod() {
        initialize();
        return weekPeriod;
    }

    public ReferencePeriod getDayPeriod() {
        initialize();
        return dayPeriod;
    }
}
