/*
 * Re-reads the active network on every broadcast it receives, saves whether it is connected and
 * sends a local broadcast carrying no extras, so listeners read the saved flag. notifyNetworkState
 * can also be called directly without a broadcast.
 */
package com.fenvozo.smartlink.service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The connectivity watcher, registered by SmartlinkApplication: stores whether the device is
 * online (pref networkConnected) and tells the visible screens by a local broadcast.
 */
public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver {
    public static final String BROADCAST_NETWORK_CONNECTION_STATE_CHANGED =
            "com.fenvozo.smartlink.service.networkBROADCAST_NETWORK_CONNECTION_STATE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyNetworkState(context);
    }

    public static void notifyNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and then false is saved.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // commit writes synchronously, so the flag is saved before the broadcast below goes out.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("networkConnected", info != null && info.isConnected())
                .commit();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(BROADCAST_NETWORK_CONNECTION_STATE_CHANGED));
    }
}
