package app.garvero

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.api.ApiCallback
import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandsFragment
import com.octo.android.robospice.persistence.exception.SpiceException

/**
 * Answer to the switch on/off command of the emergency-light commands screen: the command is no
 * longer in progress and the group is reloaded, which re-enables the switch as the group allows.
 */
class SensorSearchViewModel(private val fragment: GarveRoCommandsFragment, activity: FragmentActivity?) : ApiCallback<Void?>(activity) {
    override fun onSuccess(result: Void?) = done()

    /**
     * Failure takes the same path as success, so the switch is never left waiting. The reload
     * shows the group's actual state.
     */
    override fun onFailure(spiceException: SpiceException) = done()

    private fun done() {
        fragment.commandInProgress = false
        fragment.binding.commandProgress.visibility = View.GONE
        // Reload comes last, after the progress is hidden.
        fragment.loadGroup()
    }
}
