package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.fenvozo.smartlink.R;

import fragment.BaseDialogFragment;
import android.text.TextUtils;

/**
 * This dialog should be shown during maintenance.
 *
 */
public class MaintenanceDialogFragment extends BaseDialogFragment {

	public String message = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A message set before creation wins over the saved one; the saved copy only restores it
		// after the fragment is recreated.
		if (message == null && savedInstanceState != null && savedInstanceState.containsKey("MaintenanceDialogFragment.message")) {
			// There is a message in the state, so let's use it
			message = savedInstanceState.getString("MaintenanceDialogFragment.message");
		}

		TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, R.layout.dialog_message_progress);
		builder.setTitleResource(R.string.maintenance_dialog_title);
		builder.setIconResource(R.drawable.ic_dialog_maintenance);

		// Determine which message to use
		String s;
		// An empty or null message falls back to the default maintenance text.
		if (TextUtils.isEmpty(message)) {
			s = getString(R.string.maintenance_dialog_message);
		} else {
			s = message;
		}

		// Set the determined message
		builder.messageView.setText(s);

		return builder.build();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved even when null, so a later restore yields null and the default text is shown.
		outState.putString("MaintenanceDialogFragment.message", message);
	}
}
