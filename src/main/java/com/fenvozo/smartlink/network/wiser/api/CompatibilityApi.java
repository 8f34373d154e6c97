/*
 * Makes one GET on the wiser server's compatibility endpoint, wrapped in a RoboSpice request that
 * calls the proxy from getService() and returns the parsed Compatibility.
 */
package com.fenvozo.smartlink.network.wiser.api;

import com.fenvozo.smartlink.model.wiser.Compatibility;

import retrofit.http.GET;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The wiser server's compatibility answer: the oldest app version still served.
 */
public interface CompatibilityApi {

    @GET("/compatibility")
    Compatibility getCompatibility();

    /**
     * Runs through WiserSpiceService, which registers this interface.
     */
    class CompatibilityTask extends RetrofitSpiceRequest<Compatibility, CompatibilityApi> {
        public CompatibilityTask() {
            super(Compatibility.class, CompatibilityApi.class);
        }

        @Override
        public Compatibility loadDataFromNetwork() {
            return getService().getCompatibility();
        }
    }
}
