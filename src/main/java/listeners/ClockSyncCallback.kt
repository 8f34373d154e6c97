package listeners

import androidx.fragment.app.FragmentActivity
import app.api.ApiCallback
import com.fenvozo.smartlink.ui.emergency_light.GarveRoSyncFragment
import com.octo.android.robospice.persistence.exception.SpiceException
import ui.controls.TimeoutConstants

/**
 * Answer to the clock-sync command: once sent, the screen waits for the lights' result event
 * (state 3) and polls for it until the deadline; a failed send ends in state 5.
 */
class ClockSyncCallback(private val fragment: GarveRoSyncFragment, private val startTime: Long, activity: FragmentActivity?) :
    ApiCallback<Void?>(activity) {
    override fun onSuccess(result: Void?) {
        // State 3 is set before polling starts, so the screen waits even before the first poll.
        fragment.setState(3)
        // The deadline counts from a successful send, not from startTime.
        fragment.schedulePoll(startTime, TimeoutConstants.EL_SYNC_POLLING_DELAY,
            System.currentTimeMillis() + TimeoutConstants.thirtySecondDelay)
    }

    override fun onFailure(spiceException: SpiceException) {
        // A failed send schedules no poll.
        fragment.setState(5)
    }
}
