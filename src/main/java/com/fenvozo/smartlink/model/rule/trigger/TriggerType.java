package com.fenvozo.smartlink.model.rule.trigger;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.rule.RuleType;

import r6.c_2;

/**
 * Each constant is bound to a serialized name through c_2, a rule type and a short description
 * string resource. Several constants share a rule type or description, so neither one identifies
 * the trigger by itself.
 */
public enum TriggerType {
    @c_2("SlipCommunicationLostTrigger")
    SLIP_COMMUNICATION_LOST_TRIGGER(RuleType.SLIP_COMMUNICATION_LOST, R.string.rule_description_communication_lost),
    @c_2("TripDetectionTrigger")
    TRIP_DETECTION_TRIGGER(RuleType.TRIP_DETECTION, R.string.rule_description_trip_detection),
    @c_2("TripCountDetectionTrigger")
    TRIP_COUNT_DETECTION_TRIGGER(RuleType.TRIP_COUNT_DETECTION, R.string.rule_description_trip_count_detection),
    @c_2("StatusChangedTrigger")
    STATUS_CHANGED_TRIGGER(RuleType.STATUS_CHANGED, R.string.rule_description_status_changed),
    @c_2("RunningHoursTrigger")
    RUNNING_HOURS_TRIGGER(RuleType.RUNNING_HOURS, R.string.rule_description_running_hours),
    @c_2("SensorThresholdTrigger")
    SENSOR_THRESHOLD_TRIGGER(RuleType.SENSOR_THRESHOLD, R.string.rule_description_sensor_threshold),
    @c_2("InstantValueThresholdTrigger")
    WIRELESS_SENSOR_THRESHOLD_TRIGGER(RuleType.WIRELESS_SENSOR_ON_THRESHOLD_EVENT, R.string.rule_description_sensor_threshold),
    @c_2("InstantValueAboveThresholdTrigger")
    WIRELESS_SENSOR_ABOVE_THRESHOLD_TRIGGER(RuleType.WIRELESS_SENSOR_ON_THRESHOLD_EVENT, R.string.rule_description_sensor_threshold),
    @c_2("InstantValueBelowThresholdTrigger")
    WIRELESS_SENSOR_BELOW_THRESHOLD_TRIGGER(RuleType.WIRELESS_SENSOR_ON_THRESHOLD_EVENT, R.string.rule_description_sensor_threshold),
    /**
     * Battery low reuses the sensor threshold description rather than a string of its own.
     */
    @c_2("PtaBatteryLowTrigger")
    PTA_BATTERY_LOW_TRIGGER(RuleType.POWER_TAG_AMBIANT_BATTERY_LOW, R.string.rule_description_sensor_threshold),

    @c_2("MeterConsumptionThresholdTrigger")
    METER_CONSUMPTION_THRESHOLD_TRIGGER(RuleType.METER_CONSUMPTION_THRESHOLD, R.string.rule_description_meter_consumption),
    @c_2("ZeroConsumptionTrigger")
    ZERO_CONSUMPTION_TRIGGER(RuleType.ZERO_CONSUMPTION, R.string.rule_description_zero_consumption),

    /**
     * All four load status constants carry the same serialized name "LoadStatusTrigger". A
     * name-based lookup therefore cannot yield a single constant for it, and the on, off, standby
     * or off-without-cut state has to be carried elsewhere.
     */
    @c_2("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_ON(RuleType.LOAD_STATUS, R.string.rule_description_load_status_on),
    @c_2("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_OFF(RuleType.LOAD_STATUS, R.string.rule_description_load_status_off),
    @c_2("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_STANDBY(RuleType.LOAD_STATUS, R.string.rule_description_load_status_standby),
    @c_2("LoadStatusTrigger")
    LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT(RuleType.LOAD_STATUS, R.string.rule_description_load_status_off_without_cut),

    /**
     * Overload takes its description from a channel state string instead of a rule_description
     * string.
     */
    @c_2("LoadOverloadTrigger")
    OVERLOAD_TRIGGER(RuleType.LOAD_OVERLOAD, R.string.channel_state_load_overload),

    @c_2("LoadVoltageLostTrigger")
    VOLTAGE_LOST_TRIGGER(RuleType.LOAD_VOLTAGE_LOST, R.string.rule_description_load_voltage_lost),
    @c_2("AuxiliaryCommunicationLostTrigger")
    AUXILIARY_COMMUNICATION_LOST_TRIGGER(RuleType.AUXILIARY_COMMUNICATION_LOST, R.string.rule_description_auxiliary_communication_lost),

    @c_2("ExiwayEmergencyModeTrigger")
    EXIWAY_EMERGENCY_MODE_TRIGGER(RuleType.EXIWAY_EMERGENCY_MODE, R.string.rule_description_exiway_emergency_mode),
    @c_2("ExiwayBatteryDisconnectedTrigger")
    EXIWAY_BATTERY_DISCONNECTED_TRIGGER(RuleType.EXIWAY_BATTERY_DISCONNECTED, R.string.rule_description_exiway_battery_disconnected),
    @c_2("ExiwayFunctionalTestFailedTrigger")
    EXIWAY_FUNCTIONAL_TEST_FAILED_TRIGGER(RuleType.EXIWAY_FUNCTIONAL_TEST_FAILED, R.string.rule_description_exiway_functional_test_failed),
    @c_2("ExiwayDurationTestFailedTrigger")
    EXIWAY_DURATION_TEST_FAILED_TRIGGER(RuleType.EXIWAY_DURATION_TEST_FAILED, R.string.rule_description_exiway_duration_test_failed),
    @c_2("ExiwayInstallationErrorTrigger")
    EXIWAY_INSTALLATION_ERROR_TRIGGER(RuleType.EXIWAY_INSTALLATION_ERROR, R.string.rule_description_exiway_installation_error),
    @c_2("ExiwayInhibitTestTrigger")
    EXIWAY_INHIBIT_TEST_TRIGGER(RuleType.EXIWAY_INHIBIT_TEST, R.string.rule_description_exiway_inhibit_test),
    @c_2("ExiwayFunctionalTestPostponedTrigger")
    EXIWAY_FUNCTIONAL_TEST_POSTPONED_TRIGGER(RuleType.EXIWAY_FUNCTIONAL_TEST_POSTPONED, R.string.rule_description_exiway_functional_test_postponed),
    @c_2("ExiwayDurationTestPostponedTrigger")
    EXIWAY_DURATION_TEST_POSTPONED_TRIGGER(RuleType.EXIWAY_DURATION_TEST_POSTPONED, R.string.rule_description_exiway_duration_test_postponed);



    private RuleType ruleType;
    /**
     * Holds a string resource id, not text; it must be resolved through a Context.
     */
    private int ruleDescription;

    TriggerType(RuleType ruleType, int ruleDescription){
        this.ruleType = ruleType;
        this.ruleDescription = ruleDescription;
    }

    public int getRuleDescription() {
        return ruleDescription;
    }

    public RuleType getRuleType() {
        return ruleType;
    }
}
