package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;

import r6.c_2;

// Load status
//  available values :  "unknown", "error", "on", "off", "off_without_cut", "not_powered", "overload", "standby"
public enum ChannelLoadStatus {

    @c_2("unknown")
    UNKNOWN(R.string.channel_state_load_unknown),

    @c_2("error")
    ERROR(R.string.breaker_error),

    @c_2("on")
    ON(R.string.channel_state_load_on),

    @c_2("off")
    OFF(R.string.channel_state_load_off),

    @c_2("off_without_cut")
    OFF_WITHOUT_CUT(R.string.channel_state_load_off_without_cut),

    @c_2("not_powered")
    LOAD_0V_CASE(R.string.channel_state_load_0v_case),

    @c_2("standby")
    STAND_BY(R.string.channel_state_load_standby),

    @c_2("overload")
    LOAD_OVERLOAD(R.string.channel_state_load_overload);

    private int labelIdForPowerTag;

    ChannelLoadStatus(int labelIdForPowerTag) {
        this.labelIdForPowerTag = labelIdForPowerTag;
    }

    public int getLabelId() {
        return labelIdForPowerTag;
    }
}
