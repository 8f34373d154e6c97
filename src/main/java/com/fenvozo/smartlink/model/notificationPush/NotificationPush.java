/*
 * Serializable holder of push notification fields with no behavior; timestamp and data stay raw
 * strings and errorCode is an int.
 */
package com.fenvozo.smartlink.model.notificationPush;

import java.io.Serializable;

public class NotificationPush implements Serializable {
    public String notificationId;
    public String error;
    public String errorText;
    public int errorCode;
    public String deviceId;
    public String deviceOS;
    public String userAgent;
    public String status;
    public String timestamp;
    public String data;
}
