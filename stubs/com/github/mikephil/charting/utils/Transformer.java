// Stand-in for MPAndroidChart v2.2's Transformer (not served by the registries): maps chart values (x in bar slots,
// y in data units from zero) to pixels of the content rectangle.
package com.github.mikephil.charting.utils;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float scaleX = 1f;
    private float scaleY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Fits xRange slots across the content's width and 0..yMax in its height. */
    public void prepare(float xRange, float yMax) {
        float width = viewPortHandler.contentRight() - viewPortHandler.contentLeft();
        scaleX = xRange > 0 ? width / xRange : 1f;
        scaleY = yMax > 0 ? viewPortHandler.contentHeight() / yMax : 1f;
    }

    /** Transforms pairs of (x, y) values in place into pixels. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = viewPortHandler.contentLeft() + pts[i] * scaleX;
            pts[i + 1] = viewPortHandler.contentBottom() - pts[i + 1] * scaleY;
        }
    }
}
