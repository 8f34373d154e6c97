// Stand-in for MPAndroidChart v2.2's Utils (not served by the registries): text measuring.
package com.github.mikephil.charting.utils;

import android.graphics.Paint;

public final class Utils {

    private Utils() {
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }
}
