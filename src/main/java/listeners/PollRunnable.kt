package listeners

import com.fenvozo.smartlink.ui.emergency_light.GarveRoSyncFragment

/**
 * One delayed poll for the clock-sync result.
 */
class PollRunnable(private val fragment: GarveRoSyncFragment, private val startTime: Long, private val deadline: Long) : Runnable {
    override fun run() {
        // Passes startTime and deadline through unchanged; the fragment stays held until this
        // runs.
        GarveRoSyncFragment.pollSyncResult(fragment, startTime, deadline)
    }
}
