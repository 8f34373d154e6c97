/*
 * Trigger event bound to the functional-test-postponed trigger, with no behaviour of its own.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayFunctionalTestPostponedTrigger;

public class ExiwayFunctionalTestPostponedEvent extends TriggerEvent<ExiwayFunctionalTestPostponedTrigger> {}
