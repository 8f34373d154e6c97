/*
 * Keeps a dialog's positive button enabled exactly while the toggled button is checked, reading
 * the button's own state rather than the isChecked argument.
 */
package app.group.ui;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.ui.group.GroupListFragment;

public class ConfirmButtonToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final AlertDialog dialog;

    public ConfirmButtonToggleListener(GroupListFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking disables the button again, so confirming needs the box to be checked at that
        // moment.
        if (buttonView.isChecked()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(true);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(false);
        }
    }
}
