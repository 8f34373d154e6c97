package com.fenvozo.smartlink.model.token;

import serialization.JsonName;

/**
 * Token payload; its field maps to the JSON name "accessToken".
 */
public class DspToken {

    @JsonName("accessToken")
    private String accessToken;

    public DspToken() {
    }
}
