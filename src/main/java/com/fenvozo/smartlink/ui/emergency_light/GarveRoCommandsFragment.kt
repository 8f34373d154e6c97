/*
 * Shows and enables emergency-light commands for one group taken from the hosting activity's
 * intent, and keeps that group current by polling. onActivityCreated reads the group, draws the
 * view once and builds the group request. onResume registers the device and alarm receivers and
 * calls loadGroup, whose success replaces currentGroup and redraws. Both success and failure call
 * scheduleRefresh, which posts a delayed runnable guarded by refreshScheduled. refreshReceiver,
 * registered between onStart and onStop, answers refreshAction broadcasts by loading again, and
 * the host activity must implement GroupCommandsListener.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.BaseFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcaster
import app.api.ApiCallback
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.ElCommand
import com.fenvozo.smartlink.model.group.Group
import com.fenvozo.smartlink.model.group.LampStatus
import com.fenvozo.smartlink.model.rule.RuleType
import com.fenvozo.smartlink.network.dwh.api.GroupApi
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService
import com.fenvozo.smartlink.service.device.DeviceService
import commands.CommandClickListener
import ui.controls.TimeoutConstants
import databinding.EmergencyLightCommandsBinding
import com.octo.android.robospice.persistence.exception.SpiceException as ApiError
import refresh.RefreshRunnable
import com.octo.android.robospice.request.CachedSpiceRequest as ApiRequest

class GarveRoCommandsFragment : BaseFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Built in onActivityCreated from the group id, so calling loadGroup before then fails on the
     * uninitialized lateinit.
     */
    lateinit var getGroupRequest: GroupApi.GetGroupRequest
    lateinit var binding: EmergencyLightCommandsBinding
    /**
     * Holds an empty-id group until onActivityCreated puts in the intent's group, and is replaced
     * again by each successful load.
     */
    var currentGroup: Group = Group("")
    var listener: GroupCommandsListener? = null
    /**
     * While true, updateView keeps the switch button disabled even when the lamp state and group
     * permissions would allow switching.
     */
    var commandInProgress = false
    lateinit var alarmNotificationBroadcastReceiver: AlarmNotificationBroadcastReceiver
    lateinit var deviceBroadcastReceiver: DeviceBroadcastReceiver

    /**
     * Built from the class name so refreshReceiver and sendRefreshBroadcast use the same action
     * and no other sender's action matches it.
     */
    val refreshAction: String = GarveRoCommandsFragment::class.java.name + ".INTENT_REFRESH"
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (refreshAction == intent.action) {
                loadGroup()
            }
        }
    }

    /**
     * Guard read by scheduleRefresh so that only one delayed refresh is posted at a time.
     */
    var refreshScheduled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceBroadcastReceiver = DeviceBroadcastReceiver()
        alarmNotificationBroadcastReceiver = AlarmNotificationBroadcastReceiver()
    }

    override fun onPause() {
        super.onPause()
        // A single unregister removes deviceBroadcastReceiver for both filters it was registered
        // with in onResume.
        LocalBroadcaster.getInstance(requireActivity()).apply {
            unregisterReceiver(deviceBroadcastReceiver)
            unregisterReceiver(alarmNotificationBroadcastReceiver)
        }
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcaster.getInstance(requireActivity()).apply {
            // The same receiver is registered once per filter, and its onReceive tells the two
            // actions apart.
            registerReceiver(deviceBroadcastReceiver, DeviceService.connectionStateFilter())
            registerReceiver(deviceBroadcastReceiver, DeviceService.upgradeStateFilter())
            registerReceiver(alarmNotificationBroadcastReceiver, AlarmNotificationService.addedAlarmFilter())
        }
        // Reloads on every resume so changes made while paused are shown, and this also starts the
        // polling chain.
        loadGroup()
    }

    override fun onStart() {
        super.onStart()
        screenTracker().trackScreen(R.string.screen_group_el)
        // Registered for the started span, which is wider than the resumed span, so refresh
        // broadcasts are still handled while paused.
        LocalBroadcaster.getInstance(requireActivity()).registerReceiver(refreshReceiver, IntentFilter(refreshAction))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcaster.getInstance(requireActivity()).unregisterReceiver(refreshReceiver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = EmergencyLightCommandsBinding.inflate(inflater, container, false)
        // Each button gets its own index from 0 to 3, which CommandClickListener receives together
        // with this fragment.
        binding.groupCommandsFunctionalTest.setOnClickListener(CommandClickListener(this, 0))
        binding.groupCommandsInhibitTests.setOnClickListener(CommandClickListener(this, 1))
        binding.groupCommandsLocate.setOnClickListener(CommandClickListener(this, 2))
        binding.groupCommandsSwitchLayout.setOnClickListener(CommandClickListener(this, 3))
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fails fast if the host cannot receive the command callbacks.
        if (activity is GroupCommandsListener) {
            listener = activity as GroupCommandsListener
        } else {
            throw ClassCastException("$context must implement GroupCommandsListener")
        }
        // The safe cast turns a missing or wrongly typed extra into null, which the elvis branch
        // then rejects.
        currentGroup = activity?.intent?.extras?.getSerializable("argGroup") as? Group
                ?: throw IllegalArgumentException("missing group argument")
        // Draws from the intent's group before any network result arrives; binding already exists
        // here because onCreateView runs first.
        updateView()
        getGroupRequest = GroupApi.GetGroupRequest(currentGroup.getGroupId())
    }

    fun updateView() {
        // Everything below acts only on the first channel flagged isGarveRo, so null channels or
        // no such channel leave the views unchanged.
        currentGroup.getChannels()?.firstOrNull { it.isGarveRo }?.let { channel ->
            binding.groupCommandsSwitchLayout.visibility = if (channel.isElProductTypeFlagged) View.GONE else View.VISIBLE
            binding.groupCommandsSblStatus.apply {

                // Rule checks run in order and the first active match wins. For example, a lamp
                // that is ON with an active battery-disconnected rule shows the battery text and
                // disables the button, and an active installation error takes precedence over both
                // later rules.
                binding.groupCommandsSwitchLayout.isEnabled = when {
                    currentGroup.rules.any { channel.channelId == it.trigger.channelId && it.type == RuleType.EXIWAY_INSTALLATION_ERROR && it.isActive } -> {
                        setText(R.string.emergency_lights_command_installation_error)
                        false
                    }
                    currentGroup.rules.any { channel.channelId == it.trigger.channelId && it.type == RuleType.EXIWAY_BATTERY_DISCONNECTED && it.isActive } -> {
                        setText(R.string.emergency_lights_command_battery_disconnected)
                        false
                    }
                    currentGroup.rules.any { channel.channelId == it.trigger.channelId && it.type == RuleType.EXIWAY_EMERGENCY_MODE && it.isActive } -> {
                        setText(R.string.emergency_lights_command_emergency_mode_on)
                        false
                    }
                    else -> {
                        // With no blocking rule, the label offers the opposite of the lamp state,
                        // so ON offers switch off. The button is enabled only if no command is in
                        // progress and the group allows that command; the test, identification and
                        // unknown states disable it.
                        when (channel.elLampStatus?.lampStatus) {
                            LampStatus.LampStatusEnum.ON -> {
                                setText(R.string.emergency_lights_command_switch_off)
                                !commandInProgress && currentGroup.isCommandAllowed(ElCommand.SWITCH_OFF)
                            }
                            LampStatus.LampStatusEnum.OFF -> {
                                setText(R.string.emergency_lights_command_switch_on)
                                !commandInProgress && currentGroup.isCommandAllowed(ElCommand.SWITCH_ON)
                            }
                            LampStatus.LampStatusEnum.FUNCTIONAL_TEST -> {
                                setText(R.string.emergency_lights_command_functional_test_in_progress)
                                false
                            }
                            LampStatus.LampStatusEnum.DURATION_TEST -> {
                                setText(R.string.emergency_lights_command_duration_test_in_progress)
                                false
                            }
                            LampStatus.LampStatusEnum.IDENTIFICATION_RUNNING -> {
                                setText(R.string.emergency_lights_command_identification_running)
                                false
                            }
                            else -> {
                                setText(R.string.emergency_light_info_no_data)
                                false
                            }
                        }
                    }
                }
            }
            // Takes the group's first inhibit-test rule without matching the channel id. An active
            // rule offers inhibit off and an inactive one offers inhibit on, while with no such
            // rule the inhibit button is disabled.
            currentGroup.rules.firstOrNull { it.type == RuleType.EXIWAY_INHIBIT_TEST }?.let {
                val command: ElCommand
                if (it.isActive) {
                    binding.groupCommandsInhibitTestsLabel.setText(R.string.emergency_lights_command_inhibit_off)
                    command = ElCommand.INHIBIT_OFF
                } else {
                    binding.groupCommandsInhibitTestsLabel.setText(R.string.emergency_lights_command_inhibit_on)
                    command = ElCommand.INHIBIT_ON
                }
                binding.groupCommandsInhibitTests.isEnabled = currentGroup.isCommandAllowed(command)
            } ?: kotlin.run { binding.groupCommandsInhibitTests.isEnabled = false }
            // Functional test and locate depend only on the group's permissions, not on the lamp
            // state or the rules.
            binding.groupCommandsFunctionalTest.isEnabled = currentGroup.isCommandAllowed(ElCommand.FUNCTIONAL_TEST_START)
            binding.groupCommandsLocate.isEnabled = currentGroup.isCommandAllowed(ElCommand.LOCATE)
        }
    }

    interface GroupCommandsListener {
        fun onFunTest(group: Group)
        fun onLocate(group: Group)
        fun onInhibit(group: Group)
    }

    fun loadGroup() {
        // Errors leave the current view as is; a refresh is still scheduled on failure so
        // polling continues.
        requestExecutor().execute(ApiRequest(getGroupRequest, null, 0L), object : ApiCallback<Group>(activity) {
            override fun onSuccess(group: Group) {
                // Assigning before updateView makes the redraw use the fresh rules, channels and
                // permissions.
                currentGroup = group
                updateView()
                // context is null once the fragment is detached, so no further refresh is
                // scheduled after that.
                context?.let {
                    scheduleRefresh(it, TimeoutConstants.EL_COMMANDS_POLLING_DELAY.toLong())
                }
            }

            override fun onFailure(spiceException: ApiError) {
                context?.let {
                    scheduleRefresh(it, TimeoutConstants.EL_COMMANDS_POLLING_DELAY.toLong())
                }
            }
        })
    }

    fun scheduleRefresh(context: Context, delay: Long) {
        // Calls made while a refresh is pending are dropped, so success, failure and
        // receiver-triggered loads cannot stack up posts. The runnable runs on the context's main
        // thread after delay milliseconds.
        if (!refreshScheduled) {
            refreshScheduled = true
            Handler(context.mainLooper).postDelayed(RefreshRunnable(this@GarveRoCommandsFragment, context), delay)
        }
    }

    fun sendRefreshBroadcast(context: Context) {
        // Handled by refreshReceiver only while the fragment is started, where it leads to
        // loadGroup.
        LocalBroadcaster.getInstance(context).sendBroadcast(Intent(refreshAction))
    }

    inner class DeviceBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Connection and upgrade state changes both trigger a reload, and other actions are
            // ignored.
            when (intent.action) {
                "com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED",
                "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED" ->
                    loadGroup()
            }
        }
    }

    inner class AlarmNotificationBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A newly added alarm notification triggers a reload so the rule-based labels reflect
            // it.
            when (intent.action) {
                "com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION" ->
                    loadGroup()
            }
        }
    }
}
