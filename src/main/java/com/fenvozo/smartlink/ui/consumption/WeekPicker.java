package com.fenvozo.smartlink.ui.consumption;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.fenvozo.smartlink.R;

import dates.DateUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Weeks;

/**
 * A version of {@link android.widget.DatePicker} that selects only week and week year. The
 * selection is kept between a minimum date (first week of 1970 by default) and a maximum date
 * (first week of 2100 by default).
 *
 * <p>You can get the selected week and year by using the corresponding <code>getWeek()</code> and
 * <code>getYear()</code> methods.</p>
 */
public class WeekPicker extends FrameLayout {

    public Context context;
    public boolean enabled = true;
    public DateTime selectedDate;
    public DateTime minDate;
    public DateTime maxDate;

    public NumberPicker weekPicker;
    public NumberPicker yearPicker;
    public EditText weekInput;
    public EditText yearInput;

    public OnWeekChangeListener listener;

    /**
     * Listener registered with {@link #setDate(int, int, OnWeekChangeListener)}.
     */
    public interface OnWeekChangeListener {
    }

    /**
     * Parcelable that allows to save and restore current week selected.
     */
    public static class SavedState extends BaseSavedState {
        public final int year;
        public final int week;

        public SavedState(Parcelable superState, int year, int week) {
            super(superState);
            this.year = year;
            this.week = week;
        }

        private SavedState(Parcel in) {
            super(in);
            this.year = in.readInt();
            this.week = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(year);
            dest.writeInt(week);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public WeekPicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setup(context);
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only this view's own state; the child pickers' saved state is not applied, so
        // their values come from updatePickerRanges in onRestoreInstanceState.
        dispatchThawSelfOnly(container);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return WeekPicker.class.getName();
    }

    public DateTime getMaxDate() {
        // Returns a new DateTime so callers never share the stored bound.
        return new DateTime(maxDate);
    }

    public DateTime getMinDate() {
        return new DateTime(minDate);
    }

    /**
     * Get the currently selected week of the year.
     *
     * @return week of the year
     */
    public int getWeek() {
        return selectedDate.getWeekOfWeekyear();
    }

    /**
     * Get the currently selected week year
     *
     * @return week year
     */
    public int getYear() {
        return selectedDate.getWeekyear();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Stores week year and week of week year, not the full instant; the day within the week is
        // lost on restore.
        return new SavedState(superState, getYear(), getWeek());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The restored week goes through the same min and max clamping as any other selection.
        setWeekDate(ss.year, ss.week);
        updatePickerRanges();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.weekPicker.setEnabled(enabled);
        this.yearPicker.setEnabled(enabled);
        this.enabled = enabled;
    }

    /**
     * Set the maximum date that can be selected. Ignored if it is before the minimum date.
     *
     * @param maxDate max date
     */
    public void setMaxDate(DateTime maxDate) {
        // A max before the min is ignored, so the bounds can never cross. setMinDate has no
        // matching check.
        if (maxDate.isBefore(minDate)) return; // invalid max date
        this.maxDate = new DateTime(maxDate);
        if (selectedDate.isAfter(maxDate)) {
            // withMillis keeps the selected date's chronology but moves it onto the bound itself.
            selectedDate = selectedDate.withMillis(maxDate.getMillis());
        }
        updatePickerRanges();
    }

    /**
     * Set the minimum date that can be selected.
     *
     * @param minDate min date
     */
    public void setMinDate(DateTime minDate) {
        this.minDate = new DateTime(minDate);
        if (selectedDate.isBefore(minDate)) {
            selectedDate = selectedDate.withMillis(minDate.getMillis());
        }
        updatePickerRanges();
    }

