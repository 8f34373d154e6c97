/*
 * Trigger event bound to the inhibit-test trigger, adding no behaviour.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayInhibitTestTrigger;

public class ExiwayInhibitTestEvent extends TriggerEvent<ExiwayInhibitTestTrigger> {
}
