/*
 * Holds the state that every rule trigger shares (type, group id, channel id, active flag and
 * reminder count) and declares how a trigger renders its event and description texts. Subclasses
 * must supply the three event-text methods and may override getDescriptionText, getRuleDescription
 * or getStatus. createTypeRegistry maps each serialized type name to one subclass and uses
 * UnknownTrigger for any name it does not know.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.RuleStatus;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import adapters.TypeRegistry;

public abstract class Trigger implements Serializable {

    @SerializedName("type")
    private TriggerType type;
    @SerializedName("active")
    private boolean active;
    /**
     * Serialized under the meterId key; meter-based subclasses pass their meter id here.
     */
    @SerializedName("meterId")
    private String channelId;
    /**
     * Read by isPtaBatteryLowWarning and by PTABatteryLowTrigger, where the values 0, 1 and 2
     * choose the wording.
     */
    @SerializedName("reminderCount")
    private int reminderCount;
    @SerializedName("groupId")
    private String groupId;
    /** Which of the gateway's battery sensors a battery-low trigger watches. */
    private int sensorIndex;

    // Maps the serialized "type" values to trigger subclasses
    public static TypeRegistry<Trigger> createTypeRegistry() {
        // The registry reads the subtype name from the type key, the same key the type field is
        // serialized under.
        TypeRegistry<Trigger> registry = new TypeRegistry<>(Trigger.class, "type");
        registry.registerSubtype(MeterConsumptionThresholdTrigger.class, "MeterConsumptionThresholdTrigger");
        registry.registerSubtype(RunningHoursTrigger.class, "RunningHoursTrigger");
        registry.registerSubtype(SensorThresholdTrigger.class, "SensorThresholdTrigger");
        registry.registerSubtype(SlipCommunicationLostTrigger.class, "SlipCommunicationLostTrigger");
        registry.registerSubtype(CommunicationLostTrigger.class, "CommunicationLostTrigger");
        registry.registerSubtype(StatusChangedTrigger.class, "StatusChangedTrigger");
        registry.registerSubtype(TripCountDetectionTrigger.class, "TripCountDetectionTrigger");
        registry.registerSubtype(TripDetectionTrigger.class, "TripDetectionTrigger");
        registry.registerSubtype(ZeroConsumptionTrigger.class, "ZeroConsumptionTrigger");
        registry.registerSubtype(LoadStatusTrigger.class, "LoadStatusTrigger");
        registry.registerSubtype(LoadVoltageLostTrigger.class, "LoadVoltageLostTrigger");
        registry.registerSubtype(LoadOverloadTrigger.class, "LoadOverloadTrigger");
        registry.registerSubtype(AuxiliaryCommunicationLostTrigger.class, "AuxiliaryCommunicationLostTrigger");
        registry.registerSubtype(InstantValueAboveThresholdTrigger.class, "InstantValueAboveThresholdTrigger");
        registry.registerSubtype(InstantValueBelowThresholdTrigger.class, "InstantValueBelowThresholdTrigger");
        // The registered name is PtaBatteryLowTrigger, which differs in case from the class name,
        // and serialized values must match this exact string.
        registry.registerSubtype(PTABatteryLowTrigger.class, "PtaBatteryLowTrigger");
        registry.registerSubtype(ExiwayEmergencyModeTrigger.class, "ExiwayEmergencyModeTrigger");
        registry.registerSubtype(ExiwayBatteryDisconnectedTrigger.class, "ExiwayBatteryDisconnectedTrigger");
        registry.registerSubtype(ExiwayFunctionalTestFailedTrigger.class, "ExiwayFunctionalTestFailedTrigger");
        registry.registerSubtype(ExiwayDurationTestFailedTrigger.class, "ExiwayDurationTestFailedTrigger");
        registry.registerSubtype(ExiwayInstallationErrorTrigger.class, "ExiwayInstallationErrorTrigger");
        registry.registerSubtype(ExiwayInhibitTestTrigger.class, "ExiwayInhibitTestTrigger");
        registry.registerSubtype(ExiwayFunctionalTestPostponedTrigger.class, "ExiwayFunctionalTestPostponedTrigger");
        registry.registerSubtype(ExiwayDurationTestPostponedTrigger.class, "ExiwayDurationTestPostponedTrigger");
        // Any type name not registered above resolves to UnknownTrigger.
        registry.defaultSubtype = UnknownTrigger.class;
        return registry;
    }

    /**
     * True only for an active battery-low trigger whose reminder count is 0, 1 or 2. These are the
     * counts PTABatteryLowTrigger has wording for.
     */
    public Boolean isPtaBatteryLowWarning() {
        if (TriggerType.PTA_BATTERY_LOW_TRIGGER.equals(getType())) {
            // The check reads the type field, not the object's class, so a PTABatteryLowTrigger
            // whose type was never set returns false. For example, type PTA_BATTERY_LOW_TRIGGER
            // with count 2 and active set gives true, while count 3 gives false.
            return ((getReminderCount() == 0 || getReminderCount() == 1 || getReminderCount() ==2) && isActive());
        }
        return false;
    }

    public void setSensorIndex(int sensorIndex) {
        this.sensorIndex = sensorIndex;
    }

    /**
     * Leaves every field at its default: null type and ids, inactive, reminder count 0 and sensor
     * index 0.
     */
    public Trigger() {
    }

    public Trigger(TriggerType type, String groupId, String channelId) {
        this.type = type;
        this.groupId = groupId;
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public abstract String getActiveEventText(Context context, Event event, String groupName, String channelName);

    public abstract String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String ruleName);

    public abstract String getInactiveEventText(Context context, Event event, String groupName, String channelName);

    /**
     * Returns an empty string by default, so a subclass that overrides neither this nor
     * getRuleDescription has an empty description.
     */
    public String getDescriptionText(Context context, String groupName, String channelName) {
        return "";
    }

    public String getRuleDescription(Context context, Group group, Channel channel) {
        // group must not be null; a null channel or label becomes an empty channel name through
        // getChannelName.
        return getDescriptionText(context, group.getLabelText(), getChannelName(channel));
    }

    public String getGroupId() {
        return groupId;
    }

    public RuleStatus getStatus() {
        // The default status is RED; PTABatteryLowTrigger overrides it with ORANGE.
        return RuleStatus.RED;
    }

    public int getReminderCount() {
        return reminderCount;
    }

    public TriggerType getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setReminderCount(int reminderCount) {
        this.reminderCount = reminderCount;
    }

    public void setType(TriggerType type) {
        this.type = type;
    }

    public final String getChannelName(Channel channel) {
        // Never returns null: a null channel or a null label yields an empty string.
        String label = "";
        if (channel != null && channel.getLabel() != null) {
            label = channel.getLabel();
        }
        return label;
    }
}
