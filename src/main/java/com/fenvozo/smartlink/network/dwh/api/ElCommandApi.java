/*
 * Posts an emergency-light command either to every light or to one channel. A single request class
 * chooses the endpoint by whether it holds a channel id.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.group.ElCommand;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Emergency-light commands, to every light or to one channel.
 */
public interface ElCommandApi {

    @POST("/v1/smartlink/emergencylights/commands")
    Response sendCommand(@Body ElCommand command);

    @POST("/v1/smartlink/emergencylights/commands/{channelId}")
    Response sendCommand(@Path("channelId") String channelId, @Body ElCommand command);

    class SendElCommandRequest extends RetrofitSpiceRequest<Void, ElCommandApi> {
        private final String channelId;
        private final ElCommand command;

        public SendElCommandRequest(ElCommand command) {
            // A null channel id makes loadDataFromNetwork use the endpoint without a channel.
            this(null, command);
        }

        public SendElCommandRequest(String channelId, ElCommand command) {
            super(Void.class, ElCommandApi.class);
            this.channelId = channelId;
            this.command = command;
        }

        @Override
        public Void loadDataFromNetwork() {
            // Null selects the all-lights path; any other value is put into the channel path.
            if (channelId == null) {
                getService().sendCommand(command);
            } else {
                getService().sendCommand(channelId, command);
            }
            // The response of either call is discarded; a listener receives null on success.
            return null;
        }
    }
}
