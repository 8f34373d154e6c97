/*
 * Finishes the sign-up flow once the updated user has been sent, reaching the PairingController
 * through its RegisterCallback parent. On success the returned user is saved locally, the progress
 * display is dismissed and the listener is told that sign-up finished. On failure a toast is shown
 * and the progress is dismissed, without calling onSignUpFinished.
 */
package com.fenvozo.smartlink.ui.signup;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.user.User;

import app.data.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import app.api.ApiCallback;

public class SaveUserCallback extends ApiCallback {
    public final RegisterCallback parent;

    public SaveUserCallback(RegisterCallback registerCallback, Context context) {
        super(context);
        this.parent = registerCallback;
    }

    @Override
    public void onFailure(SpiceException error) {
        Toast.makeText(((Fragment) this.parent.parent.listener).getActivity(), R.string.settings_groups_save_failure, Toast.LENGTH_SHORT).show();
        PairingController.dismissProgress(this.parent.parent);
    }

    @Override
    public void onSuccess(Object result) {
        User user = (User) result;
        AppPreferences.saveUser(((Fragment) this.parent.parent.listener).getActivity(), user);
        PairingController.dismissProgress(this.parent.parent);
        this.parent.parent.listener.onSignUpFinished();
    }
}
