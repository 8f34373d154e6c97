package prefs.profile;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes [SharedPreferences] with "ciam_userprofile_preferences" file from this context.
 * Deletes "selanguage", "secountry", "seuser_id", "searea_focus", "sebusiness_type", "seemail"
 *          from [SharedPreferences] with "settings_preferences" file from this context,
 *          unless the key is locked by its "_wlock" flag.
 * @receiver A [Context] that stores [SharedPreferences].
 */

public final class UserProfilePrefsKt
{

    public static final void clearUserPreferences(Context context)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences userProfileSharedPreferences = context.getSharedPreferences("ciam_userprofile_preferences", Context.MODE_PRIVATE);
        // The whole profile file is wiped. apply() updates memory at once and writes to disk
        // later.
        userProfileSharedPreferences.edit().clear().apply();
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(settingsSharedPreferences, "settingsSharedPreferences");
        // Each settings key survives while its "_wlock" flag is true, e.g. "seemail" stays while
        // "seemail_wlock" is set.
        removeIfUnlocked("selanguage", settingsSharedPreferences);
        removeIfUnlocked("secountry", settingsSharedPreferences);
        removeIfUnlocked("seuser_id", settingsSharedPreferences);
        removeIfUnlocked("searea_focus", settingsSharedPreferences);
        removeIfUnlocked("sebusiness_type", settingsSharedPreferences);
        removeIfUnlocked("seemail", settingsSharedPreferences);
    }

    /**
     * Save user data from the [JSONObject] to [SharedPreferences], descending into nested objects.
     * Values of the keys "languageCode", "countryCode", "classLevel1", "classLevel2", "federatedId" and "email"
     * are also saved in the settings [SharedPreferences] unless the target key is locked.
     * @param userProfileSharedPreferences [SharedPreferences] that receive every value.
     * @param settingsSharedPreferences [SharedPreferences] that receive the mapped settings.
     * @return [Map] of user data.
     */

    public static final Map<String, Object> saveProfileJson(JSONObject json, SharedPreferences userProfileSharedPreferences, SharedPreferences settingsSharedPreferences)
    {

        // Nested objects are flattened: their leaves land in the same preferences under their own
        // names. A nested key can overwrite a top-level key of the same name, and the later one in
        // iteration order wins. Only top-level non-object values reach the returned map.
        try
        {
            Iterator<String> keys = json.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "json.keys()");
            // LinkedHashMap keeps the JSON key order in the result.
            Map<String, Object> jsonMap = new LinkedHashMap<>();
            Iterator<String> keyIterator = keys;

            while (keyIterator.hasNext())
            {
                String key = keyIterator.next();
                Object jsonValue = json.get(key);
                if (jsonValue instanceof JSONObject)
                {
                    // The recursive result is discarded, so nested values reach only the
                    // preferences.
                    saveProfileJson((JSONObject) jsonValue, userProfileSharedPreferences, settingsSharedPreferences);
                }
                else
                {
                    // Every value is stored as text: numbers and booleans via toString(), arrays
                    // as JSON text, JSONObject.NULL as "null".
                    String strVal = jsonValue.toString();
                    // The profile file receives every leaf, even when the mirrored settings key is
                    // locked.
                    userProfileSharedPreferences.edit().putString(key, strVal).apply();
                    Intrinsics.checkNotNullParameter(key, "key");
                    Intrinsics.checkNotNullParameter(settingsSharedPreferences, "settingsSharedPreferences");
                    if (strVal != null)
                    {
                        // Only these six keys are mirrored into settings, and each target respects
                        // its own lock flag.
                        switch (key)
                        {
                            case "classLevel2":
                                putIfUnlocked("searea_focus", strVal, settingsSharedPreferences);
                                break;
                            case "classLevel1":
                                putIfUnlocked("sebusiness_type", strVal, settingsSharedPreferences);
                                break;
                            case "email":
                            {
                                // Locale.ROOT keeps lower-casing independent of the device
                                // language, e.g. no dotless i under a Turkish locale.
                                String lowerCaseEmail = strVal.toLowerCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(lowerCaseEmail, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                                putIfUnlocked("seemail", lowerCaseEmail, settingsSharedPreferences);
                                break;
                            }
                            case "countryCode":
                                putIfUnlocked("secountry", strVal, settingsSharedPreferences);
                                break;
                            case "languageCode":
                            {
                                String lowerCaseLanguage = strVal.toLowerCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(lowerCaseLanguage, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
                                putIfUnlocked("selanguage", lowerCaseLanguage, settingsSharedPreferences);
                                break;
                            }
                            case "federatedId":
                                putIfUnlocked("seuser_id", strVal, settingsSharedPreferences);
                                break;
                            default:
                                break;
                        }
                    }

                    jsonMap.put(key, strVal);
                }
            }

            return jsonMap;
        }
        catch (JSONException exception)
        {
            // Kotlin does not declare checked exceptions, so the JSONException is rethrown unchanged
            throw UserProfilePrefsKt.<RuntimeException>sneakyThrow(exception);
        }

    }

    /**
     * Removes this [key] from [SharedPreferences] if [SharedPreferences] doesn't hold the lock flag [key] + "_wlock".
     * @param key key value.
     * @param userProfileSharedPreferences A [SharedPreferences] instance to interact with preferences information.
     * @return whether the key is locked.
     */

    public static final boolean removeIfUnlocked(String key, SharedPreferences userProfileSharedPreferences)
    {
        // An absent flag reads as false, meaning unlocked. The return is true when the key was
        // kept.
        String lockKey = Intrinsics.stringPlus(key, "_wlock");
        boolean isLocked = userProfileSharedPreferences.getBoolean(lockKey, false);
        if (!isLocked)
        {
            userProfileSharedPreferences.edit().remove(key).apply();
        }

        return isLocked;
    }

    /**
     * Saves this [value] under [key] in [SharedPreferences] if [SharedPreferences] doesn't hold the lock flag [key] + "_wlock".
     * @param key key value.
     * @param value value.
     * @param userProfileSharedPreferences A [SharedPreferences] instance to interact with preferences information.
     * @return whether the key is locked.
     */

    public static final boolean putIfUnlocked(String key, String value, SharedPreferences userProfileSharedPreferences)
    {
        // Same lock rule as removeIfUnlocked: with "selanguage_wlock" true, "selanguage" keeps its
        // old value and true is returned.
        String lockKey = Intrinsics.stringPlus(key, "_wlock");
        boolean isLocked = userProfileSharedPreferences.getBoolean(lockKey, false);
        if (!isLocked)
        {
            userProfileSharedPreferences.edit().putString(key, value).apply();
        }

        return isLocked;
    }

    /**
     * The cast to T is erased, so the checked exception leaves unwrapped. The declared return type
     * only lets callers write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
}
