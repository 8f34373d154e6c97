package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import r6.c_2;

public class OperationResult implements Serializable {

    /**
     * Read from the "stateValue" field; nothing here exposes it.
     */
    @c_2("stateValue") private ChannelState state;

    public OperationResult() {}

}
