/*
 * Drives an emergency-light clock synchronization screen through an integer state and a poll loop.
 * synchronizeClocks sends the SYNCHRONIZE_CLOCKS command with a ClockSyncCallback. pollSyncResult
 * asks for sync events since a start time and then either settles the state or calls schedulePoll,
 * which re-enters pollSyncResult at once or through a PollRunnable on the main looper. Every state
 * change goes through setState, which skips repeats and posts a UiUpdateTask. The activity reads
 * the same state to decide whether leaving needs confirmation.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBindings
import app.task2.UiUpdateTask
import app.ui.BaseFragment
import app.ui.binding.GarveRoSyncBinding
import app.api.ApiCallback
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.event.EventType
import com.fenvozo.smartlink.model.event.Events
import com.fenvozo.smartlink.model.event.infoevent.ExiwaySyncResultEvent
import com.fenvozo.smartlink.model.group.ElCommand
import com.fenvozo.smartlink.network.dwh.api.ElCommandApi
import com.fenvozo.smartlink.network.dwh.api.EventsApi
import com.octo.android.robospice.persistence.exception.SpiceException as ApiError
import listeners.ClockSyncCallback
import listeners.PollRunnable
import app.garvero.ViewClickHandler as SyncClickListener
import com.octo.android.robospice.request.CachedSpiceRequest as ApiRequest
import ui.controls.TimeoutConstants

class GarveRoSyncFragment : BaseFragment() {
    @JvmField
    internal var state = 4
    lateinit var binding: GarveRoSyncBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the fragment manager attaches the returned view. Each lookup
        // below throws with the id's resource name if the layout lacks that view.
        val layout = inflater.inflate(R.layout.emergency_light_sync_fragment, container, false)
        val view = requireChildView<View>(layout, R.id.sync_bottom_adjuster)
        val button = requireChildView<Button>(layout, R.id.sync_button)
        val barrier = requireChildView<Barrier>(layout, R.id.sync_button_top_barrier)
        val constraintLayout = requireChildView<ConstraintLayout>(layout, R.id.sync_container)
        val textView = requireChildView<TextView>(layout, R.id.sync_description_body)
        val textView2 = requireChildView<TextView>(layout, R.id.sync_description_header)
        val barrier2 = requireChildView<Barrier>(layout, R.id.sync_ongoing_feedback_bottom_barrier)
        val textView3 = requireChildView<TextView>(layout, R.id.sync_ongoing_feedback_icon)
        val textView4 = requireChildView<TextView>(layout, R.id.sync_ongoing_feedback_label)
        val progressBar = requireChildView<ProgressBar>(layout, R.id.sync_ongoing_feedback_progress)
        val barrier3 = requireChildView<Barrier>(layout, R.id.sync_ongoing_feedback_top_barrier)
        val iconBarrier = requireChildView<Barrier>(layout, R.id.sync_ongoing_icon_barrier)
        val sendingBottomBarrier = requireChildView<Barrier>(layout, R.id.sync_ongoing_sending_bottom_barrier)
        val textView5 = requireChildView<TextView>(layout, R.id.sync_ongoing_sending_icon)
        val textView6 = requireChildView<TextView>(layout, R.id.sync_ongoing_sending_label)
        val progressBar2 = requireChildView<ProgressBar>(layout, R.id.sync_ongoing_sending_progress)
        val layout2 = requireChildView<ConstraintLayout>(layout, R.id.sync_progress_block)
        val barrier4 = requireChildView<Barrier>(layout, R.id.sync_status_bottom_barrier)
        val group = requireChildView<Group>(layout, R.id.sync_status_group)
        val textView7 = requireChildView<TextView>(layout, R.id.sync_status_icon)
        val textView8 = requireChildView<TextView>(layout, R.id.sync_status_icon_measurer)
        val textView9 = requireChildView<TextView>(layout, R.id.sync_status_label)
        val statusTopBarrier = requireChildView<Barrier>(layout, R.id.sync_status_top_barrier)

        // The root is cast to ScrollView, so the layout's top element must be one.
        binding =
            GarveRoSyncBinding(
                layout as ScrollView,
                view,
                button,
                barrier,
                constraintLayout,
                textView,
                textView2,
                barrier2,
                textView3,
                textView4,
                progressBar,
                barrier3,
                iconBarrier,
                sendingBottomBarrier,
                textView5,
                textView6,
                progressBar2,
                layout2,
                barrier4,
                group,
                textView7,
                textView8,
                textView9,
                statusTopBarrier
            )
        binding.syncButton.setOnClickListener(SyncClickListener(this))
        return binding.root
    }

    // Finds a view of the inflated layout, failing with its resource name when it is missing
    private fun <T : View> requireChildView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The move from the initial 4 to 1 happens here, which also posts the first UiUpdateTask.
        setState(1)
    }

    /**
     * Equal values return early, so repeated results post no extra redraws.
     */
    fun setState(newState: Int) {
        if (state == newState) {
            return
        }
        state = newState
        // With no activity attached, the state still changes but no UiUpdateTask is posted.
        activity?.runOnUiThread(UiUpdateTask(this))
    }

    /**
     * A delay of 0 runs the next poll synchronously on the calling thread. Any other delay posts a
     * PollRunnable with the same startTime and deadline to the main looper after that many
     * milliseconds.
     */
    fun schedulePoll(startTime: Long, delay: Long, deadline: Long) {
        when(delay) {
            0L -> {
                pollSyncResult(
                    fragment = this,
                    startTime = startTime,
                    deadline = deadline
                )
            }
            else -> {
                // requireContext throws if the fragment is detached when a delayed poll is
                // scheduled.
                val handler = Handler(this.requireContext().mainLooper)
                handler.postDelayed(
                    PollRunnable(this, startTime, deadline),
                    delay
                )
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun synchronizeClocks(fragment: GarveRoSyncFragment, startTime: Long) {
            // The request has a null cache key and zero cache duration. Its outcome goes to
            // ClockSyncCallback, together with startTime and the current activity.
            val requestExecutor = fragment.requestExecutor
            val request = ElCommandApi.SendElCommandRequest(ElCommand.SYNCHRONIZE_CLOCKS)
            val activity = fragment.activity
            val callback = ClockSyncCallback(fragment, startTime, activity)
            requestExecutor.execute(ApiRequest(request, null, 0L), callback)
        }

        @JvmStatic
        fun pollSyncResult(fragment: GarveRoSyncFragment, startTime: Long, deadline: Long) {
            val activity = fragment.activity
            // A missing or finishing activity ends the poll chain here, since no request is sent
            // and nothing reschedules.
            if (activity == null || activity.isFinishing) {
                return
            }
            val requestExecutor_ = fragment.requestExecutor
            val eventsForElSyncRequest = EventsApi.EventsForElSyncRequest(startTime)
            val callback: ApiCallback<Events> = object : ApiCallback<Events>(fragment.activity) {
                override fun onFailure(spiceException: ApiError) {
                    // A failed request sets 6 at once, with no retry.
                    fragment.setState(6)
                }

                override fun onSuccess(data: Events?) {
                    val events = (data as Events?)?.events
                    var resultConsumed: Unit? = null
                    var exiwaySyncResultEvent: ExiwaySyncResultEvent? = null
                    // Only the last event of type EXIWAY_SYNC_RESULT_EVENT counts. A null event
                    // list, or one without such an event, leaves no result.
                    val events_next = events?.lastOrNull(){ event -> event.type == EventType.EXIWAY_SYNC_RESULT_EVENT }
                    // An event with that type that is not an ExiwaySyncResultEvent is treated as
                    // absent.
                    if(events_next is ExiwaySyncResultEvent) exiwaySyncResultEvent = events_next

                    if (exiwaySyncResultEvent != null) {
                        // isOk true gives 4 and false gives 6, and resultConsumed then blocks the
                        // rescheduling below.
                        fragment.setState(if(exiwaySyncResultEvent.isOk) 4 else 6)
                        resultConsumed = Unit
                    }

                    if (resultConsumed == null) {
                        when {
                            // Without a result, a time past the deadline ends with 6. For example,
                            // with a deadline 30000 ms after the first poll and a 5000 ms polling
                            // delay, empty responses repeat about six times, plus request time,
                            // before state 6.
                            System.currentTimeMillis() > deadline -> {
                                fragment.setState(6)
                            }
                            else -> {
                                // The loop continues through schedulePoll, and each round sends a
                                // fresh request built from the same startTime.
                                val pollingDelay = TimeoutConstants.EL_SYNC_POLLING_DELAY.toLong()
                                fragment.schedulePoll(
                                    startTime = startTime,
                                    delay = pollingDelay,
                                    deadline = deadline
                                )
                            }
                        }
                    }
                }
            }

            requestExecutor_.execute(ApiRequest(eventsForElSyncRequest, null, 0L), callback)
        }
    }
}
