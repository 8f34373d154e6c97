package com.fenvozo.smartlink.model.group;

import r6.c_2;

/**
 * Channel decides its category checks from this value.
 */
public enum ChannelCategory {

    @c_2("state")
    STATE,

    @c_2("sensor")
    SENSOR,

    @c_2("emergency-light")
    EMERGENCY_LIGHT,

    @c_2("meter")
    METER
}
