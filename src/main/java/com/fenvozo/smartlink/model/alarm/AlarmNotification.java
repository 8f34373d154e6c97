/*
 * Holds a message text and a timestamp; it is Serializable, so it can travel in an Intent extra as
 * the push listener sends it.
 */
package com.fenvozo.smartlink.model.alarm;

import java.io.Serializable;

public class AlarmNotification implements Serializable {

    private String message;
    private long timestamp;

    public AlarmNotification() {
    }

    public AlarmNotification(String message, long timestamp) {
        this.message = message;
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

}
