/*
 * Channel states as named in JSON, each holding two string resource ids, one worded for breakers
 * and one for loads. getLabelIdFor chooses between them from the channel's kind, and
 * Channel.getStatusLabel resolves the chosen id.
 */
package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;

import com.google.gson.annotations.SerializedName;

public enum ChannelState
{
    @SerializedName("open")
    OPEN(R.string.breaker_open, R.string.load_open),

    @SerializedName("close")
    CLOSE(R.string.breaker_close, R.string.load_close),

    @SerializedName("trip")
    TRIP(R.string.breaker_trip, R.string.load_trip),

    @SerializedName("disconnected")
    DISCONNECTED(R.string.breaker_disconnected, R.string.load_disconnected),

    @SerializedName("unknown")
    UNKNOWN(R.string.breaker_unknown, R.string.load_unknown),

    /**
     * getStatusLabel uses this for temperature sensors without a reading; both ids are the same,
     * so the channel's kind makes no difference.
     */
    @SerializedName("temperature")
    TEMPERATURE_UNKNOW(R.string.temperature_not_monitored,  R.string.temperature_not_monitored),

    @SerializedName("error")
    ERROR(R.string.breaker_error, R.string.load_error),

    /**
     * ON and OFF are what setState stores for CT/TL channels in place of CLOSE and OPEN.
     */
    @SerializedName("on")
    ON(R.string.breaker_on, R.string.load_on),

    @SerializedName("off")
    OFF(R.string.breaker_off, R.string.load_off),

    @SerializedName("off_without_cut")
    OFF_WITHOUT_CUT(R.string.breaker_off_without_cut, R.string.channel_state_load_off_without_cut),

    @SerializedName("high")
    HIGH(R.string.breaker_high, R.string.load_high),

    @SerializedName("low")
    LOW(R.string.breaker_low, R.string.load_low),

    @SerializedName("24V")
    S24V(R.string.breaker_24V, R.string.load_24V),

    @SerializedName("0V")
    S0V(R.string.breaker_0V, R.string.load_0V),

    @SerializedName("1")
    S1(R.string.breaker_1, R.string.load_1),

    @SerializedName("0")
    S0(R.string.breaker_0, R.string.load_0);

    private int labelIdForBreaker;
    private int labelIdForLoad;

    ChannelState(final int labelIdForBreaker, final int labelIdForLoad) {
        this.labelIdForBreaker = labelIdForBreaker;
        this.labelIdForLoad = labelIdForLoad;
    }

    /**
     * Breaker is checked before load, and temperature sensors get the breaker wording. A null
     * channel, or one of none of these kinds, gets UNKNOWN's load text whatever this state is; for
     * example, OPEN on a channel without OF that is not a temperature sensor resolves to
     * R.string.load_unknown.
     */
    public int getLabelIdFor(final Channel channel) {
        if (channel != null) {
            if (channel.isBreaker()) {
                return labelIdForBreaker;
            } else if (channel.isLoad()) {
                return labelIdForLoad;
            } else if (channel.isTemperatureSensor()){
                return labelIdForBreaker;
            }
        }

        return UNKNOWN.labelIdForLoad;
    }

    public int getBreakerLabelId() {
        return labelIdForBreaker;
    }

    public int getLoadLabelId() {
        return labelIdForLoad;
    }
}
