/*
 * Trigger event bound to the PTA battery-low trigger, adding no behaviour.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.PTABatteryLowTrigger;

public class PTABatteryLowEvent extends TriggerEvent<PTABatteryLowTrigger> {
}
