/*
 * Click listener bound to one menu row index. A click opens an activity, started from the list
 * fragment with that fragment's context.
 */
package app.listener

import android.content.Intent
import android.view.View
import com.fenvozo.smartlink.ui.emergency_light.GarveRoListFragment
import com.fenvozo.smartlink.ui.emergency_light.GarveRoSyncActivity
import com.fenvozo.smartlink.ui.reports.ElReportActivity

/**
 * The menu rows of the emergency-light list: 0 opens the test report export, 1 the clock sync.
 */
class MenuClickListener(private val fragment: GarveRoListFragment, private val row: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.requireContext()
        // Only row 0 is matched; every other value, out-of-range ones included, opens the sync
        // screen.
        val intent = when (row) {
            0 -> Intent(Intent.ACTION_VIEW, null, context, ElReportActivity::class.java)
            else -> Intent(Intent.ACTION_VIEW, null, context, GarveRoSyncActivity::class.java)
        }
        fragment.startActivity(intent)
    }
}
