/*
 * Looks up the commands screen's views once, right after its layout is inflated, and keeps them in
 * final fields for the fragment and its click listeners. inflate is the only way in, and the
 * constructor does every lookup from the root, so a view missing from the layout leaves its field
 * null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvozo.smartlink.R;

/**
 * Views of the emergency-light commands screen (layout emergency_light_commands_fragment).
 */
public final class EmergencyLightCommandsBinding {
    public final ScrollView root;
    public final Button groupCommandsFunctionalTest;
    public final View groupCommandsInhibitTests;
    public final TextView groupCommandsInhibitTestsLabel;
    public final Button groupCommandsLocate;
    public final View groupCommandsSwitchLayout;
    public final TextView groupCommandsSblStatus;
    /** The switch on/off row and its progress, as the switch confirmation names them. */
    public final View commandButton;
    public final ProgressBar commandProgress;

    private EmergencyLightCommandsBinding(ScrollView root) {
        this.root = root;
        groupCommandsFunctionalTest = root.findViewById(R.id.group_commands_functional_test);
        groupCommandsInhibitTests = root.findViewById(R.id.group_commands_inhibit_tests);
        groupCommandsInhibitTestsLabel = root.findViewById(R.id.group_commands_inhibit_tests_label);
        groupCommandsLocate = root.findViewById(R.id.group_commands_locate);
        groupCommandsSwitchLayout = root.findViewById(R.id.group_commands_switch_layout);
        groupCommandsSblStatus = root.findViewById(R.id.group_commands_sbl_status);
        // This is not a separate view: it is the same object as groupCommandsSwitchLayout, under
        // the name the switch code uses.
        commandButton = groupCommandsSwitchLayout;
        commandProgress = root.findViewById(R.id.group_commands_switch_progress);
    }

    public static EmergencyLightCommandsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated with attachToParent false, so its layout parameters come from
        // parent but it is not added. It is added by hand below when asked, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.emergency_light_commands_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a ScrollView, or this cast throws.
        return new EmergencyLightCommandsBinding((ScrollView) root);
    }
}
