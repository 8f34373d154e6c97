/*
 * Static helpers for argument checks, fine-level task logging and turning a nanosecond count into
 * a rounded, right-aligned duration string.
 */
package app.util;

import android.text.TextUtils;

import java.util.logging.Logger;

import tasks.QueuedTask;
import tasks.WorkQueue;
import tasks.WorkRunner;

public final class Utils2 {
    /** Logs a task event at FINE level */
    public static final void log(QueuedTask task, WorkQueue queue, String message){
        Logger logger = WorkRunner.logger;
        // Padding the message to 22 characters lines up the task names in the log.
        logger.fine(queue.name+" "+ String.format("%-22s",message)+": "+task.name);
    }
    public static void checkArgument(boolean b, Object errorMessage) {
        if (!b) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
    public static String checkNotEmpty(String str, Object errorMessage) {
        // Null is rejected first with a NullPointerException, so the IllegalArgumentException only
        // covers a non-null empty string.
        checkNotNull(str, errorMessage);
        checkArgument(!TextUtils.isEmpty(str), errorMessage);
        return str;
    }

    public static <T> T checkNotNull(T obj, Object errorMessage) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else {
            return obj;
        }
    }
    /**
     * Chooses the unit by magnitude and rounds half away from zero by shifting half a unit before
     * integer division: 999,500 ns meets the ms threshold and gives (999,500+500,000)/1,000,000 =
     * 1 ms.
     */
    public static final String formatDuration(long startTimeNanos) {
        String duration;
        if (startTimeNanos <= -999500000) {
            duration = ((startTimeNanos - 500000000) / 1000000000) + " s ";
        } else if (startTimeNanos <= -999500) {
            duration = ((startTimeNanos - 500000) / 1000000) + " ms";
        } else if (startTimeNanos <= 0) {
            duration = ((startTimeNanos - 500) / 1000) + " \u00b5s";
        } else if (startTimeNanos >= 999500) {
            if (startTimeNanos >= 999500000) {
                duration = ((startTimeNanos + 500000000) / 1000000000) + " s ";
            } else {
                duration = ((startTimeNanos + 500000) / 1000000) + " ms";
            }
        } else {
            duration = ((startTimeNanos + 500) / 1000) + " \u00b5s";
        }
        // Right-aligns to six characters, and the trailing space after s keeps it as wide as ms.
        return String.format("%6s", duration);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
