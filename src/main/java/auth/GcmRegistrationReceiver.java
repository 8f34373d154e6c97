/*
 * Waits for the local GCM registration-complete broadcast, then unregisters itself. It requests
 * the current user from the server through the login activity's spice manager, and LoginCallback
 * receives the result.
 */
package auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.auth.WcsLoginActivity;
import com.fenvozo.smartlink.network.dwh.api.UserApi;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class GcmRegistrationReceiver extends BroadcastReceiver {
    /** Reference to owning WcsLoginActivity */
    public final WcsLoginActivity activity;

    public GcmRegistrationReceiver(final WcsLoginActivity activity, final String productType, final String accessToken) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This is the field that ActivityCallback sets to this receiver before registering it.
        // Unregistering first makes the receiver fire once, so a repeated broadcast does not start
        // a second user request.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.registrationReceiver);
        // Fetch the user details
        final UserApi.GetUserRequest userRequest = new UserApi.GetUserRequest(Boolean.TRUE);
        activity.spiceManager.execute(new CachedSpiceRequest<>(userRequest, null, 0L), new LoginCallback(activity, activity));
    }
}
