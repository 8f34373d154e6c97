package com.fenvozo.smartlink;

import android.app.Application;

import com.fenvozo.smartlink.model.group.Groups;

import app.data.AppPreferences;

/**
 * The application: the process-wide instance and the cache of the user's groups.
 */
public class SmartlinkApplication extends Application {

    public static SmartlinkApplication instance;

    /** The groups last loaded from the server. */
    public Groups userGroups;

    public static SmartlinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        AppPreferences.isInitialized = AppPreferences.isPricingEnabled(this);
    }
}
