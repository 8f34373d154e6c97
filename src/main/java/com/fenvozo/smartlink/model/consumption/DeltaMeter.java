/*
 * Holds a meter's total delta over a span together with its per-bucket Delta list and an optional
 * cost. As in Delta, the display getters switch to the cost in COST units once AppPreferences is
 * initialized, with a missing cost reading as zero. getDelta always returns the raw total.
 */
package com.fenvozo.smartlink.model.consumption;

import com.fenvozo.smartlink.model.group.ChannelMeterUnit;

import app.data.AppPreferences;

import java.util.List;

public class DeltaMeter {

    /**
     * Zero cost returned by getDisplayValue when no cost has been set.
     */
    private static Cost costNoValue = new Cost("EUR", 0f);

    private String meterId;

    private Long startTimestamp;
    private Long endTimestamp;

    private Float delta;
    private ChannelMeterUnit deltaUnit;

    private List<Delta> deltas;

    private Cost cost;

    public Float getDisplayValue() {
        if (AppPreferences.isInitialized) {
            Cost toConsider = cost != null ? cost : costNoValue;
            return toConsider.getValue();
        } else {
            return delta;
        }
    }

    public ChannelMeterUnit getDisplayUnit() {
        if (AppPreferences.isInitialized) {
            return ChannelMeterUnit.COST;
        } else {
            return deltaUnit;
        }
    }


    /**
     * Raw value, unaffected by the AppPreferences switch that getDisplayValue applies.
     */
    public Float getDelta() {
        return delta;
    }

    public List<Delta> getDeltas() {
        return deltas;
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

    public void setDeltas(List<Delta> deltas) {
        this.deltas = deltas;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

}
