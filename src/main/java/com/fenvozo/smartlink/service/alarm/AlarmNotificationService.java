package com.fenvozo.smartlink.service.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm notifications (action ...ACTION_ADD_ALARM_NOTIFICATION, extra EXTRA_ALARM)
 * that the demo backend and the push service send it. Only the class the senders name is here so
 * far; showing the notification is the push part's.
 */
public class AlarmNotificationService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
