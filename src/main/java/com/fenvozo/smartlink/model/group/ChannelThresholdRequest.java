/*
 * Request body pairing a meter id with a standby threshold; the Integer input is sent as a float.
 */
package com.fenvozo.smartlink.model.group;

import com.google.gson.annotations.SerializedName;

public class ChannelThresholdRequest  {
    @SerializedName("meterId")
    private String meterId;

    @SerializedName("standbyThreshold")
    private Float standbyThreshold;

    /**
     * newThreshold must be non-null, because it is unboxed.
     */
    public ChannelThresholdRequest(final String id, final Integer newThreshold) {
        meterId = id;
        standbyThreshold = newThreshold.floatValue();
    }

    public Integer getStandbyThreshold() {
        return Math.round(this.standbyThreshold);
    }
}
