package com.fenvozo.smartlink.network.dwh.api;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.mime.TypedByteArray;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The DWH alive check: the request gives the text the server answered; ConnectionActivity takes
 * "alive" for an available backend.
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
            Response response = getService().getAlive();
            // A missing body gives "". The bytes are decoded with the platform default charset
            // before being compared to "alive".
            return response.getBody() == null ? "" : new String(((TypedByteArray) response.getBody()).getBytes());
        }
    }
}
