package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.fenvozo.smartlink.R;

import fragment.BaseDialogFragment;

/**
 * This dialog should be shown while the backend does not answer the alive check.
 */
public class UnavailableDialogFragment extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Title, icon and message are set on the message layout before build creates the dialog.
		TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, R.layout.dialog_message_progress);
		builder.setTitleResource(R.string.unavailable_dialog_title);
		builder.setIconFromAttr(3);
		builder.setMessageResource(R.string.unavailable_dialog_message);

		return builder.build();
	}

}
