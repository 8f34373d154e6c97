package app.listener

import android.view.View
import com.fenvozo.smartlink.ui.emergency_light.GarveRoListFragment

/**
 * A tap on an emergency-light group card hands its group to the list's host.
 */
class GroupClickListener(
    private val fragment: GarveRoListFragment,
    private val holder: GarveRoListFragment.GroupsAdapter.GroupViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The holder is read at tap time, so a recycled one hands over its current group. An
        // unbound holder ignores the tap.
        val group = holder.group ?: return
        fragment.listener.onGroupClick(group, v)
    }
}
