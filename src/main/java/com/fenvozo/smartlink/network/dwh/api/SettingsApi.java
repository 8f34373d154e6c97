package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.settings.SettingsArray;

import retrofit.http.GET;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The user's contract settings.
 */
public interface SettingsApi {

    @GET("/v3/settings/contracts")
    SettingsArray getContracts();

    class GetSettingsContractRequest extends RetrofitSpiceRequest<SettingsArray, SettingsApi> {
        public GetSettingsContractRequest() {
            super(SettingsArray.class, SettingsApi.class);
        }

        @Override
        public SettingsArray loadDataFromNetwork() {
            return getService().getContracts();
        }
    }
}
