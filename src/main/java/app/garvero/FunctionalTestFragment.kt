/*
 * Fills the command page for the emergency-light functional test: a fixed title, animation and
 * button text, and a description that names the group's label. The running check and the send both
 * act on the group's first channel whose isGarveRo is true, while availability asks the group
 * itself. The poll delay depends on whether the last step succeeded.
 */
package app.garvero

import app.api.ApiCallback
import com.octo.android.robospice.persistence.exception.SpiceException
import com.octo.android.robospice.request.CachedSpiceRequest
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.ElCommand
import com.fenvozo.smartlink.model.group.LampStatus
import com.fenvozo.smartlink.network.dwh.api.ElCommandApi
import ui.controls.TimeoutConstants

class FunctionalTestFragment : PageFragment() {
    override val testTitle: String
        get() = getString(R.string.emergency_lights_command_functional_test)
    
    override val animationRes: Int
        get() = R.drawable.emergency_light_functional_test_anim
    
    override val description: String
        get() = getString(R.string.emergency_light_command_description_functional, group?.labelText)
    
    override val buttonText: String
        get() = getString(R.string.emergency_light_command_button_functional)
    
    /**
     * A successful step is followed by a poll after the transit-state delay, and a failed one
     * after the five-second constant.
     */
    override fun getPollDelay(success: Boolean): Long = if (success) TimeoutConstants.EL_TRANSIT_STATE_POLLING_DELAY else TimeoutConstants.fiveSecondDelay
    
    /**
     * This is false when there is no group, no such channel or no lamp status: run compares the
     * possibly null status, and null never matches FUNCTIONAL_TEST.
     */
    override val isTestRunning: Boolean
        get() = group?.getChannels()
            ?.firstOrNull { it.isGarveRo }
            ?.elLampStatus
            ?.lampStatus
            .run { this == LampStatus.LampStatusEnum.FUNCTIONAL_TEST }
    
    override val isCommandAvailable: Boolean
        get() = group?.isCommandAllowed(ElCommand.FUNCTIONAL_TEST_START) == true
    
    override fun sendCommand(onSuccess: () -> Unit, onFailure: () -> Unit) {
        // Without a group or without such a channel, the method returns without calling either
        // callback.
        val lightChannel = group?.getChannels()
            ?.firstOrNull { it.isGarveRo}
            ?: return

        requestExecutor().execute(
            CachedSpiceRequest(ElCommandApi.SendElCommandRequest(lightChannel.channelId, ElCommand.FUNCTIONAL_TEST_START), null, 0L),
            object : ApiCallback<Void?>(activity) {
                override fun onResult(result: Void?) = onSuccess()

                override fun onError(spiceException: SpiceException) = onFailure()
            })
    }
}
