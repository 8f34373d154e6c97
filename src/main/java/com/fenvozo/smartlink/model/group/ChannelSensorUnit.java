/*
 * Sensor units as named in JSON. Each holds five string resource ids: the unit label appended
 * after a sensor value, a description used in rule texts, a health sentence, its continuation, and
 * an overview description. Channel.getDisplayValue reads the label, ChannelAndTriggerType.describe
 * reads the description, and Channel.hasStateLabel compares the health sentence with
 * R.string.empty to decide whether a sensor joins the group's health text.
 */
package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;

import com.google.gson.annotations.SerializedName;

public enum ChannelSensorUnit
{
    /**
     * Of the two degree units, only Celsius has health sentences, so a Fahrenheit sensor never
     * passes hasStateLabel.
     */
    @SerializedName("Celsius-degree")
    CELSIUS(
            R.string.sensor_unit_celsius,
            R.string.sensor_unit_celsius_description,
            R.string.system_health_green_sensor_temperature,
            R.string.system_health_green_sensor_temperature_continue,
            R.string.empty
    ),

    @SerializedName("Fahrenheit-degree")
    FAHRENHEIT(
            R.string.sensor_unit_fahrenheit,
            R.string.sensor_unit_fahrenheit_description,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    /**
     * Plain percent has a label and a description, but no health or overview texts.
     */
    @SerializedName("Percent")
    PERCENT(
            R.string.sensor_unit_percent,
            R.string.sensor_unit_percent_description,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    /**
     * CO2 percent and ppm share the same overview description id.
     */
    @SerializedName("percent-co2")
    PERCENT_CO2(
            R.string.sensor_unit_percent_co2,
            R.string.sensor_unit_percent_co2_description,
            R.string.system_health_green_sensor_percent_co2,
            R.string.system_health_green_sensor_percent_co2_continue,
            R.string.sensor_unit_overview_co2
    ),

    @SerializedName("percent-humidity")
    PERCENT_HUMIDITY(
            R.string.sensor_unit_percent_humidity,
            R.string.sensor_unit_percent_humidity_description,
            R.string.system_health_green_sensor_percent_humidity,
            R.string.system_health_green_sensor_percent_humidity_continue,
            R.string.sensor_unit_overview_humidity
    ),

    @SerializedName("ppm")
    PPM(
            R.string.sensor_unit_ppm,
            R.string.sensor_unit_ppm_description,
            R.string.system_health_green_sensor_ppm,
            R.string.system_health_green_sensor_ppm_continue,
            R.string.sensor_unit_overview_co2
    ),

    // UNDEFINED BELOW
    @SerializedName("Ampere")
    AMPERE(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    /**
     * Like every unit from Ampere down, every slot here is R.string.empty, so a sensor with one of
     * these units never passes hasStateLabel.
     */
    @SerializedName("Volt")
    VOLT(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    @SerializedName("Lux")
    LUX(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    /**
     * Gson maps a JSON value only when it matches this name exactly; an unmatched value leaves the
     * unit field null.
     */
    @SerializedName("Litter-per-second")
    LITTER_PER_SECOND(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    @SerializedName("mm-Hg")
    MM_HG(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    @SerializedName("HPascal")
    HPA(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    @SerializedName("Bar")
    BAR(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    @SerializedName("Psi")
    PSI(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),

    @SerializedName("Hertz")
    HZ(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    ),
    @SerializedName("mm")
    MM(
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty,
            R.string.empty
    );


    /**
     * Fixed per constant by the constructor; the getters hand these ids to Context.getString.
     */
    private int labelId;
    private int descriptionId;
    /**
     * Compared with R.string.empty in Channel.hasStateLabel.
     */
    private int greenLabelId;
    private int greenLabelContinueId;
    private int overviewDescriptionId;

    /**
     * The arguments run label, description, health sentence, continuation, overview; all are ints,
     * so swapping two would compile and show the wrong text.
     */
    ChannelSensorUnit(int labelId, int descriptionId, int greenLabelId, int greenLabelContinueId, int overviewDescriptionId)
    {
        this.labelId = labelId;
        this.descriptionId = descriptionId;
        this.greenLabelId = greenLabelId;
        this.greenLabelContinueId = greenLabelContinueId;
        this.overviewDescriptionId = overviewDescriptionId;
    }

    public int getDescriptionId()
    {
        return descriptionId;
    }

    /**
     * Continuation sentence paired with the health sentence from getGreenLabelId.
     */
    public int getGreenLabelContinueId()
    {
        return greenLabelContinueId;
    }

    public int getGreenLabelId()
    {
        return greenLabelId;
    }

    public int getLabelId()
    {
        return labelId;
    }

    public int getOverviewDescriptionId()
    {
        return overviewDescriptionId;
    }

}
