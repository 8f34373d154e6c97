/*
 * Trigger event bound to the battery-disconnected trigger, with no behaviour of its own.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayBatteryDisconnectedTrigger;

public class ExiwayBatteryDisconnectedEvent extends TriggerEvent<ExiwayBatteryDisconnectedTrigger> {}
