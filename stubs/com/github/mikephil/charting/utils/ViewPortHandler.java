// Stand-in for MPAndroidChart v2.2's ViewPortHandler (not served by the registries): the chart's content rectangle.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF content = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
    }

    public float contentLeft() {
        return content.left;
    }

    public float contentRight() {
        return content.right;
    }

    public float contentBottom() {
        return content.bottom;
    }

    public float contentHeight() {
        return content.height();
    }

    /** Inside the content's width, with one pixel of rounding allowed on each side. */
    public boolean isInBoundsX(float x) {
        return content.left <= x + 1 && x <= content.right + 1;
    }
}
