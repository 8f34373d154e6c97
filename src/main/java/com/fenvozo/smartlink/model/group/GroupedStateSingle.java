/*
 * A grouped state backed by a single channel, which answers both the primary (reclose-tripped) and
 * secondary (remotable, not tripped) checks.
 */
package com.fenvozo.smartlink.model.group;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class GroupedStateSingle extends GroupedState {

    private Channel stateChannel;

    public GroupedStateSingle(Channel stateChannel) {
        this.stateChannel = stateChannel;
    }

    @Override
    public Channel getRepresentativeChannel() {
        // The channel represents the group only while it is reclose-tripped or remotable and not
        // tripped; otherwise null means there is nothing to act on.
        return (stateChannel.isRecloseTripped() || stateChannel.isRemotableNotTripped() ? stateChannel : null);
    }

    @Override
    public String getStateText(Context ctx, Group group) {
        return stateChannel.getStatusLabel(ctx, group);
    }

    @Override
    public String getHealthText(Context ctx, String groupLabel) {
        // Health text is given only for a channel that is a breaker and not also a load; every
        // other case gets "".
        if(!stateChannel.isBreaker())
            return "";
        else if(stateChannel.isLoad())
            return "";
        else
            return ctx.getString(R.string.system_health_green_breaker, groupLabel);
    }

    @Override
    public boolean isLoadActive() {
        return stateChannel.isToggleable();
    }

    @Override
    public boolean isBreakerClosed() {
        // With no separate breaker channel, the state always reports closed.
        return true;
    }

    @Override
    public boolean isPrimaryActive() {
        return stateChannel.isRecloseTripped();
    }

    @Override
    public boolean isSecondaryActive() {
        return stateChannel.isRemotableNotTripped();
    }

}
