/*
 * Gson-mapped application name and authorization code fields, with no accessors declared.
 */
package com.fenvozo.smartlink.model.token;

import com.google.gson.annotations.SerializedName;

public class DspTokenRequest {

    @SerializedName("applicationName")
    private String applicationName;

    @SerializedName("authorizationCode")
    private String authorizationCode;
}
