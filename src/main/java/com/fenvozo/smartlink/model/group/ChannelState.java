package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;

import r6.c_2;

/**
 * Each state has separate label resources for breakers and loads. Channels that are neither get
 * the generic unknown load label.
 */
public enum ChannelState
{
    @c_2("open")
    OPEN(R.string.breaker_open, R.string.load_open),

    @c_2("close")
    CLOSE(R.string.breaker_close, R.string.load_close),

    @c_2("trip")
    TRIP(R.string.breaker_trip, R.string.load_trip),

    @c_2("disconnected")
    DISCONNECTED(R.string.breaker_disconnected, R.string.load_disconnected),

    @c_2("unknown")
    UNKNOWN(R.string.breaker_unknown, R.string.load_unknown),

    @c_2("temperature")
    TEMPERATURE_UNKNOW(R.string.temperature_not_monitored,  R.string.temperature_not_monitored),

    @c_2("error")
    ERROR(R.string.breaker_error, R.string.load_error),

    @c_2("on")
    ON(R.string.breaker_on, R.string.load_on),

    @c_2("off")
    OFF(R.string.breaker_off, R.string.load_off),

    @c_2("off_without_cut")
    OFF_WITHOUT_CUT(R.string.breaker_off_without_cut, R.string.channel_state_load_off_without_cut),

    @c_2("high")
    HIGH(R.string.breaker_high, R.string.load_high),

    @c_2("low")
    LOW(R.string.breaker_low, R.string.load_low),

    @c_2("24V")
    S24V(R.string.breaker_24V, R.string.load_24V),

    @c_2("0V")
    S0V(R.string.breaker_0V, R.string.load_0V),

    @c_2("1")
    S1(R.string.breaker_1, R.string.load_1),

    @c_2("0")
    S0(R.string.breaker_0, R.string.load_0);

    private int labelIdForBreaker;
    private int labelIdForLoad;

    ChannelState(final int labelIdForBreaker, final int labelIdForLoad) {
        this.labelIdForBreaker = labelIdForBreaker;
        this.labelIdForLoad = labelIdForLoad;
    }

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

        // A null channel, or one that is not a breaker, load or temperature sensor, always gets
        // the unknown load label, whatever the state.
        return UNKNOWN.labelIdForLoad;
    }

    public int getBreakerLabelId() {
        return labelIdForBreaker;
    }

    public int getLoadLabelId() {
        return labelIdForLoad;
    }
}
