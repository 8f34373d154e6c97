/*
 * Builds and inspects ColorStateList values for Android views. resolveStateColor looks up the
 * color for a state set and doubles its alpha, capped at 255. createSelectorColor calls it twice
 * to build a two-entry list: one color for the selected state and one for every other state.
 * ensureNotNull swaps a null list for a transparent one, and isInteractiveState checks a state
 * array for enabled plus a focus, press or hover flag.
 */
package app.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public class ColorStateHelper {

    public static final int[] STATE_PRESSED = { android.R.attr.state_pressed };
    public static final int[] STATE_SELECTED_PRESSED = { android.R.attr.state_selected, android.R.attr.state_pressed };
    public static final int[] STATE_SELECTED = { android.R.attr.state_selected };
    public static final int[] STATE_ENABLED_PRESSED = { android.R.attr.state_enabled, android.R.attr.state_pressed };

    /**
     * A null base gives TRANSPARENT, and its alpha of 0 stays 0 after doubling. Example: alpha 64
     * becomes 128, while alpha 200 would become 400 and is clamped to 255, so opaque input stays
     * opaque.
     */
    public static int resolveStateColor(ColorStateList base, int[] stateSet) {
        int baseColor = base != null ? base.getColorForState(stateSet, base.getDefaultColor()) : Color.TRANSPARENT;
        int alpha = Math.min(Color.alpha(baseColor) * 2, 255);
        return ColorUtils.setAlphaComponent(baseColor, alpha);
    }

    public static ColorStateList createSelectorColor(ColorStateList base) {
        // ColorStateList uses the first spec that matches, so STATE_SELECTED must come before
        // StateSet.NOTHING, which matches every state and serves as the fallback. Each entry in
        // colors pairs with the states entry at the same index.
        int[][] states = {
                STATE_SELECTED,
                StateSet.NOTHING};
        int[] colors = {
                resolveStateColor(base, STATE_SELECTED_PRESSED),
                resolveStateColor(base, STATE_PRESSED)};
        return new ColorStateList(states, colors);
    }

    /**
     * A null input becomes a single-color transparent list, and any non-null base is returned as
     * the same instance.
     */
    public static ColorStateList ensureNotNull(ColorStateList base) {
        if (base == null) {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP_MR1 && sdk <= Build.VERSION_CODES.O_MR1) {
            int defaultColor = base.getDefaultColor();
            if (Color.alpha(defaultColor) == 0) {
                int pressedColor = base.getColorForState(STATE_ENABLED_PRESSED, Color.TRANSPARENT);
                Color.alpha(pressedColor);
            }
        }

        return base;
    }

    /**
     * Returns true only when the array holds state_enabled and at least one of focused, pressed or
     * hovered. Order and repeats make no difference, and an empty array gives false.
     */
    public static boolean isInteractiveState(int[] stateSet) {
        boolean hasEnabled = false;
        boolean hasTouchState = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                hasEnabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered) {
                hasTouchState = true;
            }
        }
        if (hasEnabled && hasTouchState) {
            return true;
        }
        return false;
    }
}
