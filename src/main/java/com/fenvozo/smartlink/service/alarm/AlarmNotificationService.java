package com.fenvozo.smartlink.service.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the alarm notifications (action ...ACTION_ADD_ALARM_NOTIFICATION, extra EXTRA_ALARM)
 * that the demo backend and the push service send it. Only the class the senders name is here so
 * far; showing the notification is the push part's.
 */
public class AlarmNotificationService extends BroadcastReceiver {

    /** Local broadcast sent once an alarm notification was added. */
    public static final String BROADCAST_ADDED_ALARM_NOTIFICATION = "com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION";
    public static final String ACTION_CANCEL_ALARMS = "com.fenvozo.smartlink.service.alarm.ACTION_CANCEL_ALARMS";

    public static IntentFilter addedAlarmFilter() {
        return new IntentFilter(BROADCAST_ADDED_ALARM_NOTIFICATION);
    }

    /** Asks this receiver to clear the shown alarm notifications (the groups were just seen). */
    public static Intent cancelAlarmsIntent(Context context) {
        return new Intent(ACTION_CANCEL_ALARMS).setClass(context, AlarmNotificationService.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
