// Stand-in for MPAndroidChart v2.2's BarDataSet (not served by the registries): the bars of one series and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = {Color.GRAY};

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColors(int... colors) {
        this.colors = colors.length > 0 ? colors : new int[]{Color.GRAY};
    }

    /** The colour of the bar at this index (the colours repeat when fewer than the bars). */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return yVals.get(index);
    }
}
