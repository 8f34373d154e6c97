/*
 * Gson-mapped access token and application name fields, with no accessors.
 */
package com.fenvozo.smartlink.model.token;

import com.google.gson.annotations.SerializedName;

public class DspTokenRefresh {

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("applicationName")
    private String applicationName;
}
