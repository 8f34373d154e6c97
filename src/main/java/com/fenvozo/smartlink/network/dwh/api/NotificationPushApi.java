/*
 * Declares two Retrofit calls on one push notification's record at the same path: a GET that reads
 * it and a PATCH that sends a new status. Each call is wrapped in a RoboSpice request whose
 * loadDataFromNetwork forwards its stored constructor arguments to the proxy from getService().
 * The request objects do nothing until a spice manager runs them in a service that has this
 * interface registered. The two callback classes add nothing to ApiCallback except building it
 * with a null Context.
 */
package com.fenvozo.smartlink.network.dwh.api;

import android.content.Context;

import com.fenvozo.smartlink.model.notificationPush.NotificationPush;

import app.api.ApiCallback;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.Path;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The delivery record of a push notification: read, and marked as received.
 */
public interface NotificationPushApi {

    @GET("/v1/notifications/push/{notificationId}")
    NotificationPush getNotificationPush(@Path("notificationId") String notificationId);

    /**
     * The status string is the whole request body; with the service's Gson converter it is sent as
     * a JSON string literal, quotes included.
     */
    @PATCH("/v1/notifications/push/{notificationId}")
    NotificationPush patchNotificationPush(@Path("notificationId") String notificationId, @Body String status);

    class GetNotificationPushRequest extends RetrofitSpiceRequest<NotificationPush, NotificationPushApi> {
        private final String notificationId;

        public GetNotificationPushRequest(String notificationId) {
            super(NotificationPush.class, NotificationPushApi.class);
            this.notificationId = notificationId;
        }

        @Override
        public NotificationPush loadDataFromNetwork() {
            return getService().getNotificationPush(notificationId);
        }
    }

    class PatchNotificationPushRequest extends RetrofitSpiceRequest<NotificationPush, NotificationPushApi> {
        private final String notificationId;
        private final String status;

        public PatchNotificationPushRequest(String notificationId, String status) {
            super(NotificationPush.class, NotificationPushApi.class);
            this.notificationId = notificationId;
            this.status = status;
        }

        @Override
        public NotificationPush loadDataFromNetwork() {
            return getService().patchNotificationPush(notificationId, status);
        }
    }

    class GetNotificationPushCallback extends ApiCallback<NotificationPush> {
        public GetNotificationPushCallback() {
            super((Context) null);
        }
    }

    class PatchNotificationPushCallback extends ApiCallback<NotificationPush> {
        public PatchNotificationPushCallback() {
            super((Context) null);
        }
    }
}
