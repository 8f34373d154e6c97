/*
 * Builds a titled message dialog from title, icon and message resources, with one OK button whose
 * click calls the base class's dismissDialog(false, false).
 */
package app.group.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import fragment.BaseDialogFragment;
import app.ui.TitledDialogBuilder;

import com.fenvozo.smartlink.R;

public class InstallationIncompleteDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, R.layout.dialog_message);
        builder.setTitleResource(R.string.ins_not_completed_title);
        builder.setIconResource(R.drawable.ic_dialog_maintenance);
        builder.setMessageResource(R.string.ins_not_completed_value);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(false, false);
            }
        });

        // build() creates the Dialog that goes back to the DialogFragment machinery, so every
        // builder setting must come before this call.
        return builder.build();
    }
}
