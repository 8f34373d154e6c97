package com.fenvozo.smartlink.model.group;

import r6.c_2;

/**
 * Names match the serialized status strings exactly.
 */
public enum OperationErrorStatus {
    @c_2("INHIBITED")
    INHIBITED,
    @c_2("LOCKED")
    LOCKED
}
