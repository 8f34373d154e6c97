/*
 * Receives push messages. Each message is turned into an AlarmNotification stamped with the
 * current time and broadcast to AlarmNotificationService. Its tracking data is then used to report
 * the notification through DwhSpiceService requests. A new push token is handed to
 * WcsRegistrationIntentService as a register action.
 */
package com.fenvozo.smartlink.gcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.fenvozo.smartlink.model.alarm.AlarmNotification;
import com.fenvozo.smartlink.model.notificationPush.NotificationPush;
import com.fenvozo.smartlink.network.dwh.api.NotificationPushApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService;

import com.google.firebase.messaging.RemoteMessage;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;

import requests.ClassCasts;

public class WcsGcmListenerService extends FirebaseMessagingService {

    // Handles an incoming push message
    @Override
    public void onMessageReceived(RemoteMessage fcmMessage) {
        fcmMessage.getFrom();
        // Map.get returns null when the "message" key is absent, and the notification then carries
        // a null message.
        String message = fcmMessage.getData().get("message");
        AlarmNotification alarmNotification = new AlarmNotification(message, DateTimeUtils.currentTimeMillis());

        // The intent names the AlarmNotificationService class, so only that component receives it;
        // AlarmNotification is Serializable, which lets it travel as the EXTRA_ALARM extra.
        Intent intentNotification =
                new Intent("com.fenvozo.smartlink.service.alarm.ACTION_ADD_ALARM_NOTIFICATION", null, this, AlarmNotificationService.class);
        intentNotification.putExtra("EXTRA_ALARM", alarmNotification);
        sendBroadcast(intentNotification);

        String notificationId = null;
        // A missing or malformed "tracking" value, or one without "notificationId", ends in the
        // catch with notificationId still null, and the check below then stops handling.
        try {
            JSONObject object = new JSONObject(fcmMessage.getData().get("tracking"));
            notificationId = object.getString("notificationId");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (notificationId == null || notificationId.isEmpty()) {
            return;
        }

        // The patch request runs first; a non-null response ends handling, and only a null one
        // leads to the get request for the same id.
        NotificationPush response = ClassCasts.execute(this, DwhSpiceService.class,
                new NotificationPushApi.PatchNotificationPushRequest(notificationId, ""),
                new NotificationPushApi.PatchNotificationPushCallback());
        if (response != null) {
            return;
        }

        response = ClassCasts.execute(this, DwhSpiceService.class,
                new NotificationPushApi.GetNotificationPushRequest(notificationId),
                new NotificationPushApi.GetNotificationPushCallback());

        if (response == null || !response.status.equals("RECEIVED")) {
        }
    }

    // Forwards a refreshed push token to the registration service
    @Override
    public void onNewToken(String token) {
        // onHandleIntent answers this action through requestRegistration, which fetches the
        // current token from FirebaseMessaging itself.
        Intent intent = new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_REGISTER", null, this, WcsRegistrationIntentService.class);
        intent.putExtra("token", token);
        startService(intent);
    }

}
