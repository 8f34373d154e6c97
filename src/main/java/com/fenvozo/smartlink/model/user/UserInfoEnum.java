/*
 * Base type pairing a key string with an Android string resource id; both fields are final.
 */
package com.fenvozo.smartlink.model.user;

public class UserInfoEnum {

    public final String wsKey;
    public final int resId;

    public UserInfoEnum(String wsKey, int resId) {
        this.wsKey = wsKey;
        this.resId = resId;
    }
}
