// Stand-in for the analytics tracker (an outside service): SmartlinkApplication hands every
// tracking call here; it writes each one to the log and keeps the last one.
package com.fenvozo.smartlink.stubs;

import android.util.Log;

public final class AnalyticsTracker {
    public static String lastHit;

    private AnalyticsTracker() {
    }

    public static void send(String hit) {
        lastHit = hit;
        Log.i("AnalyticsTracker", hit);
    }
}
