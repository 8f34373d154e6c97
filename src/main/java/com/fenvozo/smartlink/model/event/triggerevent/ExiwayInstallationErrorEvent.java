/*
 * Trigger event bound to the installation-error trigger, with no behaviour of its own.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import com.fenvozo.smartlink.model.rule.trigger.ExiwayInstallationErrorTrigger;

public class ExiwayInstallationErrorEvent extends TriggerEvent<ExiwayInstallationErrorTrigger> {}
