/*
 * Sorts meters by handing their groups' label texts to the comparator held by the activity that
 * hosts the view holder.
 */
package app.settings2;

import com.fenvozo.smartlink.model.group.MyInstallation.Meter;
import com.fenvozo.smartlink.ui.settings.MyInstallationActivity;

import java.util.Comparator;

/**
 * Orders a device's meters by the label of their group, with the activity's group-name order.
 */
public class DeviceMeterComparator implements Comparator<Meter> {
    public final MyInstallationActivity.DeviceAdapter adapter;
    public final MyInstallationActivity.DeviceAdapter.DeviceViewHolder holder;

    public DeviceMeterComparator(MyInstallationActivity.DeviceAdapter adapter, MyInstallationActivity.DeviceAdapter.DeviceViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public int compare(Meter meter1, Meter meter2) {
        // The holder view's context must be a MyInstallationActivity itself, not a wrapper, or the
        // cast throws. Each meter's group must also be non-null.
        return ((MyInstallationActivity) holder.itemView.getContext()).groupNameComparator.compare(meter1.group.getLabelText(), meter2.group.getLabelText());
    }
}
