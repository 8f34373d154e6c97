/*
 * Gson fills these two token fields from the JSON keys access_token and refresh_token.
 */
package com.fenvozo.smartlink.model.wcs;

import com.google.gson.annotations.SerializedName;

public class WcsTokens {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;
}
