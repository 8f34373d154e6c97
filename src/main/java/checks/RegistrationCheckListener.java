/*
 * Completes the push-token check: it compares the token the task yields with the one saved under
 * gcmToken, then registers again or broadcasts that registration is complete.
 */
package checks;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.gcm.WcsRegistrationIntentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Registers again when the current token is not the stored one; else reports completion. */
public class RegistrationCheckListener implements OnCompleteListener<String> {
    private final WcsRegistrationIntentService service;
    private final Context context;

    public RegistrationCheckListener(WcsRegistrationIntentService service, Task<String> idTask, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onComplete(Task<String> task) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("gcmToken", null);
        // isSuccessful is tested first because getResult on a failed task throws. With no saved
        // token, stored is null and equals gives false, so the listener registers. A saved T1 with
        // a result of T1 broadcasts instead.
        if (!task.isSuccessful() || !task.getResult().equals(stored)) {
            service.requestRegistration();
        } else {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_REGISTRATION_COMPLETE"));
        }
    }
}
