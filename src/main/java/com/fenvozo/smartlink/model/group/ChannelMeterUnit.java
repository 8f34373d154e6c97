/*
 * Meter units as named in JSON, each with the string resource id of its unit label. Channel passes
 * the unit to ValueUtils when it formats a meter value.
 */
package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;

import com.google.gson.annotations.SerializedName;

public enum ChannelMeterUnit
{
    @SerializedName("W-electricity")
    W_ELECTRICITY(R.string.meter_unit_w),

    @SerializedName("WH-electricity")
    WH_ELECTRICITY(R.string.meter_unit_wh),

    @SerializedName("KWH-electricity")
    KWH_ELECTRICITY(R.string.meter_unit_kwh),

    @SerializedName("M3")
    M3(R.string.meter_unit_m3),

    @SerializedName("Liter")
    LITER(R.string.meter_unit_liter),

    @SerializedName("Cost")
    COST(R.string.cost),

    /**
     * From here to the end, every unit uses the same R.string.empty label id.
     */
    @SerializedName("Joule")
    JOULE(R.string.empty),

    @SerializedName("KJoule")
    KJOULE(R.string.empty),

    @SerializedName("Calory")
    CALORY(R.string.empty),

    @SerializedName("KCalory")
    KCALORY(R.string.empty),

    @SerializedName("Gallon")
    GALLON(R.string.empty);

    private int labelId;

    ChannelMeterUnit(final int labelId)
    {
        this.labelId = labelId;
    }

    public int getLabelId() {
        return labelId;
    }
}
