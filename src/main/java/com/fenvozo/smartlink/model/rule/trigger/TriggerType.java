/*
 * Enumerates the rule trigger kinds the app reads and writes, and pairs each with the RuleType it
 * belongs to and a string resource for its short rule description. Gson maps each constant to and
 * from the JSON name in its @SerializedName annotation, so those names, not the constant names,
 * are the wire format. Several constants share a RuleType and several share a description
 * resource, so neither value alone identifies a single trigger. Trigger subclasses pass one of
 * these constants to their superclass constructor to fix their type.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.rule.RuleType;

import com.google.gson.annotations.SerializedName;

public enum TriggerType {
    @SerializedName("SlipCommunicationLostTrigger")
    SLIP_COMMUNICATION_LOST_TRIGGER(RuleType.SLIP_COMMUNICATION_LOST, R.string.rule_description_communication_lost),
    @SerializedName("TripDetectionTrigger")
    TRIP_DETECTION_TRIGGER(RuleType.TRIP_DETECTION, R.string.rule_description_trip_detection),
    @SerializedName("TripCountDetectionTrigger")
    TRIP_COUNT_DETECTION_TRIGGER(RuleType.TRIP_COUNT_DETECTION, R.string.rule_description_trip_count_detection),
    @SerializedName("StatusChangedTrigger")
    STATUS_CHANGED_TRIGGER(RuleType.STATUS_CHANGED, R.string.rule_description_status_changed),
    @SerializedName("RunningHoursTrigger")
    RUNNING_HOURS_TRIGGER(RuleType.RUNNING_HOURS, R.string.rule_description_running_hours),
    @SerializedName("SensorThresholdTrigger")
    SENSOR_THRESHOLD_TRIGGER(RuleType.SENSOR_THRESHOLD, R.string.rule_description_sensor_threshold),
    /**
     * The three instant-value constants all map to RuleType.WIRELESS_SENSOR_ON_THRESHOLD_EVENT and
     * reuse the sensor-threshold description, so only their serialized names tell them apart.
     */
    @SerializedName("InstantValueThresholdTrigger")
    WIRELESS_SENSOR_THRESHOLD_TRIGGER(RuleType.WIRELESS_SENSOR_ON_THRESHOLD_EVENT, R.string.rule_description_sensor_threshold),
    @SerializedName("InstantValueAboveThresholdTrigger")
    WIRELESS_SENSOR_ABOVE_THRESHOLD_TRIGGER(RuleType.WIRELESS_SENSOR_ON_THRESHOLD_EVENT, R.string.rule_description_sensor_threshold),
    @SerializedName("InstantValueBelowThresholdTrigger")
    WIRELESS_SENSOR_BELOW_THRESHOLD_TRIGGER(RuleType.WIRELESS_SENSOR_ON_THRESHOLD_EVENT, R.string.rule_description_sensor_threshold),
    @SerializedName("PtaBatteryLowTrigger")
    PTA_BATTERY_LOW_TRIGGER(RuleType.POWER_TAG_AMBIANT_BATTERY_LOW, R.string.rule_description_sensor_threshold),

    @SerializedName("MeterConsumptionThresholdTrigger")
    METER_CONSUMPTION_THRESHOLD_TRIGGER(RuleType.METER_CONSUMPTION_THRESHOLD, R.string.rule_description_meter_consumption),
    @SerializedName("ZeroConsumptionTrigger")
    ZERO_CONSUMPTION_TRIGGER(RuleType.ZERO_CONSUMPTION, R.string.rule_description_zero_consumption),

    /**
     * All four load-status constants carry the same serialized name "LoadStatusTrigger" and the
     * same RuleType.LOAD_STATUS, so each is written as that one name and the JSON name alone
     * cannot say which of the four was meant; only their description resources differ (on, off,
     * standby, off without cut).
     */
    @SerializedName("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_ON(RuleType.LOAD_STATUS, R.string.rule_description_load_status_on),
    @SerializedName("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_OFF(RuleType.LOAD_STATUS, R.string.rule_description_load_status_off),
    @SerializedName("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_STANDBY(RuleType.LOAD_STATUS, R.string.rule_description_load_status_standby),
    @SerializedName("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT(RuleType.LOAD_STATUS, R.string.rule_description_load_status_off_without_cut),

    @SerializedName("LoadOverloadTrigger")
    OVERLOAD_TRIGGER(RuleType.LOAD_OVERLOAD, R.string.channel_state_load_overload),

    @SerializedName("LoadVoltageLostTrigger")
    VOLTAGE_LOST_TRIGGER(RuleType.LOAD_VOLTAGE_LOST, R.string.rule_description_load_voltage_lost),
    @SerializedName("AuxiliaryCommunicationLostTrigger")
    AUXILIARY_COMMUNICATION_LOST_TRIGGER(RuleType.AUXILIARY_COMMUNICATION_LOST, R.string.rule_description_auxiliary_communication_lost),

    @SerializedName("ExiwayEmergencyModeTrigger")
    EXIWAY_EMERGENCY_MODE_TRIGGER(RuleType.EXIWAY_EMERGENCY_MODE, R.string.rule_description_exiway_emergency_mode),
    @SerializedName("ExiwayBatteryDisconnectedTrigger")
    EXIWAY_BATTERY_DISCONNECTED_TRIGGER(RuleType.EXIWAY_BATTERY_DISCONNECTED, R.string.rule_description_exiway_battery_disconnected),
    @SerializedName("ExiwayFunctionalTestFailedTrigger")
    EXIWAY_FUNCTIONAL_TEST_FAILED_TRIGGER(RuleType.EXIWAY_FUNCTIONAL_TEST_FAILED, R.string.rule_description_exiway_functional_test_failed),
    @SerializedName("ExiwayDurationTestFailedTrigger")
    EXIWAY_DURATION_TEST_FAILED_TRIGGER(RuleType.EXIWAY_DURATION_TEST_FAILED, R.string.rule_description_exiway_duration_test_failed),
    @SerializedName("ExiwayInstallationErrorTrigger")
    EXIWAY_INSTALLATION_ERROR_TRIGGER(RuleType.EXIWAY_INSTALLATION_ERROR, R.string.rule_description_exiway_installation_error),
    @SerializedName("ExiwayInhibitTestTrigger")
    EXIWAY_INHIBIT_TEST_TRIGGER(RuleType.EXIWAY_INHIBIT_TEST, R.string.rule_description_exiway_inhibit_test),
    @SerializedName("ExiwayFunctionalTestPostponedTrigger")
    EXIWAY_FUNCTIONAL_TEST_POSTPONED_TRIGGER(RuleType.EXIWAY_FUNCTIONAL_TEST_POSTPONED, R.string.rule_description_exiway_functional_test_postponed),
    @SerializedName("ExiwayDurationTestPostponedTrigger")
    EXIWAY_DURATION_TEST_POSTPONED_TRIGGER(RuleType.EXIWAY_DURATION_TEST_POSTPONED, R.string.rule_description_exiway_duration_test_postponed);



    /**
     * Rule category of this trigger; several constants point at the same value.
     */
    private RuleType ruleType;
    /**
     * Android string resource id (an R.string value) for the short description, not the text
     * itself.
     */
    private int ruleDescription;

    TriggerType(RuleType ruleType, int ruleDescription){
        this.ruleType = ruleType;
        this.ruleDescription = ruleDescription;
    }

    /**
     * Callers must resolve this id through Context.getString to get displayable text.
     */
    public int getRuleDescription() {
        return ruleDescription;
    }

    /**
     * Groups triggers by rule category, e.g. WIRELESS_SENSOR_ABOVE_THRESHOLD_TRIGGER and
     * WIRELESS_SENSOR_BELOW_THRESHOLD_TRIGGER both return WIRELESS_SENSOR_ON_THRESHOLD_EVENT.
     */
    public RuleType getRuleType() {
        return ruleType;
    }
}
