package com.fenvozo.smartlink.service.device;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The gateway-state service the screens start; so far only what they call (the [push] issue
 * writes its polling and broadcasts).
 */
public class DeviceService extends Service {
    public static final String BROADCAST_SL_CONNECTION_STATE_CHANGED =
            "com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED";
    public static final String BROADCAST_SL_UPGRADE_STATE_CHANGED =
            "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED";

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
    public IBinder onBind(Intent intent) {
        return null;
    }
}
