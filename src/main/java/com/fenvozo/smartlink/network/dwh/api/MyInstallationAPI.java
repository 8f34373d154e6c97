/*
 * One GET endpoint for the user's installation, wrapped in a RoboSpice request that takes no
 * arguments and returns the parsed body as it comes.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.group.MyInstallation;

import retrofit.http.GET;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The user's installation: gateways and meters.
 */
public interface MyInstallationAPI {

    @GET("/v1/smartlink/myinstallation")
    MyInstallation getMyInstallation();

    class GetMyInstallationRequest extends RetrofitSpiceRequest<MyInstallation, MyInstallationAPI> {
        public GetMyInstallationRequest() {
            super(MyInstallation.class, MyInstallationAPI.class);
        }

        @Override
        public MyInstallation loadDataFromNetwork() {
            // Takes no parameters, so every instance sends the same call.
            return getService().getMyInstallation();
        }
    }
}
