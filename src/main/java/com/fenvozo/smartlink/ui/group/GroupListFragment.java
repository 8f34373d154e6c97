/*
 * Shows the user's groups in a pull-to-refresh list whose first row is a system health card
 * summarising alerts, connection state, backend issues and pending upgrades. Every reload goes
 * through loadGroups: on start, on a swipe, and on any local refresh, connection-state,
 * upgrade-state or added-alarm broadcast. Its callback reports to the hosting activity through
 * GroupListListener, chains a last-active-events request with the loaded groups, and may check the
 * user account. On start the fragment also requests settings and the latest terms and conditions,
 * and shows a non-cancelable acceptance dialog when the accepted version is too old. Receivers are
 * registered in onStart and onResume and removed in the matching onStop and onPause.
 */
package com.fenvozo.smartlink.ui.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.EventType;
import com.fenvozo.smartlink.model.event.Events;
import com.fenvozo.smartlink.model.event.UnknownEvent;
import com.fenvozo.smartlink.model.event.triggerevent.CommunicationLostEvent;
import com.fenvozo.smartlink.model.event.triggerevent.SlipCommunicationLostEvent;
import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.RuleStatus;
import com.fenvozo.smartlink.model.rule.RuleType;
import com.fenvozo.smartlink.model.termsAndConditions.TermsAndConditions;
import com.fenvozo.smartlink.model.termsAndConditions.TermsAndConditionsList;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.network.dwh.api.EventsApi;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.api.SettingsApi;
import com.fenvozo.smartlink.network.dwh.api.TermsAndConditionsApi;
import com.fenvozo.smartlink.network.dwh.api.UserApi;
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService;
import com.fenvozo.smartlink.service.device.DeviceService;

