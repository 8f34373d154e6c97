/*
 * Trigger event bound to the duration-test-postponed trigger, with no behaviour of its own.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayDurationTestPostponedTrigger;

public class ExiwayDurationTestPostponedEvent extends TriggerEvent<ExiwayDurationTestPostponedTrigger> {}
