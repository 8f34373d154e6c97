/*
 * Declares Retrofit calls that read, create and save the scheduling of one group, all addressed
 * under the group id. Each call has a RoboSpice request that forwards its constructor data to the
 * proxy from getService(). Create posts to the group's scheduling path without an id. Save needs
 * both the group id and the scheduling id, given separately from the body.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.scheduling.Scheduling;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * A group's weekly scheduling: read, create, save.
 */
public interface SchedulingApi {

    @GET("/v1/smartlink/groups/{groupId}/scheduling")
    Scheduling getScheduling(@Path("groupId") String groupId);

    /**
     * The path is the same as the read's; only the POST method tells the two apart.
     */
    @POST("/v1/smartlink/groups/{groupId}/scheduling")
    Scheduling createScheduling(@Path("groupId") String groupId, @Body Scheduling scheduling);

    /**
     * Both path values must be non-null, or Retrofit refuses to build the request.
     */
    @PUT("/v1/smartlink/groups/{groupId}/scheduling/{schedulingId}")
    Scheduling saveScheduling(@Path("groupId") String groupId, @Path("schedulingId") String schedulingId,
                              @Body Scheduling scheduling);

    class GetSchedulingRequest extends RetrofitSpiceRequest<Scheduling, SchedulingApi> {
        private final String groupId;

        public GetSchedulingRequest(String groupId) {
            super(Scheduling.class, SchedulingApi.class);
            this.groupId = groupId;
        }

        @Override
        public Scheduling loadDataFromNetwork() {
            return getService().getScheduling(groupId);
        }
    }

    class CreateSchedulingRequest extends RetrofitSpiceRequest<Scheduling, SchedulingApi> {
        private final String groupId;
        private final Scheduling scheduling;

        public CreateSchedulingRequest(String groupId, Scheduling scheduling) {
            super(Scheduling.class, SchedulingApi.class);
            this.groupId = groupId;
            this.scheduling = scheduling;
        }

        @Override
        public Scheduling loadDataFromNetwork() {
            return getService().createScheduling(groupId, scheduling);
        }
    }

    /**
     * The scheduling id comes from the constructor and not from the body, so keeping the path and
     * the body consistent is left to the caller.
     */
    class SaveSchedulingRequest extends RetrofitSpiceRequest<Scheduling, SchedulingApi> {
        private final String groupId;
        private final String schedulingId;
        private final Scheduling scheduling;

        public SaveSchedulingRequest(String groupId, String schedulingId, Scheduling scheduling) {
            super(Scheduling.class, SchedulingApi.class);
            this.groupId = groupId;
            this.schedulingId = schedulingId;
            this.scheduling = scheduling;
        }

        @Override
        public Scheduling loadDataFromNetwork() {
            // The listener gets the scheduling the server returns after the PUT.
            return getService().saveScheduling(groupId, schedulingId, scheduling);
        }
    }
}
