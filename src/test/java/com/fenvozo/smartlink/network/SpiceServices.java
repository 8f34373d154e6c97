package com.fenvozo.smartlink.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceServiceCustomTimeout;
import com.fenvozo.smartlink.network.wiser.service.WiserSpiceService;

import org.robolectric.Robolectric;

/**
 * Robolectric creates no service on bindService: this creates the app's spice services and hands
 * them to bindService, so a SpiceManager started on any context runs its requests. Call it after
 * the server settings are set (a service reads them when it is created).
 */
public final class SpiceServices {

    private SpiceServices() {
    }

    public static void bind(Application app) {
        for (Class<? extends Service> serviceClass : java.util.Arrays.<Class<? extends Service>>asList(
                DwhSpiceService.class, DwhSpiceServiceCustomTimeout.class, WiserSpiceService.class)) {
            Service service = Robolectric.setupService(serviceClass);
            Intent intent = new Intent(app, serviceClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, serviceClass), service.onBind(intent));
        }
    }
}
