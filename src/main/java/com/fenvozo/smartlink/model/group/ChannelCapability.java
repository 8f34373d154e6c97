package com.fenvozo.smartlink.model.group;

import r6.c_2;

/**
 * Combinations of these capabilities define breakers (SD with OF) and loads (OF alone).
 */
public enum ChannelCapability
{
    @c_2("SD")
    SD,

    @c_2("OF")
    OF,

    @c_2("remotable")
    REMOTABLE,

    @c_2("reclose")
    RECLOSE
}
