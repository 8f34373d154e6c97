/*
 * Builds an update-required dialog with two buttons. The negative button finishes the host
 * activity, and the positive button opens the app's store listing through a market URI.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvozo.smartlink.R;

import fragment.BaseDialogFragment;

/**
 * This dialog should be shown if an update is required.
 *
 */
public class UpdateRequiredDialogFragment extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Finishing the activity leaves the user no way to carry on without updating.
		DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Simply finish the activity
				getActivity().finish();
			}
		};
		DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Go to the Play Store
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
			}
		};

		// Unlike the other dialogs here, no message layout is passed, and the message and both
		// buttons are set through the builder.
		TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, null);
		builder.setIconFromAttr(2);
		builder.setTitleResource(R.string.update_dialog_title);
		builder.setMessageResource(R.string.update_dialog_message);
		builder.setNegativeButton(R.string.update_dialog_discard, discardListener);
		builder.setPositiveButton(R.string.update_dialog_continue, continueListener);

		return builder.build();
	}

}
