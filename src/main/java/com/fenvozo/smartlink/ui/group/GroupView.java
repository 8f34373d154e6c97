/*
 * A group row view: updateFromGroup fills the icon, the label and two paged views, and shows
 * either a progress spinner or the breaker switch and reclose button. Toggling the switch or
 * tapping reclose hides the controls and asks for confirmation. On OK an OperateRequest goes
 * through the activity's dwhManager, and OperateCallback refreshes the list on success or reports
 * the failure. A reclose refused as inhibited is saved in default SharedPreferences as a time
 * under "reclose_channel_" plus the channel id, and an alarm delivers it to RecloseReceiver, which
 * sends it then. updateFromGroup reads the same key and keeps the spinner up until that time.
 */
package com.fenvozo.smartlink.ui.group;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Operation;
import com.fenvozo.smartlink.model.group.OperationError;
import com.fenvozo.smartlink.model.group.OperationErrorStatus;
import com.fenvozo.smartlink.model.group.OperationResult;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.RuleStatus;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.network.dwh.api.OperateApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;

import app.data.AppPreferences;
import app.ui.ConnectionActivity;
import app.ui.TitledDialogBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import app.group.ui.ChannelPagerAdapter;
import app.group.ui.DelayedRefreshTask;
import app.group.ui.StatePagerAdapter;
import com.google.gson.GsonBuilder;
import app.api.ApiCallback;
import app.api.SpiceManager;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class GroupView extends LinearLayout {

    public ImageWithAlarmView iconView;
    public TextView labelView;
    public View mergedGroupBlock;
    public TextView mergedGroupCountView;
    public TextView mergedGroupTypeView;
    public AutoScrollViewPager measurementsView;
    public AutoScrollViewPager statusView;
    public SwitchCompat breakerControlButton;
    public Button recloseButton;
    public ProgressBar progressView;
    /**
     * Each pager adapter built in updateFromGroup receives this listener, so
     * setOnGroupClickListener must be called before updateFromGroup for the pages to get it.
     */
    public View.OnClickListener groupClickListener;

    /**
     * Set only by updateFromGroup and read by the click listeners, showConfirmDialog,
     * OperateCallback and getGroupId, so it must be set before any of them runs.
     */
    public Group group;

    /**
     * The instance is kept so updateFromGroup can detach it while syncing the checked state and
     * then reattach the same listener.
     */
    public BreakerCheckedListener breakerListener;

    public View topView;

    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates group_view with this view as its parent, which lets the findViewById calls
        // below find the children.
        inflate(getContext(), R.layout.group_view, this);

        setOrientation(HORIZONTAL);
        setBackground(getResources().getDrawable(R.color.background_white));

        iconView = findViewById(R.id.group_icon_view);
        labelView = findViewById(R.id.group_label_view);
        topView = findViewById(R.id.group_top_view);
        mergedGroupBlock = findViewById(R.id.group_merged_group_block);
        mergedGroupCountView = findViewById(R.id.group_merged_group_count_view);
        mergedGroupTypeView = findViewById(R.id.group_merged_group_type_view);
        measurementsView = findViewById(R.id.measurements_view);
        statusView = findViewById(R.id.status_view);
        breakerControlButton = findViewById(R.id.group_breaker_control_button);
        breakerControlButton.setOnCheckedChangeListener(breakerListener = new BreakerCheckedListener());

        // reclose button handling
        recloseButton = findViewById(R.id.group_breaker_reclose_button);
        recloseButton.setOnClickListener(new RecloseClickListener());

        // progress bar shown while an operation is pending
        progressView = findViewById(R.id.remote_progress_view);
        // The filter multiplies the spinner by black, which zeroes its own RGB, and then adds the
        // schneider color, so the spinner is drawn in that color alone.
        progressView.getIndeterminateDrawable().setColorFilter(
                new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.schneider)));
    }

    /**
     * Rebuilds every child from the group. The confirm dialogs' cancel buttons also call it, which
     * brings back the controls the click listeners hid.
     */
    public void updateFromGroup(Group group) {

        this.group = group;

        Context context = getContext();

        // allReady decides whether both controls are enabled, and it is passed to both pager
        // adapters.
        boolean allReady = group.allChannelsReady();

        iconView.setImageResource(group.getIconResource(context));
        // This first alarm value comes from a red status. The warning branch and the merged-lights
        // branch below can override it.
        iconView.setAlarm(group.getStatus() == RuleStatus.RED);

        // The flag starts true, so a group with no rules, or with only battery-low rules, counts
        // as having no active trigger.
        Boolean noActiveTriggers = true;
        for (Rule rule : group.getRules()) {
            // Battery-low triggers are skipped. Any other trigger that is active clears the flag.
            if (rule.getTrigger().getType() != TriggerType.PTA_BATTERY_LOW_TRIGGER) {
                if (rule.getTrigger().isActive()) {
                    noActiveTriggers = false;
                }
            }
        }

        // The warning image appears with the alarm forced on when channels are not all ready and
        // no rule is enabled, or when rules are enabled but no counted trigger is active. For
        // example, two enabled rules with inactive triggers give the warning. Otherwise the error
        // image is set and the alarm keeps its earlier value.
        if ((!allReady && group.countEnabledRules() == 0) || (noActiveTriggers && group.countEnabledRules() > 0)) {
            iconView.setAlarm(true);
            iconView.setAlertImage(context.getResources().getDrawable(R.drawable.ic_level_warn_24dp), context.getResources().getColor(R.color.zxing_transparent));
        } else {
            iconView.setAlertImage(context.getResources().getDrawable(R.drawable.ic_level_error_16dp), context.getResources().getColor(R.color.zxing_transparent));
        }

        labelView.setText(group.getLabelText());

        List<Channel> measurementChannels = group.getMeasurementChannels();
        ChannelPagerAdapter channelAdapter = new ChannelPagerAdapter(
                measurementChannels, allReady,
                context, groupClickListener);
        measurementsView.setAdapter(channelAdapter);
        // All pages share one pager view, so it is sized to the adapter's largest page, rounded to
        // whole pixels.
        measurementsView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(channelAdapter.maxWidth), Math.round(channelAdapter.maxHeight)));
        // The pager auto-scrolls every 2000 ms only when there are measurement pages. With none,
        // scrolling is stopped, so a view re-updated with a group that has no measurements stops
        // paging.
        if (measurementChannels.size() > 0) {
            measurementsView.startAutoScroll();
            measurementsView.setInterval(2000);
        } else {
            measurementsView.stopAutoScroll();
        }

        // For merged emergency lights the block shows the channel count: 3 channels give "3" and
        // the quantity string for 3. The icon alarm is then set from the group status.
        if (group.hasMergedEmergencyLights()) {
            int channelsNumber = group.getChannels().size();

            mergedGroupCountView.setText(String.format("%d", channelsNumber));
            mergedGroupTypeView.setText(getResources().getQuantityString(R.plurals.overview_number_light, channelsNumber, channelsNumber));
            mergedGroupBlock.setVisibility(View.VISIBLE);

            // update icon alarm
            iconView.setAlarm(group.getStatus());
        } else {
            mergedGroupBlock.setVisibility(View.GONE);
        }

        StatePagerAdapter stateAdapter = new StatePagerAdapter(context, groupClickListener, group, allReady);
        statusView.setAdapter(stateAdapter);
        statusView.setLayoutParams(new LinearLayout.LayoutParams(
                Math.round(stateAdapter.maxWidth),
                Math.round(stateAdapter.maxHeight)));
        // Uses the same sizing and the same 2000 ms auto-scroll rule as the measurements pager,
        // based on the state adapter's page count.
        if (stateAdapter.getCount() > 0) {
            statusView.startAutoScroll();
            statusView.setInterval(2000);
        } else {
            statusView.stopAutoScroll();
        }

        // check if we should pause any of the group controls
        boolean performingReclose = false;
        // OperateCallback writes this key as a wall-clock time in ms when a reclose is inhibited.
        // A missing key reads as 0, so the comparison is false and nothing is paused.
        if (group.getStateChannel() != null) {

            Context appContext = getContext();
            String channelId = group.getStateChannel().getChannelId();

            long recloseTime = PreferenceManager
                .getDefaultSharedPreferences(appContext)
                    .getLong("reclose_channel_" + channelId, 0);

            // While the current time is before the stored time, only the spinner shows. For
            // example, a stored time 10 s ahead keeps both controls hidden on every update during
            // those 10 s.
            performingReclose = System.currentTimeMillis() < recloseTime;
        }
        if (performingReclose) {
            progressView.setVisibility(View.VISIBLE);
            breakerControlButton.setVisibility(View.GONE);
            recloseButton.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);

            // The switch is shown only in the quaternary state. It is enabled only when channels
            // are ready, the group is in the secondary state and no backend issue is flagged.
            if (group.isQuaternaryState()) {
                breakerControlButton.setVisibility(View.VISIBLE);
                breakerControlButton.setEnabled(allReady && group.isSecondaryState() && !AppPreferences.hasBackendIssue(context));
            } else {
                breakerControlButton.setVisibility(View.GONE);
            }
            // setChecked fires the change listener, so the listener is removed first. Otherwise
            // syncing the switch to the group would open the confirm dialog and could send an
            // operation.
            breakerControlButton.setOnCheckedChangeListener(null);
            breakerControlButton.setChecked(group.isPrimaryState());
            breakerControlButton.setOnCheckedChangeListener(breakerListener);


            // The reclose button shows in the tertiary state and is enabled only when all channels
            // are ready.
            if (group.isTertiaryState()) {
                recloseButton.setVisibility(View.VISIBLE);
                recloseButton.setEnabled(allReady);
            } else {
                recloseButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Handles a user toggle of the breaker switch. The new checked value is ignored: the operation
     * is chosen from the channel's effective state when OK is pressed.
     */
    public class BreakerCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            final Channel channel = group.getStateChannel();
            // A group without a state channel ignores the toggle.
            if (channel == null) return;

            // Controls stay hidden and the spinner shows while the dialog is open. Cancel calls
            // updateFromGroup, which restores them and resets the switch's checked state.
            breakerControlButton.setVisibility(View.GONE);
            recloseButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateFromGroup(group);
                }
            };
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Operation operation;
                    String channelId = channel.getChannelId();
                    // A closed channel is opened. Any other effective state leads to a CLOSE.
                    if (channel.getEffectiveState() == ChannelState.CLOSE) {
                        operation = Operation.OPEN;
                    } else {
                        operation = Operation.CLOSE;
                    }
                    OperateApi.OperateRequest request = new OperateApi.OperateRequest(channelId, operation);
                    // The request runs on the hosting ConnectionActivity's dwhManager, and
                    // OperateCallback receives its result.
                    SpiceManager spiceManager = smartlinkContextOf(GroupView.this).dwhManager;
                    spiceManager.execute(new CachedSpiceRequest<>(request, null, 0L), new OperateCallback(channel, operation));

                    // The remote-control event is tracked as soon as the request is queued, before
                    // any result arrives.
                    logRemoteControlEvent(GroupView.this, operation);
                }
            };

            int titleResource;
            int messageResource;
            int noButtonResource;
            int yesButtonResource;

            // Breakers use open/close wording and other channels use off/on wording. In each pair
            // the first string is chosen when the channel is closed, which matches the OPEN sent
            // for a closed channel.
            if (channel.isBreaker()) {
                titleResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_open_dialog_title : R.string.command_close_dialog_title;
                messageResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_open_dialog_message : R.string.command_close_dialog_message;
                noButtonResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_open_dialog_no : R.string.command_close_dialog_no;
                yesButtonResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_open_dialog_yes : R.string.command_close_dialog_yes;
            } else {
                titleResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_off_dialog_title : R.string.command_on_dialog_title;
                messageResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_off_dialog_message : R.string.command_on_dialog_message;
                noButtonResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_off_dialog_no : R.string.command_on_dialog_no;
                yesButtonResource = channel.getEffectiveState() == ChannelState.CLOSE ? R.string.command_off_dialog_yes : R.string.command_on_dialog_yes;
            }

            // showConfirmDialog makes the dialog non-cancelable, so it closes through one of these
            // two buttons.
            showConfirmDialog(GroupView.this, channel, titleResource, messageResource, noButtonResource, yesButtonResource, cancelListener, okListener);
        }
    }

    /**
     * Follows the same flow as BreakerCheckedListener, but always sends RECLOSE and uses the
     * reclose strings.
     */
    public class RecloseClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            final Channel channel = group.getStateChannel();
            if (channel == null) return;

            breakerControlButton.setVisibility(View.GONE);
            recloseButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateFromGroup(group);
                }
            };
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String channelId = channel.getChannelId();
                    OperateApi.OperateRequest request = new OperateApi.OperateRequest(channelId, Operation.RECLOSE);
                    SpiceManager spiceManager = smartlinkContextOf(GroupView.this).dwhManager;
                    spiceManager.execute(new CachedSpiceRequest<>(request, null, 0L), new OperateCallback(channel, Operation.RECLOSE));

                    logRemoteControlEvent(GroupView.this, Operation.RECLOSE);
                }
            };

            showConfirmDialog(GroupView.this, channel,
                    R.string.command_reclose_dialog_title,
                    R.string.command_reclose_dialog_message,
                    R.string.command_reclose_dialog_no,
                    R.string.command_reclose_dialog_yes, cancelListener, okListener);
        }
    }

    /**
     * CLOSE and OPEN map to their own actions. Every other operation is tracked as a reclose in
     * the remote-control category.
     */
    public static void logRemoteControlEvent(GroupView groupView, Operation operation) {
        int action;
        if (operation == Operation.CLOSE) {
            action = R.string.event_action_close;
        } else if (operation == Operation.OPEN) {
            action = R.string.event_action_open;
        } else {
            action = R.string.event_action_reclose;
        }
        groupView.getSmartlinkContext().getSmartlinkApplication().trackErrorCode(R.string.event_category_remote_control, action);
    }

    /**
     * The title and message resources are both formatted with the group's label as their argument,
     * so groupView.group must already be set.
     */
    public static void showConfirmDialog(GroupView groupView,
                                          Channel channel,
                                          int titleResource,
                                          int messageResource,
                                          int noButtonResource,
                                          int yesButtonResource,
                                          DialogInterface.OnClickListener cancelListener,
                                          DialogInterface.OnClickListener okListener) {
        Resources resources = groupView.getResources();
        Group group = groupView.group;
        String groupLabel = group.getLabelText();

        TitledDialogBuilder dialog = new TitledDialogBuilder(groupView.getContext(), null, null);
        String title = resources.getString(titleResource, groupLabel);
        dialog.titleView.setText(title);
        String message = resources.getString(messageResource, groupLabel);
        dialog.messageView.setText(message);
        // The dialog cannot be dismissed by back or outside touch. That ensures cancelListener or
        // okListener runs to restore the row or send the request.
        dialog.setCancelable(false);
        dialog.setNegativeButton(resources.getString(noButtonResource), cancelListener);
        dialog.setPositiveButton(resources.getString(yesButtonResource), okListener);
        dialog.build().show();
    }

    /**
     * Static access to the same cast as getSmartlinkContext, used by the listeners to reach
     * dwhManager.
     */
    public static ConnectionActivity smartlinkContextOf(GroupView groupView) {
        return groupView.getSmartlinkContext();
    }

    /**
     * Handles the result of an open, close or reclose request. channel and operation choose the
     * failure message and, for an inhibited reclose, the channel to reschedule.
     */
    public class OperateCallback extends ApiCallback {

        public Channel channel;
        public Operation operation;

        public OperateCallback(Channel channel, Operation operation) {
            super(GroupView.this.getContext());
            this.channel = channel;
            this.operation = operation;
        }

        @Override
        public void onSuccess(Object response) {
            OperationResult operationResult = (OperationResult) response;
            // An immediate refresh broadcast is sent before the delayed refresh below.
            GroupListFragment.sendRefreshBroadcast(GroupView.this.getContext());

            // Wait 5 seconds to refresh groups and retrieve the new breaker state
            Context context = GroupView.this.getContext();
            new Handler(context.getMainLooper()).postDelayed(new DelayedRefreshTask(context), 5000);
        }

        @Override
        public void onFailure(SpiceException apiError) {
            Group group = GroupView.this.group;
            String groupLabel = group.getLabelText();

            int messageResource;
            // Only a reclose failure reads the server's error body. Open and close failures go
            // straight to the generic toast.
            if (operation == Operation.RECLOSE) {
                messageResource = R.string.command_operate_reclose_failed;

                // If the reclose request is inhibited, schedule the reclose for
                // the end of the inhibition period.
                OperationError operationError = null;
                // If any step fails (cause not a RetrofitError, no response, a body that is not a
                // TypedByteArray, unparsable JSON), the exception is swallowed, operationError
                // stays null and the generic reclose toast follows.
                try {
                    RetrofitError cause = (RetrofitError) apiError.getCause();
                    String body = new String(((TypedByteArray) cause.getResponse().getBody()).getBytes());
                    operationError = new GsonBuilder().create().fromJson(body, OperationError.class);
                } catch (Exception ignored) {}
                if (operationError != null && operationError.getData() != null) {
                    // The inhibited case also needs error code 403. The locked case below is
                    // matched on status alone.
                    if (operationError.getErrorCode() == 403
                            && operationError.getData().getStatus() == OperationErrorStatus.INHIBITED) {
                        // The retry time is disabledUntil plus 10000 ms; for example, 1,000,000
                        // gives 1,010,000. It is later compared with System.currentTimeMillis and
                        // given to an RTC_WAKEUP alarm, so it is used as wall-clock ms.
                        long recloseTime = operationError.getData().getDisabledUntil() + 10000;
                        Context appContext = GroupView.this.getContext();
                        String channelId = channel.getChannelId();
                        // Storing the time makes every later updateFromGroup show the spinner
                        // instead of the controls until that moment.
                        PreferenceManager
                                .getDefaultSharedPreferences(appContext)
                                .edit()
                                .putLong("reclose_channel_" + channelId, recloseTime)
                                .apply();

                        // schedule the delayed reclose
                        AlarmManager alarms = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(appContext, RecloseReceiver.class);
                        // The per-channel action makes the intents for different channels unequal,
                        // so their pending intents and alarms stay separate even though they share
                        // request code 0.
                        intent.setAction("reclose_" + channelId);
                        intent.putExtra("channel", channelId);
                        intent.putExtra("groupLabel", groupLabel);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        // From API 23 the exact, allow-while-idle alarm can fire while the device
                        // is idle in Doze. Older versions use plain set.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            alarms.set(AlarmManager.RTC_WAKEUP, recloseTime, pendingIntent);
                        } else {
                            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, recloseTime, pendingIntent);
                        }

                        String message = GroupView.this.getContext().getResources().getString(
                                R.string.command_operate_reclose_inhibited, groupLabel);
                        TitledDialogBuilder builder = new TitledDialogBuilder(GroupView.this.getContext(), null, null);
                        builder.setTitle(R.string.command_operate_reclose_inhibited_title);
                        builder.setIconFromAttr(2);
                        builder.messageView.setText(message);
                        builder.show();
                        // Returns before the toast, refresh broadcast and failure tracking at the
                        // end. The stored time keeps the spinner showing on later updates.
                        return;
                    } else if (operationError.getData().getStatus() == OperationErrorStatus.LOCKED) {
                        String message = GroupView.this.getContext().getResources().getString(
                                R.string.command_operate_reclose_locked, groupLabel);
                        TitledDialogBuilder builder = new TitledDialogBuilder(GroupView.this.getContext(), null, null);
                        builder.setTitle(R.string.command_operate_reclose_locked_title);
                        builder.setIconFromAttr(4);
                        builder.messageView.setText(message);
                        builder.show();
                        GroupListFragment.sendRefreshBroadcast(GroupView.this.getContext());
                        return;
                    }
                }
            } else {
                // For the other operations, CLOSE maps to the on-failed message and anything else
                // to the off-failed message.
                messageResource = (operation == Operation.CLOSE
                        ? R.string.command_operate_on_failed
                        : R.string.command_operate_off_failed);
            }

            // Reached by open and close failures, and by reclose failures that are neither
            // inhibited nor locked.
            String message = GroupView.this.getContext().getResources().getString(messageResource, groupLabel);
            Toast.makeText(GroupView.this.getContext(), message, Toast.LENGTH_LONG).show();

            GroupListFragment.sendRefreshBroadcast(GroupView.this.getContext());

            showOperationFailure(GroupView.this.getContext(), operation);
        }
    }

    /**
     * Maps the operation to its failed action in the same way as logRemoteControlEvent. The
     * application context must be a SmartlinkApplication.
     */
    public static void showOperationFailure(Context context, Operation operation) {
        int actionResource;
        if (operation == Operation.CLOSE) {
            actionResource = R.string.event_action_close_failed;
        } else if (operation == Operation.OPEN) {
            actionResource = R.string.event_action_open_failed;
        } else {
            actionResource = R.string.event_action_reclose_failed;
        }
        SmartlinkApplication smartlinkApplication = (SmartlinkApplication) context.getApplicationContext();
        smartlinkApplication.trackError(R.string.event_category_remote_control, actionResource, R.string.empty, true);
    }

    /**
     * The view's context must be a ConnectionActivity; any other context throws ClassCastException
     * here.
     */
    private ConnectionActivity getSmartlinkContext() {
        Context context = getContext();
        return (ConnectionActivity) context;
    }

    public String getGroupId() {
        // Throws if updateFromGroup has not yet set group.
        return group.getGroupId();
    }

    public String getLabel() {
        // Returns the displayed text, which setLabel can make differ from the group's label.
        return labelView.getText().toString();
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Set on the top area and the status pager at once. Pager pages only get it from adapters
     * built in a later updateFromGroup.
     */
    public void setOnGroupClickListener(View.OnClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
        topView.setOnClickListener(this.groupClickListener);
        statusView.setOnClickListener(this.groupClickListener);
    }

    /**
     * Being static, the alarm can start it without a GroupView. It reads the channel id and label
     * from the extras OperateCallback stores.
     */
    public static class RecloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String channelId = intent.getStringExtra("channel");
            String groupLabel = intent.getStringExtra("groupLabel");

            // There is no activity dwhManager here, so each broadcast builds and starts its own
            // SpiceManager.
            SpiceManager spiceManager = new SpiceManager(DwhSpiceService.class);
            // A receiver's own context may not bind to a service: the application's does.
            spiceManager.start(context.getApplicationContext());

            OperateApi.OperateRequest request = new OperateApi.OperateRequest(channelId, Operation.RECLOSE);
            // Mirrors OperateCallback without the inhibited or locked handling. Success refreshes
            // now and again after 5000 ms; failure shows a toast, refreshes and tracks a reclose
            // failure.
            ApiCallback callback = new ApiCallback(context) {

                @Override
                public void onSuccess(Object response) {
                    OperationResult operationResult = (OperationResult) response;
                    GroupListFragment.sendRefreshBroadcast(context);

                    // Wait 5 seconds to refresh groups and retrieve the new breaker state
                    Context appContext = context;
                    new Handler(appContext.getMainLooper()).postDelayed(new DelayedRefreshTask(appContext), 5000);
                }

                @Override
                public void onFailure(SpiceException apiError) {
                    String message = context.getResources().getString(
                            R.string.command_operate_reclose_failed, groupLabel);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    GroupListFragment.sendRefreshBroadcast(context);

                    showOperationFailure(context, Operation.RECLOSE);
                }
            };

            spiceManager.execute(new CachedSpiceRequest<>(request, null, 0L), callback);
        }
    }
}
