package tracking;

import android.util.Log;

import analytics.AnalyticsSession;

/**
 * Logs an analytics step of the SSO flow.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void log(String tag, String event, AnalyticsSession session) {
        // Without a session, the event is logged on its own, with no elapsed time.
        Log.d(tag, event + (session != null ? " after " + session.timer.elapsedMillis() + " ms" : ""));
    }
}
