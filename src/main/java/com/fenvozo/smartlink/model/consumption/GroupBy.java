/*
 * Lists the bucket sizes for grouping consumption, each with its query-parameter text and its Joda
 * length.
 */
package com.fenvozo.smartlink.model.consumption;

import org.joda.time.Period;

public enum GroupBy {

    GROUP_BY_HOUR("hour", Period.hours(1)),
    GROUP_BY_DAY("day", Period.days(1)),
    GROUP_BY_WEEK("week", Period.weeks(1)),
    GROUP_BY_MONTH("month", Period.months(1)),
    GROUP_BY_YEAR("year", Period.years(1));

    private final String queryParameter;

    private final Period length;

    /**
     * Matches the exact, case-sensitive text; an unknown or null value falls back to GROUP_BY_HOUR
     * instead of failing.
     */
    public static GroupBy fromQueryParameter(String queryParameter) {
        for (GroupBy groupBy : values()) {
            if (groupBy.queryParameter.equals(queryParameter)) {
                return groupBy;
            }
        }

        // Default is hour grouping
        return GROUP_BY_HOUR;
    }

    GroupBy(String queryParameter, Period length) {
        this.queryParameter = queryParameter;
        this.length = length;
    }

    public Period getLength() {
        return length;
    }

    public String getQueryParameter() {
        return queryParameter;
    }
}
