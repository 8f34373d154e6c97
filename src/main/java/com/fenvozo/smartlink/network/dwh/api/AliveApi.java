package com.fenvozo.smartlink.network.dwh.api;

import retrofit.client.Response;
import retrofit.http.GET;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The DWH alive check: any answer means the server is up, and the request then gives "alive", the
 * text ConnectionActivity takes for an available backend.
 */
public interface AliveApi {

    @GET("/version")
    Response getAlive();

    class GetAliveRequest extends RetrofitSpiceRequest<String, AliveApi> {
        public GetAliveRequest() {
            super(String.class, AliveApi.class);
        }

        @Override
        public String loadDataFromNetwork() {
            getService().getAlive();
            return "alive";
        }
    }
}
