/*
 * Merges a breaker channel and a load channel into one grouped state. Which channel represents the
 * group, and which status label is shown, depend on whether the breaker is reclose-tripped or
 * closed. The shared GroupedState API reads the breaker as primary and the load as secondary.
 */
package com.fenvozo.smartlink.model.group;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class GroupedStateBreakerLoad extends GroupedState {

    private Channel breakerChannel;
    private Channel loadChannel;

    public GroupedStateBreakerLoad(Channel breakerChannel, Channel loadChannel) {
        this.breakerChannel = breakerChannel;
        this.loadChannel = loadChannel;
    }

    @Override
    public Channel getRepresentativeChannel() {
        // A reclose-tripped breaker takes precedence. Otherwise, a closed breaker lets the load
        // represent the group, and an open one leaves it to the breaker; in both cases that
        // channel must be remotable and not tripped, else null.
        if(isPrimaryActive()) {
            return breakerChannel;
        }
        else if(breakerChannel.getEffectiveState() == ChannelState.CLOSE) {
            return (loadChannel.isRemotableNotTripped() ? loadChannel : null);
        }
        else {
            return (breakerChannel.isRemotableNotTripped() ? breakerChannel : null);
        }
    }

    @Override
    public String getStateText(Context ctx, Group group) {
        // A breaker that is a meter with load status overrides the breaker state, and the load
        // channel's load status label is shown.
        if(breakerChannel.isMeterWithLoadStatus())
            return ctx.getString(loadChannel.getLoadStatus().getLabelId());

        if(breakerChannel.getEffectiveState() == ChannelState.CLOSE) {
            return loadChannel.getStatusLabel(ctx, group);
        }
        else {
            return breakerChannel.getStatusLabel(ctx, group);
        }
    }

    @Override
    public String getHealthText(Context ctx, String groupLabel) {
        return ctx.getString(R.string.system_health_green_breaker, groupLabel);
    }

    @Override
    public boolean isLoadActive() {
        // This follows the load channel's toggleability only, whatever state the breaker is in.
        return loadChannel.isToggleable();
    }

    @Override
    public boolean isBreakerClosed() {
        return (breakerChannel.getEffectiveState() == ChannelState.CLOSE);
    }

    @Override
    public boolean isPrimaryActive() {
        return breakerChannel.isRecloseTripped();
    }

    @Override
    public boolean isSecondaryActive() {
        // Secondary activity is ruled out while the breaker is reclose-tripped, so primary and
        // secondary are never both true.
        return (!isPrimaryActive() && loadChannel.isRemotableNotTripped());
    }

}
