/*
 * Uses RoboSpice's default Retrofit and Gson setup and changes only the registered interfaces and
 * the base URL. Unlike DwhSpiceService, it adds no interceptors, no timeouts and no custom
 * converter.
 */
package com.fenvozo.smartlink.network.wiser.service;

import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.wiser.api.CompatibilityApi;
import com.fenvozo.smartlink.network.wiser.api.MaintenanceApi;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

/**
 * Runs the wiser requests (compatibility, maintenance) against the wiser server of the settings.
 */
public class WiserSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(CompatibilityApi.class);
        addRetrofitInterface(MaintenanceApi.class);
    }

    @Override
    protected String getServerUrl() {
        return ServerSettings.get(this, ServerSettings.WISER_URL);
    }
}
