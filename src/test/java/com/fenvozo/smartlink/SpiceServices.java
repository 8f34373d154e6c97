package com.fenvozo.smartlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.network.wiser.service.WiserSpiceService;

import org.robolectric.Robolectric;

/**
 * Robolectric binds no service by itself (a screen's SpiceManager would get a null binder): the
 * app's RoboSpice services, created by Robolectric, are handed to bindService as Android would.
 */
public final class SpiceServices {
    private SpiceServices() {
    }

    public static void bind(Application app) {
        for (Class<? extends Service> type : new Class[]{DwhSpiceService.class, WiserSpiceService.class}) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    Robolectric.setupService(type).onBind(new Intent(app, type)));
        }
    }
}
