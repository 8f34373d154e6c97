/*
 * Shows emergency-light groups in a pull-to-refresh list: two fixed menu cards, export and sync,
 * come first, then one card per group. Groups are shown first from the application's cached
 * userGroups when the activity is created. They are then reloaded through GroupsRequest on every
 * resume, on the local refresh broadcast, on device connection or upgrade changes and on added
 * alarm notifications. Each successful load goes through showGroups, which informs the host
 * activity through MergedGroupListener and rebinds the adapter. Device and alarm receivers are
 * registered between onResume and onPause, and the refresh receiver between onStart and onStop.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.SmartlinkApplication
import com.fenvozo.smartlink.model.group.Group
import com.fenvozo.smartlink.model.group.Groups
import com.fenvozo.smartlink.model.group.LampStatus
import com.fenvozo.smartlink.model.rule.RuleStatus
import com.fenvozo.smartlink.network.dwh.api.GroupApi
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService
import com.fenvozo.smartlink.service.device.DeviceService
import com.fenvozo.smartlink.ui.group.ImageWithAlarmView

import app.ui.BaseFragment
import app.data.AppPreferences
import app.ui.binding.CardItemBinding
import app.task2.DelayedRefreshTask
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcaster
import com.octo.android.robospice.persistence.exception.SpiceException as ApiError
import com.octo.android.robospice.request.CachedSpiceRequest as ApiRequest
import app.api.ApiCallback
import app.refresh.PageRefreshTask
import app.listener.GroupClickListener
import app.listener.MenuClickListener
import app.layout.ReportTypeItemBinding

class GarveRoListFragment : BaseFragment() {
    /**
     * Set in onActivityCreated from the host activity; any use before then throws because the
     * property is lateinit.
     */
    lateinit var listener: MergedGroupListener

    /**
     * Created once in onCreate, so the same instances are registered in onResume and unregistered
     * in onPause.
     */
    private lateinit var deviceBroadcastReceiver: DeviceStateReceiver
    private lateinit var alarmNotificationBroadcastReceiver: AlarmNotificationReceiver

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var groupsView: RecyclerView
    private lateinit var groupsAdapter: GroupsAdapter

    private lateinit var groupsRequest: GroupApi.GroupsRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceBroadcastReceiver = DeviceStateReceiver()
        alarmNotificationBroadcastReceiver = AlarmNotificationReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Rebuilt with each view, then reused by every refreshGroups call made while this view
        // exists.
        groupsRequest = GroupApi.GroupsRequest()
        // The layout root must be a SwipeRefreshLayout; the cast throws otherwise, and the same
        // object becomes swipeRefreshLayout below.
        val view = inflater.inflate(R.layout.emmergency_light_list_fragment, container, false) as SwipeRefreshLayout

        groupsView = view.findViewById<RecyclerView>(R.id.merged_groups_view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.merged_groups_view))
        val layoutManager = LinearLayoutManager(activity)
        groupsView.layoutManager = layoutManager
        groupsAdapter = GroupsAdapter()
        groupsView.adapter = groupsAdapter

        swipeRefreshLayout = view
        swipeRefreshLayout.setColorSchemeResources(R.color.schneider)
        swipeRefreshLayout.setOnRefreshListener(PageRefreshTask(this))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fails fast if the hosting activity does not implement MergedGroupListener, since
        // showGroups and refreshGroups call it unconditionally.
        listener = (activity as? MergedGroupListener) ?: throw ClassCastException(context.toString() + " must implement MergedGroupListener")

        val groups = SmartlinkApplication.getInstance().userGroups
        // listener is assigned just above because showGroups calls it; swapping these steps would
        // touch an uninitialised lateinit property. No cache yet (screen restored in a new process):
        // the reload in onResume fills the list.
        groups?.let { showGroups(it) }
    }

    override fun onResume() {
        super.onResume()
        val broadcaster = LocalBroadcaster.getInstance(requireActivity())
        // One receiver is registered under two filters; LocalBroadcastManager's single
        // unregisterReceiver call in onPause drops both registrations.
        broadcaster.registerReceiver(deviceBroadcastReceiver, DeviceService.connectionStateFilter())
        broadcaster.registerReceiver(deviceBroadcastReceiver, DeviceService.upgradeStateFilter())
        broadcaster.registerReceiver(alarmNotificationBroadcastReceiver, AlarmNotificationService.addedAlarmFilter())

        refreshGroups()
    }

    override fun onPause() {
        super.onPause()
        val broadcaster = LocalBroadcaster.getInstance(requireActivity())
        broadcaster.unregisterReceiver(deviceBroadcastReceiver)
        broadcaster.unregisterReceiver(alarmNotificationBroadcastReceiver)
    }

    override fun onStart() {
        super.onStart()

        smartlinkApplication.trackScreen(R.string.screen_group_el)

        val broadcaster = LocalBroadcaster.getInstance(requireActivity())
        // Registered from start to stop rather than resume to pause, so a refresh broadcast still
        // reloads the list while the fragment is started but paused.
        broadcaster.registerReceiver(refreshReceiver, IntentFilter(refreshAction))
    }

    override fun onStop() {
        super.onStop()

        val broadcaster = LocalBroadcaster.getInstance(requireActivity())
        broadcaster.unregisterReceiver(refreshReceiver)
    }

    private fun showGroups(groups: Groups) {
        // The host activity hears about every list shown, including the cached one from
        // onActivityCreated.
        listener.onGroupsLoaded(groups)
        groupsAdapter.setGroups(groups.garveRoGroups)
        groupsAdapter.notifyDataSetChanged()
    }

    fun refreshGroups() {
        // The request is wrapped with a null cache key and a zero cache duration, so every call
        // goes to the network instead of the RoboSpice cache.
        requestExecutor().execute(ApiRequest(groupsRequest, null, 0L), object : ApiCallback<Groups>(activity) {
            override fun onSuccess(groups: Groups) {
                // Called before showGroups, so the listener always receives onGroupsRefreshing
                // before onGroupsLoaded for the same response.
                listener.onGroupsRefreshing()
                "" + groups.groupCount
                showGroups(groups)
                // Cached on the application so a later onActivityCreated can fill the list before
                // the network answers.
                SmartlinkApplication.getInstance().userGroups = groups
                activity?.sendBroadcast(AlarmNotificationService.cancelAlarmsIntent(activity!!))

                AppPreferences.isLoaded = groups.hasActiveGroup()
                AppPreferences.isRefreshing = groups.hasGarveRoGroups()
                // Stops the spinner whether the refresh came from a swipe or from a broadcast.
                swipeRefreshLayout.isRefreshing = false

                val garveRoGroups = groups.garveRoGroups
                // Polls only while a test is running and more than one group exists. With two
                // groups, one having a channel in DURATION_TEST, isNoGroupTesting is false and a
                // delayed task is queued. With a single group, nothing is queued even during a
                // test.
                if (garveRoGroups.size > 1 && !garveRoGroups.isNoGroupTesting()) {
                    val activity = activity
                    if (activity != null) {
                        val handler = Handler(activity.mainLooper)
                        val runnable = DelayedRefreshTask(this@GarveRoListFragment, activity)
                        // Queued on the activity's main looper to run 5000 ms later.
                        handler.postDelayed(runnable, 5000)
                    }
                }
            }

            override fun onError(ex: ApiError) {
                // On failure only the spinner stops; the adapter keeps whatever groups it showed
                // before.
                swipeRefreshLayout.isRefreshing = false
            }
        })
    }

    // True when no emergency light channel of any group is in a functional or duration test
    fun List<Group>.isNoGroupTesting(): Boolean {
        if (isEmpty()) return true
        // A group counts as testing only if one of its isGarveRo channels has a lamp status of
        // FUNCTIONAL_TEST or DURATION_TEST. Groups with null channels, and channels with no
        // elLampStatus, count as not testing.
        return none { group ->
            group.getChannels()
                ?.filter { channel ->
                    channel.isGarveRo
                }
                ?.mapNotNull { channel ->
                    channel.elLampStatus?.lampStatus
                }
                ?.any { lampStatus ->
                    lampStatus == LampStatus.LampStatusEnum.FUNCTIONAL_TEST || lampStatus == LampStatus.LampStatusEnum.DURATION_TEST
                }
                ?: false
        }
    }

    /**
     * Senders must use exactly this action string, built from the class name; onReceive ignores
     * other actions.
     */
    private val refreshAction = GarveRoListFragment::class.java.name + ".INTENT_REFRESH"
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (refreshAction == intent.action) {
                refreshGroups()
            }
        }
    }

    inner class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Null until setGroups runs; while null, getItemCount returns 0, so no row is bound.
         */
        private var groups: List<Group>? = null

        /**
         * Group rows use view type 0, which getItemViewType returns for every position after the
         * two menu cards.
         */
        val exportViewType = 1
        val syncViewType = 2

        inner class GroupViewHolder(val binding: CardItemBinding) : RecyclerView.ViewHolder(binding.cardView) {
            var group: Group? = null

            init {
                // The listener is bound once per holder, while the group field changes on every
                // bind, so recycled holders carry the group of their current row.
                binding.cardView.setOnClickListener(GroupClickListener(this@GarveRoListFragment, this))
            }
        }

        inner class ExportViewHolder(private val binding: ReportTypeItemBinding) : RecyclerView.ViewHolder(binding.cardView) {
            init {
                binding.emmergencyLightTitle.setText(R.string.emergency_lights_report_export)
                // The summary is a literal string, not a string resource.
                binding.emmergencyLightSsummary.text = "action_report_closed"
                // Export and sync cards differ only in the index passed to MenuClickListener: 0
                // here, 1 for sync.
                binding.cardView.setOnClickListener(MenuClickListener(this@GarveRoListFragment, 0))
            }
        }

        inner class SyncViewHolder(val binding: ReportTypeItemBinding) : RecyclerView.ViewHolder(binding.cardView) {
            init {
                binding.emmergencyLightTitle.setText(R.string.emergency_lights_sync_menu_button)
                binding.emmergencyLightSsummary.text = "history"
                binding.cardView.setOnClickListener(MenuClickListener(this@GarveRoListFragment, 1))
            }
        }

        fun setGroups(groups: List<Group>) {
            this.groups = groups
        }

        /**
         * Two extra rows hold the menu cards, and an empty list hides them too. With 3 groups
         * there are 5 items, while 0 groups give 0 items rather than 2.
         */
        override fun getItemCount() = groups?.run { if (isEmpty()) 0 else size + 2 } ?: 0

        /**
         * The first two positions are always the menu cards, so position alone decides the type.
         */
        override fun getItemViewType(position: Int) =
                when (position) {
                    0 -> exportViewType
                    1 -> syncViewType
                    else -> 0
                }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                exportViewType -> {
                    val view = ReportTypeItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.report_type_item,
                            parent, false))
                    ExportViewHolder(view)
                }
                syncViewType -> {
                    val view = ReportTypeItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.report_type_item,
                            parent, false))
                    SyncViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.emmergency_light_list_item, parent, false)
                    val arrowView = view.findViewById<ImageView>(R.id.merged_group_arrow_view)
                            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.merged_group_arrow_view))
                    val iconView = view.findViewById<ImageWithAlarmView>(R.id.merged_group_icon_view)
                            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.merged_group_icon_view))
                    val labelView = view.findViewById<TextView>(R.id.merged_group_label_view)
                            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.merged_group_label_view))
                    val statusView = view.findViewById<TextView>(R.id.merged_group_status_view)
                            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.merged_group_status_view))
                    // The binding is assembled by hand, and the inflated root must be a CardView
                    // or the cast throws.
                    val binding = CardItemBinding(view as CardView, arrowView, iconView, labelView, statusView)
                    GroupViewHolder(binding)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is GroupViewHolder -> {
                    // Subtracts the two menu rows: position 2 shows groups[0], and with 3 groups
                    // position 4 shows groups[2].
                    val group = groups?.get(position - 2)
                    if (group != null) {
                        holder.binding.groupName.text = group.labelText
                        holder.binding.groupStatus.text = group.getStateLabels(requireContext(), group.allChannelsReady()).joinToString()
                        val alarmView = holder.binding.cardIcon as ImageWithAlarmView
                        alarmView.setImageResource(group.getIconResource(alarmView.context))
                        // A status more severe than GREEN is kept as is. Otherwise the dot becomes
                        // GREY when all channels are ready and YELLOW when they are not, so a
                        // GREEN group with an unready channel shows YELLOW.
                        val status = (group.status.takeIf { it.isMoreSevereThan(RuleStatus.GREEN) }) ?: if (group.allChannelsReady()) RuleStatus.GREY else RuleStatus.YELLOW
                        alarmView.setAlarm(status)
                    }
                    // Assigned even when null, so a recycled holder never keeps the previous row's
                    // group.
                    holder.group = group
                }

                is SyncViewHolder -> {
                    // The sync card is enabled only when no group is testing; a null list leaves
                    // it disabled.
                    val enabled = groups?.isNoGroupTesting()
                    holder.binding.cardView.isEnabled = enabled?:false
                }
            }
        }
    }

    /**
     * The host activity must implement this. refreshGroups calls onGroupsRefreshing, and
     * showGroups calls onGroupsLoaded.
     */
    interface MergedGroupListener {
        fun onGroupClick(group: Group, view: View)

        fun onGroupsRefreshing()

        fun onGroupsLoaded(groups: Groups)
    }

    private inner class DeviceStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Matches on literal action strings, so the two DeviceService filters must deliver
            // exactly these actions to trigger a reload; anything else is ignored.
            when (intent.action) {
                "com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED",
                "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED" -> {
                    refreshGroups()
                }
            }
        }
    }

    private inner class AlarmNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION" -> {
                    refreshGroups()
                }
            }
        }
    }
}
