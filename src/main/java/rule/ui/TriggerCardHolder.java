/*
 * Base fragment for the rule create and edit screens. bindViews must run first, because every
 * other method uses the views it looks up. The trigger view in the card is chosen from the trigger
 * type and is kept in triggerView. The actions sent with a rule come from the e-mail and push
 * switches. For load status triggers, the view calls back here to open the standby settings or the
 * schedule editor. The edited schedule comes back through onActivityResult and is written into
 * that trigger and shown in the view. Subclasses decide when saving is hidden and what a change in
 * editability does.
 */
package rule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Action;
import com.fenvozo.smartlink.model.group.ActionType;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.LoadStatusTrigger;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;
import com.fenvozo.smartlink.ui.standby.StandByActivity;
import com.fenvozo.smartlink.ui.scheduling.SchedulingActivity;

import java.util.ArrayList;
import java.util.List;

import app.rule.view.ConsumptionTriggerView;
import app.rule.view.InstantThresholdView;
import app.rule.view.LoadStatusTriggerView;
import app.rule.view.OperationTriggerView;
import app.rule.view.ProtectionTriggerView;
import app.rule.view.SensorThresholdView;
import app.rule.view.StatusChangedView;
import app.rule.view.TriggerView;
import app.ui.BaseFragment;
import app.ui.SmartlinkDialogFragment;
import ruleform.RuleFormController;

/**
 * The rule form shared by the create and edit screens: the trigger card, the actions (enabled,
 * e-mail, push) and the save button. It makes the trigger view that fits a trigger type and opens
 * the standby settings and the schedule editor for a load status trigger.
 */
