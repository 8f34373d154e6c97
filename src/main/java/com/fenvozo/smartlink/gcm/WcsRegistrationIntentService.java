/*
 * Runs push registration work on an IntentService worker thread, choosing by intent action whether
 * to register, to check an existing registration or to unregister. Each path starts a Firebase
 * Task and returns at once. The results arrive later in the listener classes. onDeviceRegistered
 * stores or clears the device ids in default shared preferences, then broadcasts completion
 * locally.
 */
package com.fenvozo.smartlink.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvozo.smartlink.model.wcs.WcsDevice;
import com.fenvozo.smartlink.network.dwh.api.WcsDeviceApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;

import actions.PageRefreshTask;
import actions.RegistrationStep;

import com.google.android.gms.tasks.Task;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import checks.RegistrationCheckListener;

import app.data.AppPreferences;

import requests.ClassCasts;

import steps.ProviderService;
import steps.RegistrationCheckStep;

import task.RegistrationListener;

public class WcsRegistrationIntentService extends IntentService {

    /*
     * Topics.
     */
    public static final String[] TOPICS = {"global"};

    public WcsRegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super("WcsRegistrationIntentService");
    }

    /**
     * The device the server registered (null on failure); RegistrationListener hands it to
     * onDeviceRegistered.
     */
    public static WcsDevice sendDeviceRegistration(WcsRegistrationIntentService service, String token) {
        // Runs a register request for the token through ClassCasts.execute with DwhSpiceService
        // and returns the result unchanged.
        WcsDevice device = ClassCasts.execute(service, DwhSpiceService.class,
                new WcsDeviceApi.RegisterDeviceRequest(token),
                new WcsDeviceApi.RegisterDeviceCallback());
        return device;
    }

    /**
     * A non-null device has its device id and push token saved as "gcmInstanceId" and "gcmToken".
     * apply() writes to disk in the background, but the in-memory values are visible at once. A
     * null device clears the stored token through AppPreferences.clearGcmToken. The completion
     * broadcast goes out in both cases and carries no extras, so it does not say which case
     * happened.
     */
    public final void onDeviceRegistered(WcsDevice response) {
        if (response != null) {
            String instanceId = response.getDeviceId();
            String gcmToken = response.getPushToken();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("gcmInstanceId", instanceId)
                    .putString("gcmToken", gcmToken).apply();
        } else {
            AppPreferences.clearGcmToken(this);
        }

        // Notify local listeners that registration finished
        Intent intent = new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_REGISTRATION_COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        // An intent with no action, or with an action not listed below, is ignored.
        if (action == null) {
            return;
        }
        if ("com.fenvozo.smartlink.gcm.ACTION_GCM_REGISTER".equals(action)) {
            requestRegistration();
        } else if ("com.fenvozo.smartlink.gcm.ACTION_GCM_CHECK_REGISTRATION".equals(action)) {
            // Without a stored token, the check falls back to full registration. With one, the
            // current token is fetched and passed through RegistrationCheckStep to
            // RegistrationCheckListener, which receives this service twice and the original task.
            if (!AppPreferences.hasGcmToken(this)) {
                requestRegistration();
            } else {
                Task<String> idTask = FirebaseMessaging.getInstance().getToken();
                idTask.continueWith(RegistrationCheckStep.INSTANCE)
                        .addOnCompleteListener(new RegistrationCheckListener(this, idTask, this));
            }
        } else if ("com.fenvozo.smartlink.gcm.ACTION_GCM_UNREGISTER".equals(action)) {
            // The Firebase token is deleted only when a token is stored; otherwise the
            // unregistration-complete broadcast is sent at once, so callers still get a completion
            // signal.
            if (AppPreferences.hasGcmToken(this)) {
                FirebaseMessaging.getInstance().deleteToken().continueWith(ProviderService.INSTANCE)
                        .addOnCompleteListener(new PageRefreshTask(this));
            } else {
                // Nothing registered, unregistration is complete
                Intent localIntent = new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_UNREGISTRATION_COMPLETE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }
        }
    }

    public final void requestRegistration() {
        // The token task itself is passed to RegistrationListener along with the continuation
        // built by RegistrationStep.
        Task<String> idTask = FirebaseMessaging.getInstance().getToken();
        idTask.continueWith(RegistrationStep.INSTANCE)
                .addOnCompleteListener(new RegistrationListener(this, idTask));
    }

}
