/*
 * Trigger event bound to the load-voltage-lost trigger, adding no behaviour.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.LoadVoltageLostTrigger;

public class LoadVoltageLostEvent extends TriggerEvent<LoadVoltageLostTrigger> {
}
