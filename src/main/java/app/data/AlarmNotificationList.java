/*
 * Wraps the generic type List<AlarmNotification> in a TypeToken so Gson can deserialize a JSON
 * array of alarm notifications.
 */
package app.data;

import com.fenvozo.smartlink.model.alarm.AlarmNotification;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public class AlarmNotificationList extends TypeToken<List<AlarmNotification>> {}
