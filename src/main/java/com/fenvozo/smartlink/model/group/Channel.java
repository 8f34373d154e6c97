/*
 * Models one channel of a group as Gson reads it from the JSON keys in its SerializedName
 * annotations, and turns its raw fields into the texts the screens show. Its kind comes from
 * category (meter, sensor, emergency light) or from the OF and SD capabilities (breaker when both
 * are set, load when only OF is set). The kind picks the branch that getDisplayValue,
 * getStatusLabel and getMinValue take. For CT_NO, CT_NF and TL product types, setState stores
 * CLOSE and OPEN as ON and OFF, and getEffectiveState maps them back, so any check on state must
 * read through the matching accessor. Rules inherited from RulesContainer feed the
 * temperature-sensor and emergency-light statuses and hasStateLabel.
 */
package com.fenvozo.smartlink.model.group;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.RulesContainer;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;

import app.data.AppPreferences;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Channel extends RulesContainer {

    // default value or normal case
    private final static int min_value_1_pole = 10;
    // special case
    private final static int min_value_3_pole = 30;
    /**
     * Kept as a String here, while ChannelReplacementRequest sends the address as a long.
     */
    @SerializedName("deviceAddress")
    private String deviceAddress;
    /**
     * The JSON key is meterId for every channel category, not only for meters.
     */
    @SerializedName("meterId")
    private String channelId;
    /**
     * Custom name; toString falls back to channelId when it is null or empty.
     */
    private String label;
    /**
     * For CT/TL types setState stores ON, OFF or UNKNOWN here, but Gson writes the field directly,
     * without that mapping.
     */
    @SerializedName("stateValue")
    private ChannelState state;
    @SerializedName("batteryLevel")
    private String batteryLevel;
    // sensors datas
    @SerializedName("instantValue")
    private Long sensorValue;
    @SerializedName("analogMaxValue")
    private Integer analogMaxValue;
    @SerializedName("analogMinValue")
    private Integer analogMinValue;
    @SerializedName("analogUnit")
    private ChannelSensorUnit sensorUnit;
    /**
     * Prefix checks on this pick temperature-sensor, load-status and three-phase behaviour; exact
     * matches pick the CT/TL types.
     */
    @SerializedName("type")
    private String productType;
    // electricity meters
    @SerializedName("loadStatus")
    private ChannelLoadStatus loadStatus;
    @SerializedName("elLampStatus")
    private LampStatus elLampStatus;
    @SerializedName("isConnected")
    private boolean isConnected;
    // Features
    private ChannelCategory category;
    /**
     * May be null; every capability check tests for null first and answers false.
     */
    private List<ChannelCapability> capabilities;
    @SerializedName("replaceable")
    private int replaceable;
    private ChannelMeterUnit meterUnit;
    private Long meterValue;
    /**
     * Month's consumption in the meter unit, shown when AppPreferences is not initialized.
     */
    private Long monthDeltaValue;
    /**
     * Month's cost; getMonthDeltaPrice replaces null with 0 the first time it reads it.
     */
    private Long monthDeltaPrice;

    /**
     * Custom text for a load in CLOSE state; defaultLabelOff is used for OPEN.
     */
    @SerializedName("controlONLabel")
    private String defaultLabelOn;

    @SerializedName("controlOFFLabel")
    private String defaultLabelOff;

    /**
     * Held as a Float to match the JSON; the setter takes an Integer and getStandbyThreshold
     * rounds back to one.
     */
    @SerializedName("standbyThreshold")
    private Float standbyThreshold;

    public Channel() {
        // do nothing
    }

    public boolean hasStandbyThreshold() {
        // Null and 0 both count as having no threshold.
        return standbyThreshold != null && standbyThreshold != 0;
    }

    public boolean isElProductTypeFlagged(){
        // A productType the enum does not recognise gives null, and then the method answers false;
        // otherwise it answers with the entry's isFr flag.
        ElProductTypeEnum whoEpte = ElProductTypeEnum.Companion.getTypeFrom(productType);

        if (whoEpte != null) {
            return whoEpte.isFr();
        } else {
            return false;
        }

    }

    public boolean isRecloseTripped()
    {
        return (capabilities != null && capabilities.contains(ChannelCapability.RECLOSE))
                && state == ChannelState.TRIP;
    }

    /**
     * Remote control is offered only when the channel is remotable and not tripped; isToggleable
     * builds on this check.
     */
    public boolean isRemotableNotTripped()
    {
        return (capabilities != null && capabilities.contains(ChannelCapability.REMOTABLE))
                && state != ChannelState.TRIP;
    }

    /**
     * Example: a meter whose product type is three-phase gives 30; a single-phase meter, a meter
     * with no product type, or any channel that is not a meter gives 10.
     */
    public int getMinValue() {
        if (isMeter() && productType != null) {
            final boolean threePole = ( isMeter() && productType != null ? PowerTagProductTypeEnum.isThreePhase(productType) : false);
            return threePole ? min_value_3_pole : min_value_1_pole;
        } else {
            return min_value_1_pole;
        }

    }

    /**
     * A sensor gives its value followed by the unit label, for example 21 followed by the Celsius
     * label. A missing value, or isAllowed false, puts the unknown text in place of the value. A
     * meter is formatted by ValueUtils from its unit, an amount and the value or cost. Any other
     * channel gives an empty string.
     */
    public String getDisplayValue(final Context context, final boolean isAllowed) {
        if (isSensor()) {

            final StringBuilder builder = new StringBuilder();
            if (sensorValue != null && isAllowed) {
                builder.append(sensorValue);
            } else {
                builder.append(context.getString(R.string.sensor_unknown));
            }

            if (sensorUnit != null) {
                builder.append(context.getString(sensorUnit.getLabelId()));
            }

            return builder.toString();
        } else if (isMeter()) {
            // When AppPreferences is initialized, both amount and value are the month price.
            // Otherwise amount is a fixed 2000 for Wh meters and the month delta value for other
            // units.
            final float amount = AppPreferences.isInitialized ? getMonthDeltaPrice() : ( ChannelMeterUnit.WH_ELECTRICITY == meterUnit ?  2000f : this.monthDeltaValue);
            final long value = getValueOrCost();

            return ValueUtils.formatChannelValue(context, meterUnit, amount, value, true);
        }

        return "";
    }

    // monthDeltaPrice, initialized to 0 when not set
    private Long getMonthDeltaPrice() {
        if (this.monthDeltaPrice == null) {
            this.monthDeltaPrice = 0L;
        }
        return this.monthDeltaPrice;
    }

    // return market price energy (monthDeltaPrice) if price display is enabled OR value in Wh (monthDeltaValue)
    private Long getValueOrCost(){
        return AppPreferences.isInitialized ? getMonthDeltaPrice() : this.monthDeltaValue;
    }

    @Override
    public String toString()
    {
        // An empty label counts as unset, so the channel id is shown instead.
        if (label == null || label.isEmpty()) {
            return channelId;
        } else {
            return label;
        }
    }

    /**
     * Branches by kind in a fixed order: meter, load, temperature sensor, emergency light, and
     * then the raw state for anything else. isMeter and isGarveRo read category while isLoad reads
     * capabilities, so a channel that matches more than one kind takes the first matching branch.
     */
    public String getStatusLabel(final Context context, final Group group) {
        boolean temperatureCommunicationStatus = false;
        if (isMeter()) {
            // Only meters whose product type has one of the load-status prefixes show a status;
            // other meters show nothing.
            if (isMeterWithLoadStatus()) {
                if (loadStatus != null) {
                    return context.getString(loadStatus.getLabelId());
                } else {
                    // With no load status yet, the channel shows UNKNOWN's label, chosen for this
                    // channel through getLabelIdFor.
                    return context.getString(ChannelState.UNKNOWN.getLabelIdFor(this));
                }
            } else {
                return "";
            }
        } else if (isLoad()) {
            // A load in OPEN or CLOSE shows the group's next scheduled action when one exists,
            // with the custom off and on labels passed in for its text. group is dereferenced
            // here, so callers must pass one for load channels.
            if (isLoad() && (getEffectiveState() == ChannelState.OPEN || getEffectiveState() == ChannelState.CLOSE)) {
                final NextScheduledAction action = group.findNextScheduledAction();
                if (action != null) {
                    return action.getScheduledActionText(context, defaultLabelOff, defaultLabelOn);
                }
            }
            final ChannelState effectiveState = getEffectiveState();
            if (effectiveState == null) {
                return "";
            }
            // Custom labels replace only the OPEN and CLOSE texts; every other state keeps its own
            // load label.
            if (this.hasDefaultLabel()) {
                switch (effectiveState) {
                    case OPEN: return defaultLabelOff;
                    case CLOSE: return defaultLabelOn;
                    default: return context.getString(getEffectiveState().getLabelIdFor(this));
                }
            }
            return context.getString(getEffectiveState().getLabelIdFor(this));
        } else if (isTemperatureSensor()) {

            // Rules are scanned in list order. After an active communication-lost trigger is seen,
            // later low-battery warnings are ignored, but a low-battery warning found earlier in
            // the list still returns first.
            if (getRules() != null) {
                for (Rule r : getRules()) {

                    if (r.getTrigger().getType() == TriggerType.AUXILIARY_COMMUNICATION_LOST_TRIGGER && r.getTrigger().isActive()) {
                        temperatureCommunicationStatus = true;
                    }

                    if (r.getTrigger().isPtaBatteryLowWarning() && r.getTrigger().isActive() && !temperatureCommunicationStatus) {
                        return context.getString(R.string.low_battery);
                    }
                }
            }

            // A temperature sensor with no reading shows the not-monitored text; one that has a
            // reading and no warning shows nothing.
            if (sensorValue == null) {
                return context.getString(ChannelState.TEMPERATURE_UNKNOW.getLabelIdFor(this));
            }

            return "";
        } else if (isGarveRo()) {

            // The first active communication-lost or emergency-mode trigger in list order decides
            // the text; when none is active, the main-on text is shown.
            if (getRules() != null) {
                for (Rule r : getRules()) {
                    if (r.getTrigger().getType() == TriggerType.AUXILIARY_COMMUNICATION_LOST_TRIGGER) {
                        if (r.getTrigger().isActive()) {
                            return context.getString(R.string.status_auxiliary_communication_lost);
                        }
                    }

                    if (r.getTrigger().getType() == TriggerType.EXIWAY_EMERGENCY_MODE_TRIGGER) {
                        if (r.getTrigger().isActive()) {
                            return context.getString(R.string.light_status_emergency_mode);
                        }
                    }

                }
            }

            return context.getString(R.string.light_status_main_on);
        }

        // A channel that matches no branch above uses the raw state rather than getEffectiveState;
        // a null state shows nothing.
        if (state == null) {
            return "";
        }

        return context.getString(state.getLabelIdFor(this));
    }

    public boolean isBreaker() {
        // A breaker needs both OF and SD, while isLoad needs OF without SD, so a channel is never
        // both.
        return capabilities != null && capabilities.contains(ChannelCapability.OF) && capabilities.contains(ChannelCapability.SD);
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isTemperatureSensor() {
        // Matched by prefix, so any product type that begins with this reference counts, and only
        // sensor-category channels qualify.
        return isSensor() && productType != null && productType.startsWith("A9XST114");
    }

    public boolean isGarveRo() {
        return category == ChannelCategory.EMERGENCY_LIGHT;
    }

    public boolean isLoad() {
        return capabilities != null && capabilities.contains(ChannelCapability.OF) && !capabilities.contains(ChannelCapability.SD);
    }

    public boolean isMeter() {
        return category == ChannelCategory.METER;
    }

    // Meter with load status whose product type starts with LV43
    public boolean isLv43() {
        // productType is non-null here, because isMeterWithLoadStatus returns false for null and
        // && stops first. Of the load-status prefixes, only LV4340 also starts with LV43.
        return isMeterWithLoadStatus() && productType.startsWith("LV43");
    }

    public boolean isMeterWithLoadStatus() {
        // This prefix list decides which meters show loadStatus; getStatusLabel and isLv43 both
        // depend on it.
        return isMeter() && productType != null &&
                (
                        productType.startsWith("A9MEM15") || productType.startsWith("LV4340") ||
                                productType.startsWith("R9M") ||
                                productType.startsWith("EKO018") ||
                                productType.startsWith("4CBEM") ||
                                productType.startsWith("4RCBEM"));

    }

    public boolean isRemotable() {
        return capabilities != null && capabilities.contains(ChannelCapability.REMOTABLE);
    }

    public boolean isToggleable() {
         // Example: a remotable, untripped channel in CLOSE is toggleable. A CT/TL channel
         // qualifies in ON, its stored form of CLOSE, because setState never stores CLOSE for
         // those types.
         return isRemotableNotTripped() && (state == ChannelState.CLOSE || (isCtOrTlType() && state == ChannelState.ON));
    }

    public boolean isSensor() {
        return category == ChannelCategory.SENSOR;
    }

    public boolean isCtOrTlType() {
        // Exact matches only; these are the types whose state setState renames.
        return "CT_NO".equals(productType) || "CT_NF".equals(productType) || "TL".equals(productType);
    }

    public void setLoadStatus(final ChannelLoadStatus newLoadStatus) {
        this.loadStatus = newLoadStatus;
    }

    public void setMonthDeltaPrice(final Long monthDeltaPrice) {
        this.monthDeltaPrice = monthDeltaPrice;
    }

    public void setMonthDeltaValue(final Long monthDeltaValue) {
        this.monthDeltaValue = monthDeltaValue;
    }

    public void setProductType(final String newProductType) {
        this.productType = newProductType;
    }

    public void setSensorValue(final Long newSensorValue) {
        this.sensorValue = newSensorValue;
    }


    public void setStandbyThreshold(final Integer newThreshold) {
        // Stored as a Float, so an Integer read back through getStandbyThreshold comes out
        // unchanged.
        this.standbyThreshold = newThreshold.floatValue();
    }

    /**
     * For CT/TL types, CLOSE becomes ON, OPEN becomes OFF, and anything else, null included,
     * becomes UNKNOWN; getEffectiveState reverses this. The check reads productType, so set the
     * product type before the state.
     */
    public void setState(final ChannelState newState) {
        if (isCtOrTlType()) {
            if (ChannelState.CLOSE == newState) {
                this.state = ChannelState.ON;
            } else if (ChannelState.OPEN == newState) {
                this.state = ChannelState.OFF;
            } else {
                this.state = ChannelState.UNKNOWN;
            }
        } else {
            this.state = newState;
        }
    }

    public Integer getAnalogMaxValue()
    {
        return analogMaxValue;
    }

    public Integer getAnalogMinValue()
    {
        return analogMinValue;
    }

    public String getBatteryLevel()
    {
        return batteryLevel;
    }

    public List<ChannelCapability> getCapabilities()
    {
        return capabilities;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public String getDefaultLabelOn() { return defaultLabelOn; }

    public String getDeviceAddress()
    {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) { this.deviceAddress = deviceAddress; }

    public LampStatus getElLampStatus() { return elLampStatus; }

    public String getLabel()
    {
        return label;
    }

    public ChannelLoadStatus getLoadStatus() { return loadStatus; }

    public ChannelMeterUnit getMeterUnit()
    {
        return meterUnit;
    }

    public String getProductType()
    {
        return productType;
    }

    public int getReplaceable()
    {
        return replaceable;
    }

    public ChannelSensorUnit getSensorUnit()
    {
        return sensorUnit;
    }

    public Long getSensorValue()
    {
        return sensorValue;
    }

    /**
     * Math.round gives the nearest int, so 12.6 gives 13.
     */
    public Integer getStandbyThreshold() { return Math.round(this.standbyThreshold); }

    /**
     * Get state
     * Reciprocal computation for CT or TL
     *
     * @return ChannelState
     */
    public ChannelState getEffectiveState() {
        // A stored state other than ON or OFF, such as a value Gson wrote without mapping, reads
        // as UNKNOWN for these types.
        if (isCtOrTlType()) {
            if (ChannelState.ON == this.state) {
                return ChannelState.CLOSE;
            } else if (ChannelState.OFF == this.state) {
                return ChannelState.OPEN;
            } else {
                return ChannelState.UNKNOWN;
            }
        }
        return this.state;
    }

    /**
     * True when this meter or sensor is healthy (connected, no active enabled rule, and for a
     * sensor a known value and a unit with a health sentence), so the group's health text names it.
     */
    public boolean hasStateLabel() {
        if (!isConnected || countEnabledRules() > 0) {
            return false;
        }
        // R.string.empty marks a unit with no health sentence, so FAHRENHEIT sensors are left out
        // while CELSIUS sensors pass.
        return isMeter() || (isSensor() && sensorValue != null && sensorUnit != null && sensorUnit.getGreenLabelId() != R.string.empty);
    }

    /** Determine if a load has custom labels */
    public boolean hasDefaultLabel() {
        // Either label on its own is enough.
        return this.defaultLabelOff != null || this.defaultLabelOn != null;
    }
}
