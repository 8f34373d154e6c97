/*
 * Maps each load-status JSON value to the string resource id that Channel.getStatusLabel shows for
 * meters with a load status.
 */
package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;

import com.google.gson.annotations.SerializedName;

// Load status
//  available values :  "unknown", "error", "on", "off", "off_without_cut", "not_powered", "overload", "standby"
public enum ChannelLoadStatus {

    @SerializedName("unknown")
    UNKNOWN(R.string.channel_state_load_unknown),

    @SerializedName("error")
    ERROR(R.string.breaker_error),

    @SerializedName("on")
    ON(R.string.channel_state_load_on),

    @SerializedName("off")
    OFF(R.string.channel_state_load_off),

    @SerializedName("off_without_cut")
    OFF_WITHOUT_CUT(R.string.channel_state_load_off_without_cut),

    /**
     * The JSON value not_powered maps to LOAD_0V_CASE, so enum names and JSON names differ here,
     * as they also do for STAND_BY and LOAD_OVERLOAD.
     */
    @SerializedName("not_powered")
    LOAD_0V_CASE(R.string.channel_state_load_0v_case),

    @SerializedName("standby")
    STAND_BY(R.string.channel_state_load_standby),

    @SerializedName("overload")
    LOAD_OVERLOAD(R.string.channel_state_load_overload);

    private int labelIdForPowerTag;

    ChannelLoadStatus(int labelIdForPowerTag) {
        this.labelIdForPowerTag = labelIdForPowerTag;
    }

    /**
     * Resource id meant for Context.getString.
     */
    public int getLabelId() {
        return labelIdForPowerTag;
    }
}
