/*
 * Lets the user choose a month-based consumption period and, optionally, a comparison period,
 * using two groups of radio rows whose checked state the PeriodSelector getters read afterwards.
 * onCreateView inflates the layout and gives each row's radio button and text layout one shared
 * click listener that checks that row and unchecks its siblings. It fills each preset row's
 * subtext from the periods built by ConsumptionPeriod.createAllPeriods, then restores a saved
 * selection chosen by the mode argument. The custom rows open a date picker and become checked
 * only when the picked date is not in the future. The comparison switch enables or disables the
 * comparison rows, and the getters report NONE or null while it is off. The getters dereference
 * the view fields, so they work only after onCreateView has run.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Group;

import app.data.AppPreferences;
import period.ConsumptionDatePicker;
import period.PeriodSelector;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SelectPeriodMonthFragment extends Fragment implements PeriodSelector {

    /**
     * Primary group: each option has a radio button, a clickable text layout and a subtext label.
     * They are not in a RadioGroup, so only the click listeners keep one row checked at a time.
     */
    public RadioButton currentRadio;
    public LinearLayout currentLayout;
    public TextView currentSubtext;
    public RadioButton lastRadio;
    public LinearLayout lastLayout;
    public TextView lastSubtext;
    public RadioButton previousRadio;
    public LinearLayout previousLayout;
    public TextView previousSubtext;
    public RadioButton customRadio;
    public LinearLayout customLayout;
    public TextView customSubtext;
    /**
     * Last accepted picked date, or the start of a restored custom period. It stays set after
     * another row is chosen; getCustomDate hides it in that case.
     */
    public DateTime customDate;

    /**
     * Comparison group, shown under a switch that enables or disables its three rows; the same
     * one-checked-row rule is kept by its own listeners.
     */
    public SwitchCompat comparisonSwitch;
    public RadioButton lastComparisonRadio;
    public LinearLayout lastComparisonLayout;
    public TextView lastComparisonSubtext;
    public RadioButton previousComparisonRadio;
    public LinearLayout previousComparisonLayout;
    public TextView previousComparisonSubtext;
    public RadioButton customComparisonRadio;
    public LinearLayout customComparisonLayout;
    public TextView customComparisonSubtext;
    public DateTime customComparisonDate;

    /**
     * Set from preferences in onCreateView. Used to build picked dates and today's date for the
     * picker's initial position.
     */
    public DateTimeZone timeZone;

    @Override
    public DateTime getCustomComparisonDate() {

        // Both conditions must hold, e.g. switch on with the previous row checked gives null even
        // though an older custom date is still stored.
        return (comparisonSwitch.isChecked() && customComparisonRadio.isChecked()) ? customComparisonDate : null;
    }

    @Override
    public SelectionType getSelectionType() {

        // The first checked radio in this order wins; if none is checked the result falls back to
        // MONTH_CURRENT.
        if (currentRadio.isChecked()) {
            return SelectionType.MONTH_CURRENT;
        } else if (lastRadio.isChecked()) {
            return SelectionType.MONTH_LAST_30_DAYS;
        } else if (previousRadio.isChecked()) {
            return SelectionType.MONTH_PREVIOUS;
        } else if (customRadio.isChecked()) {
            return SelectionType.MONTH_A_MONTH;
        } else {
            return SelectionType.MONTH_CURRENT;
        }
    }

    @Override
    public SelectionType getComparisonSelectionType() {

        // While the switch is off, radios left checked underneath are ignored.
        if (! comparisonSwitch.isChecked()) {
            return SelectionType.NONE;
        }

        // The comparison "last" row maps to MONTH_LAST_YEAR, while the primary "last" row maps to
        // MONTH_LAST_30_DAYS.
        if (previousComparisonRadio.isChecked()) {
            return SelectionType.MONTH_PREVIOUS;
        } else if (lastComparisonRadio.isChecked()) {
            return SelectionType.MONTH_LAST_YEAR;
        } else if (customComparisonRadio.isChecked()) {
            return SelectionType.MONTH_A_MONTH;
        } else {
            return SelectionType.NONE;
        }
    }

    @Override
    public DateTime getCustomDate() {

        return customRadio.isChecked() ? customDate : null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.consumption_select_period_month_fragment, container, false);

        // Must be set before any listener below builds a DateTime.
        timeZone = AppPreferences.getTimeZone(getActivity());

        // The mode decides which saved state is restored below and whether the last-30-days row is
        // shown.
        PeriodSelectionFragment.ConsumptionMode mode = (PeriodSelectionFragment.ConsumptionMode) getArguments().get("aerhvnoqdnfvo");

        final DateTimeFormatter monthFormatter = DateTimeFormat.forPattern(getActivity().getString(R.string.datetime_format_consumption_month));
        final DateTimeFormatter monthYearFormatter = DateTimeFormat.forPattern(getActivity().getString(R.string.datetime_format_consumption_month_year));
        final DateTimeFormatter dayMonthFormatter = DateTimeFormat.forPattern(getActivity().getString(R.string.datetime_format_consumption_day_month));

        // Computed once here, so preset labels describe the periods as of the moment the view was
        // created.
        Map<SelectionType, ConsumptionPeriod> periodList = ConsumptionPeriod.createAllPeriods(getActivity());

        View.OnClickListener currentClickListener;
        currentRadio = view.findViewById(R.id.current_radio_button);
        currentLayout = view.findViewById(R.id.current_text_layout);
        currentSubtext = view.findViewById(R.id.current_subtext);
        // Shared by the radio and its text layout so tapping either selects the row; the other
        // three radios are unchecked by hand.
        currentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio.setChecked(true);
                lastRadio.setChecked(false);
                previousRadio.setChecked(false);
                customRadio.setChecked(false);
            }
        };
        currentRadio.setOnClickListener(currentClickListener);
        currentLayout.setOnClickListener(currentClickListener);
        currentSubtext.setText(periodList.get(SelectionType.MONTH_CURRENT).formatStart(monthFormatter));

        // In REFERENCE mode the last-30-days row is hidden.
        view.findViewById(R.id.last_block).setVisibility(mode == PeriodSelectionFragment.ConsumptionMode.REFERENCE ? View.GONE : View.VISIBLE);

        View.OnClickListener lastClickListener;
        lastRadio = view.findViewById(R.id.last_radio_button);
        lastLayout = view.findViewById(R.id.last_text_layout);
        lastSubtext = view.findViewById(R.id.last_subtext);
        lastClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio.setChecked(false);
                lastRadio.setChecked(true);
                previousRadio.setChecked(false);
                customRadio.setChecked(false);
            }
        };
        lastRadio.setOnClickListener(lastClickListener);
        lastLayout.setOnClickListener(lastClickListener);
        // Unlike the month-only rows, this row shows a day-month start and end.
        lastSubtext.setText(periodList.get(SelectionType.MONTH_LAST_30_DAYS).formatRange(dayMonthFormatter));

        View.OnClickListener previousClickListener;
        previousRadio = view.findViewById(R.id.previous_radio_button);
        previousLayout = view.findViewById(R.id.previous_text_layout);
        previousSubtext = view.findViewById(R.id.previous_subtext);
        previousClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio.setChecked(false);
                lastRadio.setChecked(false);
                previousRadio.setChecked(true);
                customRadio.setChecked(false);
            }
        };
        previousRadio.setOnClickListener(previousClickListener);
        previousLayout.setOnClickListener(previousClickListener);
        previousSubtext.setText(periodList.get(SelectionType.MONTH_PREVIOUS).formatStart(monthFormatter));

        View.OnClickListener customClickListener;
        customRadio = view.findViewById(R.id.custom_radio_button);
        customLayout = view.findViewById(R.id.custom_text_layout);
        customSubtext = view.findViewById(R.id.custom_subtext);
        customClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checked again once a valid date has been picked
                customRadio.setChecked(false);
                // The picker opens on the previously picked date, or today in the configured time
                // zone.
                DateTime selectedDate = customDate != null ? customDate : new DateTime(timeZone);
                new ConsumptionDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1: month 0 becomes January,
                        // month 11 December.
                        DateTime newDate = new DateTime(year, month + 1, dayOfMonth, 0, 0, timeZone);
                        // A future date is dropped without feedback: the row stays unchecked from
                        // the click above and the old customDate is kept. If the custom row was
                        // the checked one, no primary row is checked and getSelectionType falls
                        // back to MONTH_CURRENT.
                        if (! newDate.toInstant().isAfterNow()) {
                            currentRadio.setChecked(false);
                            lastRadio.setChecked(false);
                            previousRadio.setChecked(false);
                            customRadio.setChecked(true);
                            customDate = new DateTime(year, month + 1, dayOfMonth, 0, 0, timeZone);
                            ConsumptionPeriod cp = ConsumptionPeriod.create(SelectionType.MONTH_A_MONTH, timeZone, customDate);
                            // The year is shown only outside the current year, e.g. a date in a
                            // past year uses the month-year pattern.
                            customSubtext.setText(cp.formatStart(cp.isCurrentYear() ? monthFormatter : monthYearFormatter));
                        }
                    }
                }, SelectionType.SelectionFamily.MONTH, selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth()).show();
            }
        };
        customRadio.setOnClickListener(customClickListener);
        customLayout.setOnClickListener(customClickListener);

        comparisonSwitch = view.findViewById(R.id.comparison_button);
        // Registered before the comparison fields below are assigned; it fires only on later
        // checked changes, such as the restore step, by which time they are set. Until the first
        // change, the rows' enabled state comes from the layout.
        comparisonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the enabled state changes; checked states are left alone, so a hidden
                // choice reappears when the switch is turned back on.
                lastComparisonRadio.setEnabled(isChecked);
                lastComparisonLayout.setEnabled(isChecked);
                lastComparisonSubtext.setEnabled(isChecked);
                previousComparisonRadio.setEnabled(isChecked);
                previousComparisonLayout.setEnabled(isChecked);
                previousComparisonSubtext.setEnabled(isChecked);
                customComparisonRadio.setEnabled(isChecked);
                customComparisonLayout.setEnabled(isChecked);
                customComparisonSubtext.setEnabled(isChecked);
            }
        });

        View.OnClickListener lastComparisonClickListener;
        lastComparisonRadio = view.findViewById(R.id.last_comparison_radio_button);
        lastComparisonLayout = view.findViewById(R.id.last_comparison_text_layout);
        lastComparisonSubtext = view.findViewById(R.id.last_comparison_subtext);
        lastComparisonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastComparisonRadio.setChecked(true);
                previousComparisonRadio.setChecked(false);
                customComparisonRadio.setChecked(false);
            }
        };
        lastComparisonRadio.setOnClickListener(lastComparisonClickListener);
        lastComparisonLayout.setOnClickListener(lastComparisonClickListener);
        // This row is a year back, so its label always includes the year.
        lastComparisonSubtext.setText(periodList.get(SelectionType.MONTH_LAST_YEAR).formatStart(monthYearFormatter));

        View.OnClickListener previousComparisonClickListener;
        previousComparisonRadio = view.findViewById(R.id.previous_comparison_radio_button);
        previousComparisonLayout = view.findViewById(R.id.previous_comparison_text_layout);
        previousComparisonSubtext = view.findViewById(R.id.previous_comparison_subtext);
        previousComparisonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastComparisonRadio.setChecked(false);
                previousComparisonRadio.setChecked(true);
                customComparisonRadio.setChecked(false);
            }
        };
        previousComparisonRadio.setOnClickListener(previousComparisonClickListener);
        previousComparisonLayout.setOnClickListener(previousComparisonClickListener);
        previousComparisonSubtext.setText(periodList.get(SelectionType.MONTH_PREVIOUS).formatStart(monthFormatter));

        View.OnClickListener customComparisonClickListener;
        customComparisonRadio = view.findViewById(R.id.custom_comparison_radio_button);
        customComparisonLayout = view.findViewById(R.id.custom_comparison_text_layout);
        customComparisonSubtext = view.findViewById(R.id.custom_comparison_subtext);
        customComparisonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checked again once a valid date has been picked
                customComparisonRadio.setChecked(false);
                // Same picking rules as the primary custom row, but these rows never touch the
                // primary group.
                DateTime selectedDate = customComparisonDate != null ? customComparisonDate : new DateTime(timeZone);
                new ConsumptionDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DateTime newDate = new DateTime(year, month + 1, dayOfMonth, 0, 0, timeZone);
                        if (! newDate.toInstant().isAfterNow()) {
                            lastComparisonRadio.setChecked(false);
                            previousComparisonRadio.setChecked(false);
                            customComparisonRadio.setChecked(true);
                            customComparisonDate = new DateTime(year, month + 1, dayOfMonth, 0, 0, timeZone);
                            ConsumptionPeriod cp = ConsumptionPeriod.create(SelectionType.MONTH_A_MONTH, timeZone, customComparisonDate);
                            customComparisonSubtext.setText(cp.formatStart(cp.isCurrentYear() ? monthFormatter : monthYearFormatter));
                        }
                    }
                }, SelectionType.SelectionFamily.MONTH, selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth()).show();
            }
        };
        customComparisonRadio.setOnClickListener(customComparisonClickListener);
        customComparisonLayout.setOnClickListener(customComparisonClickListener);


        // The group is only read in COMPARISON and CONSUMPTION modes; REFERENCE mode gets the
        // period itself from the arguments.
        Group group;
        ConsumptionPeriod cp = null;
        ConsumptionPeriod ccp = null;
        if (mode == PeriodSelectionFragment.ConsumptionMode.COMPARISON) {
            group = (Group) getArguments().get("ljhqkknvqjkfdf");
            cp = AppPreferences.getConsumptionPeriod(getActivity(), group.getGroupId());
            ccp = AppPreferences.getComparisonPeriod(getActivity(), group.getGroupId());

        } else if (mode == PeriodSelectionFragment.ConsumptionMode.CONSUMPTION) {
            group = (Group) getArguments().get("ljhqkknvqjkfdf");
            cp = AppPreferences.getConsumptionPeriod(getActivity(), group.getGroupId());

        } else if (mode == PeriodSelectionFragment.ConsumptionMode.REFERENCE) {
            cp = (ConsumptionPeriod) getArguments().get("azdfjabifaznr");

        }

        // Restore sets radios directly, without the click listeners. Types not listed, including
        // MONTH_CURRENT, fall to the default and check the current row.
        switch (cp.getSelectionType()) {

            case MONTH_PREVIOUS:
                previousRadio.setChecked(true);
                break;

            case MONTH_LAST_30_DAYS:
                lastRadio.setChecked(true);
                break;

            case MONTH_A_MONTH:
                customRadio.setChecked(true);
                // The subtext is updated only when the start is non-null; otherwise the layout's
                // text stays.
                customDate = cp.getStart();
                if (customDate != null) {
                    customSubtext.setText(cp.formatStart(cp.isCurrentYear() ? monthFormatter : monthYearFormatter));
                }
                break;

            default:
                currentRadio.setChecked(true);

        }

        // ccp is set only in COMPARISON mode, so in the other modes the switch and comparison rows
        // keep their layout defaults.
        if (ccp != null) {

            switch (ccp.getSelectionType()) {

                case MONTH_PREVIOUS:
                    // Checking the switch first fires its listener, enabling the comparison rows
                    // before one is checked.
                    comparisonSwitch.setChecked(true);
                    previousComparisonRadio.setChecked(true);
                    break;

                case MONTH_LAST_YEAR:
                    comparisonSwitch.setChecked(true);
                    lastComparisonRadio.setChecked(true);
                    break;

                case MONTH_A_MONTH:
                    comparisonSwitch.setChecked(true);
                    customComparisonRadio.setChecked(true);
                    customComparisonDate = ccp.getStart();
                    if (customComparisonDate != null) {
                        customComparisonSubtext.setText(ccp.formatStart(ccp.isCurrentYear() ? monthFormatter : monthYearFormatter));
                    }
                    break;

                // Any other type, such as NONE, turns the switch off but still checks the previous
                // row, so switching it on later makes getComparisonSelectionType return
                // MONTH_PREVIOUS.
                default:
                    comparisonSwitch.setChecked(false);
                    previousComparisonRadio.setChecked(true);
                    break;
            }
        }

        return view;
    }
}
