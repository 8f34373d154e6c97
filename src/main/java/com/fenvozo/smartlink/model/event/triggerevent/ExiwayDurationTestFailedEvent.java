/*
 * Trigger event bound to the duration-test-failed trigger, with no behaviour of its own.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayDurationTestFailedTrigger;

public class ExiwayDurationTestFailedEvent extends TriggerEvent<ExiwayDurationTestFailedTrigger> {}
