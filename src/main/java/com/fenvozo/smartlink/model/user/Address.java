/*
 * A serializable address holding street, city, country, coordinates, postal code and time zone,
 * all as strings. Every field has a getter, and every field except isEditable has a setter.
 * UserInfo delegates its address accessors to an instance of this class.
 */
package com.fenvozo.smartlink.model.user;

import java.io.Serializable;

public class Address implements Serializable {

    private String address;
    private String cityName;
    private String country;
    /**
     * Has no setter, so this class only lets the flag be read, through isEditable().
     */
    private boolean isEditable;
    /**
     * Latitude and longitude stay as text, and no parsing or range check happens in this class.
     */
    private String latitude;
    private String longitude;
    private String postalCode;
    private String timeZone;

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountry() {
        return country;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
