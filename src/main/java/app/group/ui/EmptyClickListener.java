/*
 * A dialog button listener with no effect; an AlertDialog button using it only closes the dialog
 * through its built-in dismissal.
 */
package app.group.ui;

import android.content.DialogInterface;

import com.fenvozo.smartlink.ui.group.GroupDetailFragment;

public class EmptyClickListener implements DialogInterface.OnClickListener {

    public EmptyClickListener(GroupDetailFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
