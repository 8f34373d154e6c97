package com.fenvozo.smartlink.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.network.dwh.api.SettingsApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.welvibex.nativesso.SSOAuthStateToken;

import app.api.SpiceManager;
import auth.ActivityCallback;
import auth.GcmRegistrationReceiver;
import auth.SettingsCallback;
import idms.SeIdmsModule;

/**
 * The sign-in screen. It asks the SSO module for the signed-in account's token and hands it to
 * auth.ActivityCallback: without a token the SSO login starts (its result comes back here, request
 * 8965); with one the app registers for push, then fetches the user (GcmRegistrationReceiver,
 * LoginCallback), which opens the group list or the sign-up.
 */
public class WcsLoginActivity extends AppCompatActivity {
    public static final int REQUEST_LOGIN = 8965;
    public static final int REQUEST_LOGOUT = 4856;

    /** Set until the SSO login has been started once from this screen. */
    public boolean registrationEnabled = true;
    /** Set while a push registration must not go on: the next token logs out instead. */
    public boolean registrationPaused;
    public GcmRegistrationReceiver registrationReceiver;
    /**
     * Requests run only between onStart and onStop, when the manager is started.
     */
    public final SpiceManager spiceManager = new SpiceManager(DwhSpiceService.class);

    private final ActivityCallback callback = new ActivityCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token answer goes to the same callback as a finished SSO login.
        SeIdmsModule.instance.nativeSSO.getToken(this, false, callback::invoke);
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop, the reverse of the order used in onStart.
        spiceManager.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The receiver is only set once a push registration has started, so it may still be null
        // here.
        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        }
        super.onDestroy();
    }

    /**
     * The SSO login answers RESULT_OK with a token, which may carry an error: only a successful one
     * signs in. A cancel or an error leaves this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks data for null before its extras are read.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            SSOAuthStateToken token = SSOAuthStateToken.fromExtras(data.getExtras());
            if (token.isSuccess()) {
                callback.invoke(token);
                return;
            }
        }
        // A cancel, an error or a login result that is not OK leaves this screen; other request
        // codes are left alone. 4856 is the request code of WcsLogoutActivity too.
        if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_LOGOUT) {
            finish();
        }
    }

    /** Fetches the contract settings (currency, rate) of the signed-in user and saves them. */
    public static void requestSettings(WcsLoginActivity activity) {
        // Needs the activity to be started, because the manager only runs requests between onStart
        // and onStop.
        activity.spiceManager.execute(new CachedSpiceRequest<>(new SettingsApi.GetSettingsContractRequest(), null, 0L),
                new SettingsCallback(activity, activity));
    }
}
