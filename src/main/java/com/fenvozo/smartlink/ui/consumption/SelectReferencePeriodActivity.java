/*
 * Variant of SelectConsumptionPeriodActivity that hosts a ReferencePeriodFragment for a
 * ConsumptionPeriod instead of a group, and keeps the parent's cancel and keyboard handling.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.os.Bundle;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;

import app.data.AppPreferences;
import app.ui.BaseFragment;

import org.joda.time.DateTimeZone;

public class SelectReferencePeriodActivity extends SelectConsumptionPeriodActivity{

    @Override
    public BaseFragment createContentFragment() {

        ConsumptionPeriod consumptionPeriod = (ConsumptionPeriod) getIntent().getSerializableExtra("azdfjabifaznr");
        // Without a period in the intent, it defaults to the current month in the time zone from
        // AppPreferences.
        if (consumptionPeriod == null) {
            final DateTimeZone opTz = AppPreferences.getTimeZone(this);
            consumptionPeriod = ConsumptionPeriod.create(SelectionType.MONTH_CURRENT, opTz, null);
        }

        ReferencePeriodFragment fragment = new ReferencePeriodFragment();
        Bundle args = new Bundle();
        args.putSerializable("azdfjabifaznr", consumptionPeriod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so it overrides the title the parent sets there.
        setTitle(getResources().getString(R.string.efficiency_form_period));
    }
}
