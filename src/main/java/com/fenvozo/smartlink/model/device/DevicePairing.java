/*
 * Collects the data needed to pair a new device: its MAC address, name, catch phrase and location.
 * validateLocation stores every location field and then sets addressError, which hasAddressError
 * and getAddressError expose to callers. The class is Serializable, so a pairing can be written
 * out with Java serialization as one object.
 */
package com.fenvozo.smartlink.model.device;

import android.content.Context;

import com.fenvozo.smartlink.R;

import strings.StringUtils;

import java.io.Serializable;

public class DevicePairing implements Serializable {

    /**
     * Starts false, and no method here clears it once enableForceCreation has set it.
     */
    private boolean forceCreation = false;

    private String macAddress;

    // Description
    private String applicationName;
    private String catchPhrase;

    // Location
    private String address;
    private String postalCode;
    private String cityName;
    private String timeZone;
    private String country;
    private String latitude;
    private String longitude;


    private String addressError;

    public void enableForceCreation() {
        this.forceCreation = true;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressError() {
        return addressError;
    }

    public String getCatchPhrase() {
        return catchPhrase;
    }

    /**
     * True when addressError holds an error text.
     */
    public boolean hasAddressError() {
        return !StringUtils.isBlank(addressError);
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setCatchPhrase(String catchPhrase) {
        this.catchPhrase = catchPhrase;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Stores all fields before checking, so invalid input still stays in the object. A blank
     * address yields the required message. Otherwise a blank latitude, longitude or time zone
     * yields the invalid message, and postal code, city and country are never checked. Example: an
     * address set with an empty time zone gives the invalid error.
     */
    public void validateLocation(Context context, String latitude, String longitude, String address, String postal, String cityName, String country, String timezone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.postalCode = postal;
        this.cityName = cityName;
        this.country = country;
        this.timeZone = timezone;

        if (StringUtils.isBlank(address)) {
            this.addressError = context.getString(R.string.sign_up_step1_localisation_error_required);
        } else if (StringUtils.isBlank(latitude) || StringUtils.isBlank(longitude) || StringUtils.isBlank(timezone)) {
            this.addressError = context.getString(R.string.sign_up_step1_localisation_error_invalid);
        } else {
            // Clearing the error on success lets a later valid call replace an earlier failure.
            this.addressError = null;
        }
    }
}
