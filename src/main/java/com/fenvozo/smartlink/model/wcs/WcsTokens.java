package com.fenvozo.smartlink.model.wcs;

import json.JsonKey;

public class WcsTokens {

    /**
     * Field names map to the snake_case keys of the JSON payload.
     */
    @JsonKey("access_token")
    private String accessToken;

    @JsonKey("refresh_token")
    private String refreshToken;
}
