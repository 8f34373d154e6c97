/*
 * Builds one period tab of four main radio rows and three comparison rows, where index i of each
 * id array, of the radio array and of the subclass's type array all describe the same row.
 * onCreateView inflates the subclass layout, wires every row through bindRows, and then restores
 * the checked rows from the arguments' mode: the ARGS_PERIOD period in REFERENCE mode, otherwise
 * the group's stored period, plus its stored comparison in COMPARISON mode. The custom row, which
 * is the last index, is checked only by setCustomDate after the subclass picker returns. The
 * PeriodSelector getters read the checked rows back, so they need onCreateView to have run first.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.ui.consumption.PeriodSelectionFragment.ConsumptionMode;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.data.AppPreferences;
import period.PeriodSelector;

/**
 * The day and week tabs of the period selection, on the same radio rows as the month tab
 * (current, last, previous, a chosen one; comparison: last, previous, a chosen one). A type of null
 * hides its row. The chosen date comes from the subclass's picker through {@link #setCustomDate}.
 */
public abstract class FamilyPeriodFragment extends Fragment implements PeriodSelector {

    /**
     * Main rows by index: 0 current, 1 last, 2 previous, 3 custom; all three main arrays must keep
     * this length and order to match mainRadios and getMainTypes().
     */
    private static final int[] MAIN_ROWS = {R.id.current_radio_button, R.id.last_radio_button,
            R.id.previous_radio_button, R.id.custom_radio_button};
    private static final int[] MAIN_LAYOUTS = {R.id.current_text_layout, R.id.last_text_layout,
            R.id.previous_text_layout, R.id.custom_text_layout};
    private static final int[] MAIN_SUBTEXTS = {R.id.current_subtext, R.id.last_subtext,
            R.id.previous_subtext, R.id.custom_subtext};
    /**
     * Comparison rows by index: 0 last, 1 previous, 2 custom, matching comparisonRadios and
     * getComparisonTypes().
     */
    private static final int[] COMPARISON_ROWS = {R.id.last_comparison_radio_button,
            R.id.previous_comparison_radio_button, R.id.custom_comparison_radio_button};
    private static final int[] COMPARISON_LAYOUTS = {R.id.last_comparison_text_layout,
            R.id.previous_comparison_text_layout, R.id.custom_comparison_text_layout};
    private static final int[] COMPARISON_SUBTEXTS = {R.id.last_comparison_subtext,
            R.id.previous_comparison_subtext, R.id.custom_comparison_subtext};

    /**
     * Filled by bindRows in onCreateView; the last slot of each array is the custom row.
     */
    public final RadioButton[] mainRadios = new RadioButton[4];
    public final RadioButton[] comparisonRadios = new RadioButton[3];
    public SwitchCompat comparisonSwitch;
    public TextView customSubtext;
    public TextView customComparisonSubtext;
    /**
     * The last accepted picked date; it is kept when another row gets checked, so the getters
     * return it only while the custom row is checked.
     */
    public DateTime customDate;
    public DateTime customComparisonDate;
    /**
     * Read in onCreateView; used for the picker's default date and for building custom labels.
     */
    public DateTimeZone timeZone;

    /** The layout, and the types of the main rows (current, last, previous, custom) and of the comparison rows. */
    public abstract int getLayoutId();

    /**
     * Compared by identity in indexOf, and the last entry is used as the custom type by
     * setCustomDate.
     */
    public abstract SelectionType[] getMainTypes();

    public abstract SelectionType[] getComparisonTypes();

    /** Opens the picker of a custom date, starting at this date. */
    public abstract void pickDate(boolean comparison, DateTime date);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument is false because the fragment returns the view and does not attach it
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        timeZone = AppPreferences.getTimeZone(getActivity());
        ConsumptionMode mode = (ConsumptionMode) getArguments().get(PeriodSelectionFragment.ARGS_CONSUMPTION_MODE);
        // One period per selection type, used only for the preset rows' labels.
        Map<SelectionType, ConsumptionPeriod> periods = ConsumptionPeriod.createAllPeriods(getActivity());

        bindRows(view, MAIN_ROWS, MAIN_LAYOUTS, MAIN_SUBTEXTS, getMainTypes(), mainRadios, false, periods);
        bindRows(view, COMPARISON_ROWS, COMPARISON_LAYOUTS, COMPARISON_SUBTEXTS, getComparisonTypes(),
                comparisonRadios, true, periods);
        customSubtext = view.findViewById(R.id.custom_subtext);
        customComparisonSubtext = view.findViewById(R.id.custom_comparison_subtext);
        // The "last" block is hidden in REFERENCE mode, or when the tab has no "last" type (the
        // day tab's index 1 is null).
        view.findViewById(R.id.last_block).setVisibility(
                mode == ConsumptionMode.REFERENCE || getMainTypes()[1] == null ? View.GONE : View.VISIBLE);

