/*
 * Serializable holder whose only field Gson reads and writes under the JSON key dateTime.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class TemperatureExport implements Serializable {

    @SerializedName("dateTime")
    public String oldestDate;
}
