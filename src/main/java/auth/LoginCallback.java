/*
 * Completes login once the user request returns. On success it wipes the local events table,
 * leaves demo mode and saves the user, then routes to the group list, a pre-paired sign-up or a
 * fresh sign-up, closing the login screen each time. On failure it opens the logout screen.
 */
package auth;

import android.content.Context;
import android.content.Intent;

import com.fenvozo.smartlink.auth.WcsLoginActivity;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.db.event.EventContract;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.fenvozo.smartlink.ui.signup.SignUpActivity;

import app.api.ApiCallback;
import app.data.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class LoginCallback extends ApiCallback {

    /** Reference to owning WcsLoginActivity */
    public final WcsLoginActivity activity;

    public LoginCallback(final WcsLoginActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Object content) {
        final User user = (User) content;

        // Delete the events DB before logging in
        activity.getContentResolver().delete(EventContract.EventUris.EVENTS_URI, null, null);
        AppPreferences.setDemoMode(activity, false);

        // Save the user's information
        AppPreferences.saveUser(activity, user);

        // Branch order matters: a user with a MAC address goes to the group list even if also
        // pre-paired, and only users without one are checked for pre-pairing. Settings are
        // requested in the first two branches but not for a fresh sign-up.
        if (user.hasMacAddress()) {
            // Got the MAC address from the server -> launch Main Activity
            WcsLoginActivity.requestSettings(activity);
            final Intent intent = new Intent("android.intent.action.VIEW", null, activity, GroupListActivity.class);
            // NEW_TASK with CLEAR_TASK starts GroupListActivity as the root of a fresh task, so
            // the login screen and earlier screens leave the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else if (user.isPrePaired()) {
            // Pre-paired user -> continue the sign-up
            WcsLoginActivity.requestSettings(activity);
            final Intent intent = new Intent("android.intent.action.VIEW", null, activity, SignUpActivity.class);
            // The boolean extra is set only in the pre-paired branch; the plain sign-up below
            // starts SignUpActivity without it.
            intent.putExtra("qksdhhqfvnkjahsd", true);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // Otherwise start the sign-up
            activity.startActivity(new Intent("android.intent.action.VIEW", null, activity, SignUpActivity.class));
            activity.finish();
        }
    }

    @Override
    public void onFailure(final SpiceException apiError) {
        // On failure, log the user out
        final Intent intent = WcsLogoutActivity.createIntent(activity, "zdbzvtdfvpzef");
        activity.startActivity(intent);
    }
}