    private void setup(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pickers are looked up from the inflated layout below, so this must run first.
        inflater.inflate(R.layout.week_picker, this, true);

        NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(@NonNull NumberPicker picker, int oldVal, int newVal) {

                // Hide the keyboard if one of the pickers' inputs is being edited.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (imm.isActive(yearInput)) {
                        yearInput.clearFocus();
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    } else if (imm.isActive(weekInput)) {
                        weekInput.clearFocus();
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }

                final DateTime currentWeek = new DateTime(selectedDate);
                final DateTime newWeek;
                if (picker == weekPicker) {
                    // Wheel wrapping from the last week to week 1 means moving forward one week
                    // into the next week year, not jumping back 51 or 52 weeks.
                    if (oldVal == DateUtils.getWeeksInWeekyear(currentWeek) &&
                            newVal == 1) {
                        // Wrapped from the last week to the first one: move to the next week
                        newWeek = currentWeek.withPeriodAdded(Weeks.ONE, 1);
                    } else if (oldVal == 1) {
                        // Wrapping from week 1 to the previous week year's last week moves back
                        // one week; the count comes from the week before, since week years can
                        // have 52 or 53 weeks.
                        if (newVal == DateUtils.getWeeksInWeekyear(currentWeek.withPeriodAdded(Weeks.ONE, -1))) {
                            newWeek = currentWeek.withPeriodAdded(Weeks.ONE, -1);
                        } else {
                            newWeek = currentWeek.withPeriodAdded(Weeks.ONE, newVal - oldVal);
                        }
                    } else {
                        newWeek = currentWeek.withPeriodAdded(Weeks.ONE, newVal - oldVal);
                    }
                } else if (picker == yearPicker) {
                    // Keeps the week number and changes the week year; setWeekDate then clamps the
                    // result to the bounds.
                    newWeek = currentWeek.withWeekyear(newVal);
                } else {
                    throw new IllegalArgumentException();
                }

                // Pickers are refreshed after every change, because the valid week range depends
                // on the year and the bounds.
                setWeekDate(newWeek.getWeekyear(), newWeek.getWeekOfWeekyear());
                updatePickerRanges();

                if (listener != null) {
                    int year = getYear();
                    int week = getWeek();
                    // The registered listener is the WeekPickerDialog (setDate and the dialog
                    // register it); the change is copied to the dialog's picker.
                    WeekPickerDialog selectionListener = (WeekPickerDialog) listener;
                    WeekPicker target = selectionListener.weekPicker;
                    target.setWeekDate(year, week);
                    target.updatePickerRanges();
                    // Reassigned after the update, so the linked picker keeps this listener
                    // whatever its field held.
                    target.listener = selectionListener;
                }
            }
        };

        // Looks up the platform's internal id for a NumberPicker's text field; if it is not found,
        // the inputs are null and the keyboard check does not match them.
        int resId = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
        weekPicker = (NumberPicker) findViewById(R.id.week);
        weekPicker.setFormatter(new TwoDigitFormatter());
        // Long press steps every 100 ms.
        weekPicker.setOnLongPressUpdateInterval(100);
        weekPicker.setOnValueChangedListener(onChangeListener);
        weekInput = (EditText) weekPicker.findViewById(resId);

        yearPicker = (NumberPicker) findViewById(R.id.year);
        yearPicker.setOnLongPressUpdateInterval(100);
        yearPicker.setOnValueChangedListener(onChangeListener);
        yearInput = (EditText) yearPicker.findViewById(resId);

        // The default bounds keep the current day of week and time of day, within week 1 of 1970
        // and week 1 of 2100.
        minDate = DateTime.now().withWeekyear(1970).withWeekOfWeekyear(1);
        maxDate = DateTime.now().withWeekyear(2100).withWeekOfWeekyear(1);
        selectedDate = DateTime.now();

