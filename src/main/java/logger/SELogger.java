package logger;

import android.util.Log;

/**
 * The SE module bus: log messages and analytics events posted by the modules. No other module
 * listens in this app, so a message is written to the log.
 */
public final class SELogger {

    private SELogger() {
    }

    public static void log(Object message) {
        // String.valueOf logs a null message as "null" instead of throwing.
        Log.d("SELogger", String.valueOf(message));
    }
}
