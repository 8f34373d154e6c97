package com.fenvozo.smartlink.ui.consumption;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.SelectionType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Week tab: the current week, the last 7 days, the previous week or a week chosen in the
 * WeekPickerDialog; compared with the same week last year, the previous week or a chosen week.
 */
public class ConsumptionWeekFragment extends FamilyPeriodFragment {

    @Override
    public int getLayoutId() {
        return R.layout.consumption_select_period_week_fragment;
    }

    @Override
    public SelectionType[] getMainTypes() {
        // Order follows the rows current, last, previous, custom. The last type labels a picked
        // week.
        return new SelectionType[]{SelectionType.WEEK_CURRENT, SelectionType.WEEK_LAST_7_DAYS,
                SelectionType.WEEK_PREVIOUS, SelectionType.WEEK_A_WEEK};
    }

    @Override
    public SelectionType[] getComparisonTypes() {
        // Order follows the comparison rows last, previous, custom. WEEK_A_WEEK at index 2 labels
        // a picked comparison week.
        return new SelectionType[]{SelectionType.WEEK_LAST_YEAR, SelectionType.WEEK_PREVIOUS, SelectionType.WEEK_A_WEEK};
    }

    @Override
    public void pickDate(final boolean comparison, DateTime date) {
        new WeekPickerDialog(getActivity(), new WeekPickerDialog.OnWeekSetListener() {
            @Override
            public void onWeekSet(WeekPicker view, int year, int week) {
                // A week is stored as its Monday at start of day in the app's time zone. The year
                // is a weekyear, so week 1 can begin in the previous December.
                setCustomDate(comparison, new DateTime(timeZone).withWeekyear(year).withWeekOfWeekyear(week)
                        .withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay());
            }
        }, date.getWeekyear(), date.getWeekOfWeekyear()).show();
    }
}
