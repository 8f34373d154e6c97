/*
 * Lists the seven days with their JSON names, a label string resource and a day number running
 * from 1 for Monday to 7 for Sunday. SchedulingRule compares that number with
 * AppPreferences.getWeekDays values, and the declaration order, starting with Sunday, is the order
 * a TreeSet of these days keeps.
 */
package com.fenvozo.smartlink.model.scheduling;

import com.fenvozo.smartlink.R;

import com.google.gson.annotations.SerializedName;

public enum SchedulingRuleDayEnum {
    @SerializedName("Sun")
    SUNDAY(R.string.scheduling_sunday, 7),
    @SerializedName("Mon")
    MONDAY(R.string.scheduling_monday, 1),
    @SerializedName("Tue")
    TUESDAY(R.string.scheduling_tuesday, 2),
    @SerializedName("Wed")
    WEDNESDAY(R.string.scheduling_wednesday, 3),
    @SerializedName("Thu")
    THURSDAY(R.string.scheduling_thursday, 4),
    @SerializedName("Fri")
    FRIDAY(R.string.scheduling_friday, 5),
    @SerializedName("Sat")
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
