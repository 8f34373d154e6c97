/*
 * Static helpers over the default SharedPreferences, plus a few in-memory caches and selection
 * fields shared across the app. Most getters read one key each call and supply a default when the
 * key is absent. saveUser writes the profile and, when location or time zone changes, first calls
 * UserDataCleaner.clearUserData, which also resets the cached userTimeZone and weekDays. The
 * consumption period selection lives in volatile statics tied to periodKey: setPeriodSelection
 * records it and getConsumptionPeriodFor turns it into a ConsumptionPeriod. setDemoMode also
 * resets or reloads demo state.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.settings.Settings;
import com.fenvozo.smartlink.model.user.User;

import demo.DemoApiProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

import strings.StringUtils;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import format.ResourceUtils;

import screen.ConsumptionScreen;

/**
 * Utility methods for accessing application shared preferences.
 */
public class AppPreferences {
    /**
     * Lazily filled by getTimeZone from "userTimeZoneId" and set back to null by UserDataCleaner,
     * so the next call reads the preference again.
     */
    public static DateTimeZone userTimeZone;
    /**
     * Starts as "EUR" and changes only when saveSettings runs; the stored "currency" preference is
     * not read back into it here.
     */
    public static String currency = "EUR";
    /**
     * Cache built on first getWeekDays call and cleared by UserDataCleaner; callers receive this
     * same mutable list.
     */
    public static List<Integer> weekDays;

    /**
     * Reads the preferences on every call through SmartlinkApplication.instance instead of a
     * passed context; with nothing saved it uses "Etc/UTC" and an empty country, and an
     * unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT.
     */
    public static Calendar getUserCalendar() {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(SmartlinkApplication.instance);
        String timeZoneID = rPreference.getString("userTimeZoneId", "Etc/UTC");
        String country = rPreference.getString("userCountry", "");
        return Calendar.getInstance(TimeZone.getTimeZone(timeZoneID), new Locale("", country));
    }


    /**
     * Has no methods; setDemoMode casts the registered listener to ConsumptionScreen, so a
     * listener stored here must be that type whenever demo mode can be turned on.
     */
    public interface ConsumptionListener {}

    public static ConsumptionListener consumptionListener;
    public static boolean isRefreshing;
    public static boolean isInitialized;
    public static boolean isLoaded;
    /**
     * Key that the four selection fields below belong to; they are volatile because the setters
     * and getConsumptionPeriodFor read and write them as a group without locking.
     */
    public static volatile String periodKey;
    public static volatile SelectionType selectionType;
    public static volatile DateTime selectionDateTime;
    public static volatile SelectionType comparisonSelectionType;
    public static volatile DateTime comparisonDateTime;

    /**
     * periodKey must be non-null. A new key wipes both the main and comparison selections before
     * storing, so no selection carries over between keys; e.g. with a selection saved for "A",
     * setting the comparison for "B" leaves selectionType null and periodKey "B". On the first
     * call the stored key is null, and equals(null) is false, so the reset path runs.
     */
    public static void setPeriodSelection(String periodKey, boolean comparison, SelectionType type, DateTime dateTime) {
        if (!periodKey.equals(AppPreferences.periodKey)) {
            selectionType = null;
            selectionDateTime = null;
            comparisonSelectionType = null;
            comparisonDateTime = null;
            AppPreferences.periodKey = periodKey;
        }
        if (comparison) {
            comparisonSelectionType = type;
            comparisonDateTime = dateTime;
        } else {
            selectionType = type;
            selectionDateTime = dateTime;
        }
    }

    /**
     * On a key mismatch this clears the stored selections but leaves periodKey unchanged, so a
     * lookup for another key also discards the selection kept for the current key, and it keeps
     * returning defaults until setPeriodSelection records the new key.
     */
    public static ConsumptionPeriod getConsumptionPeriodFor(Context aContext, String periodKey, boolean comparison) {
        if (!periodKey.equals(AppPreferences.periodKey)) {
            selectionType = null;
            selectionDateTime = null;
            comparisonSelectionType = null;
            comparisonDateTime = null;
        }

        SelectionType type = comparison ? comparisonSelectionType : selectionType;
        // With no stored type, the main period defaults to MONTH_CURRENT and the comparison period
        // to NONE; the matching date time may still be null when passed to
        // ConsumptionPeriod.create.
        if (type == null) {
            type = comparison ? SelectionType.NONE : SelectionType.MONTH_CURRENT;
        }
        return ConsumptionPeriod.create(type, getTimeZone(aContext), comparison ? comparisonDateTime : selectionDateTime);
    }

    public static ConsumptionPeriod getComparisonPeriod(Context aContext, String aPeriodKey) {
        return getConsumptionPeriodFor(aContext, aPeriodKey, true);
    }

    public static ConsumptionPeriod getConsumptionPeriod(Context aContext, String aPeriodKey) {
        return getConsumptionPeriodFor(aContext, aPeriodKey, false);
    }

