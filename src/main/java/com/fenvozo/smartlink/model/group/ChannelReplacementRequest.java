package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * The address is sent as a long under the JSON name deviceAddress.
 */
public class ChannelReplacementRequest implements Serializable
{
    @SerializedName("deviceAddress")
    private long deviceAddress;

    public ChannelReplacementRequest(final long deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }
}
