package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import r6.c_2;

public class OperationError implements Serializable {

    /**
     * Error code compared against getErrorCode for refused operations.
     */
    public static final int FORBIDDEN = 403;

    @c_2("data")
    private OperationErrorData data;

    @c_2("errorText")
    private String errorText;

    @c_2("errorCode")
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
