/*
 * Sends one channel operation as a POST; OperateRequest turns its Operation into the command
 * string that goes in the "operation" query parameter.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.group.Operation;
import com.fenvozo.smartlink.model.group.OperationResult;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Switches a channel on or off.
 */
public interface OperateApi {

    @POST("/v1/smartlink/operate/channel/{channelId}")
    OperationResult operate(@Path("channelId") String channelId, @Query("operation") String operation, @Body String body);

    class OperateRequest extends RetrofitSpiceRequest<OperationResult, OperateApi> {
        private final String channelId;
        private final Operation operation;

        public OperateRequest(String channelId, Operation operation) {
            super(OperationResult.class, OperateApi.class);
            this.channelId = channelId;
            this.operation = operation;
        }

        @Override
        public OperationResult loadDataFromNetwork() {
            // The command travels only in the query, and the empty string is the body, which the
            // Gson converter sends as an empty JSON string. A null operation fails here with a
            // NullPointerException.
            return getService().operate(channelId, operation.getCommand(), "");
        }
    }
}
