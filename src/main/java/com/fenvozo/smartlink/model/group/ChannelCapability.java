/*
 * Capability flags Gson reads into Channel.capabilities; OF and SD together mark a breaker, and OF
 * alone marks a load.
 */
package com.fenvozo.smartlink.model.group;

import com.google.gson.annotations.SerializedName;

public enum ChannelCapability
{
    @SerializedName("SD")
    SD,

    @SerializedName("OF")
    OF,

    @SerializedName("remotable")
    REMOTABLE,

    @SerializedName("reclose")
    RECLOSE
}
