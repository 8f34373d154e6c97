/*
 * Handles two broadcast actions. The cancel action removes the single alarm notification. The add
 * action reads an AlarmNotification from the intent, makes sure the channel exists, posts the
 * alarm under a fixed id so that each new one replaces the last, then sends a local broadcast to
 * screens registered with addedAlarmFilter. Intents with any other action are ignored.
 */
package com.fenvozo.smartlink.service.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.alarm.AlarmNotification;
import com.fenvozo.smartlink.ui.group.GroupListActivity;

/**
 * Receives the alarm notifications (action ...ACTION_ADD_ALARM_NOTIFICATION, extra EXTRA_ALARM)
 * that the demo backend and the push service send it, shows each as a notification opening the
 * groups, and tells the open screens (BROADCAST_ADDED_ALARM_NOTIFICATION).
 */
public class AlarmNotificationService extends BroadcastReceiver {

    /** Local broadcast sent once an alarm notification was added. */
    public static final String BROADCAST_ADDED_ALARM_NOTIFICATION = "com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION";
    public static final String ACTION_CANCEL_ALARMS = "com.fenvozo.smartlink.service.alarm.ACTION_CANCEL_ALARMS";
    public static final String ACTION_ADD_ALARM_NOTIFICATION = "com.fenvozo.smartlink.service.alarm.ACTION_ADD_ALARM_NOTIFICATION";
    private static final String CHANNEL_ID = "alarms";
    /**
     * Every alarm uses this one id, so a newer alarm replaces the one shown and the cancel action
     * removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The filter is for LocalBroadcastManager registration; a receiver registered through a
     * Context does not get this local broadcast.
     */
    public static IntentFilter addedAlarmFilter() {
        return new IntentFilter(BROADCAST_ADDED_ALARM_NOTIFICATION);
    }

    /** Asks this receiver to clear the shown alarm notifications (the groups were just seen). */
    public static Intent cancelAlarmsIntent(Context context) {
        // setClass makes the intent explicit, so it reaches this receiver without any intent
        // filter.
        return new Intent(ACTION_CANCEL_ALARMS).setClass(context, AlarmNotificationService.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ACTION_CANCEL_ALARMS.equals(intent.getAction())) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Calling equals on the constant also covers a null action, which is ignored.
        if (!ACTION_ADD_ALARM_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        // The sender must put an AlarmNotification under the key "EXTRA_ALARM"; without it alarm
        // is null and getMessage below throws.
        AlarmNotification alarm = (AlarmNotification) intent.getSerializableExtra("EXTRA_ALARM");
        // Notification channels exist from API 26 on; creating an existing channel again keeps the
        // importance the user chose.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses a
        // GroupListActivity already in the task and drops the screens above it.
        Intent open = new Intent(context, GroupListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; FLAG_IMMUTABLE states
        // its mutability, which newer Android releases require.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_error)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(alarm.getMessage())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
        // The broadcast is sent after notify, and only to receivers in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_ADDED_ALARM_NOTIFICATION));
    }
}
