/*
 * Records one acceptance of a terms-and-conditions version: the version, the acceptance date as a
 * long, and the user and application ids. Only the version and the date have setters.
 */
package com.fenvozo.smartlink.model.termsAndConditions;

import java.io.Serializable;

public class TermsAndConditions implements Serializable {

    private String applicationId;
    private long acceptanceDate;
    private String userId;
    private String version;

    /**
     * The arguments come in the order version, date, user, application, which differs from the
     * order the fields are declared in.
     */
    public TermsAndConditions(String version, long acceptanceDate, String userId, String applicationId) {
        this.version = version;
        this.acceptanceDate = acceptanceDate;
        // The userId and applicationId arguments are stored as given.
        this.userId = userId;
        this.applicationId = applicationId;
    }

    public String getVersion() {
        return version;
    }

    public void setAcceptanceDate(long acceptanceDate) {
        this.acceptanceDate = acceptanceDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
