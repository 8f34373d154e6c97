package app.task2

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvozo.smartlink.ui.emergency_light.GarveRoListFragment

/**
 * Asks the emergency-light list to reload, through its own refresh broadcast.
 */
class DelayedRefreshTask(private val fragment: GarveRoListFragment, private val activity: FragmentActivity) : Runnable {
    override fun run() {
        // Built from the class name, so renaming or moving GarveRoListFragment changes this
        // action. It must match what the list registers for.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(GarveRoListFragment::class.java.name + ".INTENT_REFRESH"))
    }
}
