package com.fenvozo.smartlink.ui.consumption;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterItemLayoutManager extends LinearLayoutManager {

    protected CenterItemLayoutManager() {
        // Horizontal, not reversed: items run left to right.
        super(RecyclerView.HORIZONTAL, false);
    }

    /**
     * Both overrides return the superclass P() value, so M() and P() always report the same
     * position.
     */
    @Override
    public int M() {
        return super.P() ;
    }

    @Override
    public int P() {
        return super.P() ;
    }
}
