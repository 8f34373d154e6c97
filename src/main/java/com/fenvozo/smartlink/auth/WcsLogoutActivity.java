package com.fenvozo.smartlink.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ui.landing.LandingActivity;

import app.data.UserDataCleaner;
import app.ui.ConnectionActivity;
import auth.ActivityCallback;
import idms.SeIdmsModule;

/**
 * The sign-out screen, a ConnectionActivity without the gateway service (ConnectionActivity tests
 * for it). It asks the SSO module whether a session exists, clears the local user, signs out of the
 * SSO module (revoke, account removed, the server's logout page; request 4856) and opens the landing
 * screen. The session answer goes to auth.ActivityCallback (kind 1), which unregisters from push first
 * when Play services are there.
 */
public class WcsLogoutActivity extends ConnectionActivity {
    public static final String EXTRA_REASON = "EXTRA_REASON";
    public static final int REQUEST_LOGOUT = 4856;

    /** Set when the SSO module had a token: the SSO sign-out then runs. */
    public boolean hadSession;
    /** Set while the push unregistration runs; its completion continues the sign-out. */
    public boolean unregistering;

    /**
     * Clears the flag before continuing, so the sign-out no longer waits for the unregistration.
     */
    private final BroadcastReceiver unregistered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregistering = false;
            continueLogout();
        }
    };

    public static Intent createIntent(Context context, String reason) {
        return new Intent(context, WcsLogoutActivity.class).putExtra(EXTRA_REASON, reason);
    }

    /** Clears what the app keeps of the signed-in user. */
    public static void logoutUser(Context context) {
        UserDataCleaner.clearUserData(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the session question is asked, so a quick completion broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(unregistered,
                new IntentFilter("com.fenvozo.smartlink.gcm.ACTION_GCM_UNREGISTRATION_COMPLETE"));
        SeIdmsModule.instance.nativeSSO.getToken(this, false, new ActivityCallback(this)::invoke);
    }

    @Override
    public void onDestroy() {
        // Unregistered here because the receiver was registered in onCreate, which pairs with
        // onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unregistered);
        super.onDestroy();
    }

    public void continueLogout() {
        // Local user data is cleared in both branches, before the SSO sign-out starts.
        logoutUser(this);
        if (hadSession) {
            // The SSO sign-out returns here with request 4856; the landing screen then opens
            // whatever the result.
            SeIdmsModule.instance.logout(this, REQUEST_LOGOUT, getResources().getColor(R.color.schneider));
        } else {
            openLanding();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of the sign-out request, cancel included, ends on the landing screen.
        if (requestCode == REQUEST_LOGOUT) {
            openLanding();
        }
    }

    private void openLanding() {
        Intent intent = new Intent(this, LandingActivity.class);
        // NEW_TASK with CLEAR_TASK leaves the landing screen alone in its task, so back cannot
        // return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
