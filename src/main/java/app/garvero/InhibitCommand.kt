/*
 * Shows and sends the inhibit toggle for a group's emergency light channel. isInhibited reads the
 * state from the group's inhibit-test rule. The animation, button text, description, title,
 * availability check and sent command each choose their OFF or ON variant from it. sendCommand
 * targets the first isGarveRo channel through requestExecutor, and InhibitCallback passes the
 * outcome to the caller's lambdas.
 */
package app.garvero

import androidx.fragment.app.FragmentActivity
import app.api.ApiCallback
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.ElCommand
import com.fenvozo.smartlink.model.rule.RuleType
import com.fenvozo.smartlink.model.rule.RulesContainer
import com.fenvozo.smartlink.network.dwh.api.ElCommandApi
import com.octo.android.robospice.persistence.exception.SpiceException as ApiError
import com.octo.android.robospice.request.CachedSpiceRequest as ApiRequest
import ui.controls.TimeoutConstants

class InhibitCommand : PageFragment() {

    override val animationRes: Int
        get() = if (isInhibited()) R.drawable.emergency_light_inhibit_off_anim else R.drawable.emergency_light_inhibit_on_anim

    /**
     * Adapts ApiCallback to the two lambdas; the Void response carries nothing, so success only
     * signals completion.
     */
    private class InhibitCallback(private val failureCallback: () -> Unit, private val successCallback: () -> Unit, activity: FragmentActivity?) : ApiCallback<Void>(activity) {
        override fun onSuccess(response: Void?) {
            successCallback()
        }

        override fun onFailure(spiceException: ApiError) {
            failureCallback()
        }
    }

    /**
     * Always false: the inhibit page never reports a running test.
     */
    override val isTestRunning: Boolean get() {
        return false
    }

    override val isCommandAvailable: Boolean get() {
        val group = this.group
        if (group != null) {
            // Without an isGarveRo channel the command is unavailable even if the group allows it;
            // the command checked is the same one sendCommand would send.
            val channel = group.getChannels()?.find { it.isGarveRo }
            if (channel != null) {
                return group.isCommandAllowed(if (isInhibited()) ElCommand.INHIBIT_OFF else ElCommand.INHIBIT_ON)
            }
        }

        return false
    }

    override fun getPollDelay(shouldRequestDelta: Boolean) : Long {
        // A delta request polls after the literal 5000, a full one after
        // TimeoutConstants.fiveSecondDelay.
        return if (shouldRequestDelta) 5000 else TimeoutConstants.fiveSecondDelay
    }

    override fun sendCommand(successCallback: () -> Unit, failureCallback: () -> Unit) {
        val group = this.group
        if (group != null) {
            // With no group or no isGarveRo channel nothing is sent and neither callback runs.
            val channel = group.getChannels()?.find { it.isGarveRo }
            if (channel != null) {
                // Chosen at send time from the current rule: inhibited sends INHIBIT_OFF,
                // otherwise INHIBIT_ON.
                val command = if (isInhibited()) ElCommand.INHIBIT_OFF else ElCommand.INHIBIT_ON
                val requestExecutor = requestExecutor
                // Throws if requestExecutor is null.
                requestExecutor!!.execute(ApiRequest(ElCommandApi.SendElCommandRequest(channel.channelId, command), null, 0L),
                    InhibitCallback(failureCallback, successCallback, activity))
            }
        }
    }

    // An active inhibit-test rule means the group is currently inhibited
    fun isInhibited(): Boolean {
        val rco: RulesContainer? = group
        // Only the first rule of that type counts; a null group, no such rule or a null isActive
        // all end in false through == true.
        var isInhibited = rco?.rules?.find { it.type == RuleType.EXIWAY_INHIBIT_TEST }?.isActive == true
        return isInhibited
    }

    override val buttonText: String
        get() = getString(if (isInhibited()) R.string.emergency_light_command_button_inhibit_off else R.string.emergency_light_command_button_inhibit_on)

    override val description: String
        get() = getString(if (isInhibited()) R.string.emergency_light_command_description_inhibit_off else R.string.emergency_light_command_description_inhibit_on, group?.labelText)
    override val testTitle: String
        get() = getString(if (isInhibited()) R.string.emergency_lights_command_inhibit_off else R.string.emergency_lights_command_inhibit_on)
}
