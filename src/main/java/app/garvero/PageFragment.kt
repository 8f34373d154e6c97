/*
 * Base page for sending one command to a group and following it until it finishes; subclasses
 * supply the texts, animation, poll delay, running and availability checks, and the send itself.
 * The group comes from the serialized "argGroup" extra of the hosting activity's intent, and each
 * successful fetchGroup replaces it. poll pushes state into the views through UiUpdateTask and
 * keeps fetching while the test runs or the command is unavailable. schedulePoll holds poll back
 * until nextPollAt, and while resumed, local broadcasts about connection, upgrade or added alarms
 * trigger an immediate fetch and poll.
 */
package app.garvero

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewbinding.ViewBindings
import app.api.ApiCallback
import app.task2.UiUpdateTask
import app.ui.BaseFragment
import app.ui.binding.PageBinding
import com.octo.android.robospice.persistence.exception.SpiceException
import com.octo.android.robospice.request.CachedSpiceRequest
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.Group
import com.fenvozo.smartlink.network.dwh.api.GroupApi
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService
import com.fenvozo.smartlink.service.device.DeviceService
import ui.controls.TimeoutConstants

abstract class PageFragment : BaseFragment() {

    lateinit var binding: PageBinding
    private lateinit var deviceBroadcastReceiver: DeviceReceiver
    private lateinit var alarmNotificationBroadcastReceiver: AlarmReceiver
    var group: Group? = null

    @JvmField
    var isRefreshing = false
    @JvmField
    var currentImageResource = 0
    private var lastStatus: Int = -1
    /**
     * Wall-clock time in milliseconds before which poll returns at once; it starts at 0, so
     * nothing is held back until schedulePoll sets it.
     */
    private var nextPollAt: Long = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a ScrollView, or the cast below fails, and every listed child ID
        // must exist, or requireChild throws.
        val view = inflater.inflate(R.layout.emergency_light_command_fragment, container, false)
        // finds a required child view, failing with the resource name of the missing ID
        fun <T : View> requireChild(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        binding = PageBinding(
            view as ScrollView,
            requireChild<ImageView>(R.id.command_animation),
            requireChild<TextView>(R.id.command_behavior),
            requireChild<View>(R.id.command_bottom_adjuster),
            requireChild<Button>(R.id.command_button),
            requireChild<Barrier>(R.id.command_button_bottom_barrier),
            requireChild<Barrier>(R.id.command_button_top_barrier),
            requireChild<ConstraintLayout>(R.id.command_container),
            requireChild<TextView>(R.id.command_description),
            requireChild<ProgressBar>(R.id.command_progress),
            requireChild<TextView>(R.id.command_progress_label),
            requireChild<TextView>(R.id.request_status_icon),
            requireChild<TextView>(R.id.request_status_label),
            view)
        binding.commandButton.setOnClickListener(ViewClickHandler(this))
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState)

        val extras = activity?.intent?.extras
        val wrapped = extras?.getSerializable("argGroup")
        // A missing extra, or one of another type, leaves group null; fetchGroup then returns
        // without calling back, so the poll loop stops after its first scheduled fetch.
        group = wrapped as? Group

