package com.fenvozo.smartlink.auth;

import app.ui.ConnectionActivity;

/**
 * The sign-out screen, a ConnectionActivity without the gateway service (ConnectionActivity tests
 * for it); the [signin] issue writes its sign-out.
 */
public class WcsLogoutActivity extends ConnectionActivity {
}
