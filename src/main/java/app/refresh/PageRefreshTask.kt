package app.refresh

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenvozo.smartlink.ui.emergency_light.GarveRoListFragment

/**
 * Pull to refresh of the emergency-light list: reloads its groups.
 */
class PageRefreshTask(private val fragment: GarveRoListFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // This listener does not stop the refreshing indicator itself.
        fragment.refreshGroups()
    }
}
