/*
 * Shows the detail screen of one device group: a summary view, active events, a scheduling card,
 * consumption efficiency comparisons, and standby, emergency-light, temperature and replace-sensor
 * entries. The group comes from the host activity's intent. onStart and any matching local
 * broadcast call refreshData, which fetches the group (bound by bindGroup) and, for metered
 * groups, its reference periods (shown by showReferencePeriod). Each comparison row and the
 * reference label store their period and fetched delta as view tags, so asynchronous responses can
 * be matched to what is currently shown and combined into a percentage. Every user action is
 * passed to the host activity through GroupDetailListener.
 */
package com.fenvozo.smartlink.ui.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.AppPreferences;
import app.ui.BaseFragment;
import app.ui.TitledDialogBuilder;

import adapter.CarouselPagerAdapter;
import app.api.ApiCallback;
import app.group.ui.EmptyClickListener;
import app.group.ui.PeriodDismissListener;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.Consumption;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.DeltaMeter;
import com.fenvozo.smartlink.model.efficiency.Periods;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.EventImportanceComparator;
import com.fenvozo.smartlink.model.event.EventType;
import com.fenvozo.smartlink.model.event.Events;
import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.ValueUtils;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.RuleStatus;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;
import com.fenvozo.smartlink.network.dwh.api.DataApi;
import com.fenvozo.smartlink.network.dwh.api.EventsApi;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.api.PeriodsApi;
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService;
import com.fenvozo.smartlink.service.device.DeviceService;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoStatusMolecule;
import com.fenvozo.smartlink.ui.scheduling.SchedulingRuleView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

/**
 * Fragment whose host activity must implement GroupDetailListener; navigation and editing happen
 * in the activity, and this class only renders data and forwards clicks.
 */
