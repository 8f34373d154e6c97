/*
 * RegisterDeviceRequest keeps only the token string and builds the WcsDevice body itself when the
 * request runs. The callback class only builds ApiCallback with a null Context.
 */
package com.fenvozo.smartlink.network.dwh.api;

import android.content.Context;

import com.fenvozo.smartlink.model.wcs.WcsDevice;

import app.api.ApiCallback;

import retrofit.http.Body;
import retrofit.http.POST;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Registers this phone's push token with the DWH server.
 */
public interface WcsDeviceApi {

    @POST("/v1/wcs/devices")
    WcsDevice registerDevice(@Body WcsDevice device);

    class RegisterDeviceRequest extends RetrofitSpiceRequest<WcsDevice, WcsDeviceApi> {
        private final String token;

        public RegisterDeviceRequest(String token) {
            super(WcsDevice.class, WcsDeviceApi.class);
            this.token = token;
        }

        @Override
        public WcsDevice loadDataFromNetwork() {
            // The first WcsDevice constructor argument is always null here; only the token comes
            // from the caller.
            return getService().registerDevice(new WcsDevice(null, token));
        }
    }

    class RegisterDeviceCallback extends ApiCallback<WcsDevice> {
        public RegisterDeviceCallback() {
            super((Context) null);
        }
    }
}
