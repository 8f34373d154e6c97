/*
 * Presents the year page of the period pager, with four exclusive options (current year, last
 * twelve months, previous year, a year picked in a date dialog) and, behind a switch, two
 * comparison options. onCreateView wires each radio and its text row to a shared listener, fills
 * the subtexts from ConsumptionPeriod.createAllPeriods, and checks the options matching the
 * starting period the mode selects. The PeriodSelector getters turn radio state back into
 * SelectionType values and dates. The nested listener pairs move picked dates from the dialog into
 * customDate and customComparisonDate.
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

import app.data.AppPreferences;
import period.ConsumptionDatePicker;
import period.PeriodSelector;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.ui.consumption.PeriodSelectionFragment.ConsumptionMode;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class YearPeriodFragment extends Fragment implements PeriodSelector {

    /**
     * Each option has a radio, a clickable text row and a subtext; the row and the radio share one
     * listener, so tapping either one selects the option.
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
     * Start of the picked custom year, set from the starting period or from the dialog, and
     * returned by getCustomDate only while customRadio is checked.
     */
    public DateTime customDate;

    public SwitchCompat comparisonSwitch;

    public RadioButton previousComparisonRadio;
    public LinearLayout previousComparisonLayout;
    public TextView previousComparisonSubtext;

    public RadioButton customComparisonRadio;
    public LinearLayout customComparisonLayout;
    public TextView customComparisonSubtext;
    /**
     * Plays the role of customDate for the comparison side and is returned only when the switch
     * and the custom comparison radio are both on.
     */
    public DateTime customComparisonDate;

    /**
     * Zone from preferences, used for every DateTime built here, including the dialog's fallback
     * of the current time and the midnight of each picked day.
     */
    public DateTimeZone timeZone;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consumption_select_period_year_fragment, container, false);

        // The mode decides where the starting period comes from and whether the last-twelve-months
        // block is shown.
        timeZone = AppPreferences.getTimeZone(getActivity());
        ConsumptionMode mode = (ConsumptionMode) getArguments().get(PeriodSelectionFragment.ARGS_CONSUMPTION_MODE);
        DateTimeFormatter formatter = DateTimeFormat.forPattern(getActivity().getString(R.string.datetime_format_consumption_year));
        DateTimeFormatter monthYearFormatter = DateTimeFormat.forPattern(getActivity().getString(R.string.datetime_format_consumption_month_year));
        ConsumptionPeriod consumptionPeriod = null;
        ConsumptionPeriod comparisonPeriod = null;
        // Preset periods keyed by type, used here only for the subtext labels, so the labels
        // reflect the moment this view was built.
        Map<SelectionType, ConsumptionPeriod> periods = ConsumptionPeriod.createAllPeriods(getActivity());

        currentRadio = view.findViewById(R.id.current_radio_button);
        currentLayout = view.findViewById(R.id.current_text_layout);
        currentSubtext = view.findViewById(R.id.current_subtext);
        // The four main radios are toggled by hand: each listener checks its own button and clears
        // the other three.
        View.OnClickListener currentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentRadio.setChecked(true);
                lastRadio.setChecked(false);
                previousRadio.setChecked(false);
                customRadio.setChecked(false);
            }
        };
        currentRadio.setOnClickListener(currentClickListener);
        currentLayout.setOnClickListener(currentClickListener);
        // The current and previous years show their start in the year pattern, while the last
        // twelve months show a range in the month-year pattern.
        currentSubtext.setText(periods.get(SelectionType.YEAR_CURRENT).formatStart(formatter));

        View lastBlock = view.findViewById(R.id.last_block);
        // This block is hidden in REFERENCE mode, so the last-twelve-months row cannot be tapped
        // there.
        lastBlock.setVisibility(mode == ConsumptionMode.REFERENCE ? View.GONE : View.VISIBLE);
        lastRadio = view.findViewById(R.id.last_radio_button);
        lastLayout = view.findViewById(R.id.last_text_layout);
        lastSubtext = view.findViewById(R.id.last_subtext);
        View.OnClickListener lastClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentRadio.setChecked(false);
                lastRadio.setChecked(true);
                previousRadio.setChecked(false);
                customRadio.setChecked(false);
            }
        };
        lastRadio.setOnClickListener(lastClickListener);
        lastLayout.setOnClickListener(lastClickListener);
        lastSubtext.setText(periods.get(SelectionType.YEAR_LAST_12_MONTHS).formatRange(monthYearFormatter));

        previousRadio = view.findViewById(R.id.previous_radio_button);
        previousLayout = view.findViewById(R.id.previous_text_layout);
        previousSubtext = view.findViewById(R.id.previous_subtext);
        View.OnClickListener previousClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentRadio.setChecked(false);
                lastRadio.setChecked(false);
                previousRadio.setChecked(true);
                customRadio.setChecked(false);
            }
        };
        previousRadio.setOnClickListener(previousClickListener);
        previousLayout.setOnClickListener(previousClickListener);
        previousSubtext.setText(periods.get(SelectionType.YEAR_PREVIOUS).formatStart(formatter));

        customRadio = view.findViewById(R.id.custom_radio_button);
        customLayout = view.findViewById(R.id.custom_text_layout);
        customSubtext = view.findViewById(R.id.custom_subtext);
        // The custom option opens a date dialog instead of selecting directly; the selection is
        // completed by YearDateSetListener.
        View.OnClickListener customClickListener = new YearPeriodFragment.YearPickerClickListener(this, formatter);
        customRadio.setOnClickListener(customClickListener);
        customLayout.setOnClickListener(customClickListener);

        comparisonSwitch = view.findViewById(R.id.comparison_button);
        // Enables or disables the comparison rows to match the switch. The listener reads fields
        // assigned further down, but it runs only on a later change of the switch, and the switch
        // is set only after those fields exist.
        comparisonSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        previousComparisonRadio.setEnabled(checked);
                        previousComparisonLayout.setEnabled(checked);
                        previousComparisonSubtext.setEnabled(checked);
                        customComparisonRadio.setEnabled(checked);
                        customComparisonLayout.setEnabled(checked);
                        customComparisonSubtext.setEnabled(checked);
                    }
                }
        );

        previousComparisonRadio = view.findViewById(R.id.previous_comparison_radio_button);
        previousComparisonLayout = view.findViewById(R.id.previous_comparison_text_layout);
        previousComparisonSubtext = view.findViewById(R.id.previous_comparison_subtext);
        // The two comparison radios form their own set, which is also toggled by hand.
        View.OnClickListener previousComparisonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousComparisonRadio.setChecked(true);
                customComparisonRadio.setChecked(false);
            }
        };
        previousComparisonRadio.setOnClickListener(previousComparisonClickListener);
        previousComparisonLayout.setOnClickListener(previousComparisonClickListener);
        // The previous-year comparison label uses the same YEAR_PREVIOUS period as the main
        // previous-year option.
        previousComparisonSubtext.setText(periods.get(SelectionType.YEAR_PREVIOUS).formatStart(formatter));

        customComparisonRadio = view.findViewById(R.id.custom_comparison_radio_button);
        customComparisonLayout = view.findViewById(R.id.custom_comparison_text_layout);
        customComparisonSubtext = view.findViewById(R.id.custom_comparison_subtext);
        View.OnClickListener customComparisonClickListener = new YearPeriodFragment.ComparisonYearClickListener(this, formatter);
        customComparisonRadio.setOnClickListener(customComparisonClickListener);
        customComparisonLayout.setOnClickListener(customComparisonClickListener);

        // Only COMPARISON loads a comparison period; the other modes leave comparisonPeriod null,
        // so the comparison controls keep the state the layout gives them.
        if(mode == ConsumptionMode.COMPARISON) {
            Group group = (Group) getArguments().get(PeriodSelectionFragment.ARGS_GROUP);
            consumptionPeriod = AppPreferences.getConsumptionPeriod(getActivity(), group.getGroupId());
            comparisonPeriod = AppPreferences.getComparisonPeriod(getActivity(), group.getGroupId());
        } else if(mode == ConsumptionMode.CONSUMPTION) {
            Group group = (Group) getArguments().get(PeriodSelectionFragment.ARGS_GROUP);
            consumptionPeriod = AppPreferences.getConsumptionPeriod(getActivity(), group.getGroupId());
        } else if(mode == ConsumptionMode.REFERENCE) {
            consumptionPeriod = (ConsumptionPeriod) getArguments().get(PeriodSelectionFragment.ARGS_PERIOD);
        }

        // The default label shares the YEAR_CURRENT case, so a starting type outside the year
        // family, such as one saved from another tab, selects the current year.
        switch(consumptionPeriod.getSelectionType()) {
            default:
            case YEAR_CURRENT:
                currentRadio.setChecked(true);
                break;
            case YEAR_LAST_12_MONTHS:
                lastRadio.setChecked(true);
                break;
            case YEAR_PREVIOUS:
                previousRadio.setChecked(true);
                break;
            case YEAR_A_YEAR:
                customRadio.setChecked(true);
                // Seeding customDate lets getCustomDate return the saved year even if the dialog
                // is never reopened, and makes the dialog open on that year.
                customDate = consumptionPeriod.getStart();
                // Without a start date the custom subtext keeps its layout text.
                if(customDate != null) {
                    customSubtext.setText(consumptionPeriod.formatStart(formatter));
                }
                break;
        }

        if(comparisonPeriod != null) {
            // Any non-year comparison type, NONE included, leaves the switch off but pre-checks
            // the previous-year option, so turning the switch on already has a choice.
            switch (comparisonPeriod.getSelectionType()) {
                default:
                    comparisonSwitch.setChecked(false);
                    previousComparisonRadio.setChecked(true);
                    break;
                case YEAR_PREVIOUS:
                    comparisonSwitch.setChecked(true);
                    previousComparisonRadio.setChecked(true);
                    break;
                case YEAR_A_YEAR:
                    comparisonSwitch.setChecked(true);
                    customComparisonRadio.setChecked(true);
                    customComparisonDate = comparisonPeriod.getStart();
                    if(customComparisonDate != null) {
                        customComparisonSubtext.setText(comparisonPeriod.formatStart(formatter));
                    }
                    break;
            }
        }

        return view;
    }

    @Override
    public SelectionType getSelectionType() {
        // Radios are checked in display order and the first checked one wins. If none is checked,
        // for example after tapping the custom row without accepting a date, the result falls back
        // to YEAR_CURRENT.
        if(currentRadio.isChecked()) {
            return SelectionType.YEAR_CURRENT;
        }
        if(lastRadio.isChecked()) {
            return SelectionType.YEAR_LAST_12_MONTHS;
        }
        if(previousRadio.isChecked()) {
            return SelectionType.YEAR_PREVIOUS;
        }
        if(customRadio.isChecked()) {
            return SelectionType.YEAR_A_YEAR;
        }
        return SelectionType.YEAR_CURRENT;
    }

    @Override
    public DateTime getCustomDate() {
        // Returns null for the preset options, so a caller building a ConsumptionPeriod passes a
        // date only when the custom year is chosen.
        if(!customRadio.isChecked()) {
            return null;
        }
        return customDate;
    }

    @Override
    public SelectionType getComparisonSelectionType() {
        // Returns NONE when the switch is off or when neither comparison radio is checked.
        if(!comparisonSwitch.isChecked()) {
            return SelectionType.NONE;
        }
        if(previousComparisonRadio.isChecked()) {
            return SelectionType.YEAR_PREVIOUS;
        }
        if(customComparisonRadio.isChecked()) {
            return SelectionType.YEAR_A_YEAR;
        }
        return SelectionType.NONE;
    }

    @Override
    public DateTime getCustomComparisonDate() {
        if(!comparisonSwitch.isChecked() || !customComparisonRadio.isChecked()) {
            return null;
        }
        return customComparisonDate;
    }

    /**
     * Opens the year-family date dialog; the chosen date is applied by YearDateSetListener.
     */
    public class YearPickerClickListener implements View.OnClickListener {

        public final YearPeriodFragment fragment;
        public final DateTimeFormatter formatter;

        public YearPickerClickListener(YearPeriodFragment fragment, DateTimeFormatter formatter) {
            this.fragment = fragment;
            this.formatter = formatter;
        }

        @Override
        public void onClick(View view) {
            // Clicking a RadioButton checks it, so it is cleared here; customRadio is checked
            // again only when onDateSet accepts a date.
            fragment.customRadio.setChecked(false);
            // The dialog opens on the current custom date, or on now in the app zone. Joda months
            // run 1 to 12 and the dialog's months run 0 to 11, so March (3) is passed as 2.
            DateTime picker = fragment.customDate != null ? fragment.customDate : new DateTime(fragment.timeZone);
            new ConsumptionDatePicker(fragment.getActivity(), new YearDateSetListener(this), SelectionType.SelectionFamily.YEAR,
                    picker.getYear(), picker.getMonthOfYear() - 1, picker.getDayOfMonth()).show();
        }
    }

    public class YearDateSetListener implements DatePickerDialog.OnDateSetListener {

        public final YearPickerClickListener clickListener;

        public YearDateSetListener(YearPickerClickListener listener) {
            super();
            clickListener = listener;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            YearPeriodFragment fragment = clickListener.fragment;
            // The dialog's month is zero-based and is shifted back, so 0 becomes January (1); the
            // result is midnight of the picked day in the app zone.
            DateTime date = new DateTime(year, month + 1, day, 0, 0, fragment.timeZone);
            // The early return leaves every radio as it was, including customRadio, which the
            // click had already cleared.
            if(date.toInstant().isAfterNow()) return; // cannot be in future
            // Clearing the three preset radios completes the hand-managed set before the custom
            // option is checked.
            fragment.currentRadio.setChecked(false);
            fragment.lastRadio.setChecked(false);
            fragment.previousRadio.setChecked(false);
            fragment.customRadio.setChecked(true);
            fragment.customDate = new DateTime(year, month + 1, day, 0, 0, fragment.timeZone);

            // The subtext is formatted from the YEAR_A_YEAR period's start rather than from the
            // raw picked day, so it shows the year the period covers.
            ConsumptionPeriod customPeriod = ConsumptionPeriod.create(SelectionType.YEAR_A_YEAR, fragment.timeZone, fragment.customDate);
            clickListener.fragment.customSubtext.setText(customPeriod.formatStart(clickListener.formatter));
        }
    }

    /**
     * Comparison counterpart of YearPickerClickListener: it clears customComparisonRadio and opens
     * the same year-family dialog, whose result goes to ComparisonYearDateSetListener.
     */
    public class ComparisonYearClickListener implements View.OnClickListener {

        public final YearPeriodFragment fragment;
        public final DateTimeFormatter formatter;

        public ComparisonYearClickListener(YearPeriodFragment fragment, DateTimeFormatter formatter) {
            this.fragment = fragment;
            this.formatter = formatter;
        }

        @Override
        public void onClick(View view) {
            fragment.customComparisonRadio.setChecked(false);
            DateTime picker = fragment.customDate != null ? fragment.customDate : new DateTime(fragment.timeZone);
            new ConsumptionDatePicker(fragment.getActivity(), new ComparisonYearDateSetListener(this), SelectionType.SelectionFamily.YEAR,
                    picker.getYear(), picker.getMonthOfYear() - 1, picker.getDayOfMonth()).show();
        }
    }

    public class ComparisonYearDateSetListener implements DatePickerDialog.OnDateSetListener {

        public final ComparisonYearClickListener clickListener;

        public ComparisonYearDateSetListener(ComparisonYearClickListener listener) {
            super();
            clickListener = listener;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            YearPeriodFragment fragment = clickListener.fragment;
            // Uses the same month shift and future check as YearDateSetListener. On success it
            // checks the custom comparison option and stores its date without changing the switch.
            DateTime date = new DateTime(year, month + 1, day, 0, 0, fragment.timeZone);
            if(date.toInstant().isAfterNow()) return; // cannot be in future
            fragment.previousComparisonRadio.setChecked(false);
            fragment.customComparisonRadio.setChecked(true);
            fragment.customComparisonDate = new DateTime(year, month + 1, day, 0, 0, fragment.timeZone);

            // The label follows the period's start in the same way as the main custom year.
            ConsumptionPeriod customPeriod = ConsumptionPeriod.create(SelectionType.YEAR_A_YEAR, fragment.timeZone, fragment.customComparisonDate);
            fragment.customComparisonSubtext.setText(customPeriod.formatStart(clickListener.formatter));
        }
    }
}
