/*
 * Event for the sensor-threshold trigger; it exposes the sensor unit it holds alongside a sensor
 * value.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.group.ChannelSensorUnit;
import com.fenvozo.smartlink.model.rule.trigger.SensorThresholdTrigger;

public class SensorThresholdEvent extends TriggerEvent<SensorThresholdTrigger> {

    private Integer sensorValue;

    private ChannelSensorUnit sensorUnit;

    public ChannelSensorUnit getSensorUnit() {
        return sensorUnit;
    }
}
