package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import json.JsonName;

/**
 * Serialized under the JSON key dateTime even though the field is called oldestDate.
 */
public class TemperatureExport implements Serializable {

    /**
     * Kept as a raw string; no date parsing happens in this class.
     */
    @JsonName("dateTime")
    public String oldestDate;
}
