/*
 * Handles the server reply to a registration request started by the PairingController. A returned
 * user with a MAC address is saved locally and completed with the app name and the sector and job
 * fields from the controller's userInfo. It is then sent back in an update request whose result
 * goes to SaveUserCallback; otherwise registration is retried. A failure dismisses the progress
 * display and still reports sign-up as finished.
 */
package com.fenvozo.smartlink.ui.signup;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.network.dwh.api.UserApi;

import app.data.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import app.api.ApiCallback;

public class RegisterCallback extends ApiCallback {
    public final PairingController parent;

    public RegisterCallback(PairingController pairingController, Context context) {
        super(context);
        this.parent = pairingController;
    }

    @Override
    public void onFailure(SpiceException error) {
        PairingController.dismissProgress(this.parent);
        this.parent.listener.onSignUpFinished();
    }

    @Override
    public void onSuccess(Object result) {
        User user = (User) result;
        if (user.hasMacAddress()) {
            // The controller's listener must be a Fragment; these casts throw ClassCastException
            // otherwise.
            AppPreferences.saveUser(((Fragment) this.parent.listener).getActivity(), user);
            user.setApplicationName(((Fragment) this.parent.listener).getString(R.string.app_name));
            user.setBusinessSector(this.parent.userInfo.getBusinessSector());
            user.setOtherSector(this.parent.userInfo.getOtherSector());
            user.setJob(this.parent.userInfo.getJob());
            // The update request is wrapped with no cache key and a cache duration of 0.
            this.parent.listener.getRequestManager().execute(new CachedSpiceRequest<>(new UserApi.UpdateUserRequest(user), null, 0L), new SaveUserCallback(this, ((Fragment) this.parent.listener).requireContext()));
            return;
        }
        // Retries after three seconds, at most ten times, while the server returns a user without
        // a MAC address.
        PairingController.retryRegistration(this.parent);
    }
}
