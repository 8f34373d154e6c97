package com.fenvozo.smartlink.model.token;

import serialization.JsonName;

/**
 * Request that exchanges an authorization code for a token under an application name.
 */
public class DspTokenRequest {

    @JsonName("applicationName")
    private String applicationName;

    @JsonName("authorizationCode")
    private String authorizationCode;
}
