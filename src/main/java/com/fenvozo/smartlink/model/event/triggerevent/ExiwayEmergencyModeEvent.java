/*
 * Trigger event bound to the emergency-mode trigger, adding no behaviour.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayEmergencyModeTrigger;

public class ExiwayEmergencyModeEvent extends TriggerEvent<ExiwayEmergencyModeTrigger> {
}
