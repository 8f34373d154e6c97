/*
 * Holds a page of events plus whether more can be loaded, and counts alerts among them. Active
 * trigger events count by status, load-off alerts are cancelled out by a same-group voltage loss,
 * and unknown events count optionally.
 */
package com.fenvozo.smartlink.model.event;

import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent;
import com.fenvozo.smartlink.model.rule.RuleStatus;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Events implements Serializable {

	private List<Event> events;
	private boolean canLoadMoreData;

	public Events(Collection<Event> events, boolean canLoadMoreData) {
		// Copies the collection, so later changes to the caller's collection do not affect this
		// list.
		this.events = new ArrayList<>(events);
		this.canLoadMoreData = canLoadMoreData;
	}

    public int countAlerts(boolean onlyAlerts, boolean includeUnknown) {
        int alerts = 0;
        if (events != null) {
            for (Event ev : events) {
                if (ev instanceof TriggerEvent) {
                    TriggerEvent te = (TriggerEvent) ev;
                    Trigger trigger = te.trigger;
                    if (trigger.isActive()) {
                        // RED always counts; ORANGE counts only when onlyAlerts is true. Inactive
                        // triggers never count.
                        if ((onlyAlerts && trigger.getStatus() == RuleStatus.ORANGE) || trigger.getStatus() == RuleStatus.RED) {
                            alerts++;
                            // A load switched off by an active voltage loss of the same group is not counted again
                            if (trigger.getType() == TriggerType.LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT || trigger.getType() == TriggerType.LOAD_STATUS_TRIGGER_OFF) {
                                // Subtracts once if any active voltage-lost trigger of the same
                                // group exists.
                                for (Event ev2 : events) {
                                    if (ev2 instanceof TriggerEvent) {
                                        TriggerEvent te2 = (TriggerEvent) ev2;
                                        Trigger trigger2 = te2.trigger;
                                        // Example: in one group, an active RED load-off trigger
                                        // and an active RED voltage-lost trigger give +1 -1 for
                                        // the load and +1 for the voltage loss, a total of 1. The
                                        // voltage-lost trigger's status is not checked here.
                                        if (trigger.getGroupId().equals(trigger2.getGroupId()) && trigger2.getType() == TriggerType.VOLTAGE_LOST_TRIGGER && trigger2.isActive()) {
                                            alerts--;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (includeUnknown && ev instanceof UnknownEvent) {
                    // Unknown events count only when includeUnknown is set, with no status check.
                    alerts++;
                }
            }
        }
        return alerts;
    }

	public boolean isCanLoadMoreData() {
		return canLoadMoreData;
	}

	public Events() {
		// An empty page still reports canLoadMoreData as true.
		this(Collections.<Event>emptyList(), true);
	}

	public List<Event> getEvents() {
		return events;
	}

	public int getEventCount() {
		return events == null ? 0 : events.size();
	}
}
