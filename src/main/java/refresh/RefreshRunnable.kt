package refresh

import android.content.Context
import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandsFragment

/**
 * The delayed refresh of the emergency-light commands screen: frees the slot for the next one and
 * asks the screen to reload its group.
 */
class RefreshRunnable(private val fragment: GarveRoCommandsFragment, private val context: Context) : Runnable {
    override fun run() {
        // Cleared before the broadcast, so a refresh requested during it can schedule a new one
        // instead of being dropped.
        fragment.refreshScheduled = false
        fragment.sendRefreshBroadcast(context)
    }
}
