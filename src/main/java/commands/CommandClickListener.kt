/*
 * Turns a tap on one of the commands screen's buttons into an action on the group the fragment
 * currently shows, chosen by the command number given at construction. Numbers 0 to 2 hand the
 * group to the fragment's listener, if one is set. Any other number opens a confirmation dialog
 * whose OK button goes to ClickHandler with the fragment.
 */
package commands

import android.view.View
import app.garvero.ClickHandler
import app.garvero.NoOpCommandsClickListener
import app.ui.TitledDialogBuilder
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandsFragment

/**
 * Command buttons of the emergency-light commands screen: 0 functional test, 1 inhibit tests,
 * 2 locate (each opens its command page through the host), 3 switch on/off after a confirmation.
 */
class CommandClickListener(private val fragment: GarveRoCommandsFragment, private val command: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The group is read at tap time, so the action targets whatever group is shown then, not
        // the one shown when the listener was built.
        val group = fragment.currentGroup
        when (command) {
            0 -> fragment.listener?.onFunTest(group)
            1 -> fragment.listener?.onInhibit(group)
            2 -> fragment.listener?.onLocate(group)
            else -> {
                val builder = TitledDialogBuilder(fragment.requireActivity(), null, null)
                builder.titleView.text = fragment.getString(R.string.emergency_lights_commands)
                // The dialog's message is the status text the screen shows at that moment.
                builder.messageView.text = fragment.binding.groupCommandsSblStatus.text
                builder.setCancelable(true)
                builder.setNegativeButton(fragment.getString(R.string.cancel), NoOpCommandsClickListener.INSTANCE)
                builder.setPositiveButton(fragment.getString(R.string.ok), ClickHandler(fragment))
                builder.create().show()
            }
        }
    }
}
