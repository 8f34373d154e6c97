/*
 * Handles the answer to the report form's first sensor request. On success it loads the sensors
 * into the shared SelectedSensors.instance and sets fragment.minDate to the earliest sensor day.
 * It then rebuilds the period options, shows the selected count, updates the validate button and
 * closes the loading dialog. On failure it closes the dialog and shows an error toast. The
 * fragment's loadingDialog must already be showing when the request is sent, because both paths
 * dismiss it.
 */
package reporting;

import android.content.Context;
import android.widget.Toast;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.GroupWithTemperatureSensor;
import com.fenvozo.smartlink.model.group.ListOfGroupWithTemperatureSensor;
import com.fenvozo.smartlink.ui.reports.TempReportCreateFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.joda.time.DateTime;

import app.api.ApiCallback;

/**
 * First load of the report form: takes the sensors into SelectedSensors, limits the periods to the
 * oldest data date and closes the loading dialog.
 */
public class SensorsLoadCallback extends ApiCallback<ListOfGroupWithTemperatureSensor> {

    public final TempReportCreateFragment fragment;
    public final Context context;

    public SensorsLoadCallback(TempReportCreateFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSuccess(ListOfGroupWithTemperatureSensor result) {
        SelectedSensors.instance.load(context, result);
        // Stays null when no sensor has a date, and then minDate is null too.
        DateTime oldest = null;
        for (GroupWithTemperatureSensor sensor : result) {
            // Sensors with an empty date string are skipped instead of being parsed.
            if (!sensor.getDateTime().isEmpty()) {
                // The time is cut to the start of the day in the fragment's time zone. Times of
                // 18:00 on day 9 and 08:00 on day 12 give the start of day 9.
                DateTime date = new DateTime(sensor.getDateTime(), fragment.timeZone).withTimeAtStartOfDay();
                if (oldest == null || date.isBefore(oldest)) {
                    oldest = date;
                }
            }
        }
        // Must be set before populatePeriodOptions, which builds the periods from it.
        fragment.minDate = oldest;
        fragment.populatePeriodOptions();
        int count = SelectedSensors.instance.getSelectedCount();
        // count is passed twice: once to pick the plural form and once to fill the placeholder.
        fragment.selectedSensorsCountText.setText(context.getResources().getQuantityString(
                R.plurals.temperature_export_selected_sensors_value, count, count));
        fragment.updateValidateButton();
        fragment.loadingDialog.dismiss();
    }

    @Override
    public void onFailure(SpiceException spiceException) {
        super.onFailure(spiceException);
        fragment.loadingDialog.dismiss();
        Toast.makeText(context, R.string.temperature_export_error_message, Toast.LENGTH_LONG).show();
    }
}
