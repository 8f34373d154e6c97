package com.fenvozo.smartlink.auth;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, for tests and the start command: Robolectric's
 * device has none, so this one reports them installed and up to date.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesInstalled {
    /**
     * Reports success whatever minimum version is asked, so code gated on Play services always
     * goes on.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
