/*
 * Builds the form that exports temperature readings of selected sensors as a PDF or XLS report.
 * onCreateView inflates the layout, starts a sensor request, restores the saved format, hour list
 * and every-hours choice from preferences, and wires the period spinner, date pickers, hour rows
 * and validate button. The chosen period ends up in startTime and endTime, the hours in the hours
 * list, and the sensors come from the shared SelectedSensors.instance. Pressing validate builds a
 * ReportExportApi.ExportRecord and starts a ReportExportTask on a new thread inside
 * runWithStoragePermission, and the task reports back through onExportSuccess or onExportFailure.
 */
package com.fenvozo.smartlink.ui.reports;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppPreferences;

import app.ui.BaseFragment;
import app.ui.ConnectionActivity;
import app.ui.TitledDialogBuilder;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.GroupWithTemperatureSensor;
import com.fenvozo.smartlink.network.dwh.api.ReportExportApi;
import com.fenvozo.smartlink.network.dwh.api.ReportExportTask;

import period.ConsumptionDatePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.octo.android.robospice.request.CachedSpiceRequest;

import reporting.ExportCallback;
import reporting.SelectedSensors;
import reporting.SensorSelectionItem;
import reporting.SensorsLoadCallback;
import reporting.SensorsRefreshCallback;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TempReportCreateFragment extends BaseFragment implements ExportCallback {

    public final static int NO_VALUE = 0;
    /** Placeholder shown for an hour that has not been picked yet */
    private static final String HOUR_PICKER_DEFAULT_TEXT_VALUE = "——:——";
    /**
     * Default shared preferences key for the last chosen export format; written on each format
     * selection and read in onCreateView to preselect the spinner.
     */
    private static final String PREF_KEY_TEMPERATURE_EXPORT_FORMAT = "key_temperature_export_form_format";
    public LinearLayout hoursLayout;
    public LinearLayout sensorsButton;
    public TextView selectedSensorsText;
    /**
     * Comma-separated hours sent with the export, rebuilt on each validate click; left empty in
     * every-hours mode.
     */
    public String selectedHours;
    /**
     * Custom-period bounds set through setStartDate and setEndDate. onCreateView calls setEndDate
     * with today, so endDate starts at today 23:59:59, while startDate stays null until the user
     * picks a day.
     */
    public DateTime startDate = null;
    public DateTime endDate = null;
    public Spinner formatSpinner;
    public String exportFormat;
    /**
     * Effective export bounds read by the validate button; the period spinner fills them from a
     * preset or copies startDate and endDate, and the date pickers overwrite them after each pick.
     */
    public DateTime startTime;
    public DateTime endTime;
    /**
     * Zone from AppPreferences used for today, picked dates, the current-year check and the
     * timestamp in file names.
     */
    public DateTimeZone timeZone;
    public DateTime today;
    public TextView fromText;
    public TextView toText;
    public DateTimeFormatter dayMonthFormatter;
    public DateTimeFormatter dayMonthYearFormatter;
    /**
     * Earliest allowed date; when non-null, setStartDate and setEndDate clamp to it and
     * populatePeriodOptions leaves out presets that reach before it.
     */
    public DateTime minDate;
    public Spinner periodSpinner;
    public LinearLayout customPeriodLayout;
    public ImageView addHourButton;
    public RecyclerView hoursRecyclerView;
    public RadioButton onlyAtRadio;
    public RadioButton everyHoursRadio;
    public Button validateButton;

    /**
     * Hour entries as digit strings such as "6", or HOUR_PICKER_DEFAULT_TEXT_VALUE for a row not
     * yet picked. hoursAdapter holds this same list object, and updateValidateButton stores it in
     * preferences.
     */
    public final ArrayList<String> hours = new ArrayList<>();

    public ReportExportApi.ExportRecord exportRequest;
    public Group group;
    /**
     * Set to this fragment in onCreateView and passed to each ReportExportTask so results arrive
     * in onExportSuccess or onExportFailure.
     */
    public ExportCallback exportCallback;
    public ReportExportApi.GetGroupsWithTemperatureSensorsRequest sensorsRequest;
    public TextView selectedSensorsCountText;
    public HoursAdapter hoursAdapter;
    public AlertDialog loadingDialog;
    public ProgressDialog progressDialog;
    /**
     * Set when the sensor picker started with request code 134 returns, and reset in onCreate.
     */
    public boolean sensorsChanged = false;

    /**
     * One entry of the period spinner: a period subtracted from today, or null for the custom
     * range, plus whether the bounds are widened to whole days. toString gives the label because
     * ArrayAdapter shows each item through toString.
     */
    public class ExportPeriodOption {

        public final Period period;
        public final boolean endOfDay;
        public final Context context;
        public final int labelRes;

        public ExportPeriodOption(Context context, int labelRes, Period period, boolean endOfDay) {
            this.context = context;
            this.labelRes = labelRes;
            this.period = period;
            this.endOfDay = endOfDay;

        }

        @Override
        public String toString() {
            return context.getString(labelRes);
        }

    }

    /**
     * Moves the picked day to midnight, then clamps it to minDate and afterwards to endDate, with
     * a toast for each clamp; the minDate toast appears only when a sensor is selected. Example:
     * endDate 10 March 23:59:59 and a pick of 12 March give startDate 10 March 23:59:59, since
     * endDate itself is copied.
     */
    public void setStartDate(DateTime date) {
        startDate = date.withTimeAtStartOfDay();
        if (minDate != null && startDate.isBefore(minDate)) {
            startDate = minDate;
            if (SelectedSensors.instance.getSelectedCount() > 0) {
                Toast.makeText(getActivity(), getResources()
                                .getString(R.string.temperature_export_can_not_select_date_before)
                                + minDate.getDayOfMonth() + "/" + minDate.getMonthOfYear() + "/" + minDate.getYear(),
                        Toast.LENGTH_LONG).show();
            }
        }
        if (endDate != null && startDate.isAfter(endDate)) {
            startDate = endDate;
            Toast.makeText(getActivity(), getResources()
                            .getString(R.string.temperature_export_can_not_select_date_subseqent),
                    Toast.LENGTH_SHORT).show();
        }
        // The year is printed only when it differs from the current year in timeZone.
        fromText.setText((startDate.getYear() == DateTime.now(timeZone).getYear() ?
                dayMonthFormatter : dayMonthYearFormatter).print(startDate));
    }

    /**
     * Enables validation only when at least one sensor is selected and, while the custom row is
     * visible, neither date shows the placeholder. Because && binds tighter than ||, the sensor
     * count check applies whatever the period. The hour list is saved only on the enabling branch.
     */
    public final void updateValidateButton() {
        if ((customPeriodLayout.getVisibility() == View.VISIBLE) &&
                (fromText.getText().equals("——/——/——") ||
                        toText.getText().equals("——/——/——"))
                || SelectedSensors.instance.getSelectedCount() <= 0) {
            validateButton.setEnabled(false);
        } else {
            validateButton.setEnabled(true);
            AppPreferences.saveStringList(getActivity(), hours, "key_temperature_export_form_hours");
        }
    }

    /**
     * Order matters here: fromText and toText are found before setEndDate writes into toText, and
     * timeZone is read before today and the period options are built from it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dayMonthFormatter = DateTimeFormat.forPattern(
                getActivity().getString(R.string.datetime_format_consumption_day_month_with_day_of_week));
        dayMonthYearFormatter = DateTimeFormat.forPattern(
                getActivity().getString(R.string.datetime_format_consumption_day_month_year_with_day_of_week));
        // The hosting activity's intent must carry the Group under "temperatureReportGroup"; it is
        // read after the loading dialog is shown.
        Bundle bundle = getActivity().getIntent().getExtras();
        TitledDialogBuilder builder = new TitledDialogBuilder(getActivity()
                , null, R.layout.dialog_in_progress);
        builder.setTitleResource(R.string.progress_title);
        builder.setMessageResource(R.string.progress_message);
        loadingDialog = builder.create();
        // Shown before the sensor request starts and kept in the public loadingDialog field.
        loadingDialog.show();
        group = (Group) bundle.getSerializable("temperatureReportGroup");

        View view = inflater.inflate(R.layout.temp_report_fragment, container, false);
        customPeriodLayout = (LinearLayout) view.findViewById(R.id.export_period_custom);
        fromText = (TextView) view.findViewById(R.id.export_period_from);
        toText = (TextView) view.findViewById(R.id.export_period_to);
        formatSpinner = (Spinner) view.findViewById(R.id.export_format);
        periodSpinner = (Spinner) view.findViewById(R.id.export_perdiod);
        // Hidden at first; the period spinner shows it only for the option with a null period.
        customPeriodLayout.setVisibility(View.GONE);
        addHourButton = (ImageView) view.findViewById(R.id.temperature_report_add_hour);
        everyHoursRadio = (RadioButton) view.findViewById(R.id.temperature_export_time_each_hours);
        onlyAtRadio = (RadioButton) view.findViewById(R.id.temperature_export_time_only_at);
        hoursLayout = (LinearLayout) view.findViewById(R.id.temperature_report_add_hour_layout);
        validateButton = (Button) view.findViewById(R.id.temperature_export_validate);
        hoursRecyclerView = (RecyclerView) view.findViewById(R.id.temperature_export_time_recycle_view);
        sensorsButton = (LinearLayout) view.findViewById(R.id.arrow_button);
        selectedSensorsCountText = (TextView) view.findViewById(R.id.tv_selected_sensors_number);
        selectedSensorsText = (TextView) view.findViewById(R.id.tv_selected_sensors);

        timeZone = AppPreferences.getTimeZone(getActivity());
        // today keeps the time of creation, so presets are measured back from that moment rather
        // than from midnight.
        today = new DateTime(timeZone);

        sensorsRequest = new ReportExportApi.GetGroupsWithTemperatureSensorsRequest();
        exportCallback = this;
        fromText.setText("——/——/——");
        toText.setText("——/——/——");
        // getQuantityString takes the count twice: once to choose the plural form and once as the
        // format argument.
        selectedSensorsCountText.setText(this.getResources().getQuantityString(R.plurals.temperature_export_selected_sensors_value,
                SelectedSensors.instance.getSelectedCount(), SelectedSensors.instance.getSelectedCount()));
        selectedSensorsText.setText(getString(R.string.temperature_export_selected_sensors));

        // The group label goes on the shared selection object before the sensor groups are
        // requested.
        SelectedSensors.instance.groupName = group.getLabelText();
        // Runs the sensor request through the fragment's executor with no cache key and a cache
        // duration of 0; SensorsLoadCallback receives this fragment and the activity.
        getRequestExecutor().execute(new CachedSpiceRequest<>(sensorsRequest, null, 0L),
                new SensorsLoadCallback(this, getActivity()));

        this.sensorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickerActivity = new Intent(Intent.ACTION_EDIT, null, getActivity(), SensorsPickersActivity.class);
                pickerActivity.putExtras(ActivityOptions
                        .makeSceneTransitionAnimation(getActivity()).toBundle());
                // Request code 134 is matched in onActivityResult to set sensorsChanged.
                startActivityForResult(pickerActivity, 134);
            }
        });

        // Sets endDate to today 23:59:59 and prints it; startDate stays null, so the from field
        // keeps its placeholder.
        setEndDate(today);

        everyHoursRadio.setChecked(false);
        onlyAtRadio.setChecked(true);

        // Hour list stored by updateValidateButton; when none is stored (null), the rows default
        // to 0, 6, 12 and 18.
        ArrayList<String> hoursShared = AppPreferences.getStringList(getActivity(), "key_temperature_export_form_hours");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the every-hours choice; with the default false, only-at stays checked and the
        // hour rows stay visible.
        Boolean isEveryHours = sharedPref.getBoolean("key_temperature_export_form_every_hours", false);
        if (isEveryHours) {
            onlyAtRadio.setChecked(false);
            everyHoursRadio.setChecked(true);
            hoursRecyclerView.setVisibility(View.GONE);
            hoursLayout.setVisibility(View.GONE);
        }

        if (hoursShared != null) {
            for (String hour : hoursShared) {
                hours.add(hour);
            }
        } else {
            hours.add("0");
            hours.add("6");
            hours.add("12");
            hours.add("18");
        }

        // The hour rows are laid out in a vertical column that does not scroll on its own.
        hoursRecyclerView.setLayoutManager(new NonScrollingLayoutManager(this, getActivity()));
        // The adapter holds the same list object, so edits to hours show after
        // notifyDataSetChanged.
        hoursAdapter = new TempReportCreateFragment.HoursAdapter(hours);
        hoursRecyclerView.setAdapter(hoursAdapter);
        // The two radios are managed by hand: each click unchecks the other, shows or hides the
        // hour rows, stores the mode and refreshes the button.
        onlyAtRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                everyHoursRadio.setChecked(false);
                hoursRecyclerView.setVisibility(View.VISIBLE);
                hoursLayout.setVisibility(View.VISIBLE);
                AppPreferences.setExportFormEveryHours(getActivity(), false);
                updateValidateButton();
            }
        });

        everyHoursRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlyAtRadio.setChecked(false);
                hoursRecyclerView.setVisibility(View.GONE);
                hoursLayout.setVisibility(View.GONE);
                AppPreferences.setExportFormEveryHours(getActivity(), true);
                updateValidateButton();
            }
        });

        addHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row is added only while there are 23 or fewer, one per hour of the day, and
                // holds the placeholder until a time is picked. Example: with 23 rows a click adds
                // the 24th, and the check below hides the add control in the same call.
                if(hours.size() <= 23) {
                    hours.add(HOUR_PICKER_DEFAULT_TEXT_VALUE);
                    hoursAdapter.notifyDataSetChanged();
                    updateValidateButton();
                }
                if (hours.size() >= 24) {
                    hoursLayout.setVisibility(View.GONE);
                }
            }
        });

        final View.OnClickListener onFromClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No start date is picked before the first selection
                DateTime initialDate = startDate != null ? startDate : today;
                ConsumptionDatePicker datePicker = new ConsumptionDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months run 0 to 11 and Joda months 1 to 12, hence the +1.
                        // setStartDate may clamp the pick, so startTime copies the stored
                        // startDate, not the raw value.
                        setStartDate(new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, timeZone));
                        startTime = startDate;
                        updateValidateButton();
                    }
                }, SelectionType.SelectionFamily.DAY, initialDate.getYear(), initialDate.getMonthOfYear() - 1, initialDate.getDayOfMonth(), minDate);
                datePicker.show();
            }
        };
        final View.OnClickListener onToClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConsumptionDatePicker datePicker = new ConsumptionDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // setEndDate rebuilds the 23:59:59 time itself, and endTime copies the
                        // possibly clamped endDate.
                        setEndDate(new DateTime(year, monthOfYear + 1, dayOfMonth, 23, 59, 59, timeZone));
                        endTime = endDate;
                        updateValidateButton();
                    }
                }, SelectionType.SelectionFamily.DAY, today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth(), minDate);
                datePicker.show();
            }
        };
        fromText.setOnClickListener(onFromClickListener);
        toText.setOnClickListener(onToClickListener);
        // Position 0 is PDF and 1 is XLS; the item listener maps positions to the same strings.
        String[] items = new String[]{"PDF", "XLS"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity().getBaseContext(), R.layout.simple_spinner_item_dropdown, items);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_dropdown);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    exportFormat = "PDF";
                } else if (position == 1) {
                    exportFormat = "XLS";
                }
                // Each selection is stored in default shared preferences with apply, which writes
                // in the background.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString(PREF_KEY_TEMPERATURE_EXPORT_FORMAT, exportFormat);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved format by matching its text against the adapter items; a value that
        // matches none leaves the spinner on its first item.
        if (AppPreferences.getStringValue(getActivity(), PREF_KEY_TEMPERATURE_EXPORT_FORMAT) != null) {
            String value = AppPreferences.getStringValue(getActivity(), PREF_KEY_TEMPERATURE_EXPORT_FORMAT);
            for (int i = 0; i < adapter.getCount(); i += 1) {
                if (value.equals(adapter.getItem(i))) {
                    formatSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Builds the period options before their listener is attached; the listener maps each
        // choice to startTime and endTime.
        populatePeriodOptions();
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A preset sets startTime to today minus its period and endTime to today; the
                // custom option copies startDate and endDate. Example: at 14:30 with the 30-day
                // preset, startTime is 30 days earlier at 14:30, then endOfDay moves it to 00:00
                // and endTime to today 23:59:59.000. The 24-hour preset keeps both at 14:30.
                ExportPeriodOption option = (ExportPeriodOption) parent.getItemAtPosition(position);
                if (option.period != null) {
                    customPeriodLayout.setVisibility(View.GONE);
                    startTime = today.minus(option.period);
                    endTime = today;
                } else {
                    customPeriodLayout.setVisibility(View.VISIBLE);
                    startTime = startDate;
                    endTime = endDate;
                }
                if (option.endOfDay) {
                    if (startTime != null) {
                        startTime = startTime.withTimeAtStartOfDay();
                    }
                    endTime = endTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(0);
                }
                updateValidateButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In only-at mode, if any entry is a digit string, every non-placeholder entry is
                // joined with commas, so ["6", placeholder, "18"] gives "6,18"; if none is,
                // "0,6,12,18" is used. Every-hours mode sends an empty string.
                selectedHours = "";
                if (onlyAtRadio.isChecked()) {
                    boolean isNumeric = false;
                    for (int i = 0; i < hours.size(); i++) {
                        if (hours.get(i).matches("[0-9]+")) {
                            isNumeric = true;
                        }
                    }
                    if (isNumeric) {
                        for (int i = 0; i < hours.size(); i++) {
                            if (!HOUR_PICKER_DEFAULT_TEXT_VALUE.equals(hours.get(i))) {
                                selectedHours += (selectedHours.isEmpty() ? "" : ",") + hours.get(i);
                            }
                        }
                    } else {
                        selectedHours = "0,6,12,18";
                    }
                } else {
                    selectedHours = "";
                }

                // Start is cut to the top of its hour and end pushed to minute 59, second 59 of
                // its hour, then both are written as ISO-8601 text with the zone offset. Example:
                // 14:30 gives 14:00:00.000 and 14:59:59.000.
                String formattedStartTime = startTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).toString();
                String formattedEndTime = endTime.withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(0).toString();
                String formatType = exportFormat;

                final SelectedSensors sensors = SelectedSensors.instance;
                String selection = "";

                // Adds the group id of each sensor whose label equals a selected item's label,
                // each followed by a comma; the substring below drops the last comma, so "12,15,"
                // becomes "12,15".
                for (GroupWithTemperatureSensor s : sensors.temperatureSensors) {
                    for (SensorSelectionItem si : sensors.selectionItems) {
                        if (s.getLabel().equals(si.label) && si.selected ) {
                            selection = selection + s.getGroupId() + ",";
                        }
                    }
                }
                selection = selection.substring(0,selection.length()-1);

                // The record carries the group ids, the two time strings, the hours and the format
                // text.
                exportRequest = new ReportExportApi.ExportRecord(selection, formattedStartTime,
                        formattedEndTime, selectedHours, formatType);
                ((ConnectionActivity) getActivity()).runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        // The user cannot cancel this dialog; the timer below closes it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle(getResources().getString(R.string.temperature_export_downloading));
                        progressDialog.setMessage(getResources().getString(R.string.temperature_export_wait)+ "...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        try {
                            // With more than one sensor selected the file name names no sensor; it
                            // holds a yyyyMMddHHmmss timestamp in timeZone. Each export runs
                            // ReportExportTask on its own new thread, with exportCallback
                            // receiving the result.
                            if (SelectedSensors.instance.getSelectedCount() > 1) {
                                new Thread(new ReportExportTask(exportRequest, getActivity(), String.format("FE-SB_Multiple_Temp_Reports_%s_"
                                        , DateTime.now(timeZone).toString("yyyyMMddHHmmss")), exportCallback)).start();
                            } else {
                                // Otherwise the label of the first selected item is URL-encoded as
                                // UTF-8 into the file name, so a space becomes + and other
                                // reserved characters become percent escapes.
                                final SelectedSensors sensorSelections = SelectedSensors.instance;
                                ArrayList<SensorSelectionItem> selectedSensors = new ArrayList<>();
                                for (SensorSelectionItem item : sensorSelections.selectionItems) {
                                    if (item.selected) {
                                        selectedSensors.add(item);
                                    }
                                }
                                new Thread(new ReportExportTask(exportRequest, getActivity(), String.format("FE-SB_%s_Temp_Report_%s",
                                        URLEncoder.encode(selectedSensors.get(0).label, "UTF-8"), DateTime.now(timeZone).toString("yyyyMMddHHmmss")), exportCallback)).start();
                            }
                        } catch (UnsupportedEncodingException e) {
                            group.getLabelText();
                            // Shows an error dialog that the back key cannot close; only its OK
                            // button dismisses it.
                            TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null
                                    , null);
                            builder.setTitleResource(R.string.SOMETHING_WENT_WRONG_POPUP_TITLE);
                            builder.setMessageResource(R.string.temperature_export_error_message);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        // The progress dialog is closed one second after the export thread starts,
                        // by a java.util.Timer task running on the timer's own background thread
                        // rather than by the export callbacks.
                        new java.util.Timer().schedule(
                                new java.util.TimerTask() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                },
                                1000
                        );
                    }
                });
            }
        });
        return view;
    }


    /**
     * May be called off the UI thread, so the toast with the saved file path is posted with
     * runOnUiThread; returns quietly when the fragment is detached and getActivity is null.
     */
    @Override
    public void onExportSuccess(final java.io.File file) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.temperature_export_saved, file.getPath()),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onExportFailure(Exception error) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.temperature_export_error_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Also runs on return from the sensor picker, so the selected count and the button state are
     * refreshed, and the sensor groups are requested again with SensorsRefreshCallback. On first
     * display both this method and onCreateView start a request.
     */
    @Override
    public void onResume() {
        super.onResume();
        selectedSensorsCountText.setText(this.getResources().getQuantityString(R.plurals.temperature_export_selected_sensors_value,
                SelectedSensors.instance.getSelectedCount(), SelectedSensors.instance.getSelectedCount()));

        updateValidateButton();
        getRequestExecutor().execute(new CachedSpiceRequest<>(sensorsRequest, null, 0L),
                new SensorsRefreshCallback(this,getActivity()));
    }

    /**
     * Moves the day to 23:59:59, then clamps it to minDate and afterwards to startDate, with a
     * toast each time; unlike setStartDate, the minDate toast does not depend on the sensor count.
     * Example: startDate 5 May 00:00 and a pick of 3 May give endDate 5 May 00:00, the copied
     * start.
     */
    public final void setEndDate(DateTime date) {
        endDate = date.withTimeAtStartOfDay().withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        if (minDate != null && endDate.isBefore(minDate)) {
            endDate = minDate;
            Toast.makeText(getActivity(), getResources().
                            getString(R.string.temperature_export_can_not_select_date_before)
                            + minDate.getDayOfMonth() + "/" + minDate.getMonthOfYear() + "/" + minDate.getYear(),
                    Toast.LENGTH_LONG).show();
        }
        if (startDate != null && endDate.isBefore(startDate)) {
            endDate = startDate;
            Toast.makeText(getActivity(),
                    getResources().
                            getString(R.string.temperature_export_can_not_select_date_previous), Toast.LENGTH_LONG).show();
        }
        toText.setText((endDate.getYear() == DateTime.now(timeZone).getYear() ?
                dayMonthFormatter : dayMonthYearFormatter).print(endDate));
    }

    /**
     * Fills the period spinner with the export periods that are available.
     */
    public void populatePeriodOptions() {
        // The 24-hour and custom options are always added; the 30- and 365-day presets only if
        // minDate is null or hourStart minus that many days is after minDate. selectedOption
        // becomes 1, the 30-day preset, when that preset exists, otherwise 0, the 24-hour one.
        // Example: minDate 40 days back keeps the 30-day preset and drops the 365-day one.
        final ArrayList<ExportPeriodOption> options = new ArrayList<>();

        final DateTime now = DateTime.now(timeZone);
        // The current time cut to the start of the hour, used only in the minDate checks.
        final DateTime hourStart = now.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

        int selectedOption = 0;

        options.add(new ExportPeriodOption(getActivity(), R.string.temperature_export_last_24h, Period.hours(24), false));
        if (minDate == null || hourStart.minusDays(30).isAfter(minDate)) {
            options.add(new ExportPeriodOption(getActivity(), R.string.temperature_export_last_30_days, Period.days(30), true));
            selectedOption++;
        }
        if ((minDate == null || hourStart.minusDays(365).isAfter(minDate))) {
            options.add(new ExportPeriodOption(getActivity(), R.string.temperature_export_last_365_days, Period.days(365), true));
        }
        options.add(new ExportPeriodOption(getActivity(), R.string.temperature_export_customize, null, true));

        ArrayAdapter<ExportPeriodOption> adapter = new ArrayAdapter<>(
                getActivity().getBaseContext(), R.layout.simple_spinner_item_dropdown, options);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_dropdown);
        periodSpinner.setAdapter(adapter);
        periodSpinner.setSelection(selectedOption);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 134 counts as a change, whatever resultCode is, including a
        // cancelled picker.
        if (requestCode == 134) {
            sensorsChanged = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the flag whenever the fragment is created, before any picker result can arrive.
        sensorsChanged = false;
    }

    /**
     * Shows one row per entry of the shared hours list; rows are inflated from
     * temperature_report_form_hours.
     */
    public class HoursAdapter extends RecyclerView.Adapter<HourViewHolder> {

        public ArrayList<String> hours;

        public HoursAdapter(ArrayList<String> hours) {
            this.hours = hours;
        }

        @Override
        public TempReportCreateFragment.HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.temperature_report_form_hours, parent, false);
            TempReportCreateFragment.HourViewHolder hvh = new TempReportCreateFragment.HourViewHolder(v);
            return hvh;
        }

        @Override
        public void onBindViewHolder(TempReportCreateFragment.HourViewHolder v, int position) {
            v.bind(hours.get(position));
            // The listeners are replaced on every bind and get the position the row has at bind
            // time.
            v.hourText.setOnClickListener(new HourPickerClickListener(v, position));
            v.deleteButton.setOnClickListener(new HourRemoveClickListener(v, position));
        }

        @Override
        public int getItemCount() {
            return this.hours.size();
        }
    }

    /**
     * Holds the hour text and delete button of one row, found once when the view holder is
     * created.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {

        public final TextView hourText;
        public final ImageView deleteButton;
        // Owning fragment, whose hour list the picker and remove listeners change
        public final TempReportCreateFragment fragment = TempReportCreateFragment.this;

        public HourViewHolder(View v) {
            super(v);
            hourText = (TextView) v.findViewById(R.id.temperature_report_select_hour);
            deleteButton = (ImageView) v.findViewById(R.id.temperature_report_delete_hour);
        }

        /**
         * Placeholder rows show the dashes as they are; other entries are hour numbers and get
         * ":00" appended, so "6" shows as "6:00".
         */
        public void bind(String hour) {
            if (hour.equals(HOUR_PICKER_DEFAULT_TEXT_VALUE)) {
                hourText.setText(hour);
            } else {
                hourText.setText(hour + ":00");
            }
        }
    }
}
