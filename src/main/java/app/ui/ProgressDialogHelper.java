package app.ui;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;

public class ProgressDialogHelper {

	/**
	 * Builds and shows a progress dialog.
	 * @param context the context to show the dialog in
	 * @return the dialog
	 */
	public static AlertDialog showProgressDialog(Context context) {
		// No parent view is passed, so the builder inflates the progress layout on its own.
		TitledDialogBuilder builder = new TitledDialogBuilder(context, null, R.layout.dialog_in_progress);
		builder.setTitleResource(R.string.progress_title);
		builder.setMessageResource(R.string.progress_message);

		AlertDialog dialog = builder.build();

		// Show the dialog unless the activity is finishing
		if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
			dialog.show();
		}

		// Returned even when not shown, so the caller can dismiss it either way.
		return dialog;
	}

}
