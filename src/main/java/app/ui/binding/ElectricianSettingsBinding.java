/*
 * Inflates the electrician settings layout and looks up its six views once, in the private
 * constructor, so callers can get an instance only through inflate. The fields are final, so a new
 * layout needs a new binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvozo.smartlink.R;

/**
 * Views of the electrician settings page (layout settings_electrician_fragment).
 */
public final class ElectricianSettingsBinding {
    public final View root;
    public final EditText electricianEmail;
    public final CompoundButton notificationToggle;
    public final Button cancelButton;
    public final TextView requestStatusIcon;
    public final TextView requestStatusLabel;
    public final TextView requestStatusDetail;

    /**
     * Each findViewById gives null when the id is missing from the layout.
     */
    private ElectricianSettingsBinding(View root) {
        this.root = root;
        this.electricianEmail = root.findViewById(R.id.electrician_email);
        this.notificationToggle = root.findViewById(R.id.notification_toggle);
        this.cancelButton = root.findViewById(R.id.cancel_button);
        this.requestStatusIcon = root.findViewById(R.id.request_status_icon);
        this.requestStatusLabel = root.findViewById(R.id.request_status_label);
        this.requestStatusDetail = root.findViewById(R.id.request_status_detail);
    }

    public static ElectricianSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater returns parent instead of the inflated view, so
        // root and every lookup then search the whole parent.
        return new ElectricianSettingsBinding(inflater.inflate(R.layout.settings_electrician_fragment, parent, attachToParent));
    }
}
