package dates;

import android.content.Context;

import com.fenvozo.smartlink.R;

import org.joda.time.DateTime;

/**
 * Date and duration helpers.
 */
public class DateUtils {

    /** Number of ISO weeks (52 or 53) in the week-year of the given date. */
    public static int getWeeksInWeekyear(DateTime dateTime) {
        // Taken from this date's week-year, which for a date early in January can be the previous
        // year.
        return dateTime.weekOfWeekyear().getMaximumValue();
    }

    /** A duration in minutes as text, e.g. "15 min" or "1 hour". */
    public static String formatDuration(Context context, int minutes) {
        // E.g. 75 gives "1 hour 15 min", 60 gives "1 hour" and 0 gives "0 min".
        int hours = minutes / 60;
        minutes %= 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(context.getResources().getQuantityString(R.plurals.datetime_duration_hours, hours, hours));
        }
        // Minutes are added when nonzero, or when there are no hours, so the text is never empty.
        if (minutes > 0 || hours == 0) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(context.getResources().getQuantityString(R.plurals.datetime_duration_min, minutes, minutes));
        }
        return builder.toString();
    }
}
