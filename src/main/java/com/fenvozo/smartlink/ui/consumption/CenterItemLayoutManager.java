package com.fenvozo.smartlink.ui.consumption;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterItemLayoutManager extends LinearLayoutManager {

    protected CenterItemLayoutManager() {
        // Horizontal, not reversed: items run left to right.
        super(null, RecyclerView.HORIZONTAL, false);
    }

    /**
     * Both overrides return the superclass findFirstCompletelyVisibleItemPosition() value, so
     * both always report the same (centred, wholly visible) position.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return super.findFirstCompletelyVisibleItemPosition() ;
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        return super.findFirstCompletelyVisibleItemPosition() ;
    }
}
