/*
 * Action kinds, each read and written by Gson under the name in its SerializedName.
 */
package com.fenvozo.smartlink.model.group;

import com.google.gson.annotations.SerializedName;

public enum ActionType
{
    @SerializedName("EmailNotificationAction")
    EMAIL_NOTIFICATION,

    @SerializedName("NativePushNotificationAction")
    NATIVE_PUSH_NOTIFICATION
}
