/*
 * Trigger event bound to the load-overload trigger, adding no behaviour.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.LoadOverloadTrigger;

public class LoadOverloadEvent extends TriggerEvent<LoadOverloadTrigger> {
}