public abstract class TriggerCardHolder extends BaseFragment
        implements SmartlinkDialogFragment, LoadStatusTriggerView.ActionListener, RuleFormController {
    /** Request code of the schedule editor, which returns its rules under "sqdhuiqfh". */
    public static final int SCHEDULING_REQUEST = 1;

    public ViewGroup triggerContainer;
    public View actionsContainer;
    public Button saveButton;
    public CompoundButton enabledSwitch;
    public CompoundButton emailSwitch;
    public CompoundButton pushSwitch;
    public TriggerView triggerView;
    /** Shown only while the trigger view is valid (see TriggerView.refreshVisibility). */
    public View contentView;
    public View footerView;

    public void bindViews(View view) {
        triggerContainer = view.findViewById(R.id.rule_trigger_container);
        actionsContainer = view.findViewById(R.id.rule_form_actions);
        enabledSwitch = view.findViewById(R.id.rule_form_enabled);
        emailSwitch = view.findViewById(R.id.rule_form_email);
        pushSwitch = view.findViewById(R.id.rule_form_push);
        saveButton = view.findViewById(R.id.rule_form_save);
        // contentView and footerView are the same views as actionsContainer and saveButton.
        contentView = actionsContainer;
        footerView = saveButton;
    }

    /**
     * Adds one Action per checked switch, in a fixed order: e-mail first, then push. With both
     * switches on the result is [EMAIL_NOTIFICATION, NATIVE_PUSH_NOTIFICATION]. With both off it
     * is an empty list.
     */
    public List<Action> buildActions() {
        List<Action> actions = new ArrayList<>();
        if (emailSwitch.isChecked()) {
            Action action = new Action();
            action.setType(ActionType.EMAIL_NOTIFICATION);
            actions.add(action);
        }
        if (pushSwitch.isChecked()) {
            Action action = new Action();
            action.setType(ActionType.NATIVE_PUSH_NOTIFICATION);
            actions.add(action);
        }
        return actions;
    }

    /**
     * Puts the view for this trigger type in the trigger card, in place of the previous one; types
     * with nothing to edit get no view (null).
     */
    public TriggerView showTriggerView(TriggerType type) {
        Context context = getActivity();
        TriggerView view;
        // Several trigger types share one view class and differ only by the int passed to its
        // constructor.
        switch (type) {
            case SENSOR_THRESHOLD_TRIGGER:
                view = new SensorThresholdView(context);
                break;
            case WIRELESS_SENSOR_THRESHOLD_TRIGGER:
            case WIRELESS_SENSOR_ABOVE_THRESHOLD_TRIGGER:
            case WIRELESS_SENSOR_BELOW_THRESHOLD_TRIGGER:
                view = new InstantThresholdView(context);
                break;
            case LOAD_STATUS_TRIGGER_ON:
            case LOAD_STATUS_TRIGGER_OFF:
            case LOAD_STATUS_TRIGGER_STANDBY:
            case LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT:
                // Receives this fragment, which implements LoadStatusTriggerView.ActionListener,
                // so the view can open the standby and schedule screens.
                view = new LoadStatusTriggerView(context, this, type);
                break;
            case STATUS_CHANGED_TRIGGER:
                view = new StatusChangedView(context);
                break;
            case AUXILIARY_COMMUNICATION_LOST_TRIGGER:
                view = new ProtectionTriggerView(context, 0);
                break;
            case VOLTAGE_LOST_TRIGGER:
                view = new ProtectionTriggerView(context, 1);
                break;
            case SLIP_COMMUNICATION_LOST_TRIGGER:
                view = new ProtectionTriggerView(context, 2);
                break;
            case TRIP_DETECTION_TRIGGER:
                view = new ProtectionTriggerView(context, 3);
                break;
            case OVERLOAD_TRIGGER:
                view = new OperationTriggerView(context, 0);
                break;
            case RUNNING_HOURS_TRIGGER:
                view = new OperationTriggerView(context, 1);
                break;
            case TRIP_COUNT_DETECTION_TRIGGER:
                view = new OperationTriggerView(context, 2);
                break;
            case METER_CONSUMPTION_THRESHOLD_TRIGGER:
                view = new ConsumptionTriggerView(context, 1);
                break;
            case ZERO_CONSUMPTION_TRIGGER:
                view = new ConsumptionTriggerView(context, 2);
                break;
            default:
                view = null;
                break;
        }
        // Cleared even when the new view is null, so the card never keeps the view of an earlier
        // type.
        triggerContainer.removeAllViews();
        if (view != null) {
            triggerContainer.addView(view);
        }
        // Kept so onActivityResult can check which kind of view is showing.
        triggerView = view;
        return view;
    }

    /**
     * Covers the three switches and the save button, but not the trigger view.
     */
    public void setFormEnabled(boolean enabled) {
        enabledSwitch.setEnabled(enabled);
        emailSwitch.setEnabled(enabled);
        pushSwitch.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /** Back-press hook of the forms; true when the form has handled it. */
    public boolean onBackPressed() {
        return false;
    }

    public abstract boolean shouldHideSave();

    public abstract void onEditableChanged(boolean editable);

    /**
     * Forwards to the subclass hook onEditableChanged.
     */
    public void setAddButtonEnabled(boolean enabled) {
        onEditableChanged(enabled);
    }

    /**
     * Forwards to the subclass's shouldHideSave.
     */
    public boolean isAddButtonHidden() {
        return shouldHideSave();
    }

    /** The save menu item does what the form's save button does; that closes the screen itself. */
    @Override
    public boolean canSave() {
        // Returns false, so the caller does not save a second time.
        saveButton.performClick();
        return false;
    }

    @Override
    public void openStandbySettings(Channel channel, String groupId) {
        Intent intent = new Intent("android.intent.action.EDIT", null, getActivity(), StandByActivity.class);
        intent.putExtra("argChannel", channel);
        intent.putExtra("StandByGroup", groupId);
        startActivity(intent);
    }

    @Override
    public void openSchedulingRules(List<SchedulingRule> rules) {
        Intent intent = new Intent("android.intent.action.EDIT", null, getActivity(), SchedulingActivity.class);
        // Always sends an ArrayList copy, which can travel as a Serializable extra. A null list
        // becomes an empty one.
        intent.putExtra("sqdhuiqfh", rules == null ? new ArrayList<SchedulingRule>() : new ArrayList<>(rules));
        startActivityForResult(intent, SCHEDULING_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results are ignored, as is a schedule result when the card no longer shows a load
        // status trigger.
        if (requestCode == SCHEDULING_REQUEST && resultCode == Activity.RESULT_OK
                && triggerView instanceof LoadStatusTriggerView) {
            // Updates both the trigger model and the view, so the saved rule and the screen show
            // the same schedule.
            List<SchedulingRule> rules = (List<SchedulingRule>) data.getSerializableExtra("sqdhuiqfh");
            ((LoadStatusTrigger) triggerView.trigger).setSchedulingRules(rules);
            ((LoadStatusTriggerView) triggerView).showSchedule(rules);
        }
    }
}
