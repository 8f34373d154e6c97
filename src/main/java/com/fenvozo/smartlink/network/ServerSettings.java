package com.fenvozo.smartlink.network;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenvozo.smartlink.R;

/**
 * The base URL of each server the app talks to, kept as a setting: a preference when one is
 * stored, else the default from resources (this machine). A run or a test points them at a port.
 */
public final class ServerSettings {
    public static final String DWH_URL = "dwhServerUrl";
    public static final String DWH_DEMO_USER_URL = "dwhDemoUserServerUrl";
    public static final String WISER_URL = "wiserServerUrl";
    public static final String IDENTITY_DISCOVERY_URL = "identityDiscoveryUrl";

    private ServerSettings() {
    }

    public static String get(Context context, String key) {
        int defaultRes;
        switch (key) {
            case DWH_URL: defaultRes = R.string.dwh_server_url; break;
            case DWH_DEMO_USER_URL: defaultRes = R.string.dwh_demo_user_server_url; break;
            case WISER_URL: defaultRes = R.string.wiser_server_url; break;
            default: defaultRes = R.string.identity_discovery_url; break;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, context.getString(defaultRes));
    }

}
