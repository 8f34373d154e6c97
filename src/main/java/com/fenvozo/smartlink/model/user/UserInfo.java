/*
 * A serializable user profile: job, business sector, free-text other sector, language, application
 * name and an Address. Every address-related getter and setter delegates to the held Address
 * object, so street, city, country, coordinates, postal code, time zone and editability all live
 * in that one object. No method here assigns address, so each delegating method needs it to be
 * non-null already. Otherwise the call throws NullPointerException.
 */
package com.fenvozo.smartlink.model.user;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String applicationName;
    private Address address;
    private String businessSector;
    private String job;
    private String language;
    private String otherSector;

    /**
     * Sets only the four plain fields; applicationName and address are left at null.
     */
    public UserInfo(String job, String businessSector, String otherSector, String language) {
        this.job = job;
        this.businessSector = businessSector;
        this.otherSector = otherSector;
        this.language = language;
    }

    /**
     * Maps the street address to Address.getAddress, since the two use different names.
     */
    public String getStreetAddress() {
        return address.getAddress();
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getBusinessSector() {
        return businessSector;
    }

    public String getCityName() {
        return address.getCityName();
    }

    public String getCountry() {
        return address.getCountry();
    }

    /**
     * Reads the Address flag, which no setter in either class changes.
     */
    public boolean isAddressEditable() {
        return address.isEditable();
    }

    public String getJob() {
        return job;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatitude() {
        return address.getLatitude();
    }

    public String getLongitude() {
        return address.getLongitude();
    }

    public String getOtherSector() {
        return otherSector;
    }

    public String getPostalCode() {
        return address.getPostalCode();
    }

    public String getTimeZone() {
        return address.getTimeZone();
    }

    /**
     * Writes through to the held Address, changing it for everything that shares that object.
     */
    public void setStreetAddress(String streetAddress) {
        address.setAddress(streetAddress);
    }

    public void setApplicationName(String appName) {
        applicationName = appName;
    }

    public void setBusinessSector(String businessSector) {
        this.businessSector = businessSector;
    }

    public void setCityName(String cityName) {
        address.setCityName(cityName);
    }

    public void setCountry(String country) {
        address.setCountry(country);
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLatitude(String latitude) {
        address.setLatitude(latitude);
    }

    public void setLongitude(String longitude) {
        address.setLongitude(longitude);
    }

    public void setOtherSector(String otherSector) {
        this.otherSector = otherSector;
    }

    public void setPostalCode(String postalCode) {
        address.setPostalCode(postalCode);
    }

    public void setTimeZone(String timeZone) {
        address.setTimeZone(timeZone);
    }
}
