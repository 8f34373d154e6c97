/*
 * Operation error statuses that Gson reads from the exact uppercase strings named in the
 * annotations.
 */
package com.fenvozo.smartlink.model.group;

import com.google.gson.annotations.SerializedName;

public enum OperationErrorStatus {
    @SerializedName("INHIBITED")
    INHIBITED,
    @SerializedName("LOCKED")
    LOCKED
}
