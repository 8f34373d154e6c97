package com.fenvozo.smartlink.model.rule;

import json.JsonName;

/**
 * Each constant maps to the type string named in its JsonName annotation, which differs from the
 * constant name.
 */
public enum RuleType {
    @JsonName(value = "SlipCommunicationLost") SLIP_COMMUNICATION_LOST,
    @JsonName(value = "TripDetection") TRIP_DETECTION,
    @JsonName(value = "TripCountDetection") TRIP_COUNT_DETECTION,
    @JsonName(value = "StatusChanged") STATUS_CHANGED,
    @JsonName(value = "RunningHours") RUNNING_HOURS,
    @JsonName(value = "SensorThreshold") SENSOR_THRESHOLD,
    /**
     * The wire name MeasurementAlarm does not follow the constant name, so search by the
     * annotation value when matching payloads.
     */
    @JsonName(value = "MeasurementAlarm") WIRELESS_SENSOR_ON_THRESHOLD_EVENT,
    @JsonName(value = "MeterConsumptionThreshold") METER_CONSUMPTION_THRESHOLD,
    @JsonName(value = "ZeroConsumption") ZERO_CONSUMPTION,

    @JsonName(value = "LoadStatusAlarm") LOAD_STATUS,
    @JsonName(value = "LoadOverloadAlarm") LOAD_OVERLOAD,
    @JsonName(value = "LoadVoltageLostAlarm") LOAD_VOLTAGE_LOST,
    @JsonName(value = "AuxiliaryCommunicationLostAlarm") AUXILIARY_COMMUNICATION_LOST,
    /**
     * PTABatteryLow is the wire name for POWER_TAG_AMBIANT_BATTERY_LOW.
     */
    @JsonName(value = "PTABatteryLow") POWER_TAG_AMBIANT_BATTERY_LOW,

    //Exiway Rules
    @JsonName(value = "ExiwayEmergencyModeAlarm") EXIWAY_EMERGENCY_MODE,
    @JsonName(value = "ExiwayBatteryDisconnectedAlarm") EXIWAY_BATTERY_DISCONNECTED,
    @JsonName(value = "ExiwayFunctionalTestFailedAlarm") EXIWAY_FUNCTIONAL_TEST_FAILED,
    @JsonName(value = "ExiwayDurationTestFailedAlarm") EXIWAY_DURATION_TEST_FAILED,
    @JsonName(value = "ExiwayInstallationErrorAlarm") EXIWAY_INSTALLATION_ERROR,
    @JsonName(value = "ExiwayInhibitTestAlarm") EXIWAY_INHIBIT_TEST,
    @JsonName(value = "ExiwayFunctionalTestPostponedAlarm") EXIWAY_FUNCTIONAL_TEST_POSTPONED,
    @JsonName(value = "ExiwayDurationTestPostponedAlarm") EXIWAY_DURATION_TEST_POSTPONED;

}
