package analytics;

/**
 * The current analytics session of the SSO module, with the timer started when a sign-in flow
 * is launched; null while no session is open.
 */
public final class AnalyticsSession {

    public static AnalyticsSession INSTANCE;

    public final Timer timer = new Timer();

    public static final class Timer {
        /**
         * Fixed when the session's timer is created, so elapsed time counts from then.
         */
        private final long start = System.currentTimeMillis();

        public long elapsedMillis() {
            // Wall-clock time: changing the device clock shifts the result, even below zero.
            return System.currentTimeMillis() - start;
        }
    }
}
