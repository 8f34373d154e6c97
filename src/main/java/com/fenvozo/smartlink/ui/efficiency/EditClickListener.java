package com.fenvozo.smartlink.ui.efficiency;

import android.view.View;

import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.ui.efficiency.EfficiencyListFragment.PeriodAdapter;

/**
 * The OnClickListener to be set on every efficiency cell to allow editing the efficiency.
 */
public class EditClickListener implements View.OnClickListener {

    public final PeriodAdapter adapter;
    public final ReferencePeriod period;

    /**
     * Constructor for the Click listener. It stores the data specific to the efficiency cell
     * this click listener belongs to.
     * @param adapter The adapter from which the click listener is constructed.
     * @param period The period this click listener belongs to.
     */
    public EditClickListener(PeriodAdapter adapter, ReferencePeriod period) {
        this.adapter = adapter;
        this.period = period;
    }

    @Override
    public void onClick(View v) {
        //Invoke the callback method
        adapter.fragment.listener.onEditPeriod(adapter.fragment.group, period);
    }
}
