package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import r6.c_2;

/**
 * The address is sent as a long under the JSON name deviceAddress.
 */
public class ChannelReplacementRequest implements Serializable
{
    @c_2("deviceAddress")
    private long deviceAddress;

    public ChannelReplacementRequest(final long deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }
}
