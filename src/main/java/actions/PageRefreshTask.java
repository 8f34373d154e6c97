/*
 * Runs when the task deleting the push token completes, whether or not it succeeded, since the
 * task's outcome is never checked. The stored token is cleared through the given service, then a
 * local broadcast announces that unregistration is complete.
 */
package actions;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.gcm.WcsRegistrationIntentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.data.AppPreferences;

/** Once the push token is deleted: forgets it and tells the logout that waits for it. */
public class PageRefreshTask implements OnCompleteListener<Void> {
    private final WcsRegistrationIntentService service;

    public PageRefreshTask(WcsRegistrationIntentService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Clearing comes before the broadcast, so a receiver that reads the preferences when it is
        // told sees no token.
        AppPreferences.clearGcmToken(service);
        LocalBroadcastManager.getInstance(service)
                .sendBroadcast(new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_UNREGISTRATION_COMPLETE"));
    }
}
