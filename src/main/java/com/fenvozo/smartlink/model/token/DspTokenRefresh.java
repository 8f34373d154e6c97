package com.fenvozo.smartlink.model.token;

import serialization.JsonName;

/**
 * Refresh payload pairing the access token with the application name.
 */
public class DspTokenRefresh {

    @JsonName("accessToken")
    private String accessToken;

    @JsonName("applicationName")
    private String applicationName;
}
