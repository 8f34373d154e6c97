/*
 * A Gson-mapped error body for a failed operation: an error code, an error text and optional
 * detail data.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class OperationError implements Serializable {

    /**
     * Matches the HTTP 403 Forbidden status, for comparison with getErrorCode.
     */
    public static final int FORBIDDEN = 403;

    @SerializedName("data")
    private OperationErrorData data;

    @SerializedName("errorText")
    private String errorText;

    /**
     * As a primitive int, errorCode stays 0 when the JSON has no errorCode field.
     */
    @SerializedName("errorCode")
    private int errorCode;

    public OperationError() {
    }

    public OperationErrorData getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