import app.api.ApiCallback;
import app.ui.BaseFragment;
import app.ui.TitledDialogBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.exception.NetworkException;
import app.api.SpiceManager;
import app.group.ui.ConfirmButtonToggleListener;
import app.group.ui.DialogShowListener;
import app.group.ui.GroupListCallback;
import app.group.ui.InstallationIncompleteDialogFragment;
import app.group.ui.SystemHealthView;
import app.group.ui.TermsAcceptListener;
import app.data.AppPreferences;
import com.octo.android.robospice.request.CachedSpiceRequest;
import app.version.VersionUtils;
import views.InflateUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class GroupListFragment extends BaseFragment {

    /**
     * Built from the class name so it doesn't collide with other actions in the app.
     * sendRefreshBroadcast posts this action, and refreshReceiver reloads only on it.
     */
    public static final String REFRESH_INTENT_ACTION = GroupListFragment.class.getName() + ".INTENT_REFRESH";

    /**
     * Set from the host activity in onAttach and cleared in onDetach, so a network callback that
     * arrives after detach finds it null.
     */
    public GroupListListener listener;
    public ConnectionStateReceiver connectionReceiver;
    public AlarmReceiver alarmReceiver;
    public RecyclerView groupsView;
    public GroupAdapter adapter;

    /**
     * Static, so one value is shared by every instance of this fragment for the life of the
     * process. While it is false and the app is not in demo mode, each successful groups load also
     * sends a user request handled by UserInfoCallback.
     */
    public static boolean accountCheckDone = false;

    /**
     * Both request objects are created in onCreateView and reused by every later call, so
     * loadGroups and onStart depend on the view having been created first.
     */
    public GroupApi.GetGroupsRequest groupsApi;
    public TermsAndConditionsApi.GetLastTermsAndConditionsRequest termsApi;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the result of the last successful terms request; it stays null until one succeeds, and
     * a failed request leaves the previous value in place.
     */
    public TermsAndConditionsList termsList = null;
    public TermsAndConditions defaultTerms = new TermsAndConditions("0",0,null, null);

    public GroupListFragment() {
        new TermsAndConditionsList();
    }

    /**
     * Static so other components can force a reload without a reference to the fragment. The
     * intent stays inside the process and is only acted on while refreshReceiver is registered,
     * i.e. between onStart and onStop.
     */
    public static final void sendRefreshBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(REFRESH_INTENT_ACTION));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so every later listener call can assume the activity implements
        // the interface.
        if (!(activity instanceof GroupListListener)) {
            throw new ClassCastException(activity.toString() + " must implement GroupListListener");
        }
        listener = (GroupListListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment so the same instances are registered in onResume and
        // unregistered in onPause; a new instance would not match the registered one.
        connectionReceiver = new ConnectionStateReceiver();
        alarmReceiver = new AlarmReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated each time the view is rebuilt, so requests always belong to the current view.
        groupsApi = new GroupApi.GetGroupsRequest();
        termsApi = new TermsAndConditionsApi.GetLastTermsAndConditionsRequest();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.group_list_fragment, container, false);
        groupsView = (RecyclerView) root.findViewById(R.id.groups_view);
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
        groupsView.setLayoutManager(llManager);
        adapter = new GroupAdapter();
        groupsView.setAdapter(adapter);


        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.schneider);
        // Posted to the view's queue so the spinner is turned on after the layout is attached. It
        // stays on until a groups-load callback calls setRefreshing(false), which both the success
        // and failure paths do.
        swipeRefreshLayout.post(new Runnable(){
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });


        // A swipe only reloads groups; settings and terms are requested again only on the next
        // onStart.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
            }
        });

        return root;
    }

    @Override
    public void onDetach() {
        // Dropped so the fragment keeps no reference to an activity that has gone.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so connection, upgrade and alarm broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity());
        broadcaster.unregisterReceiver(connectionReceiver);
        broadcaster.unregisterReceiver(alarmReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity());
        // One receiver is registered under two filters. LocalBroadcastManager keeps both
        // registrations, and the single unregisterReceiver call in onPause removes both.
        broadcaster.registerReceiver(connectionReceiver, DeviceService.connectionStateFilter());
        broadcaster.registerReceiver(connectionReceiver, DeviceService.upgradeStateFilter());
        broadcaster.registerReceiver(alarmReceiver, AlarmNotificationService.addedAlarmFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so refresh broadcasts are heard for longer than
        // the other two, between start and stop rather than resume and pause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().trackScreen(R.string.screen_group_list);

        // Registered before the first load, so a refresh broadcast sent while that load is running
        // still triggers another reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter(REFRESH_INTENT_ACTION));
        loadGroups();

        SettingsApi.GetSettingsContractRequest req = new SettingsApi.GetSettingsContractRequest();
        // A null cache key with zero expiry means the result is not read from or stored in the
        // RoboSpice cache, so each start fetches fresh settings.
        getRequestExecutor().execute(new CachedSpiceRequest<>(req, null, 0L), new GroupListCallback(this, getActivity()));

        getRequestExecutor().execute(new CachedSpiceRequest<>(termsApi, null, 0L), new ApiCallback(getActivity()){
            @Override
            public void onSuccess(final Object result) {

                // Stored on the fragment so the dialog listeners, which only receive
                // GroupListFragment.this, can reach the list.
                final TermsAndConditionsList termsList = (TermsAndConditionsList) result;

                GroupListFragment.this.termsList = termsList;

                String acceptedVersion = null;

                // The last entry is taken as the latest accepted version. An empty list leaves
                // acceptedVersion null, and then no dialog is shown at all.
                if (termsList.size() > 0)
                {
                    acceptedVersion =  termsList.get(termsList.size()-1).getVersion();
                }

                boolean rootCheckPassed = SmartlinkApplication.rootCheckPassed;

                // Ask for acceptance when the last accepted terms are older than version 3
                if (acceptedVersion != null &&  VersionUtils.compareVersions("3", acceptedVersion) > 0)
                {
                    // Prevents a second dialog from being stacked when onStart runs again while
                    // one is still on screen. Example: accepted version "2" compares below "3" and
                    // the dialog opens; "3" or later compares zero or less and nothing happens.
                    if (termsDialog ==  null || !termsDialog.isShowing() )
                    {
                        View eulaView = View.inflate(getActivity(), R.layout.checkbox_dialog, null);
                        TextView msg = eulaView.findViewById(R.id.msg);
                        CheckBox cb = eulaView.findViewById(R.id.checkbox);
                        msg.setText(R.string.terms_conditions_message);
                        // The dialog is not cancelable, so the only way out is the OK button,
                        // handled by TermsAcceptListener.
                        TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, null);
                        builder.setTitleResource(R.string.terms_conditions_title);
                        builder.setView(eulaView);
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new TermsAcceptListener(GroupListFragment.this));

                        termsDialog = builder.create();

                        // Both listeners take the dialog object itself, so they can only be
                        // attached once create() has returned.
                        cb.setOnCheckedChangeListener(new ConfirmButtonToggleListener(GroupListFragment.this, termsDialog));

                        termsDialog.setOnShowListener(new DialogShowListener(GroupListFragment.this, termsDialog));

                        termsDialog.show();

                        // Looked up only after show(), once the dialog's views exist; the null
                        // check leaves the dialog plain when no such view is found.
                        TextView xml = termsDialog.findViewById(R.id.read);

                        if (xml != null) {
                            String msgstr = getString(R.string.terms_conditions_read_1);

                            // The blue span covers the last read_2.length() characters, so read_2
                            // must appear at the very end of the formatted text. Example: format
                            // "Read %s" with argument "the terms" gives "Read the terms", 14
                            // characters, so the span runs from 5 to 14.
                            String msgstr2 = getString(R.string.terms_conditions_read_1, getString(R.string.terms_conditions_read_2));

                            Spannable spn = new SpannableString(msgstr2);
                            spn.setSpan(new ForegroundColorSpan(Color.BLUE), msgstr2.length() - getString(R.string.terms_conditions_read_2).length(), msgstr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            xml.setText(spn, TextView.BufferType.SPANNABLE);

                            // Tapping the coloured text is handled by GroupListRefreshListener,
                            // which is given the fragment.
                            xml.setOnClickListener(new GroupListRefreshListener(GroupListFragment.this));
                        }
                    }
                }
                else
                {
                    if (acceptedVersion != null &&  VersionUtils.compareVersions("3", acceptedVersion) <= 0)
                    {

                    }
                }
            }

            @Override
            public void onFailure(SpiceException spiceException) {


                // A failed terms request only shows a toast; no dialog is shown and termsList
                // keeps its earlier value.
                Toast.makeText(getActivity(),
                        R.string.settings_account_update_failure,
                        Toast.LENGTH_LONG).show();
                return;

            }
        });
    }
    /**
     * The action is checked again even though the receiver is registered only for
     * REFRESH_INTENT_ACTION.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (REFRESH_INTENT_ACTION.equals(intent.getAction())) {
                loadGroups();
            }
        }
    };

    /**
     * Kept as a field so the next onStart can tell whether a dialog is already on screen.
     */
    public AlertDialog termsDialog = null;

    /**
     * Row 0 is always the system health card and rows 1..n map to getOverviewGroups() at index
     * position - 1. The adapter shows nothing until refreshContent supplies groups.
     */
    public class GroupAdapter extends RecyclerView.Adapter {

        /**
         * Gives helpers that only receive the adapter, such as GroupOperationClickListener, a
         * route back to the fragment.
         */
        public final GroupListFragment fragment = GroupListFragment.this;
        public Groups groups = null;

        public class GroupViewHolder extends RecyclerView.ViewHolder {

            public Group group;
            public GroupView groupView;

            public GroupViewHolder(View view) {
                super(view);
            }
        }

        /**
         * One health view is built when the adapter is constructed, so getActivity() must be
         * available at that point, as it is in onCreateView. onCreateViewHolder places this same
         * view in the header card, and refreshContent writes into it directly.
         */
        public SystemHealthView healthHeaderView = new SystemHealthView(getActivity());

        private final int TYPE_FIRST = 1;
        private final int TYPE_CLASSIC = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

             GroupViewHolder groupHolder;

            // Position 0 is not bound here, because refreshContent already updates
            // healthHeaderView in place. Example: position 3 binds overview group index 2.
            if (position >= 1)
            {
                groupHolder = (GroupViewHolder)holder;
                Group group = groups.getOverviewGroups().get(position-1);
                groupHolder.group = group;
                groupHolder.groupView.updateFromGroup(group);
            }
        }

        /**
         * Updates the header view in place from the groups and events, then calls
         * notifyDataSetChanged so the group rows rebind against the new groups.
         */
        public void refreshContent(Groups groups, Events events) {
            this.groups = groups;

            SystemHealthView view = this.healthHeaderView;

            final Resources resources =  view.getResources();

            // Read once and reused by the icon, colour, message and button choices below.
            boolean hasUpgrade = AppPreferences.hasSiteUpgrade(view.getContext());

            for (Event event : events.getEvents()) {
                EventType type = event.type;
            }

            final  List<Event> timelineList = new ArrayList<Event>();

            // Starts with a copy of every event and removes each group's own events, leaving only
            // events that belong to no group. The timeline then lists each group's
            // filterLoadStatusEvents output in group order, followed by those leftover events.
            final List<Event> lastFourEvents =  new ArrayList<Event>(events.getEvents());



            final List<Group> listGroups = groups.getGroups();

            for (Group group: listGroups)
            {
                lastFourEvents.removeAll(group.getGroupEvents(events));

                 timelineList.addAll(
                         group.filterLoadStatusEvents(events));
            }
            timelineList.addAll(lastFourEvents);

            // Three levels: error icon if countAlerts(false, true) is positive; otherwise warning
            // if the groups are partially connected or disconnected, there is a backend issue, an
            // upgrade is pending or countAlerts(true, false) is positive; otherwise ok.
            view.icon.setImageResource(events.countAlerts(false, true) > 0 ? R.drawable.ic_level_error_36dp
                    : (groups.getConnectionState().equals(GroupConnectionState.PARTIALLY_CONNECTED)
                    || groups.getConnectionState().equals(GroupConnectionState.DISCONNECTED)
                    || AppPreferences.hasBackendIssue( view.getContext() )
                    || hasUpgrade
                    || events.countAlerts(true,false) >0)
                    ? R.drawable.ic_level_warn_24dp : R.drawable.ic_level_ok_36dp);
            // Same three levels for the text colour, except that the red test calls
            // countAlerts(false, false), the same count used for the message and for the branch
            // below.
            view.message.setTextColor(resources.getColor(events.countAlerts(false, false) > 0 ? R.color.status_red
                    : (groups.getConnectionState().equals(GroupConnectionState.PARTIALLY_CONNECTED)
                    || groups.getConnectionState().equals(GroupConnectionState.DISCONNECTED)
                    || AppPreferences.hasBackendIssue( view.getContext())
                    || hasUpgrade
                    || events.countAlerts(true,false) >0)
                    ? R.color.status_yellow : R.color.status_green));

            int countRedAlert = events.countAlerts(false, false);
            int countOrangeAlert = events.countAlerts(true, false);

            final Context context = view.getContext();
            Resources res = context.getResources();

            final GroupConnectionState connectionState = groups.getConnectionState();



            // First match wins: red count, full disconnection, pending upgrade, backend issue,
            // partial disconnection, orange count, then green. Example: no red alerts, partial
            // disconnection and 1 orange alert give the partial-disconnection text, because that
            // test comes before the orange count.
            String msg =  countRedAlert > 0 ? res.getQuantityString(R.plurals.system_health_red, countRedAlert, countRedAlert)
                    : connectionState.equals(GroupConnectionState.DISCONNECTED) ? res.getString(R.string.event_active_communication_lost)
                    : hasUpgrade ? res.getString( R.string.rfu_peaceofmind  )
                    : AppPreferences.hasBackendIssue( context ) ? res.getString( R.string.cloud_slowness_peaceofmind  )
                    : connectionState.equals(GroupConnectionState.PARTIALLY_CONNECTED) ? res.getString(R.string.peaceofmind_partial_disconnection)
                    : countOrangeAlert > 0 ? res.getQuantityString(R.plurals.system_health_yellow, countOrangeAlert, countOrangeAlert)
                    :  res.getString(R.string.system_health_green);

            view.message.setText(msg);

            // Red state: the expand button is hidden and checked, so the event list stays open and
            // cannot be collapsed.
            if (events.countAlerts(false, false) > 0) {


                view.expandButton.setVisibility(View.GONE);
                view.expandButton.setChecked(true);
                // The rows are rebuilt from scratch on every refresh, so repeated refreshes do not
                // append duplicates.
                view.eventsView.removeAllViews();

                for (Event event: timelineList) {

                    // Only red alerts are listed among the persistent events
                    if (event.isPersistent() && ((TriggerEvent) event).getRuleStatus() != RuleStatus.RED) {
                        continue;
                    }

                    View eventView = LayoutInflater.from(view.getContext()).inflate(R.layout.event_timeline_event_item, view.eventsView, false);
                    ImageView icon = eventView.findViewById(R.id.event_icon);
                    // In this branch every row gets the red icon, whatever the event's own status.
                    icon.setBackgroundResource( R.drawable.ic_timeline_icon_event_red);
                    TextView labelView = eventView.findViewById(R.id.event_label);

                    String label = event.getLabel(view.getContext());

                    // Communication-lost events take their label from the trigger's cause:
                    // partially connected gives the partial-loss text, and any other cause gives
                    // the full-loss text.
                    if (event instanceof SlipCommunicationLostEvent)
                    {
                        label = ((SlipCommunicationLostEvent) event).trigger.getCause().equals(GroupConnectionState.PARTIALLY_CONNECTED) ?
                                view.getContext().getString(R.string.event_active_communication_partially_lost) :
                                view.getContext().getString(R.string.event_active_communication_lost);
                    }
                    if (event instanceof CommunicationLostEvent)
                    {
                        label = ((CommunicationLostEvent) event).trigger.getCause().equals(GroupConnectionState.PARTIALLY_CONNECTED) ?
                                view.getContext().getString(R.string.event_active_communication_partially_lost) :
                                view.getContext().getString(R.string.event_active_communication_lost);
                    }
                    labelView.setText(label);

                    TextView dateView = eventView.findViewById(R.id.event_date);
                    dateView.setVisibility(View.GONE);

                    // Unknown events are inflated and labelled but never added to the list.
                    if (!(event instanceof UnknownEvent))
                    {
                        view.eventsView.addView(eventView);
                    }
                }
            } else {

                // Not red: the button is shown unchecked, so the list starts collapsed.
                view.expandButton.setVisibility(View.VISIBLE);
                view.expandButton.setChecked(false);
                view.eventsView.removeAllViews();

                // Same warning conditions as the yellow icon. Only in that case is the yellow
                // button used and are per-group detail rows built.
                if ( events.countAlerts(true, false) > 0
                        || groups.getConnectionState().equals(GroupConnectionState.PARTIALLY_CONNECTED)
                        || groups.getConnectionState().equals(GroupConnectionState.DISCONNECTED)
                        || AppPreferences.hasBackendIssue(view.getContext())
                        || hasUpgrade) {
                    view.expandButton.setBackgroundDrawable(resources.getDrawable(R.drawable.up_down_button_yellow));

                    for (Group group: listGroups){
                        // For a group with channels not ready, one row is added per disconnected
                        // channel. Only consecutive channels with the same label are merged, so
                        // labels A, A, B, A give rows A, B, A.
                        if ( !group.allChannelsReady()) {
                            String previousLabel = "";
                            for (Channel channel: group.getChannels()){
                                if (!channel.isConnected()
                                        && !channel.getLabel().equals(previousLabel) ) {

                                    View eventView = LayoutInflater.from(view.getContext()).inflate(R.layout.event_timeline_event_item, view.eventsView, false);
                                    ImageView icon = eventView.findViewById(R.id.event_icon);
                                    icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                                    TextView labelView = eventView.findViewById(R.id.event_label);

                                    String label = String.format(
                                            view.getContext().getString(R.string.SYSTEM_HEALTH_UNKNOWN_STATE),
                                            channel.getLabel());

                                    labelView.setText(label);

                                    TextView dateView = eventView.findViewById(R.id.event_date);
                                    dateView.setVisibility(View.GONE);
                                    previousLabel = channel.getLabel();

                                    view.eventsView.addView(eventView);

                                }

                            }

                        } else {
                            if ( group.hasActiveSensor() ) {
                                for (Channel channel: group.getChannels()) {
                                    // Picks, per channel, the active battery-low rule with the
                                    // highest reminder count. Starting at -1 lets a count of 0
                                    // qualify, and a strictly greater test keeps the first rule on
                                    // ties. Example: active rules with counts 0 and 2 select the
                                    // one with 2.
                                    int lastLevel = -1;
                                    Rule latestSensorAlarm = null;
                                    for (Rule rule: channel.getRules()) {
                                        if ( rule.getType() == RuleType.POWER_TAG_AMBIANT_BATTERY_LOW &&
                                                rule.isActive() &&
                                                rule.getTrigger().getReminderCount()> lastLevel ) {
                                            lastLevel = rule.getTrigger().getReminderCount();
                                            latestSensorAlarm = rule;
                                        }
                                    }
                                    if ( latestSensorAlarm != null) {

                                        View eventView = LayoutInflater.from(view.getContext()).inflate(R.layout.event_timeline_event_item, view.eventsView, false);

                                        ImageView icon = eventView.findViewById(R.id.event_icon);
                                        icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                                        TextView labelView = eventView.findViewById(R.id.event_label);

                                        String label = null;
                                        // Count 0 gives the three-weeks text, 1 the one-week text,
                                        // 2 the imminent text. Any other count leaves label null,
                                        // and the row is still added showing the layout's own
                                        // label.
                                        switch(lastLevel) {
                                            case 0 : label = String.format(
                                                    view.getContext().getString(R.string.peaceofmind_batterylow_3weeks),
                                                    group.getLabelText());
                                                     break;
                                            case 1 : label = String.format(
                                                view.getContext().getString(R.string.peaceofmind_batterylow_1week),
                                                group.getLabelText());
                                                break;
                                            case 2 : label = String.format(
                                                    view.getContext().getString(R.string.peaceofmind_batterylow_imminent),
                                                    group.getLabelText());
                                                break;
                                        }

                                        if (label != null) {
                                            labelView.setText(label);
                                        }

                                        TextView dateView = eventView.findViewById(R.id.event_date);
                                        dateView.setVisibility(View.GONE);

                                        view.eventsView.addView(eventView);
                                    }

                                }
                            }

                            // Lists this group's persistent orange events from the timeline.
                            // Non-persistent events and events of other groups are skipped, and
                            // the cast again requires persistent events to be TriggerEvents.
                            for (Event event: timelineList) {

                                if (!event.isPersistent()
                                    || !group.getGroupId().equals (((TriggerEvent)(event)).getGroupId()) )
                                {
                                    continue;
                                }

                                if (((TriggerEvent)(event)).getRuleStatus() == RuleStatus.ORANGE)
                                {
                                        View eventView = LayoutInflater.from(view.getContext()).inflate(R.layout.event_timeline_event_item, view.eventsView, false);
                                        ImageView icon = eventView.findViewById(R.id.event_icon);
                                        icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                                        TextView labelView = eventView.findViewById(R.id.event_label);
                                        String label = event.getLabel(view.getContext());
                                        labelView.setText(label);

                                        TextView dateView = eventView.findViewById(R.id.event_date);
                                        dateView.setVisibility(View.GONE);

                                        view.eventsView.addView(eventView);
                                }

                            }
                        }
                    }
                } else {


                    // No warning: the plain button is used and only the green status rows below
                    // are added.
                    view.expandButton.setBackgroundDrawable(resources.getDrawable(R.drawable.up_down_button));


                }

                // Runs in both non-red cases and adds a green row for each ready overview group
                // whose status text is not empty.
                for (Group group: groups.getOverviewGroups()){
                    if (group.allChannelsReady() && group.getStatusText(view.getContext()).length() > 0) {

                        View eventView = LayoutInflater.from(view.getContext()).inflate(R.layout.event_timeline_event_item, view.eventsView, false);
                        ImageView icon = eventView.findViewById(R.id.event_icon);
                        icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_green);
                        TextView labelView = eventView.findViewById(R.id.event_label);
                        String label = group.getStatusText(view.getContext());
                        labelView.setText(label);

                        TextView dateView = eventView.findViewById(R.id.event_date);
                        dateView.setVisibility(View.GONE);

                        view.eventsView.addView(eventView);
                    }
                }


            }

            // Rows rebind first. The help check is then posted to run after the current message,
            // when the list may already have laid out its first rows.
            notifyDataSetChanged();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // The key depends on demo mode, so the overlay can be shown once in demo mode
                    // and once in normal use.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    if (!preferences.getBoolean(AppPreferences.isDemoMode(activity) ? "firstHelpDemoSaw" : "firstHelpSaw", false)) {
                        // The overlay needs both the health card and the first group card. The
                        // flag is saved only after it is shown, so a list without a group row is
                        // checked again on later refreshes.
                        View healthCard = (groupsView.getChildCount() > 0) ? groupsView.getChildAt(0) : null;
                        View groupCard = (groupsView.getChildCount() > 0) ? groupsView.getChildAt(1) : null;
                        if ((healthCard != null) && (groupCard != null)) {
                            listener.showHelpOverlay(healthCard, groupCard);
                            preferences.edit().putBoolean(AppPreferences.isDemoMode(activity) ? "firstHelpDemoSaw" : "firstHelpSaw", true).apply();
                        }
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header card receives the shared healthHeaderView. Each group row gets a
            // GroupView whose click listener is bound to its holder, so it can read the holder's
            // current group when clicked.
            if (viewType == TYPE_FIRST) {
                CardView view = (CardView) InflateUtils.inflate(parent,R.layout.system_health_item, parent, false);
                view.addView(this.healthHeaderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return new GroupViewHolder(view);
            } else {
                View view = InflateUtils.inflate(parent, R.layout.group_item, parent, false);
                GroupViewHolder holder = new GroupViewHolder(view);
                holder.groupView = (view.findViewById(R.id.group_view));
                holder.groupView.setOnGroupClickListener(new GroupOperationClickListener(this, holder));
                return holder;
            }
        }

        @Override
        public int getItemCount() {
            // Example: 3 overview groups give 4 items. Before the first refreshContent, groups is
            // null and the count is 0, so even the header is hidden.
            return (groups == null) ? 0 : groups.getOverviewGroups().size() + 1;
        }

        // Position 0 holds the system health card
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_FIRST;
            } else {
                return TYPE_CLASSIC;
            }
        }

    }

    /**
     * Needs groupsApi from onCreateView and an attached activity. Every caller, including the
     * swipe and the three receivers, goes through here.
     */
    public void loadGroups() {
        SpiceManager executor = getRequestExecutor();
        executor.execute(new CachedSpiceRequest<>(groupsApi, null, 0L), new GroupListCallbacks(getActivity()));

    }

    /**
     * The groups-load callback, named so that UserInfoCallback can reach the fragment through it.
     */
    public class GroupListCallbacks extends ApiCallback {
            public final GroupListFragment fragment = GroupListFragment.this;

            public GroupListCallbacks(Context context) {
                super(context);
            }

            @Override
            public void onSuccess(Object result) {
                // Order matters: onLoadingStarted, then the no-group dialog if needed, then
                // onGroupsLoaded, then the events request.
                final Groups groups = (Groups) result;
                GroupListFragment.this.listener.onLoadingStarted();

                int nbrGroups = groups.getGroupCount();

                // With no groups, the installation-incomplete dialog is shown unless the one
                // tracked in the activity's static field is still visible or added. onGroupsLoaded
                // still runs afterwards.
                if (nbrGroups < 1)
                {
                    FragmentManager fragmentManager = GroupListFragment.this.getParentFragmentManager();
                    Fragment noGroupDialog = GroupListActivity.noGroupDialog;
                    if (noGroupDialog == null || (!noGroupDialog.isVisible() && !noGroupDialog.isAdded())) {
                        InstallationIncompleteDialogFragment dialog = new InstallationIncompleteDialogFragment();
                        dialog.setCancelable(true);
                        GroupListActivity.noGroupDialog = dialog;
                        dialog.show(fragmentManager, "NoGroupDialogFragment");
                    }
                }

                GroupListFragment.this.listener.onGroupsLoaded(groups);

                EventsApi.LastActiveEventsRequest apiRequest = new EventsApi.LastActiveEventsRequest();
                SpiceManager executor =  GroupListFragment.this.getRequestExecutor();
                // The loaded groups are passed with the events request, so its callback can pair
                // the events with these same groups.
                executor.execute(new CachedSpiceRequest<>(apiRequest, null, 0L), new EventsCallback(GroupListFragment.this, getActivity(), groups));

                // Published application-wide before the alarm-cancel broadcast and the flag
                // updates that follow.
                SmartlinkApplication.instance.userGroups = groups;

                // Sent through the activity's sendBroadcast, a normal system broadcast rather than
                // a LocalBroadcastManager one.
                getActivity().sendBroadcast(AlarmNotificationService.cancelAlarmsIntent(getActivity()));
                AppPreferences.isLoaded = groups.hasActiveGroup();
                AppPreferences.isRefreshing = groups.hasGarveRoGroups();
                // The spinner stops once the groups are in, without waiting for the events
                // request.
                swipeRefreshLayout.setRefreshing(false);

                // This UserInfoCallback is handed this callback object rather than the fragment;
                // it reaches the fragment through the fragment field.
                if (!GroupListFragment.accountCheckDone && !AppPreferences.isDemoMode(getActivity())) {
                    UserApi.GetUserRequest userReq = new UserApi.GetUserRequest(Boolean.FALSE);
                    getRequestExecutor().execute(new CachedSpiceRequest<>(userReq, null, 0L), new UserInfoCallback(this, getActivity()));
                }
            }
            @Override
            public void onFailure(SpiceException spiceException) {
                // Only a 404 carried by a RetrofitError inside a NetworkException leads to the
                // account check. Every other failure just stops the spinner.
                if (spiceException instanceof NetworkException) {
                    NetworkException exception = (NetworkException) spiceException;
                    if (exception.getCause() instanceof  RetrofitError) {
                        RetrofitError error = (RetrofitError) exception.getCause();
                        // On 404, check the state of the user account
                        if (error != null  && error.getResponse() != null && error.getResponse().getStatus() == 404) {
                            UserApi.GetUserRequest userReq = new UserApi.GetUserRequest(Boolean.FALSE);

                            getRequestExecutor().execute(new CachedSpiceRequest<>(userReq, null, 0L), new ApiCallback(getActivity()){
                                @Override
                                public void onSuccess(Object result){

                                    User user = (User) result;
                                    // An active user leads to nothing. An inactive user is sent to
                                    // onUserLoggedOut if logged out, and to onUserActionRequired
                                    // otherwise.
                                    if (! user.isActive()) {

                                        if (user.isLoggedOut()) {
                                            listener.onUserLoggedOut();
                                        } else {
                                            listener.onUserActionRequired();
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(SpiceException spiceException) {

                                    // If the user request itself fails, the logout activity is
                                    // started.
                                    Intent intent = WcsLogoutActivity.createIntent(getActivity(), "zdbzvtdfvpzef");
                                    startActivity(intent);

                                }
                            });
                        }
                    }
                }
                // Runs for every failure, including while the account check is still running.
                swipeRefreshLayout.setRefreshing(false);
            }
    }

    /**
     * Contract the host activity must implement, checked in onAttach. This file calls
     * onLoadingStarted, onGroupsLoaded, showHelpOverlay, onUserLoggedOut and onUserActionRequired.
     */
    public interface GroupListListener {
        void onEmptyState();
        void onGroupsLoaded(Groups groups);
        void showGroupMenu(Groups groups, Group group, View view);
        void showHelpOverlay(View systemHealthView, View groupsView);
        void onLoadingStarted();
        void onUserActionRequired();
        void onUserLoggedOut();
    }


    /**
     * Private constructor, so only this fragment creates it. It reloads on either the
     * connection-state or the upgrade-state action and ignores anything else.
     */
    public class ConnectionStateReceiver extends BroadcastReceiver {
        private ConnectionStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED".equals(action)
                    || "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED".equals(action)) {
                loadGroups();
            }
        }
    }

    /**
     * Reloads the groups whenever an alarm notification is added, so the health card picks up the
     * new alert.
     */
    public class AlarmReceiver extends BroadcastReceiver {
        private AlarmReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION".equals(action)) {
                loadGroups();
            }
        }
    }
}
