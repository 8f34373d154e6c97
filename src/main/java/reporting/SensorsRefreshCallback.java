package reporting;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.ListOfGroupWithTemperatureSensor;
import com.fenvozo.smartlink.ui.reports.TempReportCreateFragment;

import app.api.ApiCallback;

/**
 * Reload when the form comes back (e.g. from the sensor picker): takes a changed sensor list, keeping
 * the saved choice, and refreshes the validate button.
 */
public class SensorsRefreshCallback extends ApiCallback<ListOfGroupWithTemperatureSensor> {

    public final TempReportCreateFragment fragment;
    public final Context context;

    public SensorsRefreshCallback(TempReportCreateFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSuccess(ListOfGroupWithTemperatureSensor result) {
        // Saves the current choice before load replaces the items. It is skipped while no items
        // have been loaded yet.
        if (!SelectedSensors.instance.selectionItems.isEmpty()) {
            SelectedSensors.instance.save(context);
        }
        SelectedSensors.instance.load(context, result);
        int count = SelectedSensors.instance.getSelectedCount();
        fragment.selectedSensorsCountText.setText(context.getResources().getQuantityString(
                R.plurals.temperature_export_selected_sensors_value, count, count));
        // Unlike the first load, there is no loading dialog to close and the period options stay
        // as they are.
        fragment.updateValidateButton();
    }
}
