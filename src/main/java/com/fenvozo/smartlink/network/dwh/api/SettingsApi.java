/*
 * Reads all contract settings as one SettingsArray and saves a single contract, the electricity
 * consumption one, whose name is fixed in the PUT path. Each request class forwards to the proxy
 * from getService().
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.settings.Settings;
import com.fenvozo.smartlink.model.settings.SettingsArray;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The user's contract settings.
 */
public interface SettingsApi {

    /**
     * This GET uses a v3 path, unlike the v1 paths of the other DWH calls.
     */
    @GET("/v3/settings/contracts")
    SettingsArray getContracts();

    /**
     * There is no path parameter, so any Settings passed is stored under this one contract.
     */
    @PUT("/v3/settings/contracts/WH-electricity/consumption")
    Settings saveConsumptionContract(@Body Settings settings);

    class GetSettingsContractRequest extends RetrofitSpiceRequest<SettingsArray, SettingsApi> {
        public GetSettingsContractRequest() {
            super(SettingsArray.class, SettingsApi.class);
        }

        @Override
        public SettingsArray loadDataFromNetwork() {
            return getService().getContracts();
        }
    }

    class SaveConsumptionContractRequest extends RetrofitSpiceRequest<Settings, SettingsApi> {
        private final Settings settings;

        public SaveConsumptionContractRequest(Settings settings) {
            super(Settings.class, SettingsApi.class);
            this.settings = settings;
        }

        @Override
        public Settings loadDataFromNetwork() {
            // The listener gets the Settings the server returns.
            return getService().saveConsumptionContract(settings);
        }
    }
}
