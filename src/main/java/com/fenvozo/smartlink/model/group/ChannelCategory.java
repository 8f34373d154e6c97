/*
 * Channel categories from JSON; Channel's isMeter, isSensor and isGarveRo each test for one value.
 */
package com.fenvozo.smartlink.model.group;

import com.google.gson.annotations.SerializedName;

public enum ChannelCategory {

    @SerializedName("state")
    STATE,

    @SerializedName("sensor")
    SENSOR,

    @SerializedName("emergency-light")
    EMERGENCY_LIGHT,

    @SerializedName("meter")
    METER
}
