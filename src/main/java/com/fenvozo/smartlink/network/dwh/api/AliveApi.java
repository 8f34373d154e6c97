package com.fenvozo.smartlink.network.dwh.api;

import retrofit.client.Response;
import retrofit.http.GET;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The DWH alive check: any answer means the server is up.
 */
public interface AliveApi {

    @GET("/version")
    Response getAlive();

    class GetAliveRequest extends RetrofitSpiceRequest<Void, AliveApi> {
        public GetAliveRequest() {
            super(Void.class, AliveApi.class);
        }

        @Override
        public Void loadDataFromNetwork() {
            getService().getAlive();
            return null;
        }
    }
}
