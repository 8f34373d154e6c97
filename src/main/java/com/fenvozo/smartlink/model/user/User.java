/*
 * An account profile that extends UserInfo with personal details, a device MAC address and status
 * flags. The protected constructor passes null for job, sector, other sector and language, so
 * those fields start as null.
 */
package com.fenvozo.smartlink.model.user;

import strings.StringUtils;

public class User extends UserInfo {

    private String birthDate;
    private boolean demo;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String macAddress;
    private String mobilePhoneNo;
    private Boolean prePaired;
    private String userCountry;
    // The account's state: an inactive account has been closed (loggedOut) or awaits an action of its user.
    private Boolean active;
    private boolean loggedOut;

    protected User() {
        super(null, null, null, null);
    }

    public String getLastName() {
        return lastName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean hasMacAddress() {
        return !StringUtils.isEmpty(macAddress);
    }

    public boolean isPrePaired() {
        // A null prePaired counts as false.
        return null != prePaired && prePaired == true;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean isActive() {
        // A null active counts as true, the opposite default from prePaired.
        return active == null || active;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }
}
