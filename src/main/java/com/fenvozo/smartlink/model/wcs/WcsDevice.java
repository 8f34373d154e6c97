/*
 * Holds a device identifier and its push token, both set once by the constructor and then only
 * read.
 */
package com.fenvozo.smartlink.model.wcs;

public class WcsDevice {

    private String deviceId;
    private String pushToken;

    public WcsDevice(String id, String token) {
        deviceId = id;
        pushToken = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
