package period;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.fenvozo.smartlink.model.consumption.SelectionType;

import org.joda.time.DateTime;

/**
 * Date picker of the period selection: spinners, with the day hidden when a month is picked and
 * day and month hidden when a year is picked; no date after now, and none before minDate when one
 * is given.
 */
public class ConsumptionDatePicker extends DatePickerDialog {

    public ConsumptionDatePicker(Context context, OnDateSetListener listener, SelectionType.SelectionFamily family,
                                 int year, int month, int day) {
        this(context, listener, family, year, month, day, null);
    }

    public ConsumptionDatePicker(Context context, OnDateSetListener listener, SelectionType.SelectionFamily family,
                                 int year, int month, int day, DateTime minDate) {
        // The Holo dialog theme gives spinner pickers.
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, day);
        // The calendar is hidden, so the spinners are the only input.
        getDatePicker().setCalendarViewShown(false);
        // The maximum is fixed to now when the picker is built.
        getDatePicker().setMaxDate(System.currentTimeMillis());
        if (minDate != null) {
            getDatePicker().setMinDate(minDate.getMillis());
        }
        // MONTH and YEAR both hide the day; YEAR also hides the month below.
        if (family == SelectionType.SelectionFamily.MONTH || family == SelectionType.SelectionFamily.YEAR) {
            hide("day");
        }
        if (family == SelectionType.SelectionFamily.YEAR) {
            hide("month");
        }
    }

    private void hide(String field) {
        // Uses the platform's internal ids "day" and "month"; where one is missing, the lookup
        // yields null and that field stays visible.
        View view = getDatePicker().findViewById(Resources.getSystem().getIdentifier(field, "id", "android"));
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