    /**
     * Computed once; a changed "userTimeZoneId" is picked up only after userTimeZone is reset to
     * null. DateTimeZone.forID throws IllegalArgumentException for an ID Joda does not know.
     */
    public static DateTimeZone getTimeZone(Context aContext) {
        if (userTimeZone == null) {
            userTimeZone = DateTimeZone.forID(PreferenceManager.getDefaultSharedPreferences(aContext)
                    .getString("userTimeZoneId", "Etc/UTC"));
        }
        return userTimeZone;
    }

    public static String getApplicationName(Context aContext) {
        String appName = PreferenceManager.getDefaultSharedPreferences(aContext).getString("applicationName", "");
        // An empty or missing stored name falls back to the app_name string resource.
        return appName.isEmpty() ? aContext.getString(R.string.app_name) : appName;
    }

    public static Boolean isUserEditable(Context context) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return rPreference.getBoolean("userIsEditable", false);
    }

    /* user attributes */
    public static String getStringValue(Context aContext, String key) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        return rPreference.getString(key, null);
    }

    public static boolean isUserDemo(Context aContext) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        return rPreference.getBoolean("userDemo", false);
    }

    public static void clearGcmToken(Context aContext) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit()
                .remove("gcmInstanceId")
                .remove("gcmToken")
                .apply();
    }

    /**
     * Stored values default to "", so the first save of non-empty fields, or any null field,
     * counts as a change. Example: stored country "FR" with the same time zone and coordinates,
     * then a user with country "BE" arrives; the data is cleared first and the new profile is
     * written afterwards, so the fresh values are not removed.
     */
    public static void saveUser(Context aContext, User user) {
        String timezoneId = user.getTimeZone();
        String latitude = user.getLatitude();
        String longitude = user.getLongitude();
        String country = user.getCountry();
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        if (!rPreference.getString("userTimeZoneId", "").equals(timezoneId)
                || !rPreference.getString("userLatitude", "").equals(latitude)
                || !rPreference.getString("userLongitude", "").equals(longitude)
                || !rPreference.getString("userCountry", "").equals(country)) {
            // Clearing also resets the cached time zone and week days, so later reads reflect the
            // new profile.
            UserDataCleaner.clearUserData(aContext);
        }
        rPreference.edit()
                .putString("userEmail", user.getEmailAddress())
                .putString("userFirstName", user.getFirstName())
                .putString("userLastName", user.getLastName())
                .putBoolean("userIsEditable", user.isAddressEditable())
                .putString("userTimeZoneId", timezoneId)
                .putString("userLatitude", latitude)
                .putString("userLongitude", longitude)
                .putString("userCountry", country)
                .putString("applicationName", user.getApplicationName())
                .putBoolean("userDemo", user.isDemo())
                .putString("macAddress", user.getMacAddress())
                .putString("userLanguage", user.getLanguage())
                .apply();
    }

    public static boolean isTestMacAddress(Context aContext) {
        String macAddress = PreferenceManager.getDefaultSharedPreferences(aContext).getString("macAddress", "");
        // Matches the fixed string anywhere in the stored MAC; a missing MAC reads as "" and gives
        // false.
        return macAddress.contains("0080F4C9");
    }

    /**
     * Country defaults to "FR" when unset; "IL" yields FRIDAY and SATURDAY (Joda values 5 and 6),
     * every other country SATURDAY and SUNDAY (6 and 7). The result is cached until
     * UserDataCleaner resets it, so a country change is seen only after that reset.
     */
    public static List<Integer> getWeekDays(Context aContext) {
        if (weekDays == null) {
            weekDays = new ArrayList<>();
            String userCountry = PreferenceManager.getDefaultSharedPreferences(aContext).getString("userCountry", "FR");
            if (Objects.requireNonNull(userCountry).equals("IL")) {
                weekDays.add(DateTimeConstants.FRIDAY);
                weekDays.add(DateTimeConstants.SATURDAY);
            } else {
                weekDays.add(DateTimeConstants.SATURDAY);
                weekDays.add(DateTimeConstants.SUNDAY);
            }
        }
        return weekDays;
    }

    public static void saveSettings(Context aContext, Settings settings) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit()
                .putString("currency", settings.getCurrency())
                .putString("coefficient", settings.getRate())
                .apply();
        // Keeps the in-memory currency in step with the value just stored.
        currency = settings.getCurrency();
    }

    //Network
    public static boolean isNetworkConnected(Context aContext) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        // Reports connected (true) when the flag has never been written.
        return rPreference.getBoolean("networkConnected", true);
    }

    public static boolean hasGcmToken(Context aContext) {
        // A missing "gcmToken" reads as null, which is the only case reported as absent.
        return getStringValue(aContext, "gcmToken") != null;
    }

    public static boolean isDemoMode(Context aContext) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        return rPreference.getBoolean("demoMode", false);
    }

    /**
     * commit writes the flag synchronously, unlike the apply calls elsewhere. Turning demo off
     * resets DemoApiProvider. Turning it on with a registered listener reloads the consumption
     * screen's loader and sets the mock battery level to "-1", which hasMockBatteryLevel treats as
     * no mock level and isBatteryLow as not low.
     */
    public static void setDemoMode(Context aContext, boolean demoMode) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit()
                .putBoolean("demoMode", demoMode)
                .commit();
        if (!demoMode) {
            DemoApiProvider.resetAll();
        }

        if (demoMode && consumptionListener != null) {
            ((ConsumptionScreen) consumptionListener).loader.reload();
            setMockBatteryLevel(aContext, "-1");
        }
    }

    public static boolean isPricingEnabled(Context aContext) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        return rPreference.getBoolean("pricing", true);
    }

    public static void setMockTcVersion(Context aContext, int aTempContVersion) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit()
                .putString("key_mock_tc_version", ResourceUtils.formatVersion(aTempContVersion))
                .apply();
    }

    /**
     * Only the strings "0", "1" and "2" count as a mock level; a missing key, "-1" or any other
     * value returns false.
     */
    public static boolean hasMockBatteryLevel(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (mPrefs.getString("key_mock_eliwell_battery_level", null) == null){
            return false;
        }

        if ("0".equals(mPrefs.getString("key_mock_eliwell_battery_level",null))
                || "1".equals(mPrefs.getString("key_mock_eliwell_battery_level",null))
                || "2".equals(mPrefs.getString("key_mock_eliwell_battery_level",null))){
            return true;
        }
        else{
            return false;
        }

    }

    /** The demo's battery-low alarms follow the mock battery level: level 0 is low. */
    public static boolean isBatteryLow(Context context) {
        return "0".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_mock_eliwell_battery_level", null));
    }

    public static void setMockBatteryLevel(Context mContext, String value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("key_mock_eliwell_battery_level", value)
                .apply();
    }

    public static boolean isGroupConnected(Context aContext) {
        return getGroupConnectionState(aContext) == GroupConnectionState.CONNECTED;
    }

    /**
     * Gets GroupConnectionState
     */
    public static GroupConnectionState getGroupConnectionState(Context aContext) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        String deviceStatus = rPreference.getString("groupdisconnected", GroupConnectionState.CONNECTED.name());
        return GroupConnectionState.valueOf(deviceStatus);
    }

    /**
     * Stores the list as one JSON string; getStringList reverses this with the same Gson setup.
     */
    public static void saveStringList(Context aContext, ArrayList<String> strings, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        SharedPreferences.Editor editor = preferences.edit();
        String json = new Gson().toJson(strings);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * When the key is missing the JSON is null, and Gson.fromJson returns null rather than an
     * empty list.
     */
    public static ArrayList<String> getStringList(Context aContext, String key) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(aContext);
        String json = mPrefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return (ArrayList<String>) new Gson().fromJson(json, type);
    }

    public static void setExportFormEveryHours(Context aContext, Boolean aValue) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit()
                .putBoolean("key_temperature_export_form_every_hours", aValue)
                .apply();
    }

    /**
     * Both keys are built by StringUtils.join from a prefix and periodKey, so each period key
     * keeps its own reference; UserDataCleaner removes keys that start with "periodReference".
     */
    public static void savePeriodReference(Context aContext, String periodKey, ReferencePeriod period) {

        PreferenceManager.getDefaultSharedPreferences(aContext).edit()
                .putString(StringUtils.join("periodReference", periodKey), period.getId())
                .putString(StringUtils.join("periodReferenceName", periodKey), period.getLabel())
                .apply();
    }

    public static boolean hasSiteUpgrade(Context aContext) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        // Either the real flag or its "MOKE" variant turns this on; UserDataCleaner removes
        // "siteUpgrade" but not "siteUpgradeMOKE".
        return rPreference.getBoolean("siteUpgrade", false) ||
                rPreference.getBoolean("siteUpgradeMOKE", false);

    }

    public static boolean hasBackendIssue(Context aContext) {
        SharedPreferences rPreference = PreferenceManager.getDefaultSharedPreferences(aContext);
        // Same pattern as hasSiteUpgrade: UserDataCleaner removes "backendIssue" but not
        // "backendIssueMOKE".
        return rPreference.getBoolean("backendIssue", false) ||
                rPreference.getBoolean("backendIssueMOKE", false);

    }

    /** "Now" as the app shows it, in milliseconds. */
    public static long getCurrentTime(Context aContext) {
        return System.currentTimeMillis();
    }

    /** Reference periods shorter than this (ms, default one day) and over a year old are offered for deletion. */
    public static long getMinimalPeriodDuration(Context aContext) {
        // Default is 24 × 60 × 60 × 1000 = 86,400,000 ms.
        return PreferenceManager.getDefaultSharedPreferences(aContext).getLong("minimalPeriodDuration", 24L * 60 * 60 * 1000);
    }

    public static boolean isMelsaToHidden(Context aContext) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean("melsaToHidden", false);
    }

    public static boolean isReadOnly(Context aContext) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean("readOnly", false);
    }

    public static boolean isSchedulingLocked(Context aContext) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean("schedulingLocked", false);
    }
}
