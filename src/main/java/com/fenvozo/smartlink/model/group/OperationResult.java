/*
 * A Gson-mapped operation result whose channel state is read from the JSON field stateValue.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class OperationResult implements Serializable {

    @SerializedName("stateValue") private ChannelState state;

    public OperationResult() {}

}
