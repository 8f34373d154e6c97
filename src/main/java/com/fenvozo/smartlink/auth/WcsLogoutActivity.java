package com.fenvozo.smartlink.auth;

import android.content.Context;
import android.content.Intent;

import app.ui.ConnectionActivity;

/**
 * The sign-out screen, a ConnectionActivity without the gateway service (ConnectionActivity tests
 * for it); the [signin] issue writes its sign-out.
 */
public class WcsLogoutActivity extends ConnectionActivity {

    /** The intent that opens the sign-out with its reason (extra "reason"). */
    public static Intent createIntent(Context context, String reason) {
        return new Intent(context, WcsLogoutActivity.class).putExtra("reason", reason);
    }
}
