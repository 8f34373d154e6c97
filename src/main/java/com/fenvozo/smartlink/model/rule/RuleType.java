/*
 * Lists the rule kinds read from and written to JSON. Gson binds each constant to the string in
 * its SerializedName instead of its Java name. A constant can be renamed without changing the
 * JSON, but editing a SerializedName changes which incoming string maps to it. A string matching
 * no constant deserializes to null.
 */
package com.fenvozo.smartlink.model.rule;

import com.google.gson.annotations.SerializedName;

public enum RuleType {
    @SerializedName(value = "SlipCommunicationLost") SLIP_COMMUNICATION_LOST,
    @SerializedName(value = "TripDetection") TRIP_DETECTION,
    @SerializedName(value = "TripCountDetection") TRIP_COUNT_DETECTION,
    @SerializedName(value = "StatusChanged") STATUS_CHANGED,
    @SerializedName(value = "RunningHours") RUNNING_HOURS,
    @SerializedName(value = "SensorThreshold") SENSOR_THRESHOLD,
    /**
     * The wire name MeasurementAlarm maps to this constant, not to SENSOR_THRESHOLD, which has its
     * own wire name.
     */
    @SerializedName(value = "MeasurementAlarm") WIRELESS_SENSOR_ON_THRESHOLD_EVENT,
    @SerializedName(value = "MeterConsumptionThreshold") METER_CONSUMPTION_THRESHOLD,
    @SerializedName(value = "ZeroConsumption") ZERO_CONSUMPTION,

    @SerializedName(value = "LoadStatusAlarm") LOAD_STATUS,
    @SerializedName(value = "LoadOverloadAlarm") LOAD_OVERLOAD,
    @SerializedName(value = "LoadVoltageLostAlarm") LOAD_VOLTAGE_LOST,
    @SerializedName(value = "AuxiliaryCommunicationLostAlarm") AUXILIARY_COMMUNICATION_LOST,
    @SerializedName(value = "PTABatteryLow") POWER_TAG_AMBIANT_BATTERY_LOW,

    //Exiway Rules
    @SerializedName(value = "ExiwayEmergencyModeAlarm") EXIWAY_EMERGENCY_MODE,
    @SerializedName(value = "ExiwayBatteryDisconnectedAlarm") EXIWAY_BATTERY_DISCONNECTED,
    @SerializedName(value = "ExiwayFunctionalTestFailedAlarm") EXIWAY_FUNCTIONAL_TEST_FAILED,
    @SerializedName(value = "ExiwayDurationTestFailedAlarm") EXIWAY_DURATION_TEST_FAILED,
    @SerializedName(value = "ExiwayInstallationErrorAlarm") EXIWAY_INSTALLATION_ERROR,
    @SerializedName(value = "ExiwayInhibitTestAlarm") EXIWAY_INHIBIT_TEST,
    @SerializedName(value = "ExiwayFunctionalTestPostponedAlarm") EXIWAY_FUNCTIONAL_TEST_POSTPONED,
    @SerializedName(value = "ExiwayDurationTestPostponedAlarm") EXIWAY_DURATION_TEST_POSTPONED;

}
