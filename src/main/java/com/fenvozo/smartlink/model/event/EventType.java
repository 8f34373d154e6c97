/*
 * Lists the event kinds and, through Gson's SerializedName, the JSON string each one is read from
 * and written as; getAllTypes exposes every constant as a list.
 */
package com.fenvozo.smartlink.model.event;

import java.util.Arrays;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public enum EventType
{
    @SerializedName("SensorThresholdEvent")
    SENSOR_THRESHOLD_EVENT,

    /**
     * No subclass is registered under this wire name in Event.createTypeRegistry, so the
     * registry's default subtype handles it.
     */
    @SerializedName("WirelessSensorOnThresholdEvent")
    WIRELESS_SENSOR_THRESHOLD_EVENT,

    @SerializedName("SlipCommunicationLostEvent")
    SLIP_COMMUNICATION_LOST_EVENT,

    @SerializedName("StatusChangedEvent")
    STATUS_CHANGED_EVENT,

    @SerializedName("TripDetectionEvent")
    TRIP_DETECTION_EVENT,

    @SerializedName("ZeroConsumptionEvent")
    ZERO_CONSUMPTION_EVENT,

    @SerializedName("LoadStatusEvent")
    LOAD_STATUS_EVENT,

    @SerializedName("LoadOverloadEvent")
    LOAD_OVERLOAD_EVENT,

    @SerializedName("LoadVoltageLostEvent")
    LOAD_VOLTAGE_LOST_EVENT,

    @SerializedName("PTABatteryLowEvent")
    PTA_BATTERY_LOW_EVENT,

    @SerializedName("ExiwayEmergencyModeEvent")
    EXIWAY_EMERGENCY_MODE_EVENT,

    @SerializedName("ExiwayBatteryDisconnectedEvent")
    EXIWAY_BATTERY_DISCONNECTED_EVENT,

    @SerializedName("ExiwayFunctionalTestFailedEvent")
    EXIWAY_FUNCTIONAL_TEST_FAILED_EVENT,

    @SerializedName("ExiwayDurationTestFailedEvent")
    EXIWAY_DURATION_TEST_FAILED_EVENT,

    @SerializedName("ExiwayInstallationErrorEvent")
    EXIWAY_INSTALLATION_ERROR_EVENT,

    @SerializedName("ExiwayInhibitTestEvent")
    EXIWAY_INHIBIT_TEST_EVENT,

    /**
     * Incoming data must match the JSON name, not the constant name. The constant name is what
     * Event.toContentValues stores in the type column, so renaming a constant changes stored
     * values.
     */
    @SerializedName("ExiwayFunctionalTestPostponedEvent")
    EXIWAY_FUNCTIONAL_TEST_POSPONED_EVENT,

    @SerializedName("ExiwayDurationTestPostponedEvent")
    EXIWAY_DURATION_TEST_POSPONED_EVENT,

    /**
     * The wire name differs from the constant name; WelcomeEvent is registered under the same
     * string.
     */
    @SerializedName("AccountCreatedEvent")
    WELCOME_EVENT,

    @SerializedName("ExiwayDurationTestStartedEvent")
    EXIWAY_DURATION_TEST_STARTED_EVENT,

    @SerializedName("ExiwayDurationTestSuccessEvent")
    EXIWAY_DURATION_TEST_SUCCESS_EVENT,

    @SerializedName("ExiwayFunctionalTestStartedEvent")
    EXIWAY_FUNCTIONAL_TEST_STARTED_EVENT,

    @SerializedName("ExiwayFunctionalTestSuccessEvent")
    EXIWAY_FUNCTIONAL_TEST_SUCCESS_EVENT,

    @SerializedName("AuxiliaryCommunicationLostEvent")
    AUXIALIARY_COMMUNICATION_LOST_EVENT,

    @SerializedName("ExiwaySyncResultEvent")
    EXIWAY_SYNC_RESULT_EVENT;


    /**
     * Arrays.asList over a fresh values() array gives a fixed-size list: set works, but add or
     * remove throws UnsupportedOperationException.
     */
    public static List<EventType> getAllTypes()
    {
        return Arrays.asList(EventType.values());
    }
}
