/*
 * Shows and sends the locate command for a group's emergency light channel, with fixed texts and
 * animation. sendCommand posts LOCATE to the first isGarveRo channel through requestExecutor, and
 * LocateCallback passes the outcome to the caller's lambdas. isTestRunning reports progress from
 * that same channel's lamp status.
 */
package app.garvero

import androidx.fragment.app.FragmentActivity
import app.api.ApiCallback
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.ElCommand
import com.fenvozo.smartlink.model.group.LampStatus
import com.fenvozo.smartlink.network.dwh.api.ElCommandApi
import com.octo.android.robospice.persistence.exception.SpiceException as ApiError
import com.octo.android.robospice.request.CachedSpiceRequest as ApiRequest
import ui.controls.TimeoutConstants

class LocateCommand : PageFragment() {

    override val animationRes: Int
        get() = R.drawable.emergency_light_locate_anim

    /**
     * Same lambda adapter as the inhibit page; the Void response is ignored.
     */
    private class LocateCallback(private val failureCallback: () -> Unit, private val successCallback: () -> Unit, activity: FragmentActivity?) : ApiCallback<Void>(activity) {
        override fun onSuccess(response: Void?) {
            successCallback()
        }

        override fun onFailure(spiceException: ApiError) {
            failureCallback()
        }
    }

    override val isTestRunning: Boolean get() {
        val group = this.group
        if (group != null) {
            val channel = group.getChannels()?.find { it.isGarveRo }
            if (channel != null) {
                // True only while the lamp status is IDENTIFICATION_RUNNING; a missing group,
                // channel or lamp status gives false.
                return channel.elLampStatus?.lampStatus == LampStatus.LampStatusEnum.IDENTIFICATION_RUNNING
            }
        }

        return false
    }

    override val isCommandAvailable: Boolean get() {
        // Unlike sendCommand this needs no isGarveRo channel, so the page can be available while a
        // send does nothing.
        val group = this.group ?: return false
        return group.isCommandAllowed(ElCommand.LOCATE)
    }

    override fun getPollDelay(shouldRequestDelta: Boolean) : Long {
        // Delta requests poll after TimeoutConstants.mediumDelay, full ones after fiveSecondDelay.
        return if (shouldRequestDelta) TimeoutConstants.mediumDelay else TimeoutConstants.fiveSecondDelay
    }

    override fun sendCommand(successCallback: () -> Unit, failureCallback: () -> Unit) {
        val group = this.group
        if (group != null) {
            val channel = group.getChannels()?.find { it.isGarveRo }
            // With no group or matching channel no request is made and neither callback runs.
            if (channel != null) {
                val requestExecutor = requestExecutor
                // Throws if requestExecutor is null.
                requestExecutor!!.execute(ApiRequest(ElCommandApi.SendElCommandRequest(channel.channelId, ElCommand.LOCATE), null, 0L),
                    LocateCallback(failureCallback, successCallback, activity))
            }
        }
    }

    override val buttonText: String
        get() {
            return getString(R.string.emergency_light_command_button_locate)
        }

    override val description: String
        get() = getString(R.string.emergency_light_command_description_locate, group?.labelText)

    override val testTitle: String
        get() = getString(R.string.emergency_lights_command_locate)
}
