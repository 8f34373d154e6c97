/*
 * Day tab of FamilyPeriodFragment: it provides the day layout and types, and picks custom days
 * with ConsumptionDatePicker.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.SelectionType;

import org.joda.time.DateTime;

import period.ConsumptionDatePicker;

/**
 * Day tab: today, yesterday or a chosen day; compared with the same day a week before, yesterday
 * or a chosen day.
 */
public class SelectDayPeriodFragment extends FamilyPeriodFragment {

    @Override
    public int getLayoutId() {
        return R.layout.consumption_select_period_day_fragment;
    }

    @Override
    public SelectionType[] getMainTypes() {
        // Index 1 is null because days have no "last" row, so FamilyPeriodFragment hides that
        // block.
        return new SelectionType[]{SelectionType.DAY_TODAY, null, SelectionType.DAY_YESTERDAY, SelectionType.DAY_A_DAY};
    }

    @Override
    public SelectionType[] getComparisonTypes() {
        return new SelectionType[]{SelectionType.DAY_SAME_DAY_A_WEEK_BEFORE, SelectionType.DAY_YESTERDAY,
                SelectionType.DAY_A_DAY};
    }

    @Override
    public void pickDate(final boolean comparison, DateTime date) {
        // The platform picker counts months from 0 and Joda from 1, so the date's month is lowered
        // by one here, for example March 3 becomes 2.
        new ConsumptionDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Raised back by one, then set to midnight in the app's time zone, so picker month
                // 0 becomes January.
                setCustomDate(comparison, new DateTime(year, month + 1, dayOfMonth, 0, 0, timeZone));
            }
        }, SelectionType.SelectionFamily.DAY, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
    }
}
