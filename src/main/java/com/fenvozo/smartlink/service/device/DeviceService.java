/*
 * Fetches the groups from the DWH server through a RoboSpice manager each time the service is
 * started, and passes their connection state to onConnectionState, which saves it and broadcasts
 * it. The manager is started on the first start command and stopped in onDestroy. Each start ends
 * itself with stopSelf(startId) once its request has answered. The static filters and
 * refreshDataIntent let screens register for the broadcasts and trigger a refresh.
 */
package com.fenvozo.smartlink.service.device;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * The gateway-state service the screens start: reads the groups from the DWH server, keeps their
 * connection state (pref "groupdisconnected", read by AppPreferences.getGroupConnectionState) and
 * broadcasts it locally (BROADCAST_SL_CONNECTION_STATE_CHANGED, extra "slConnectionState").
 */
public class DeviceService extends Service {
    public static final String BROADCAST_SL_CONNECTION_STATE_CHANGED =
            "com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED";
    public static final String BROADCAST_SL_UPGRADE_STATE_CHANGED =
            "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED";

    /**
     * Runs requests through DwhSpiceService, and is live from the first onStartCommand until
     * onDestroy.
     */
    private final SpiceManager dwhManager = new SpiceManager(DwhSpiceService.class);

    public static IntentFilter connectionStateFilter() {
        return new IntentFilter(BROADCAST_SL_CONNECTION_STATE_CHANGED);
    }

    public static IntentFilter upgradeStateFilter() {
        return new IntentFilter(BROADCAST_SL_UPGRADE_STATE_CHANGED);
    }

    public static Intent refreshDataIntent(Context context) {
        return new Intent(context, DeviceService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Later start commands reuse the running manager instead of starting it again.
        if (!dwhManager.isStarted()) {
            dwhManager.start(this);
        }
        dwhManager.execute(new GroupApi.GetGroupsRequest(), new RequestListener<Groups>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // stopSelf with a start id stops the service only if no newer start has arrived,
                // so an early answer cannot end a later refresh.
                stopSelf(startId);
            }

            @Override
            public void onRequestSuccess(Groups groups) {
                // A null body writes nothing and broadcasts nothing.
                if (groups != null) {
                    onConnectionState(DeviceService.this, groups.getConnectionState());
                }
                stopSelf(startId);
            }
        });
        // The system does not recreate the service if it is killed while a request runs.
        return START_NOT_STICKY;
    }

    /** Keeps the gateway state and tells the screens whether the gateway is connected. */
    public static void onConnectionState(Context context, GroupConnectionState state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("groupdisconnected", state.name()).apply();
        // The extra is true only for CONNECTED; any other state is sent as false.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_SL_CONNECTION_STATE_CHANGED)
                .putExtra("slConnectionState", state == GroupConnectionState.CONNECTED));
    }

    @Override
    public void onDestroy() {
        if (dwhManager.isStarted()) {
            dwhManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
