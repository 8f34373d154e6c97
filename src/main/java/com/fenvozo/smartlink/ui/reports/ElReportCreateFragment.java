/*
 * Lets the user choose PDF or XLS for the emergency lights report, then starts the export. Each
 * spinner selection is saved to shared preferences, and the saved value is put back into the
 * spinner when the view is built. The validate button builds an export request from the current
 * format and asks the host activity for storage permission. Once permission is granted, it shows a
 * progress dialog that can't be cancelled and runs EmergencyLightsReportTask on a new thread with
 * a timestamped file name. A timer closes the dialog one second later.
 */
package com.fenvozo.smartlink.ui.reports;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.dwh.api.EmergencyLightsReportTask;
import com.fenvozo.smartlink.network.dwh.api.ReportExportApi;

import app.data.AppPreferences;
import app.ui.BaseFragment;
import app.ui.ConnectionActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class ElReportCreateFragment extends BaseFragment {

    /**
     * Written only by the spinner listener: position 0 gives PDF and position 1 gives XLS.
     */
    public String selectedFormat;
    public Spinner formatSpinner;
    public Button validateButton;
    public ReportExportApi.ReportExportRequest exportRequest;
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.el_report_fragment, container, false);

        // Spinner export type
        formatSpinner = view.findViewById(R.id.export_format);
        validateButton = view.findViewById(R.id.temperature_export_validate);

        // The order matters: the listener maps positions 0 and 1 to these same strings, and the
        // saved format is matched against these entries.
        String[] formats = new String[]{"PDF", "XLS"};

        ArrayAdapter<String> exportFormatsAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),
                R.layout.simple_spinner_item_dropdown, formats);
        exportFormatsAdapter.setDropDownViewResource(R.layout.simple_spinner_item_dropdown);
        formatSpinner.setAdapter(exportFormatsAdapter);

        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    selectedFormat = "PDF";
                else if (position == 1)
                    selectedFormat = "XLS";
                // Saves the choice under the same key that is read back below, so the next view
                // starts on it.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("key_emergency_lights_export_form_format", selectedFormat).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Fill the spinner with the saved parameters
        if (AppPreferences.getStringValue(getActivity(), "key_emergency_lights_export_form_format") != null) {
            // Linear search of the adapter items for the saved string. For example, a saved XLS
            // matches index 1 and selects it, while a value not in the list leaves the spinner at
            // position 0.
            String currentFormat = AppPreferences.getStringValue(getActivity(), "key_emergency_lights_export_form_format");

            for (int i = 0; i < exportFormatsAdapter.getCount(); i++) {
                if (currentFormat.equals(exportFormatsAdapter.getItem(i))) {
                    formatSpinner.setSelection(i);
                    break;
                }
            }
        }

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request takes the format at the moment of the click, so changing the spinner
                // later does not alter an export that has already started.
                exportRequest = new ReportExportApi.ReportExportRequest(selectedFormat);

                ((ConnectionActivity) getActivity()).runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only once the host activity grants storage permission. The cast
                        // requires the fragment to be hosted by a ConnectionActivity.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle(getResources().getString(R.string.temperature_export_downloading));
                        progressDialog.setMessage(getResources().getString(R.string.temperature_export_wait) + "...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // The file name ends in the current time in the app's configured time zone
                        // as yyyyMMddHHmmss: 14 digits for year, month, day, hour, minute and
                        // second.
                        new Thread(new EmergencyLightsReportTask(exportRequest, getActivity(),
                                String.format("Emergency_lights_system_status_%s",
                                        DateTime.now(AppPreferences.getTimeZone(getActivity())).toString("yyyyMMddHHmmss"))
                        )).start();

                        // The dialog is dismissed on the Timer's thread after 1000 ms, not when
                        // the export thread finishes.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 1000);
                    }
                });
            }
        });

        return view;
    }
}
