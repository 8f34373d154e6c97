/*
 * Declares five Retrofit calls on reference periods, and one RoboSpice request per call that
 * forwards its constructor data to the proxy from getService(). Create posts a period with no id
 * in the path. Save and delete read the id from the ReferencePeriod itself, so they need a period
 * that already carries one, such as the one the create call returned. Delete drops the server's
 * answer and gives the listener null.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.efficiency.Periods;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Reference periods (efficiency): all, a group's, their creation, change and removal.
 */
public interface PeriodsApi {

    @GET("/v1/smartlink/periods")
    Periods getAllPeriods();

    @GET("/v1/smartlink/groups/{groupId}/periods")
    Periods getGroupPeriods(@Path("groupId") String groupId);

    /**
     * Returning Retrofit's raw Response means no body is converted for a delete.
     */
    @DELETE("/v1/smartlink/periods/{periodId}")
    Response deletePeriod(@Path("periodId") String periodId);

    @POST("/v1/smartlink/periods")
    ReferencePeriod createPeriod(@Body ReferencePeriod period);

    @PUT("/v1/smartlink/periods/{periodId}")
    ReferencePeriod savePeriod(@Path("periodId") String periodId, @Body ReferencePeriod period);

    class CreatePeriodRequest extends RetrofitSpiceRequest<ReferencePeriod, PeriodsApi> {
        private final ReferencePeriod period;

        public CreatePeriodRequest(ReferencePeriod period) {
            super(ReferencePeriod.class, PeriodsApi.class);
            this.period = period;
        }

        @Override
        public ReferencePeriod loadDataFromNetwork() {
            // The listener receives the period the server sends back, which is a new object and
            // not the one passed in.
            return getService().createPeriod(period);
        }
    }

    class SavePeriodRequest extends RetrofitSpiceRequest<ReferencePeriod, PeriodsApi> {
        private final ReferencePeriod period;

        public SavePeriodRequest(ReferencePeriod period) {
            super(ReferencePeriod.class, PeriodsApi.class);
            this.period = period;
        }

        @Override
        public ReferencePeriod loadDataFromNetwork() {
            // The path id and the body come from the same object; Retrofit rejects a null path
            // value, so a period without an id fails before any request is sent.
            return getService().savePeriod(period.getId(), period);
        }
    }

    class GetAllPeriodsRequest extends RetrofitSpiceRequest<Periods, PeriodsApi> {
        public GetAllPeriodsRequest() {
            super(Periods.class, PeriodsApi.class);
        }

        @Override
        public Periods loadDataFromNetwork() {
            return getService().getAllPeriods();
        }
    }

    class GetGroupPeriodsRequest extends RetrofitSpiceRequest<Periods, PeriodsApi> {
        private final String groupId;

        public GetGroupPeriodsRequest(String groupId) {
            super(Periods.class, PeriodsApi.class);
            this.groupId = groupId;
        }

        @Override
        public Periods loadDataFromNetwork() {
            return getService().getGroupPeriods(groupId);
        }
    }

    class DeletePeriodRequest extends RetrofitSpiceRequest<Void, PeriodsApi> {
        private final ReferencePeriod period;

        public DeletePeriodRequest(ReferencePeriod period) {
            super(Void.class, PeriodsApi.class);
            this.period = period;
        }

        @Override
        public Void loadDataFromNetwork() {
            // A non-success status still raises a RetrofitError here, and it reaches the listener
            // as a failure; null is the only value a Void result can hold.
            getService().deletePeriod(period.getId());
            return null;
        }
    }
}
