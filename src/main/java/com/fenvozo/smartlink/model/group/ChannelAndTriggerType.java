/*
 * Pairs a channel with a trigger type and builds a readable rule description from them. describe
 * fills the trigger's description string with the group label, the channel's display name and the
 * sensor unit's description. It uses an empty string when the channel or its unit is absent, then
 * passes the result through StringUtils.normalize.
 */
package com.fenvozo.smartlink.model.group;

import android.content.Context;

import com.fenvozo.smartlink.model.rule.trigger.TriggerType;

import strings.StringUtils;

import java.io.Serializable;

public class ChannelAndTriggerType implements Serializable
{
    private Channel channel;
    private TriggerType triggerType;

    public ChannelAndTriggerType(Channel channel, TriggerType triggerType)
    {
        this.channel = channel;
        this.triggerType = triggerType;
    }

    /**
     * triggerType and group must be non-null; the channel may be null.
     */
    public String describe(final Context context, final Group group)
    {
        final String channelName = this.channel != null ? this.channel.toString() : "";
        return StringUtils.normalize(context.getString(triggerType.getRuleDescription(), group.getLabel(), channelName,
                this.channel != null && this.channel.getSensorUnit() != null ? context.getString(this.channel.getSensorUnit().getDescriptionId()) : ""));
    }

    public Channel getChannel()
    {
        return channel;
    }

    public TriggerType getTriggerType()
    {
        return triggerType;
    }
}
