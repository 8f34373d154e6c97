package app.display;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels for the given context's screen.
 */
public class DisplayUtils {
    public static float dpToPx(float dp, Context context) {
        // E.g. 16 dp at density 2.0 is 32 px. The result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
