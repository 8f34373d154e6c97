/*
 * Declares the DWH consumption-delta endpoint and a RoboSpice request that keeps a meter, a range
 * and a grouping, then sends them as query parameters when it runs.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.consumption.Consumption;
import com.fenvozo.smartlink.model.consumption.GroupBy;

import org.joda.time.DateTime;

import retrofit.http.GET;
import retrofit.http.Query;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Consumption deltas of a meter.
 */
public interface DataApi {

    @GET("/v3/data/delta")
    Consumption getDelta(@Query("groupBy") String groupBy, @Query("from") String from, @Query("to") String to,
                         @Query("meterId") String meterId);

    class MonthDeltaRequest extends RetrofitSpiceRequest<Consumption, DataApi> {
        private final String meterId;
        private final DateTime from;
        private final DateTime to;
        private final GroupBy groupBy;

        public MonthDeltaRequest(String meterId, DateTime from, DateTime to, GroupBy groupBy) {
            super(Consumption.class, DataApi.class);
            this.meterId = meterId;
            this.from = from;
            this.to = to;
            this.groupBy = groupBy;
        }

        @Override
        public Consumption loadDataFromNetwork() {
            // Joda's DateTime.toString() gives ISO-8601 text with the DateTime's own offset, so
            // from and to go out in that form; groupBy is sent as its query-parameter value.
            return getService().getDelta(groupBy.getQueryParameter(), from.toString(), to.toString(), meterId);
        }
    }
}
