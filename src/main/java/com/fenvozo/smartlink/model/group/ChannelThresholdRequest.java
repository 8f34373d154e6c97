package com.fenvozo.smartlink.model.group;

import r6.c_2;

public class ChannelThresholdRequest  {
    @c_2("meterId")
    private String meterId;

    @c_2("standbyThreshold")
    private Float standbyThreshold;

    /**
     * Throws on a null threshold; the value is sent as a float.
     */
    public ChannelThresholdRequest(final String id, final Integer newThreshold) {
        meterId = id;
        standbyThreshold = newThreshold.floatValue();
    }

    public Integer getStandbyThreshold() {
        return Math.round(this.standbyThreshold);
    }
}
