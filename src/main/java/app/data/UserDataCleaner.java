/*
 * Removes stored personal data: it deletes every event row through the content resolver, drops the
 * user, location, period and status keys from the default SharedPreferences, and resets the time
 * zone and week-day caches in AppPreferences. AppPreferences.saveUser calls it before writing a
 * profile whose location or time zone changed.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvozo.smartlink.db.event.EventContract;

/**
 * This class is responsible for clearing personal data in Event Table
 */
public class UserDataCleaner {
    public static void clearUserData(Context context) {
        // A null selection and null arguments make the delete apply to every row at EVENTS_URI.
        context.getContentResolver().delete(EventContract.EventUris.EVENTS_URI, null, null);
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreference.edit();
        // Reference periods are stored per period key ("periodReference" + key, "periodReferenceName" + key)
        for (String key : sharedPreference.getAll().keySet()) {
            // The prefix test also matches "periodReferenceName" keys, so one loop removes both
            // stored values for each period.
            if (key.startsWith("periodReference")) {
                editor.remove(key);
            }
        }
        // All removals go into the same editor as the loop and are applied together; keys such as
        // "demoMode", "pricing", the GCM keys and the mock battery level are left in place.
        editor
                .remove("userEmail")
                .remove("userFirstName")
                .remove("userLastName")
                .remove("userIsEditable")
                .remove("userTimeZoneId")
                .remove("userLatitude")
                .remove("userLongitude")
                .remove("userDemo")
                .remove("macAddress")
                .remove("userCountry")
                .remove("userLanguage")
                .remove("networkConnected")
                .remove("groupdisconnected")
                .remove("alarmNotifications")
                .remove("applicationName")
                .remove("periodSelectionType")
                .remove("periodDateTime")
                .remove("periodComparisonSelectionType")
                .remove("periodComparisonDateTime")
                .remove("currency")
                .remove("coefficient")
                .remove("key_mock_mode")
                .remove("siteUpgrade")
                .remove("backendIssue")
                .apply();
        // Nulling the caches makes the next getTimeZone and getWeekDays calls read the preferences
        // again.
        AppPreferences.userTimeZone = null;
        AppPreferences.weekDays = null;
    }
}
