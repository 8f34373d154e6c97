package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import r6.c_2;

public class OperationErrorData implements Serializable {

    /**
     * Raw value as received; the unit is not interpreted here.
     */
    @c_2("disabledUntil")
    private long disabledUntil;

    @c_2("status")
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
