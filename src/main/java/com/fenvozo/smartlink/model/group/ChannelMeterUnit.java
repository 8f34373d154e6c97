package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;

import r6.c_2;

/**
 * Units with an empty label resource show no unit text. For WH_ELECTRICITY, Channel substitutes a
 * fixed amount when prices are off.
 */
public enum ChannelMeterUnit
{
    @c_2("W-electricity")
    W_ELECTRICITY(R.string.meter_unit_w),

    @c_2("WH-electricity")
    WH_ELECTRICITY(R.string.meter_unit_wh),

    @c_2("KWH-electricity")
    KWH_ELECTRICITY(R.string.meter_unit_kwh),

    @c_2("M3")
    M3(R.string.meter_unit_m3),

    @c_2("Liter")
    LITER(R.string.meter_unit_liter),

    @c_2("Cost")
    COST(R.string.cost),

    @c_2("Joule")
    JOULE(R.string.empty),

    @c_2("KJoule")
    KJOULE(R.string.empty),

    @c_2("Calory")
    CALORY(R.string.empty),

    @c_2("KCalory")
    KCALORY(R.string.empty),

    @c_2("Gallon")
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