        // The first poll runs as soon as the group is known, so the views show its state before
        // any broadcast or button press.
        poll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The receivers are created once here so that onResume and onPause register and unregister
        // the very same instances.
        deviceBroadcastReceiver = DeviceReceiver()
        alarmNotificationBroadcastReceiver = AlarmReceiver()
    }

    override fun onPause() {
        super.onPause()

        LocalBroadcastManager.getInstance(requireActivity()).apply {
            // LocalBroadcastManager removes every filter a receiver was registered with, so this
            // one call covers both device filters added in onResume.
            unregisterReceiver(deviceBroadcastReceiver)
            unregisterReceiver(alarmNotificationBroadcastReceiver)
        }
    }

    override fun onResume() {
        super.onResume()

        val broadcaster = LocalBroadcastManager.getInstance(requireActivity())
        broadcaster.registerReceiver(deviceBroadcastReceiver, DeviceService.connectionStateFilter())
        // The same receiver listens on two filters; its onReceive tells them apart by intent
        // action.
        broadcaster.registerReceiver(deviceBroadcastReceiver, DeviceService.upgradeStateFilter())
        broadcaster.registerReceiver(alarmNotificationBroadcastReceiver, AlarmNotificationService.addedAlarmFilter())
    }


    /**
     * Title of the command.
     */
    abstract val testTitle: String

    /**
     * Drawable resource of the command's animation.
     */
    abstract val animationRes: Int

    /**
     * Text that describes the command.
     */
    abstract val description: String

    /**
     * Text of the action button.
     */
    abstract val buttonText: String

    /**
     * Returns the delay in milliseconds before the group is fetched again;
     * a negative delay schedules no fetch.
     */
    abstract fun getPollDelay(success: Boolean): Long

    /**
     * True while the command is running on the group.
     */
    abstract val isTestRunning: Boolean

    /**
     * True if the group allows the command.
     */
    abstract val isCommandAvailable: Boolean

    /**
     * Sends the command and calls one of the given callbacks with the result.
     */
    abstract fun sendCommand(onSuccess: () -> Unit, onFailure: () -> Unit)

    /**
     * Leaving asks for a confirmation while the command is being sent or its test runs.
     */
    val needsExitConfirmation: Boolean
        get() = isRefreshing || isTestRunning

    // The page's texts and picture, as UiUpdateTask puts them into the views
    fun headline(): String = description

    fun commandText(): String = buttonText

    fun title(): String = testTitle

    fun imageResource(): Int = animationRes

    /**
     * The button is enabled only when the group allows the command and it is not already running;
     * an allowed but running test gives false.
     */
    fun isCommandEnabled(): Boolean = isCommandAvailable && !isTestRunning

    // A command can only be sent to a group with an emergency-light channel
    fun hasCommand(): Boolean = group?.getChannels()?.any { it.isGarveRo } == true

    /**
     * GONE, unlike the INVISIBLE used in animateCommandViews, frees the views' space in the
     * layout.
     */
    fun hideViews(views: Array<View>) {
        for (view in views) view.visibility = View.GONE
    }

    /**
     * The callbacks are taken as success, then failure, but fetchGroup expects failure first, so
     * the calls below swap them. A delay of 0 fetches at once on the calling thread; any other
     * delay posts the fetch to the main looper.
     */
    private fun postDelayedOrRun(delay: Long = 0, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        if (delay == 0L) {
            fetchGroup(onFailure, onSuccess)
        } else {
            val handler = Handler(requireContext().mainLooper)
            handler.postDelayed({ fetchGroup(onFailure, onSuccess) }, delay)
        }
    }

    // refreshes the page and keeps polling while the command runs or is not available
    fun poll() {
        // Polls are blocked until the moment schedulePoll set: a delay of 5000 ms set at time T
        // turns every poll before T+5000 into a no-op, including those from broadcasts.
        if (System.currentTimeMillis() < nextPollAt) return

        activity?.runOnUiThread(UiUpdateTask(this))

        // The loop goes on after both successful and failed fetches for as long as the test runs
        // or the command is not allowed. It stops once neither holds, and each pass first updates
        // the views.
        if (isTestRunning || !isCommandAvailable) {
            postDelayedOrRun(TimeoutConstants.EL_TRANSIT_STATE_POLLING_DELAY, { poll() }, { poll() })
        }
    }

    fun schedulePoll(success: Boolean) {
        val pollDelay = getPollDelay(success)
        // A negative delay puts nextPollAt in the past, so no poll is held back and, below, no
        // fetch is scheduled.
        nextPollAt = System.currentTimeMillis() + pollDelay

        if (pollDelay >= 0) {
            // A delay of 0 fetches immediately on this thread, and the fetch's result polls again,
            // which may restart the loop in poll.
            postDelayedOrRun(pollDelay, { poll() }, { poll() })
        }
    }

    fun fetchGroup(onFailure: () -> Unit, onSuccess: () -> Unit) {
        val created = activity

        // No fetch is sent while the activity is gone or finishing, or while no group is known. In
        // that case neither callback runs, which ends any poll loop waiting on it.
        if (created == null || created.isFinishing) return
        val currentGroup = group ?: return

        val executor = requestExecutor()
        val getGroup = GroupApi.GetGroupRequest(currentGroup.getGroupId())
        val callback = object : ApiCallback<Group>(activity) {
            override fun onResult(group: Group) {
                // The parameter shadows the field, so the qualified name is needed to store the
                // fetched group before onSuccess reads it.
                this@PageFragment.group = group
                onSuccess()
            }

            override fun onError(spiceException: SpiceException) {
                onFailure()
            }
        }
        executor.execute(CachedSpiceRequest(getGroup, null, 0L), callback)
    }

    fun animateCommandViews(vararg toShow: View) {
        // all views that take part in the command state
        val allViews = listOf(
            binding.commandButton,
            binding.commandProgress,
            binding.commandProgressLabel,
            binding.requestStatusIcon,
            binding.requestStatusLabel,
        )

        // all views except those in toShow
        val toHide = allViews.minus(toShow)

        // nothing to animate when the views to show are the only visible ones
        if (toShow.all { it.visibility == View.VISIBLE } && toHide.none { it.visibility == View.VISIBLE }) return

        // The views to show and the views to hide get separate fades that run together; showing
        // only the progress bar fades it in while the button, label and status views fade out.
        val showTransition: Transition = Fade()
        for (target in toShow)
            showTransition.addTarget(target)

        val hideTransition: Transition = Fade()
        for (target in toHide)
            hideTransition.addTarget(target)

        val transition = TransitionSet().apply {
            setOrdering(TransitionSet.ORDERING_TOGETHER)
            addTransition(hideTransition)
            addTransition(showTransition)
        }
        // The transition must begin before the visibility changes below, so that the container
        // animates them instead of switching at once.
        TransitionManager.beginDelayedTransition(binding.commandContainer, transition)

        for (hide in toHide) {
            // INVISIBLE keeps the hidden views' space, so the layout does not shift while the
            // command state changes.
            hide.visibility = View.INVISIBLE
        }

        for (show in toShow) {
            show.visibility = View.VISIBLE
        }
    }

    private inner class DeviceReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both actions trigger an immediate fetch that polls on success; a failed fetch does
            // nothing further.
            when (intent.action) {
                "com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED" -> postDelayedOrRun(0, {poll()})

                "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED" -> postDelayedOrRun(0, {poll()})
            }
        }
    }

    private inner class AlarmReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION" -> postDelayedOrRun(0, {poll()})
            }
        }
    }

    companion object {
        const val baseIndex = 0

        /**
         * These static wrappers let Java callers reach the instance methods by passing the page
         * explicitly.
         */
        @JvmStatic
        fun fetchGroup(owner: PageFragment, onFailure: () -> Unit, onSuccess: () -> Unit) = owner.fetchGroup(onFailure, onSuccess)

        @JvmStatic
        fun schedulePoll(owner: PageFragment, success: Boolean) = owner.schedulePoll(success)
    }
}