        setDate(selectedDate.getWeekyear(), selectedDate.getWeekOfWeekyear(), null);
    }

    /**
     * Set the currently selected week and year. If it is outside the minimum and maximum bounds,
     * it will be adjusted.
     *
     * @param year week year
     * @param week week of the year (starting at 1)
     * @param listener listener to register
     */
    public void setDate(int year, int week, OnWeekChangeListener listener) {
        setWeekDate(year, week);
        updatePickerRanges();
        this.listener = listener;
    }

    /**
     * Set the selected date, kept between min and max dates, but does not adjust the pickers'
     * range.
     *
     * @param year week year
     * @param week week of the year
     */
    public final void setWeekDate(int year, int week) {
        // The week year is set before the week, so the week is read against the target year's week
        // count.
        this.selectedDate = this.selectedDate.withWeekyear(year).withWeekOfWeekyear(week);
        if (this.selectedDate.isBefore(minDate)) {
            // Clamping uses exact instants, so a date in the min week but earlier in that week
            // snaps onto minDate.
            this.selectedDate = this.selectedDate.withMillis(minDate.getMillis());
        } else if (this.selectedDate.isAfter(maxDate)) {
            this.selectedDate = this.selectedDate.withMillis(maxDate.getMillis());
        }
    }

    /**
     * Updates each picker range according to the current date.
     */
    public final void updatePickerRanges() {
        Weeks weeksToMin = Weeks.weeksBetween(minDate, selectedDate);
        Weeks weeksToMax = Weeks.weeksBetween(selectedDate, maxDate);

        // weeksBetween counts whole weeks, so under one week means the selection is in the bound's
        // week or less than seven days away.
        boolean isWithin1WeekOfMin = weeksToMin.isLessThan(Weeks.ONE);
        boolean isWithin1WeekOfMax = weeksToMax.isLessThan(Weeks.ONE);
        boolean isNotInWeek1 = selectedDate.getWeekOfWeekyear() >= 2;
        // The max week is only enforced when the selection is not in week 1.
        boolean hasPreviousYearOverlapWeek = isWithin1WeekOfMax && isNotInWeek1;

        // If min date is within one week of the week selected then we should
        // set the min week as we do not want user to select a date before minDate.
        if (selectedDate.getWeekyear() == minDate.getWeekyear() && isWithin1WeekOfMin) {
            // Stops the wheel at the min week while in the min date's week year.
            weekPicker.setMinValue(minDate.getWeekOfWeekyear());
        } else {
            weekPicker.setMinValue(1);
        }

        // As in min date, if max date is just 1 week more than the displayed date,
        // we should prevent user to select a later date.
        if (selectedDate.getWeekyear() == maxDate.getWeekyear() && hasPreviousYearOverlapWeek) {
            weekPicker.setMaxValue(maxDate.getWeekOfWeekyear());
        } else {
            // In the first two weeks of a year, use the week count of the previous week year
            // (not before the min date's one) as the picker's maximum.
            DateTime previousYearDate = selectedDate.getWeekOfWeekyear() <= 2
                    ? selectedDate.withWeekyear(Math.max(selectedDate.getWeekyear() - 1, minDate.getWeekyear()))
                    : selectedDate;
            weekPicker.setMaxValue(DateUtils.getWeeksInWeekyear(previousYearDate));
        }

        // No wrapping near either bound, so the wheel cannot move past min or max by wrapping.
        weekPicker.setWrapSelectorWheel(!(isWithin1WeekOfMin || hasPreviousYearOverlapWeek));

        yearPicker.setMinValue(minDate.getWeekyear());
        yearPicker.setMaxValue(maxDate.getWeekyear());
        yearPicker.setWrapSelectorWheel(false);

        // Values are set after the ranges, because NumberPicker clamps a value to its current min
        // and max.
        yearPicker.setValue(selectedDate.getWeekyear());
        weekPicker.setValue(selectedDate.getWeekOfWeekyear());
    }

    /**
     * {@link NumberPicker.Formatter} for displaying 2 digits, left-padded, with zero.
     */
    public static class TwoDigitFormatter implements NumberPicker.Formatter {
        public final StringBuilder builder = new StringBuilder();

        public final Object[] args = new Object[1];

        public java.util.Formatter formatter;

        public TwoDigitFormatter() {
            final Locale locale = Locale.getDefault();
            formatter = new java.util.Formatter(builder, locale);
        }

        @Override
        @NonNull
        public String format(int value) {
            args[0] = value;
            // The builder is reused, so it is cleared before each call or old text would remain.
            builder.delete(0, builder.length());
            // Pads to two digits. Example: 7 shows as 07, 12 as 12.
            formatter.format("%02d", args);
            return formatter.toString();
        }
    }
}
