/*
 * Opens the period pager in REFERENCE mode for a period passed in its own arguments, and on save
 * returns the period built from the visible page to the calling activity as an OK result under
 * ARGS_PERIOD.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.data.AppPreferences;
import period.PeriodSelector;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;

public class ReferencePeriodFragment extends PeriodSelectionFragment {

    @Override
    public boolean canSave() {
        // Relies on the pager having set a primary page; the year page reports a custom date only
        // while its custom option is checked.
        PeriodSelector fragment = (PeriodSelector)adapter.currentFragment;
        Intent data = new Intent();
        ConsumptionPeriod newPeriod = ConsumptionPeriod.create(fragment.getSelectionType(), AppPreferences.getTimeZone(getActivity()), fragment.getCustomDate());
        data.putExtra(ARGS_PERIOD, newPeriod);
        getActivity().setResult(Activity.RESULT_OK, data);

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        getTitleBar().setTitle(R.string.efficiency_form_period);
    }

    @Override
    public Bundle getPeriodArguments() {

        // The bundle has no group key, so hasComparison stays false and all four tabs are shown.
        Bundle args = new Bundle();
        args.putSerializable(ARGS_CONSUMPTION_MODE, ConsumptionMode.REFERENCE);
        args.putSerializable(ARGS_PERIOD, (ConsumptionPeriod) getArguments().get(ARGS_PERIOD));

        return args;
    }

}