public class GroupDetailFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Its spinner is started by a pull gesture and stopped only when the group request succeeds.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public GroupView groupView;
    /**
     * Starts as the group passed in the intent and is replaced by each successful refresh in
     * bindGroup, so callbacks read this field rather than keeping their own copy.
     */
    public Group group;

    /**
     * Both receivers are created in onCreate, registered in onResume and unregistered in onPause,
     * so broadcasts only cause refreshes while the fragment is resumed.
     */
    public AlarmAddedReceiver alarmReceiver;
    public DeviceStateReceiver deviceStateReceiver;

    public TextView addRuleAction;
    public TextView viewEventsAction;
    public TextView consumptionAction;
    public LinearLayout schedulingLayout;

    public LinearLayout activeEventsView;

    public CardView efficiencyCard;
    public View efficiencyStartView;
    public View efficiencyContentView;
    public ViewGroup comparisonCurrentView;
    public ViewGroup comparisonMinusOneView;
    public ViewGroup comparisonMinusTwoView;
    public Spinner referenceSpinner;
    public TextView referenceView;

    public View emergencyLightsView;

    public CardView schedulingCard;
    public TextView manageSchedulingAction;
    public SchedulingRuleView schedulingRulesView;

    public LinearLayout temperatureReportView;
    public LinearLayout melsaToView ;

    public LinearLayout standbyView ;
    public TextView standbyActionView ;
    public GarveRoStatusMolecule garveRoStatus;

    public GroupDetailListener listener;

    /**
     * Built once in onCreateView for the intent's group ID and executed again on every refreshData
     * call.
     */
    public GroupApi.GetGroupRequest groupRequest;
    public PeriodsApi.GetGroupPeriodsRequest periodsRequest;

    public ImageView groupIconView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof GroupDetailListener)) {
            throw new ClassCastException(activity.toString() + " must implement GroupDetailListener");
        }
        listener = (GroupDetailListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceStateReceiver = new DeviceStateReceiver();
        alarmReceiver = new AlarmAddedReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intent iGroup = getActivity().getIntent();

        group = (Group) iGroup.getExtras().getSerializable("argGroup");
        groupRequest = new GroupApi.GetGroupRequest(group.getGroupId());
        periodsRequest = new PeriodsApi.GetGroupPeriodsRequest(group.getGroupId());

        View view = inflater.inflate(R.layout.group_detail_fragment, container, false);

        swipeRefreshLayout = view.findViewById(R.id.group_detail_srl);
        swipeRefreshLayout.setColorSchemeResources(R.color.schneider);
        // A pull-to-refresh reloads the group and, for metered groups, the reference periods; only
        // the group response turns the spinner off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GroupDetailFragment.this.swipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });

        groupView = view.findViewById(R.id.group_view);
        groupView.setVisibility(View.GONE);

        activeEventsView = view.findViewById(R.id.active_events_view);

        schedulingCard = view.findViewById(R.id.group_detail_scheduling_view);
        schedulingRulesView = view.findViewById(R.id.scheduling_rules_widget);
        // The rules widget, the whole scheduling layout and the manage action all open the same
        // scheduling screen, so a tap anywhere on the card has the same effect.
        schedulingRulesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onManageScheduling(group);
            }
        });
        schedulingLayout = view.findViewById(R.id.scheduling_global_layout);
        schedulingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onManageScheduling(group);
            }
        });
        manageSchedulingAction = view.findViewById(R.id.manage_scheduling_action);
        // Hidden until bindGroup decides whether to show the rule list or this action.
        manageSchedulingAction.setVisibility(View.GONE);
        manageSchedulingAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onManageScheduling(group);
            }
        });

        efficiencyCard = view.findViewById(R.id.group_detail_efficiency_view);
        // Efficiency comparisons need meter data, so the card is hidden for groups with no meter
        // channels; refreshData also skips the periods request for them.
        if (!group.getHasMeterChannels()) {
            efficiencyCard.setVisibility(View.GONE);
        }
        efficiencyStartView = efficiencyCard.findViewById(R.id.view_efficiency_start);
        efficiencyStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStartEfficiency(group);
            }
        });
        efficiencyContentView = efficiencyCard.findViewById(R.id.view_efficiency_content);
        referenceSpinner = efficiencyContentView.findViewById(R.id.view_efficiency_spinner);
        // The adapter may return null for a position; that case is sent to the activity instead of
        // being shown, while a real period is saved and displayed.
        referenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ReferencePeriod referencePeriod = (ReferencePeriod)parent.getAdapter().getItem(position);
                if (referencePeriod != null){
                    showReferencePeriod(referencePeriod);
                }
                else{
                    listener.onEmptyReferencePeriodSelected(group);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        referenceView = efficiencyContentView.findViewById(R.id.view_efficiency_reference);
        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clic on referenceView should open referenceSpinner
                referenceSpinner.performClick();
            }
        });
        comparisonCurrentView = efficiencyContentView.findViewById(R.id.view_efficiency_comparison_current);
        comparisonMinusOneView = efficiencyContentView.findViewById(R.id.view_efficiency_comparison_minus_one);
        comparisonMinusTwoView = efficiencyContentView.findViewById(R.id.view_efficiency_comparison_minus_two);

        emergencyLightsView = view.findViewById(R.id.group_detail_emergency_lights_commands);
        emergencyLightsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmergencyLightsCommands(group);
            }
        });
        // Only groups with emergency lights show the commands entry; bindGroup later sets whether
        // it is enabled.
        if (!group.hasEmergencyLights()) {
            emergencyLightsView.setVisibility(View.GONE);
        }

        addRuleAction = view.findViewById(R.id.add_rule_action);
        // The add action stays visible when the group supports either rules or triggers.
        if (!group.supportsRules() && !group.supportsTriggers()) {
            addRuleAction.setVisibility(View.GONE);
        }
        addRuleAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddRule(group);
            }
        });

        viewEventsAction = view.findViewById(R.id.view_events_action);
        viewEventsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the ID held by groupView, which updateFromGroup sets in bindGroup, rather
                // than the group field.
                listener.onViewEvents(groupView.getGroupId());
            }
        });

        temperatureReportView = view.findViewById(R.id.group_detail_temperature_report_view);

        melsaToView = view.findViewById(R.id.group_detail_replace_sensor_view);

        groupIconView = view.findViewById(R.id.icon_group);

        // Both the temperature report and the replace-sensor entry depend on a temperature sensor;
        // the replace-sensor entry can also be hidden by a stored preference.
        if (!group.hasTemperatureSensor()) {
            temperatureReportView.setVisibility(View.GONE);
            melsaToView.setVisibility(View.GONE);
        }
        if (AppPreferences.isMelsaToHidden(getActivity())) {
            melsaToView.setVisibility(View.GONE);
        }

        temperatureReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTemperatureReport(group);
            }
        });

        melsaToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the first connected sensor channel, which can be null; bindGroup disables
                // this view when no such channel exists.
                listener.onMelsaTo(group, GroupDetailFragment.this.findActiveChannel());
            }
        });

        consumptionAction = view.findViewById(R.id.view_consommation_action);
        if (!group.getHasMeterChannels()) {
            consumptionAction.setVisibility(View.GONE);
        }
        consumptionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewConsumption(group);
            }
        });

        standbyView = view.findViewById(R.id.group_detail_standby_view);
        standbyActionView = view.findViewById(R.id.view_standby_action);
        // The first meter channel is read only when meter channels exist. A metered group whose
        // first meter lacks load status hides standby; bindGroup can also hide it when no channel
        // has load status.
        if (group.getHasMeterChannels() && !group.getFirstMeterChannel().isMeterWithLoadStatus()) {
            standbyView.setVisibility(View.GONE);
        }
        standbyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // find external input channel
                Channel channel = null;
                // Picks the first channel with load status; if none matches, null is passed to the
                // listener.
                for (Channel candidate : group.getChannels()) {
                    if (candidate.isMeterWithLoadStatus()) {
                        channel = candidate;
                        break;
                    }
                }
                listener.onStandby(channel, group.getGroupId());
            }
        });

        garveRoStatus = view.findViewById(R.id.emergency_light_status);

        // Binds with initRequests false, so active events are only loaded once the server copy of
        // the group arrives in refreshData.
        bindGroup(group, false);

        return view;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment no longer refers to the activity after it detaches.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // LocalBroadcastManager's unregisterReceiver removes every filter registered for that
        // receiver, so one call covers both device-state filters.
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getActivity());
        localBroadcaster.unregisterReceiver(deviceStateReceiver);
        localBroadcaster.unregisterReceiver(alarmReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = DeviceService.connectionStateFilter();
        // The same receiver is registered twice, once for connection changes and once for upgrade
        // changes; its onReceive checks the action before refreshing.
        localBroadcaster.registerReceiver(deviceStateReceiver, filter);
        IntentFilter filterUpgrade = DeviceService.upgradeStateFilter();
        localBroadcaster.registerReceiver(deviceStateReceiver, filterUpgrade);
        IntentFilter filterAddedAlarm = AlarmNotificationService.addedAlarmFilter();
        localBroadcaster.registerReceiver(alarmReceiver, filterAddedAlarm);
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().trackScreen(R.string.screen_group_detail);
        // Refreshes each time the fragment becomes visible, not only on first creation.
        refreshData();
    }

    /**
     * Starts up to two independent requests, built with no cache key and zero cache duration. The
     * group request binds the fresh group. For metered groups, the periods request fills the
     * efficiency card and may first ask the user to delete obsolete reference periods.
     */
    public final void refreshData() {
        getRequestManager().execute(new CachedSpiceRequest<>(groupRequest, null, 0L), new ApiCallback<Group>(getActivity()) {
            @Override
            public void onSuccess(Group group) {
                GroupDetailFragment.this.bindGroup(group, true);
                GroupDetailFragment.this.swipeRefreshLayout.setRefreshing(false);
            }
        });
        if (group.getHasMeterChannels()) {
            getRequestManager().execute(new CachedSpiceRequest<>(periodsRequest, null, 0L), new ApiCallback<Periods>(getActivity()) {
                @Override
                public void onSuccess(Periods periods) {
                    // Filters the periods response down to this group's reference periods.
                    List<ReferencePeriod> referencePeriods = periods.getPeriodsByGroup(group.getGroupId());
                    if (referencePeriods.size() > 0) {
                        ArrayList<ReferencePeriod> referencePeriodToDelete = new ArrayList<>();
                        for (ReferencePeriod referencePeriod : referencePeriods) {
                            long minimalDuration = AppPreferences.getMinimalPeriodDuration(GroupDetailFragment.this.getActivity());
                            long duration = referencePeriod.getTo() - referencePeriod.getFrom();
                            long maxpossibleYear = 367;
                            long maxpossibleYearInMs = (1000 * 60 * 60 * 24 * maxpossibleYear);

                            DateTime currentYear = new DateTime(System.currentTimeMillis());

                            // A period is obsolete only if both tests hold: it is shorter than the
                            // stored minimal duration, and it began more than 367 days ago, that
                            // is, more than 1000*60*60*24*367 = 31,708,800,000 ms before now. A
                            // short period from last month is kept.
                            if (duration < minimalDuration && referencePeriod.getFrom() < (currentYear.getMillis() - maxpossibleYearInMs)) {
                                referencePeriodToDelete.add(referencePeriod);
                            }
                        }
                        if (referencePeriodToDelete.size() > 0) {
                            //prepare message of dialog
                            String finalmessage = "";
                            // One obsolete period uses the singular message with "label(date)";
                            // several are joined into one string for the plural message. Dates use
                            // the device's locale date format.
                            if (referencePeriodToDelete.size() == 1) {
                                Date date = new Date(referencePeriodToDelete.get(0).getFrom());
                                java.text.DateFormat dateFormater = android.text.format.DateFormat.getDateFormat(getActivity());

                                finalmessage = String.format(getResources().getString(R.string.delete_obsolete_reference_periods_message), referencePeriodToDelete.get(0).getLabel() + "(" + dateFormater.format(date) + ")");

                            } else {
                                finalmessage = "";
                                for (ReferencePeriod refPeriod : referencePeriodToDelete) {
                                    Date date = new Date(refPeriod.getFrom());
                                    java.text.DateFormat dateFormater = android.text.format.DateFormat.getDateFormat(getActivity());
                                    finalmessage = finalmessage + ", " + refPeriod.getLabel() + "(" + dateFormater.format(date) + ")";
                                }
                                finalmessage = String.format(getResources().getString(R.string.delete_obsolete_reference_periods_messages), finalmessage);
                            }

                            TitledDialogBuilder b = new TitledDialogBuilder(getActivity(), null, null);
                            b.setTitle(R.string.delete_obsolete_reference_periods_title);
                            b.messageView.setText(finalmessage);
                            // Yes deletes the obsolete subset (and drops it from the full list); No
                            // keeps the periods.
                            // The carousel below is still built from the full list whether or not
                            // the dialog is shown.
                            b.setCancelable(false);
                            b.setPositiveButton(R.string.yes, new PeriodDismissListener(GroupDetailFragment.this, referencePeriodToDelete, referencePeriods));
                            b.setNegativeButton(R.string.no, new EmptyClickListener(GroupDetailFragment.this));
                            b.create().show();
                        }
                    }
                    // With at least one period, the content view replaces the start prompt and the
                    // spinner lists every period of the group.
                    if (referencePeriods.size() > 0) {
                        efficiencyContentView.setVisibility(View.VISIBLE);
                        efficiencyStartView.setVisibility(View.GONE);

                        CarouselPagerAdapter adapter = new CarouselPagerAdapter(referencePeriods, getActivity());
                        referenceSpinner.setAdapter(adapter);

                        // Restores the period chosen earlier for this group by matching the stored
                        // ID under "periodReference" plus the group ID. With no stored ID or no
                        // match, the first period (position 0) is used.
                        int position = 0;
                        String reference = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getString("periodReference" + group.getGroupId(), null);
                        for (int i = 0; i < referencePeriods.size(); ++i) {
                            if (referencePeriods.get(i).getId().equals(reference)) {
                                position = i;
                                break;
                            }
                        }
                        referenceSpinner.setSelection(position);
                        // Called directly with the chosen period so the comparison rows are bound
                        // right away after the adapter is set.
                        GroupDetailFragment.this.showReferencePeriod(referencePeriods.get(position));
                    } else {
                        efficiencyContentView.setVisibility(View.GONE);
                        efficiencyStartView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Stores the period as the group's reference, labels it, and fetches its consumption delta. It
     * then binds three comparison rows: the current period and the two before it. The reference
     * and row responses may arrive in any order; each one updates its own tag and redraws the
     * indicators that now have both values.
     */
    public final void showReferencePeriod(ReferencePeriod referencePeriod) {
        AppPreferences.savePeriodReference(getActivity(), group.getGroupId(), referencePeriod);

        final ConsumptionPeriod referenceConsumption = ConsumptionPeriod.fromReferencePeriod(referencePeriod, getActivity());

        String reference = getString(R.string.efficiency_reference_label,
                referenceConsumption.formatLabel(getActivity()), referencePeriod.getLabel());
        referenceView.setText(Html.fromHtml(reference));
        // Tagging the label with this period marks it as the reference on display; clearing
        // tag_conso makes every indicator wait for the new reference delta.
        referenceView.setTag(R.id.tag_period, referenceConsumption);
        referenceView.setTag(R.id.tag_conso, null);

        DataApi.MonthDeltaRequest monthDeltaRequest = new DataApi.MonthDeltaRequest(
                group.getFirstMeterChannel().getChannelId(),
                referenceConsumption.getStart(),
                referenceConsumption.getEnd(),
                referenceConsumption.getGroupBy());
        getRequestManager().execute(new CachedSpiceRequest<>(monthDeltaRequest, null, 0L), new ApiCallback<Consumption>(getActivity()) {
            @Override
            public void onSuccess(Consumption consumption) {
                // Responses for a reference that has since been replaced are dropped, because a
                // later call has already set a different period tag.
                if (referenceConsumption.equals(referenceView.getTag(R.id.tag_period))) {
                    // Takes the first entry of the meters map as the delta for the first meter
                    // channel; this assumes the response holds at least one entry.
                    Map.Entry<?, ?> delta = (Map.Entry<?, ?>) consumption.getMeters().entrySet().iterator().next();
                    referenceView.setTag(R.id.tag_conso, (DeltaMeter) delta.getValue());
                    // All three rows are refreshed because any of them may already hold its own
                    // delta and only lacked the reference.
                    updateComparisonIndicator(GroupDetailFragment.this, comparisonCurrentView);
                    updateComparisonIndicator(GroupDetailFragment.this, comparisonMinusOneView);
                    updateComparisonIndicator(GroupDetailFragment.this, comparisonMinusTwoView);
                }
            }

            @Override
            public void onFailure(SpiceException error) {
            }
        });

        // Each row is one period earlier than the row above; copyPrevious is applied twice to
        // reach the third row.
        ConsumptionPeriod consumptionPeriod = ConsumptionPeriod.getCurrentPeriod(referenceConsumption, getActivity());
        bindComparisonRow(comparisonCurrentView, consumptionPeriod, referenceConsumption);
        consumptionPeriod = consumptionPeriod.copyPrevious();
        bindComparisonRow(comparisonMinusOneView, consumptionPeriod, referenceConsumption);
        consumptionPeriod = consumptionPeriod.copyPrevious();
        bindComparisonRow(comparisonMinusTwoView, consumptionPeriod, referenceConsumption);
    }

    /**
     * Resets a row to show its label with empty value, empty difference and hidden icon, then
     * fetches that period's delta for the first meter channel. The tags let a late response tell
     * whether the row still shows this period.
     */
    public final void bindComparisonRow(View v, ConsumptionPeriod consumptionPeriod, final ConsumptionPeriod referenceConsumption) {
        ((TextView) v.findViewById(R.id.view_efficiency_comparison_label)).setText(consumptionPeriod.formatLabel(getActivity()));
        ((TextView) v.findViewById(R.id.view_efficiency_comparison_value)).setText("");
        ((TextView) v.findViewById(R.id.view_efficiency_comparison_difference)).setText("");
        v.findViewById(R.id.view_efficiency_comparison_icon).setVisibility(View.INVISIBLE);
        // tag_period marks which period the row shows; tag_conso stays null until its delta
        // arrives, which keeps updateComparisonIndicator from drawing a stale result.
        v.setTag(R.id.tag_period, consumptionPeriod);
        v.setTag(R.id.tag_conso, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a detailed comparison of this row's period against the reference passed
                // in.
                listener.onConsumptionComparison(group, referenceConsumption, consumptionPeriod);
            }
        });

        DataApi.MonthDeltaRequest monthDeltaRequest = new DataApi.MonthDeltaRequest(
                group.getFirstMeterChannel().getChannelId(),
                consumptionPeriod.getStart(),
                consumptionPeriod.getEnd(),
                consumptionPeriod.getGroupBy());
        getRequestManager().execute(new CachedSpiceRequest<>(monthDeltaRequest, null, 0L), new ApiCallback<Consumption>(getActivity()) {
            @Override
            public void onSuccess(Consumption consumption) {
                // Ignores the response if showReferencePeriod has since rebound this row to
                // another period.
                if (consumptionPeriod.equals(v.getTag(R.id.tag_period))) {
                    Map.Entry<?, ?> delta = (Map.Entry<?, ?>) consumption.getMeters().entrySet().iterator().next();
                    DeltaMeter deltaMeter = (DeltaMeter) delta.getValue();
                    v.setTag(R.id.tag_conso, deltaMeter);
                    Integer deltaValue = deltaMeter.getDisplayValue().intValue();
                    if (deltaMeter.getDisplayUnit() != null && deltaValue != null) {
                        // The display value is passed as both value arguments of
                        // formatChannelValue, with the unit from the same delta.
                        String value = ValueUtils.formatChannelValue(
                                GroupDetailFragment.this.getActivity(),
                                deltaMeter.getDisplayUnit(),
                                deltaMeter.getDisplayValue().floatValue(),
                                deltaMeter.getDisplayValue().floatValue(),
                                true
                        );
                        ((TextView) v.findViewById(R.id.view_efficiency_comparison_value)).setText(value);

                        // Draws the percentage now in case the reference delta arrived first;
                        // otherwise the reference callback draws it later.
                        updateComparisonIndicator(GroupDetailFragment.this, v);
                    } else {
                        final SpiceException apiError = new SpiceException("No delta found.");
                    }
                }
            }

            @Override
            public void onFailure(SpiceException error) {
            }
        });
    }

    /**
     * Draws a row's percent difference and icon only when both the row and the reference label
     * hold a DeltaMeter tag; otherwise the row is left unchanged. Both values are truncated to int
     * first, so 199.9 counts as 199.
     */
    public static void updateComparisonIndicator(GroupDetailFragment fragment, View parentView) {
        if (parentView.getTag(R.id.tag_conso) != null &&
                fragment.referenceView.getTag(R.id.tag_conso) != null) {
            ImageView icon = parentView.findViewById(R.id.view_efficiency_comparison_icon);
            TextView difference = parentView.findViewById(R.id.view_efficiency_comparison_difference);
            DeltaMeter medianDelta = (DeltaMeter) fragment.referenceView.getTag(R.id.tag_conso);
            DeltaMeter delta = (DeltaMeter) parentView.getTag(R.id.tag_conso);
            // A zero reference cannot be divided by, so the row shows no percentage and the OK
            // icon.
            if (medianDelta.getDisplayValue().intValue() == 0) {
                difference.setText("");
                icon.setImageResource(R.drawable.ic_level_ok_24dp);
            } else {
                // Percent change against the reference: with reference 200 and row 250, (250 -
                // 200) * 100 / 200 = 25; with row 150 the result is -25.
                float differencef = (delta.getDisplayValue().intValue() - (float) medianDelta.getDisplayValue().intValue()) * 100.f / medianDelta.getDisplayValue().intValue();
                differenceformat(differencef, icon, difference, fragment.getActivity());
            }
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a percent difference into colored HTML text and picks the icon. Positive values use
     * the consumption color and the warning icon; zero or negative values use green and the OK
     * icon.
     */
    private static void differenceformat(float difference, final ImageView icon, final TextView differenceView, Context context) {
        Float value = Float.valueOf(difference);
        String finalValue ;
        String firstTag;
        if (!value.isNaN()) {
            // The pattern gives an explicit sign and at most one decimal, for example 12.34
            // becomes "+12.3" and -25 becomes "-25".
            DecimalFormat df = new DecimalFormat("+#.#;-#.#");
            if (value > 0){
                // Masking with 0xFFFFFF drops the alpha byte so the color fits the six-digit HTML
                // form, for example 0xFF112233 becomes "#112233".
                firstTag = String.format("<font color=#%06X>", 0xFFFFFF & context.getResources().getColor(R.color.graph_consumption_color));
            }
            else{
                firstTag = String.format("<font color=#%06X>", 0xFFFFFF & context.getResources().getColor(R.color.status_green));
            }
            finalValue = firstTag + df.format(value.doubleValue()) + "%</font>";
        }
        else {
            finalValue = "";
        }
        differenceView.setText(Html.fromHtml(finalValue));
        if (difference > 0) {
            icon.setImageResource(R.drawable.ic_level_warn_24dp);
        }
        else {
            icon.setImageResource(R.drawable.ic_level_ok_24dp);
        }
    }

    /**
     * Stores the group and renders it. initRequests controls whether active events are fetched,
     * which happens only when called from a refresh. Scheduling, standby, emergency-light and
     * replace-sensor views are then enabled or hidden from the group's channels and from the
     * read-only and scheduling-lock preferences.
     */
    public final void bindGroup(Group group, boolean initRequests) {
        this.group = group;

        group.allChannelsReady();

        groupView.updateFromGroup(group);

        viewEventsAction.setText(getString(R.string.view_events_action, group.getLabelText()));

        if (initRequests) {
            final EventsApi.LastActiveEventsRequest activeEventsRequest = new EventsApi.LastActiveEventsRequest(
                    group.getGroupId()
            );
            getRequestManager().execute(new CachedSpiceRequest<>(activeEventsRequest, null, 0L), new ApiCallback<Events>(getActivity()) {
                @Override
                public void onSuccess(Events events) {
                    // The list is sorted by importance before group filtering, so the rows keep
                    // that order.
                    List<Event> sortedEvents = events.getEvents();
                    activeEventsView.removeAllViews();
                    Collections.sort(sortedEvents, EventImportanceComparator.instance);

                    Group currentGroup = GroupDetailFragment.this.group;
                    // Reads the field rather than the method parameter, so the group used is the
                    // latest one bound when the response arrives.
                    List<Event> triggeringEvents = currentGroup.getGroupEvents(new Events(sortedEvents, false));
                    Boolean isBatteryLowDisplayed = false;

                    for (Event event : triggeringEvents) {
                        View v = LayoutInflater.from(getActivity()).inflate(
                                R.layout.event_timeline_event_item, activeEventsView, false);
                        ImageView iconView = v.findViewById(R.id.event_icon);
                        TextView labelView = v.findViewById(R.id.event_label);

                        // At most one battery-low row is shown. Its text depends on the highest
                        // reminder count among the group's battery-low trigger rules: 0, 1 and 2
                        // each select a different message. For any other count the label is not
                        // set and the flag stays false, so a later battery-low event is handled
                        // the same way.
                        if (event.type == EventType.PTA_BATTERY_LOW_EVENT) {
                            if (!isBatteryLowDisplayed) {
                                iconView.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                                Rule rule = null;
                                int batteryLowLevel = -1;
                                for (Rule currRule : currentGroup.getRules()){
                                    if ( currRule.getTrigger().getType() == TriggerType.PTA_BATTERY_LOW_TRIGGER && currRule.getTrigger().getReminderCount() > batteryLowLevel  ){
                                        rule = currRule;
                                        batteryLowLevel = currRule.getTrigger().getReminderCount();
                                    }
                                }
                                switch (batteryLowLevel) {
                                    case 0:
                                        labelView.setText(String.format(v.getContext().getString(R.string.peaceofmind_batterylow_3weeks), currentGroup.getLabelText()));
                                        isBatteryLowDisplayed = true;
                                        break;
                                    case 1:
                                        labelView.setText(String.format(v.getContext().getString(R.string.peaceofmind_batterylow_1week), currentGroup.getLabelText()));
                                        isBatteryLowDisplayed = true;
                                        break;
                                    case 2:
                                        labelView.setText(String.format(v.getContext().getString(R.string.peaceofmind_batterylow_imminent), currentGroup.getLabelText()));
                                        isBatteryLowDisplayed = true;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                continue;
                            }
                        } else {
                            // Trigger events whose rule status is not RED get the yellow icon;
                            // every other event, including non-trigger events, gets the red one.
                            if (event instanceof TriggerEvent && ((TriggerEvent) event).getRuleStatus() != RuleStatus.RED) {
                                iconView.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                            } else {
                                iconView.setBackgroundResource(R.drawable.ic_timeline_icon_event_red);
                            }
                            labelView.setText(event.getLabel(getActivity()));
                        }
                        ((TextView) v.findViewById(R.id.event_date)).setVisibility(View.GONE);
                        activeEventsView.addView(v);
                    }
                }
            });
        }

        // scheduling
        List<SchedulingRuleEventItem> rules = group.getDayScheduledOperations();
        group.allChannelsReady();

        if (group.supportsScheduling()) {
            // Editing scheduling requires a writable session, all channels ready, and no
            // scheduling lock.
            boolean enabled = !AppPreferences.isReadOnly(getActivity()) && group.allChannelsReady() && !AppPreferences.isSchedulingLocked(getActivity());
            // Existing rules show the rule widget and leave the manage action invisible but still
            // laid out; with no rules the action is shown instead.
            if(rules != null && rules.size() > 0) {
                manageSchedulingAction.setVisibility(View.INVISIBLE);
                manageSchedulingAction.setEnabled(enabled);
                schedulingRulesView.setSchedulingRules(rules);
                schedulingRulesView.setVisibility(View.VISIBLE);
            } else {
                schedulingRulesView.setVisibility(View.INVISIBLE);
                manageSchedulingAction.setVisibility(View.VISIBLE);
                manageSchedulingAction.setEnabled(enabled);
            }
            // Controls whether the whole layout responds to taps, using the same enabled value as
            // the manage action.
            schedulingLayout.setClickable(enabled);
            schedulingCard.setVisibility(View.VISIBLE);

        } else {
            schedulingCard.setVisibility(View.GONE);
        }

        // bind externalInput service
        Channel extChannel = null;
        // Like the standby click handler, this takes the first external input.
        for (Channel channel : group.getChannels()) {
            if (channel.isMeterWithLoadStatus()) {
                extChannel = channel;
                break;
            }
        }
        // Without any channel that has load status the standby entry is hidden. Otherwise its
        // label includes the channel's threshold when one is set.
        if (extChannel != null) {
            if (extChannel.hasStandbyThreshold()) {
                String standbyLabel = getString(R.string.group_see_standby_threshold_with_value, extChannel.getStandbyThreshold());
                standbyActionView.setText(standbyLabel);
            } else {
                standbyActionView.setText(getString(R.string.group_see_standby_threshold));
            }
        } else {
            standbyView.setVisibility(View.GONE);
        }
        // Standby is disabled while any channel is not ready or the session is read-only.
        if (!group.allChannelsReady() || AppPreferences.isReadOnly(getActivity())) {
            standbyView.setEnabled(false);
        }

        // bind emergency lights
        Channel emergencyChannel = null;
        // The first channel for which isGarveRo holds drives the status view; with none, the
        // status view is cleared and the commands entry is enabled only when all channels are
        // ready.
        for (Channel channel : group.getChannels()) {
            if (channel.isGarveRo()) {
                emergencyChannel = channel;
                break;
            }
        }
        if (emergencyChannel != null) {
            garveRoStatus.setChannel(emergencyChannel);
        } else {
            garveRoStatus.setChannel(null);
            emergencyLightsView.setEnabled(group.allChannelsReady());
        }

        //bind replace sensor
        if (findActiveChannel() != null && group.allChannelsReady() && !AppPreferences.isReadOnly(getActivity())) {
            melsaToView.setEnabled(true);
            groupIconView.setImageTintList( ColorStateList.valueOf(getResources().getColor(R.color.text_dark_secondary)));
            }
        else {
            melsaToView.setEnabled(false);
            groupIconView.setImageTintList( ColorStateList.valueOf(getResources().getColor(R.color.default_disabled)));

        }
    }

    /**
     * Returns the first connected channel among the group's sensor channels, or null when none is
     * connected; it reads the current group field.
     */
    public Channel findActiveChannel() {
        for (Channel channel : group.getSensorChannels()) {
            if (channel.isConnected()) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Callbacks the host activity must provide, checked in onAttach; each forwards a user action
     * with the group or channel it applies to.
     */
    public interface GroupDetailListener {
        void onMelsaTo(Group group, Channel activeChannel);
        void onViewEvents(String groupId);
        void onStartEfficiency(Group group);
        void onEmergencyLightsCommands(Group group);
        void onEmptyReferencePeriodSelected(Group group);
        void onAddRule(Group group);
        void onTemperatureReport(Group group);
        void onConsumptionComparison(Group group, ConsumptionPeriod reference, ConsumptionPeriod current);
        void onViewConsumption(Group gr);
        void onManageScheduling(Group group);
        void onStandby(Channel channel, String groupId);
        void onConfirmed(Group group);
    }

    /**
     * Refreshes the screen when a device connection-state or upgrade-state broadcast arrives; the
     * action is checked because this receiver is registered with two filters.
     */
    public class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED".equals(action)
                    || "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED".equals(action)) {
                refreshData();
            }
        }
    }

    /**
     * Refreshes the screen after an added-alarm broadcast, so a new alarm can show up in the
     * active events.
     */
    public class AlarmAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION".equals(action)) {
                refreshData();
            }
        }
    }
}
