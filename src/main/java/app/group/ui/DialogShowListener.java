/*
 * Disables the dialog's positive button the moment the dialog is shown, so the button starts
 * inactive until other code enables it.
 */
package app.group.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.ui.group.GroupListFragment;

public class DialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public DialogShowListener(GroupListFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(false);
    }
}
