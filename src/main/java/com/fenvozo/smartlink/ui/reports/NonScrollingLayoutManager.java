/*
 * A vertical, non-reversed LinearLayoutManager whose canScrollVertically returns false, so a
 * RecyclerView using it does not scroll vertically on its own.
 */
package com.fenvozo.smartlink.ui.reports;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NonScrollingLayoutManager extends LinearLayoutManager {

    public NonScrollingLayoutManager(TempReportCreateFragment temperatureExportFormActivity, Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
