package com.fenvozo.smartlink;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.service.network.NetworkConnectionBroadcastReceiver;
import com.fenvozo.smartlink.stubs.AnalyticsTracker;

import app.data.AppPreferences;
import app.module.ModuleManager;

/**
 * The application: the process-wide instance and the cache of the user's groups.
 */
public class SmartlinkApplication extends Application {

    public static SmartlinkApplication instance;

    /** Read by ConnectionActivity and GroupListFragment; nothing sets it. */
    public static boolean rootCheckPassed;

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
        AppPreferences.currency = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("currency", AppPreferences.currency);

        // The SE module manager, from R.raw.semodulemanager_module_info
        ModuleManager.instance = new ModuleManager(this, "semodulemanager", null);

        // The connectivity watcher: CONNECTIVITY_ACTION reaches receivers registered at run time only
        IntentFilter connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(new NetworkConnectionBroadcastReceiver(), connectivity, RECEIVER_EXPORTED);
        } else {
            registerReceiver(new NetworkConnectionBroadcastReceiver(), connectivity);
        }
    }

    public void trackScreen(int screenNameRes) {
        AnalyticsTracker.send("screen " + getString(screenNameRes));
    }

    public void setScreenName(int screenNameRes) {
        trackScreen(screenNameRes);
    }

    public void trackEvent(int categoryRes, int actionRes) {
        AnalyticsTracker.send("event " + getString(categoryRes) + " / " + getString(actionRes));
    }

    public void track(int categoryRes, int actionRes) {
        trackEvent(categoryRes, actionRes);
    }

    public void trackError(int categoryRes, int actionRes, int labelRes, boolean fatal) {
        AnalyticsTracker.send("error " + getString(categoryRes) + " / " + getString(actionRes)
                + " / " + getString(labelRes) + (fatal ? " (fatal)" : ""));
    }

    public void trackErrorCode(int categoryRes, int actionRes) {
        AnalyticsTracker.send("error " + getString(categoryRes) + " / " + getString(actionRes));
    }
}
