/*
 * Handles the server's reply to an account update sent by AccountSettingsFragment, closing the
 * progress dialog it was given in both outcomes.
 */
package app.settings2;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiCallback;
import app.data.AppPreferences;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.user.User;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class AccountUpdateCallback extends ApiCallback<User> {
	public final AlertDialog progressDialog;
	public final AccountSettingsFragment fragment;

	public AccountUpdateCallback(AccountSettingsFragment fragment, Context context, AlertDialog progressDialog) {
		super(context);

		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onFailure(final SpiceException spiceException) {
		// On failure the screen stays open with the user's edits, so save can be pressed again.
		progressDialog.dismiss();
		Toast.makeText(fragment.getActivity(), R.string.settings_account_update_failure, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(User user) {
		// The returned user is stored locally before the activity finishes, so later screens read
		// the updated data.
		AppPreferences.saveUser(fragment.getActivity(), user);

		progressDialog.dismiss();
		fragment.getActivity().finish();
	}
}
