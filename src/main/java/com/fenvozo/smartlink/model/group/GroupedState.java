package com.fenvozo.smartlink.model.group;

import android.content.Context;

import java.io.Serializable;

/**
 * The summary state of a group for its overview tile: the channel to operate, the state text, the
 * health sentence and the flags that pick the tile's look.
 */
public abstract class GroupedState implements Serializable {

    /** The channel that a tap operates, or null when none can be operated. */
    public abstract Channel getRepresentativeChannel();

    /**
     * The text that describes the group's current state on its tile.
     */
    public abstract String getStateText(Context ctx, Group group);

    public abstract String getHealthText(Context ctx, String groupLabel);

    /**
     * These four flags choose the tile's look.
     */
    public abstract boolean isLoadActive();

    public abstract boolean isBreakerClosed();

    public abstract boolean isPrimaryActive();

    public abstract boolean isSecondaryActive();
}
