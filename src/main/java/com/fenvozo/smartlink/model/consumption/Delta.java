/*
 * Holds one consumption bucket: its start and end times, a raw delta with its unit, and an
 * optional cost. Once AppPreferences is initialized, the value and unit getters report the cost in
 * COST units instead of the raw delta, and a missing cost reads as zero. createPlaceholder copies
 * a real delta's group, meter, unit, type and duration into a zero-valued entry ten years ahead.
 * isEmptyBeyondCutoff recognises such entries by its nine-year threshold.
 */
package com.fenvozo.smartlink.model.consumption;

import com.fenvozo.smartlink.model.group.ChannelMeterUnit;

import app.data.AppPreferences;

public class Delta {

    /**
     * Shared zero cost, used both when no cost is set and for every placeholder.
     */
    private static Cost costNoValue = new Cost("EUR", 0f);

    private String group;
    private String startDateTime;
    private String endDateTime;
    private Long startTimestamp;
    private Long endTimestamp;

    private Float delta;
    private ChannelMeterUnit deltaUnit;

    private String meterId;

    private String type;

    private Cost cost;

    public Float getDeltaValue() {
        if (AppPreferences.isInitialized) {
            Cost toConsider = cost != null ? cost : costNoValue;
            return toConsider.getValue();
        } else {
            return delta;
        }
    }

    public ChannelMeterUnit getDeltaUnit() {
        if (AppPreferences.isInitialized) {
            return ChannelMeterUnit.COST;
        } else {
            return deltaUnit;
        }
    }

    public static Delta createPlaceholder(Delta delta) {

        // Placeholder starts ten years in the future
        long inTenYears = System.currentTimeMillis() + (1000l * 60 * 60 * 24 * 365 * 10);

        Delta placeholderDelta = new Delta();
        placeholderDelta.group = delta.group;
        placeholderDelta.startTimestamp = inTenYears;
        // The placeholder keeps the source's duration; both source timestamps must be set, because
        // they are unboxed here.
        placeholderDelta.endTimestamp = inTenYears + (delta.endTimestamp - delta.startTimestamp);
        placeholderDelta.meterId = delta.meterId;
        placeholderDelta.deltaUnit = delta.deltaUnit;
        placeholderDelta.delta = 0f;
        placeholderDelta.cost = costNoValue;
        placeholderDelta.type = delta.type;

        return placeholderDelta;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * Reads the raw delta, not the cost, so a zero delta with a non-zero cost still counts as
     * empty.
     */
    public boolean isEmptyAndFuture() {
        return delta == 0 && startTimestamp > System.currentTimeMillis();
    }

    /**
     * If delta is 0 and starts more than nine years in the future (such as a placeholder delta)
     * @return true is this is an empty delta beyond nine years
     */
    public boolean isEmptyBeyondCutoff() {
        // The cutoff sits one 365-day year below the placeholder offset, so a placeholder created
        // up to a year earlier still passes.
        return delta == 0 && startTimestamp > (System.currentTimeMillis() + (1000l * 60 * 60 * 24 * 365 * 9));
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public void setDelta(Float delta) {
        this.delta = delta;
    }

    public void setDeltaUnit(ChannelMeterUnit deltaUnit) {
        this.deltaUnit = deltaUnit;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
}
