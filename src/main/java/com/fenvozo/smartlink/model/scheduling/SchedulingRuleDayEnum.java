package com.fenvozo.smartlink.model.scheduling;

import com.fenvozo.smartlink.R;

import r6.c_2;

/**
 * The serialized short names come from c_2. Declaration order starts at SUNDAY, so the TreeSet in
 * SchedulingRule sorts Sunday first.
 */
public enum SchedulingRuleDayEnum {
    @c_2("Sun")
    SUNDAY(R.string.scheduling_sunday, 7),
    @c_2("Mon")
    MONDAY(R.string.scheduling_monday, 1),
    @c_2("Tue")
    TUESDAY(R.string.scheduling_tuesday, 2),
    @c_2("Wed")
    WEDNESDAY(R.string.scheduling_wednesday, 3),
    @c_2("Thu")
    THURSDAY(R.string.scheduling_thursday, 4),
    @c_2("Fri")
    FRIDAY(R.string.scheduling_friday, 5),
    @c_2("Sat")
    SATURDAY(R.string.scheduling_saturday, 6);

    SchedulingRuleDayEnum(int labelId, int dateTimeDay) {
        this.labelId = labelId;
        this.dateTimeDay = dateTimeDay;
    }

    private int labelId;
    private int dateTimeDay;

    public int getDateTimeDay() {
        return dateTimeDay;
    }

    public int getLabelId() {
        return labelId;
    }
}
