package com.fenvozo.smartlink.model.group;

import r6.c_2;

/**
 * Wire names match the constant names, except DEFAULT, which reads "default".
 */
public enum GroupConnectionState
{
    @c_2("PARTIALLY_CONNECTED")
    PARTIALLY_CONNECTED,

    @c_2("DISCONNECTED")
    DISCONNECTED,

    @c_2("CONNECTED")
    CONNECTED,

    @c_2("default")
    DEFAULT
}
