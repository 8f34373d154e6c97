/*
 * Holds a paired device's name, location fields, time zone and connection state; only the name,
 * country, coordinates and time zone have getters.
 */
package com.fenvozo.smartlink.model.device;

public class Device {

    // Description
    private String applicationName;

    // Location
    private String address;
    private String postalCode;
    private String cityName;
    private String timeZone;
    private String country;
    /**
     * Coordinates are kept as strings, not as numbers.
     */
    private String latitude;
    private String longitude;

    private String macAddress;
    private boolean isConnected;


    public String getApplicationName() {
        return applicationName;
    }

    public String getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
