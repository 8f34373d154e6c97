package reporting;

import android.content.Context;

import com.fenvozo.smartlink.model.group.GroupWithTemperatureSensor;

import java.util.ArrayList;
import java.util.List;

import app.data.AppPreferences;

/**
 * The temperature sensors offered for a report and which of them are chosen, shared by the report form
 * and the sensor picker; the chosen labels are kept in the preferences.
 */
public class SelectedSensors {

    /**
     * One shared instance, so the form and the picker see the same lists.
     */
    public static final SelectedSensors instance = new SelectedSensors();
    private static final String PREF_KEY = "key_temperature_export_form_sensors";

    /** Label of the group the report was opened from; that sensor is chosen when nothing was saved. */
    public String groupName;
    public final List<GroupWithTemperatureSensor> temperatureSensors = new ArrayList<>();
    public final List<SensorSelectionItem> selectionItems = new ArrayList<>();

    /** Takes the sensors the server lists; each is chosen as saved, else when it is the report's group. */
    public void load(Context context, List<GroupWithTemperatureSensor> sensors) {
        // Null when nothing was ever saved; then only the group's sensor is chosen.
        ArrayList<String> saved = AppPreferences.getStringList(context, PREF_KEY);
        temperatureSensors.clear();
        temperatureSensors.addAll(sensors);
        selectionItems.clear();
        for (GroupWithTemperatureSensor sensor : sensors) {
            // Matched by label: sensors with the same label share a choice, and a null groupName
            // chooses none.
            boolean selected = saved != null ? saved.contains(sensor.getLabel()) : sensor.getLabel().equals(groupName);
            selectionItems.add(new SensorSelectionItem(sensor.getLabel(), sensor.getIcon(), selected));
        }
    }

    public int getSelectedCount() {
        int count = 0;
        for (SensorSelectionItem item : selectionItems) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    public boolean areAllSelected() {
        // Also true when there are no sensors (0 == 0).
        return getSelectedCount() == selectionItems.size();
    }

    public void selectAll() {
        for (SensorSelectionItem item : selectionItems) {
            item.selected = true;
        }
    }

    public void save(Context context) {
        ArrayList<String> labels = new ArrayList<>();
        for (SensorSelectionItem item : selectionItems) {
            if (item.selected) {
                labels.add(item.label);
            }
        }
        // With none chosen, an empty list is saved.
        AppPreferences.saveStringList(context, labels, PREF_KEY);
    }
}
