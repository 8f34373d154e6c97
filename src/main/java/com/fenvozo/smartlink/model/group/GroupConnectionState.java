/*
 * Group connection states as named in JSON; the lower-case key default maps to DEFAULT, and the
 * others keep their own names.
 */
package com.fenvozo.smartlink.model.group;

import com.google.gson.annotations.SerializedName;

public enum GroupConnectionState
{
    @SerializedName("PARTIALLY_CONNECTED")
    PARTIALLY_CONNECTED,

    @SerializedName("DISCONNECTED")
    DISCONNECTED,

    @SerializedName("CONNECTED")
    CONNECTED,

    @SerializedName("default")
    DEFAULT
}
