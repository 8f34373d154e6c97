// Stand-in for MPAndroidChart v2.2's XAxis (not served by the registries): the x labels of a chart.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis {

    /** Every n-th label is drawn. */
    public int mAxisLabelModulus = 1;
    public List<String> mValues = new ArrayList<>();

    public float getLabelRotationAngle() {
        return 0f;
    }

    public List<String> getValues() {
        return mValues;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return false;
    }
}
