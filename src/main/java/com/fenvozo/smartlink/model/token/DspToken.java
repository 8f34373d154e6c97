/*
 * Holds an access token that Gson maps from the "accessToken" key.
 */
package com.fenvozo.smartlink.model.token;

import com.google.gson.annotations.SerializedName;

public class DspToken {

    @SerializedName("accessToken")
    private String accessToken;

    public DspToken() {
    }
}
