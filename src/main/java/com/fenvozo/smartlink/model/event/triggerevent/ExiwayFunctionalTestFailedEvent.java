/*
 * Trigger event bound to the functional-test-failed trigger, with no behaviour of its own.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayFunctionalTestFailedTrigger;

public class ExiwayFunctionalTestFailedEvent extends TriggerEvent<ExiwayFunctionalTestFailedTrigger> {}
