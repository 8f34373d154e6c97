/*
 * Builds a no-network dialog on the message layout, with its title and message taken from string
 * resources and its icon set from a theme attribute.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.fenvozo.smartlink.R;

import fragment.BaseDialogFragment;

/**
 * This dialog should be shown if there is no network available.
 *
 */
public class NoNetworkDialogFragment extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, R.layout.dialog_message_progress);
		builder.setTitleResource(R.string.no_network_dialog_title);
		builder.setIconFromAttr(3);
		builder.setMessageResource(R.string.no_network_dialog_message);

		return builder.build();
	}

}
