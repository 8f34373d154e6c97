package reporting;

import com.fenvozo.smartlink.model.group.GroupIcon;

/**
 * One temperature sensor in the report selection: its label, icon and whether it goes into the report.
 */
public class SensorSelectionItem {

    public final String label;
    public final GroupIcon type;
    /**
     * The only mutable field: whether the sensor goes into the report can change after creation.
     */
    public boolean selected;

    public SensorSelectionItem(String label, GroupIcon type, boolean selected) {
        this.label = label;
        this.type = type;
        this.selected = selected;
    }
}
