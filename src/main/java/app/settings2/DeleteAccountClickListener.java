/*
 * Runs when the account deletion dialog is confirmed: it sends a delete-user request with a
 * progress dialog shown. On success it closes the settings activity and starts WcsLogoutActivity;
 * on failure it shows a toast and leaves the screen open.
 */
package app.settings2;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiCallback;
import app.ui.ProgressDialogHelper;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.network.dwh.api.UserApi;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class DeleteAccountClickListener implements DialogInterface.OnClickListener {
	public final AccountSettingsFragment fragment;


	public DeleteAccountClickListener(AccountSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Which button was pressed is not checked, because this listener is only attached to the
		// confirm button.
		final AlertDialog progressDialog = ProgressDialogHelper.showProgressDialog(fragment.getActivity());

		fragment.getSpiceManager().execute(new CachedSpiceRequest<>(new UserApi.DeleteUserRequest(), null, 0L), new ApiCallback<Void>(fragment.getActivity()) {
			@Override
			public void onSuccess(Void nothing) {
				progressDialog.dismiss();

				// The activity is finished before the logout intent is created, and both the
				// intent and startActivity use the fragment's activity.
				fragment.getActivity().finish();

				// The intent comes from WcsLogoutActivity.createIntent, with the fixed string
				// passed as its second argument.
				Intent loginIntent = WcsLogoutActivity.createIntent(fragment.getActivity(), "zdbzvtdfvpzef");
				fragment.startActivity(loginIntent);
			}

			@Override
			public void onFailure(final SpiceException spiceException) {
				progressDialog.dismiss();

				Toast.makeText(fragment.getActivity(), R.string.settings_account_delete_failure, Toast.LENGTH_LONG).show();
			}
		});
	}
}
