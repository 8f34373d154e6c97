/*
 * Gson-mapped details of an operation error: when an operation stays disabled until, and the
 * reason as a status.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class OperationErrorData implements Serializable {

    /**
     * As a primitive long, disabledUntil stays 0 when the JSON omits the field.
     */
    @SerializedName("disabledUntil")
    private long disabledUntil;

    @SerializedName("status")
    private OperationErrorStatus status;

    public OperationErrorData() {
    }

    public long getDisabledUntil() {
        return disabledUntil;
    }

    public OperationErrorStatus getStatus() {
        return status;
    }

}
