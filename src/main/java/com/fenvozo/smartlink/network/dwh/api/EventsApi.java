/*
 * Declares the event endpoints and wraps them in RoboSpice requests that each return an Events
 * holder of a list and a more-pages flag. Only the paged timeline request derives that flag from
 * the result size. The last-event, last-info and sync requests always pass false.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.Events;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;

import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Events: the last rule events (all groups or one) and the info events.
 */
public interface EventsApi {

    /**
     * The requests here always pass true for ruleActive.
     */
    @GET("/v1/smartlink/events/last")
    ArrayList<Event> getLastEvents(@Query("ruleActive") Boolean ruleActive);

    @GET("/v1/smartlink/groups/{groupId}/lastevent")
    ArrayList<Event> getGroupLastEvents(@Path("groupId") String groupId, @Query("ruleActive") Boolean ruleActive);

    /**
     * Retrofit leaves a null query value out of the URL, so a null limit or insertAfter drops that
     * parameter.
     */
    @GET("/v1/events")
    ArrayList<Event> getInfoEvents(@Query("limit") Integer limit, @Query("insertAfter") Long insertAfter);

    @GET("/v1/rules/all/events")
    ArrayList<Event> getEvents(@Query("limit") Integer limit, @Query("insertBefore") Long insertBefore,
                               @Query("insertAfter") Long insertAfter);

    /** Marks the listed events read. */
    @PUT("/v1/rules/all/events")
    Response markEventsRead(@Body List<String> eventIds);

    /** One page of the timeline: at most limit events, newest first, between the (inclusive) bounds. */
    class EventsPageRequest extends RetrofitSpiceRequest<Events, EventsApi> {
        private final Integer limit;
        private final Long insertBefore;
        private final Long insertAfter;

        public EventsPageRequest(Integer limit, Long insertBefore, Long insertAfter) {
            super(Events.class, EventsApi.class);
            this.limit = limit;
            this.insertBefore = insertBefore;
            this.insertAfter = insertAfter;
        }

        @Override
        public Events loadDataFromNetwork() {
            ArrayList<Event> events = getService().getEvents(limit, insertBefore, insertAfter);
            // a full page means older events may follow
            return new Events(events, limit != null && events.size() >= limit);
        }
    }

    class MarkEventsReadRequest extends RetrofitSpiceRequest<Response, EventsApi> {
        private final List<String> eventIds;

        public MarkEventsReadRequest(List<String> eventIds) {
            super(Response.class, EventsApi.class);
            this.eventIds = eventIds;
        }

        @Override
        public Response loadDataFromNetwork() {
            return getService().markEventsRead(eventIds);
        }
    }

    class LastActiveEventsRequest extends RetrofitSpiceRequest<Events, EventsApi> {
        private final String groupId;

        public LastActiveEventsRequest() {
            this(null);
        }

        public LastActiveEventsRequest(String groupId) {
            super(Events.class, EventsApi.class);
            this.groupId = groupId;
        }

        @Override
        public Events loadDataFromNetwork() {
            // With no group id the installation-wide endpoint is used; otherwise only that group's
            // last events are fetched.
            return new Events(groupId == null ? getService().getLastEvents(true)
                    : getService().getGroupLastEvents(groupId, true), false);
        }
    }

    class LastInfoEventsRequest extends RetrofitSpiceRequest<Events, EventsApi> {
        public LastInfoEventsRequest() {
            super(Events.class, EventsApi.class);
        }

        @Override
        public Events loadDataFromNetwork() {
            // Limit 1 and no insertAfter bound.
            return new Events(getService().getInfoEvents(1, null), false);
        }
    }

    class EventsForElSyncRequest extends RetrofitSpiceRequest<Events, EventsApi> {
        private final Long startTime;

        public EventsForElSyncRequest(Long startTime) {
            super(Events.class, EventsApi.class);
            this.startTime = startTime;
        }

        @Override
        public Events loadDataFromNetwork() {
            // No limit and insertAfter set to startTime; a null startTime drops the bound and asks
            // for info events without a lower limit.
            return new Events(getService().getInfoEvents(null, startTime), false);
        }
    }
}
