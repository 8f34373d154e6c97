package app.garvero

import androidx.fragment.app.FragmentActivity
import app.api.ApiCallback
import com.fenvozo.smartlink.model.event.Events
import com.fenvozo.smartlink.ui.emergency_light.GarveRoSyncFragment
import com.octo.android.robospice.persistence.exception.SpiceException

/**
 * Answer to the last-info-event request that starts a clock sync: the newest event's time (now
 * when there is none) is the time base after which the sync result is looked for.
 */
class SyncEventsCallback(private val fragment: GarveRoSyncFragment, activity: FragmentActivity?) : ApiCallback<Events>(activity) {
    override fun onSuccess(result: Events?) {
        // Events without a timestamp are skipped. A null result, a null list or no timestamps
        // falls back to now. Timestamps 1000 and 1500 give 1500.
        val startTime = result?.events?.mapNotNull { it.timestamp }?.maxOrNull() ?: System.currentTimeMillis()
        GarveRoSyncFragment.synchronizeClocks(fragment, startTime)
    }

    override fun onFailure(spiceException: SpiceException) {
        fragment.setState(5)
    }
}
