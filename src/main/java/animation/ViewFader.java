package animation;

import android.view.View;

/**
 * Fades a view in.
 */
public class ViewFader {

    /** Makes the view visible, its alpha going from 0 to 1 over the given milliseconds. */
    public static void fade(View view, int durationMillis) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(durationMillis);
    }
}
