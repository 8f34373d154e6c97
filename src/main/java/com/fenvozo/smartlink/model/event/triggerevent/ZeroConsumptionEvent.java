/*
 * Trigger event bound to the zero-consumption trigger, adding no behaviour.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ZeroConsumptionTrigger;

public class ZeroConsumptionEvent extends TriggerEvent<ZeroConsumptionTrigger> {
}
