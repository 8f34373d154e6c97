package com.fenvozo.smartlink.ui.consumption;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.data.AppPreferences;

import com.fenvozo.smartlink.R;

import org.joda.time.DateTime;

/**
 * A week picker dialog.
 */
public class WeekPickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        WeekPicker.OnWeekChangeListener {

    /**
     * Earliest week the picker offers; weeks before this date cannot be selected.
     */
    public static final DateTime MIN_DATE = new DateTime(2015, 1, 1, 0, 0);

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnWeekSetListener {

        /**
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param week The week of the year.
         */
        void onWeekSet(WeekPicker view, int year, int week);
    }

    public final OnWeekSetListener listener;
    public final WeekPicker weekPicker;

    /**
     * @param context The context the dialog is to run in.
     * @param callBack How the parent is notified that the date is set.
     * @param year The initial year of the dialog.
     * @param week The initial week of the dialog.
     */
    public WeekPickerDialog(Context context,
                            OnWeekSetListener callBack,
                            int year, int week) {
        super(context);
        listener = callBack;

        Context ctx = getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        View view = inflater.inflate(R.layout.spinner_week_picker_dialog, null);
        setView(view);
        setButton(BUTTON_POSITIVE, ctx.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, ctx.getString(R.string.cancel), this);

        weekPicker = view.findViewById(R.id.weekPicker);

        weekPicker.setMinDate(MIN_DATE);
        // The upper bound is "now" in the app's configured time zone rather than the device zone,
        // so the current week is the latest selectable one.
        DateTime dateTime = DateTime.now(AppPreferences.getTimeZone(context));
        weekPicker.setMaxDate(dateTime);
        // Ranges must be recomputed after setting both bounds and the initial date, so
        // updatePickerRanges comes last.
        weekPicker.setWeekDate(year, week);
        weekPicker.updatePickerRanges();
        // Registered only after setup, so the initial setWeekDate and range update do not call
        // back into this dialog.
        weekPicker.listener = this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (listener != null) {
                    // Clearing focus before reading the values lets the picker commit any value
                    // still being edited.
                    weekPicker.clearFocus();
                    listener.onWeekSet(weekPicker, weekPicker.getYear(), weekPicker.getWeek());
                }
                break;

            case BUTTON_NEGATIVE:
                // Cancelling fires any cancel listener; the positive button instead only reports
                // the week and leaves dismissal to AlertDialog.
                cancel();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt("year");
        int week = savedInstanceState.getInt("week");
        // Restores the week saved under "year" and "week"; both keys must match
        // onSaveInstanceState.
        weekPicker.setDate(year, week, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", weekPicker.getYear());
        state.putInt("week", weekPicker.getWeek());
        return state;
    }
}