        comparisonSwitch = view.findViewById(R.id.comparison_button);
        // Switching off only disables the comparison rows; their checked row is kept, but
        // getComparisonSelectionType then returns NONE.
        comparisonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (RadioButton radio : comparisonRadios) {
                    radio.setEnabled(isChecked);
                }
            }
        });

        ConsumptionPeriod cp;
        // Stays null unless the mode is COMPARISON, which leaves comparison off.
        ConsumptionPeriod ccp = null;
        if (mode == ConsumptionMode.REFERENCE) {
            cp = (ConsumptionPeriod) getArguments().get(PeriodSelectionFragment.ARGS_PERIOD);
        } else {
            String groupId = ((Group) getArguments().get(PeriodSelectionFragment.ARGS_GROUP)).getGroupId();
            cp = AppPreferences.getConsumptionPeriod(getActivity(), groupId);
            if (mode == ConsumptionMode.COMPARISON) {
                ccp = AppPreferences.getComparisonPeriod(getActivity(), groupId);
            }
        }
        // A stored type that is not in this tab gives -1, and row 0 is checked instead.
        int main = indexOf(getMainTypes(), cp.getSelectionType());
        check(mainRadios, main < 0 ? 0 : main);
        // A stored custom period brings back its start as the picked date and label.
        if (main == 3) {
            setCustomDate(false, cp.getStart());
        }
        // Example: with no stored comparison, comparison is -1, so row 1 (previous) is
        // preselected, the switch stays off and the rows are disabled.
        int comparison = ccp == null ? -1 : indexOf(getComparisonTypes(), ccp.getSelectionType());
        check(comparisonRadios, comparison < 0 ? 1 : comparison);
        if (comparison == 2) {
            setCustomDate(true, ccp.getStart());
        }
        // setChecked calls the listener only when the state changes, so the loop below sets the
        // enabled state for the case where the switch was already in that state.
        comparisonSwitch.setChecked(comparison >= 0);
        for (RadioButton radio : comparisonRadios) {
            radio.setEnabled(comparison >= 0);
        }
        return view;
    }

    /**
     * One listener serves both the radio and its text layout, so tapping the label acts like
     * tapping the radio. Exclusivity comes from check(), which unchecks the other rows of the same
     * array.
     */
    private void bindRows(View view, int[] rows, int[] layouts, int[] subtexts, final SelectionType[] types,
                          final RadioButton[] radios, final boolean comparison,
                          Map<SelectionType, ConsumptionPeriod> periods) {
        for (int i = 0; i < rows.length; i++) {
            // Final copy of the index so that the listener can capture it.
            final int index = i;
            radios[i] = (RadioButton) view.findViewById(rows[i]);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap has already checked the custom radio before onClick runs; it is
                    // unchecked here until setCustomDate accepts a date.
                    if (index == radios.length - 1) {
                        // Only checked once a date has been picked
                        radios[index].setChecked(false);
                        // The picker opens at the previous custom date, or else at now in the
                        // app's time zone.
                        DateTime date = comparison ? customComparisonDate : customDate;
                        pickDate(comparison, date != null ? date : new DateTime(timeZone));
                    } else {
                        check(radios, index);
                    }
                }
            };
            radios[i].setOnClickListener(listener);
            view.findViewById(layouts[i]).setOnClickListener(listener);
            // The custom row's label is written by setCustomDate, and null types are skipped so
            // that periods.get(null) is never used.
            if (types[i] != null && i < rows.length - 1) {
                ((TextView) view.findViewById(subtexts[i])).setText(periods.get(types[i]).formatLabel(getActivity()));
            }
        }
    }

    /**
     * Returns the first matching index, or -1 when the type is absent.
     */
    private static int indexOf(SelectionType[] types, SelectionType type) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks only the row at index and unchecks the rest; an index outside the array unchecks
     * every row.
     */
    private static void check(RadioButton[] radios, int index) {
        for (int i = 0; i < radios.length; i++) {
            radios[i].setChecked(i == index);
        }
    }

    /** A picked date: a future one is ignored, else its row is checked and shows the period. */
    public void setCustomDate(boolean comparison, DateTime date) {
        // A future date changes neither the radios nor the label; today at midnight is not after
        // now, so today is accepted.
        if (date.toInstant().isAfterNow()) {
            return;
        }
        RadioButton[] radios = comparison ? comparisonRadios : mainRadios;
        check(radios, radios.length - 1);
        // The custom type is the last entry: index 2 for comparison, 3 for main.
        SelectionType type = comparison ? getComparisonTypes()[2] : getMainTypes()[3];
        String label = ConsumptionPeriod.create(type, timeZone, date).formatLabel(getActivity());
        if (comparison) {
            customComparisonDate = date;
            customComparisonSubtext.setText(label);
        } else {
            customDate = date;
            customSubtext.setText(label);
        }
    }

    @Override
    public SelectionType getSelectionType() {
        // Returns the first checked row's type, or row 0's type when none is checked, for example
        // after a custom tap whose picker was dismissed.
        for (int i = 0; i < mainRadios.length; i++) {
            if (mainRadios[i].isChecked()) {
                return getMainTypes()[i];
            }
        }
        return getMainTypes()[0];
    }

    @Override
    public DateTime getCustomDate() {
        // A date is returned only while the custom row is checked.
        return mainRadios[3].isChecked() ? customDate : null;
    }

    @Override
    public SelectionType getComparisonSelectionType() {
        // With the switch off the result is NONE, which ConsumptionPeriodFragment stores and later
        // reads to open in CONSUMPTION mode.
        if (comparisonSwitch.isChecked()) {
            for (int i = 0; i < comparisonRadios.length; i++) {
                if (comparisonRadios[i].isChecked()) {
                    return getComparisonTypes()[i];
                }
            }
        }
        return SelectionType.NONE;
    }

    @Override
    public DateTime getCustomComparisonDate() {
        // Needs both the switch and the custom comparison row to be on.
        return comparisonSwitch.isChecked() && comparisonRadios[2].isChecked() ? customComparisonDate : null;
    }
}
