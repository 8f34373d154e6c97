package com.fenvozo.smartlink.model.group;

import r6.c_2;

/**
 * Each constant is matched by the exact wire name given in its annotation.
 */
public enum ActionType
{
    @c_2("EmailNotificationAction")
    EMAIL_NOTIFICATION,

    @c_2("NativePushNotificationAction")
    NATIVE_PUSH_NOTIFICATION
}
