package tasks;

import com.fenvozo.smartlink.ui.replace_sensor.MelsaToActivity;

import app.melsato.carousel.EliwellSearchFragment;
import ui.controls.StatefulFragment;

/**
 * What MelsaToActivity's quit confirmation leaves: kind 9 is the carousel (its replacement work is
 * cancelled), any other kind a step fragment (its exit hook runs).
 */
public final class PageRefreshTask implements MelsaToActivity.BackNavigationTarget {
    public final int kind;
    /**
     * A StatefulFragment or an EliwellSearchFragment, matching kind.
     */
    public final Object owner;

    public PageRefreshTask(StatefulFragment fragment) {
        // 0 for every step fragment; only the carousel's 9 is treated differently.
        this.kind = 0;
        this.owner = fragment;
    }

    public PageRefreshTask(EliwellSearchFragment fragment) {
        this.kind = 9;
        this.owner = fragment;
    }
}
