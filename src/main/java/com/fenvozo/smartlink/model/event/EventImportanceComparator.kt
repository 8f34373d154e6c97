/*
 * Ranks events for sorting by kind, then rule severity, then time; the @JvmField companion
 * instance gives Java and Kotlin callers one shared comparator.
 */
package com.fenvozo.smartlink.model.event

import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent
import java.util.Comparator

class EventImportanceComparator : Comparator<Event> {
    // Trigger events come first, the more severe rule status first; otherwise the newest event first.
    override fun compare(event: Event?, event2: Event?): Int {
        val timestamp: Long
        val timestamp2: Long
        if (event is TriggerEvent<*> && event2 is TriggerEvent<*>) {
            if (event.getRuleStatus().isMoreSevereThan(event2.getRuleStatus())) {
                return -1
            }
            if (event2.getRuleStatus().isMoreSevereThan(event.getRuleStatus())) {
                return 1
            }
        } else {
            if (event is TriggerEvent<*>) {
                return -1
            }
            if (event2 is TriggerEvent<*>) {
                return 1
            }
        }
        // Equal-severity triggers and pairs of non-triggers reach here; the operands are swapped,
        // so event at 200 against event2 at 100 gives 100.compareTo(200) = -1, putting the newer
        // event first; a null event counts as time 0.
        timestamp = event2?.timestamp ?: 0L
        timestamp2 = event?.timestamp ?: 0L
        return timestamp.compareTo(timestamp2)
    }

    companion object {
        @JvmField
        val instance = EventImportanceComparator()
    }
}
