/*
 * Makes one GET on the wiser server's maintenance endpoint, wrapped in a RoboSpice request that
 * calls the proxy from getService() and returns the parsed message.
 */
package com.fenvozo.smartlink.network.wiser.api;

import com.fenvozo.smartlink.model.wiser.MaintenanceFullMessage;

import retrofit.http.GET;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The wiser server's maintenance announcement.
 */
public interface MaintenanceApi {

    @GET("/maintenance")
    MaintenanceFullMessage getMaintenance();

    /**
     * Runs through WiserSpiceService, which registers this interface.
     */
    class MaintenanceTask extends RetrofitSpiceRequest<MaintenanceFullMessage, MaintenanceApi> {
        public MaintenanceTask() {
            super(MaintenanceFullMessage.class, MaintenanceApi.class);
        }

        @Override
        public MaintenanceFullMessage loadDataFromNetwork() {
            return getService().getMaintenance();
        }
    }
}
