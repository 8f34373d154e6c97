/*
 * Edits an existing rule of a group. The rule and group arrive in the activity's intent, the rule
 * is fetched again from the server on first start, and bindRule fills the channel text, switches,
 * delete button and trigger view from it. saveRule writes the trigger, enabled flag and actions
 * back and sends them, and success finishes the activity with RESULT_OK. Whether the form can be
 * changed depends on the group's channels being ready and on the stored backend-issue and test-MAC
 * flags.
 */
package rule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Action;
import com.fenvozo.smartlink.model.group.ChannelAndTriggerType;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.network.dwh.api.RuleApi;

import java.util.Objects;

import app.data.AppPreferences;
import app.rule.view.LoadStatusTriggerView;
import app.rule.view.TriggerView;
import app.ui.ProgressDialogHelper;
import app.ui.TitledDialogBuilder;
import app.api.ApiCallback;
import com.octo.android.robospice.persistence.exception.SpiceException;
import app.api.SpiceManager;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class RuleEditFragment extends TriggerCardHolder {
    public static final int NO_REQUEST = 0;
    public TextView channelText;
    public Button deleteButton;
    public Group group;
    public Rule rule;
    /**
     * Stays true until the first bindRule(false), so onStart fetches the rule and bindRule creates
     * the trigger view only once.
     */
    public boolean firstLoad = true;

    /**
     * Saves when the form is usable and returns false in every case. When the save succeeds, its
     * callback finishes the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (this.group.allChannelsReady() && !AppPreferences.hasBackendIssue(getActivity())) {
            saveRule();
        }
        return false;
    }

    /**
     * Both extras must be present, because bindRule and onBackPressed use group and rule without
     * null checks.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.group = (Group) getActivity().getIntent().getSerializableExtra("group");
        this.rule = (Rule) getActivity().getIntent().getSerializableExtra("rule");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.rule_edit_fragment, viewGroup, false);
        bindViews(inflate);
        this.channelText = inflate.findViewById(R.id.event_view);
        this.deleteButton = inflate.findViewById(R.id.rule_form_delete_button);
        CardView cardView = inflate.findViewById(R.id.cardViewTrigger);
        return inflate;
    }

    /**
     * On first load the intent's copy is bound at once with bindRule(false), which also clears
     * firstLoad. When the fetch succeeds, the callback swaps in the server's rule and calls
     * bindRule(true), which leaves the trigger view as it is.
     */
    @Override
    public void onStart() {
        super.onStart();
        getTracker().trackScreen(R.string.screen_edit_rule);
        if (this.firstLoad) {
            RuleApi.GetRuleRequest getRuleRequest = new RuleApi.GetRuleRequest(this.rule.getRuleId());
            SpiceManager executor = getRequestExecutor();
            ApiCallback<Rule> callback = new ApiCallback<Rule>(getActivity()) {
                @Override
                public void onSuccess(Rule rule) {
                    RuleEditFragment.this.rule = rule;
                    RuleEditFragment.this.bindRule(true);
                }
            };
            Objects.requireNonNull(executor);
            executor.execute(new CachedSpiceRequest<>(getRuleRequest, null, 0L), callback);
            bindRule(false);
        }
    }

    /**
     * The channel text, enabled switch and action switches always follow the current rule.
     * reloaded only decides whether the trigger view is touched.
     */
    public final void bindRule(boolean reloaded) {
        ChannelAndTriggerType channelAndTriggerType = new ChannelAndTriggerType(this.group.findChannel(this.rule.getTrigger().getChannelId()), this.rule.getTrigger().getType());
        this.channelText.setText(channelAndTriggerType.describe(getActivity(), this.group));
        this.enabledSwitch.setChecked(this.rule.isEnabled());
        // Switches are only turned on for actions the rule has, and a switch that is already on is
        // never turned off here.
        for (Action action : this.rule.getActions()) {
            switch (action.getType()) {
                case EMAIL_NOTIFICATION:
                    this.emailSwitch.setChecked(true);
                    break;
                case NATIVE_PUSH_NOTIFICATION:
                    this.pushSwitch.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        // Channel readiness is checked again at click time, not only when binding.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RuleEditFragment.this.group.allChannelsReady()) {
                    RuleEditFragment.this.saveRule();
                }
            }
        });
        // There are three states. The form is locked when channels are not ready or a backend
        // issue is stored. A removable rule gets a delete button and an enabled switch. Otherwise
        // there is no delete button and the enabled switch is disabled.
        if (!this.group.allChannelsReady() || AppPreferences.hasBackendIssue(getActivity())) {
            this.enabledSwitch.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.saveButton.setEnabled(false);
        } else if (this.rule.isRemovable()) {
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TitledDialogBuilder titledDialogBuilder = new TitledDialogBuilder(RuleEditFragment.this.getActivity(), null, null);
                    titledDialogBuilder.setTitleResource(R.string.rule_form_confirm_delete_dialogbox_title);
                    titledDialogBuilder.setMessageResource(R.string.rule_form_confirm_delete_dialogbox_message);
                    titledDialogBuilder.setNegativeButton(R.string.cancel, null);
                    titledDialogBuilder.setPositiveButton(R.string.delete, new DeleteRuleListener(RuleEditFragment.this));
                    titledDialogBuilder.create().show();
                }
            });
            this.deleteButton.setVisibility(View.VISIBLE);
            this.enabledSwitch.setEnabled(true);
        } else {
            this.deleteButton.setOnClickListener(null);
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.enabledSwitch.setEnabled(false);
        }
        // Only non-reload binds touch the trigger view. The first one creates it for the rule's
        // trigger type, and each one loads the rule's trigger into it if a view exists.
        if (!reloaded) {
            if (this.firstLoad) {
                showTriggerView(this.rule.getTrigger().getType());
            }
            TriggerView triggerView = this.triggerView;
            if (triggerView != null) {
                triggerView.loadTrigger(channelAndTriggerType.getChannel(), this.rule.getTrigger());
            }
            this.firstLoad = false;
        }
        if (shouldHideSave()) {
            this.saveButton.setVisibility(View.GONE);
            this.actionsContainer.setVisibility(View.GONE);
        } else {
            this.saveButton.setVisibility(View.VISIBLE);
            this.actionsContainer.setVisibility(View.VISIBLE);
        }
        getActivity().invalidateOptionsMenu();
        // The form is forced on or off only in test-MAC or backend-issue mode. Otherwise the
        // enabled states set above stand.
        if (AppPreferences.isTestMacAddress(getActivity()) || AppPreferences.hasBackendIssue(getActivity())) {
            setFormEnabled(this.group.allChannelsReady() && !AppPreferences.hasBackendIssue(getActivity()));
        }
    }

    /**
     * Shows a progress dialog, then copies the trigger view's trigger (when there is one), the
     * enabled switch and the actions into rule and sends a save request. The callback dismisses
     * the dialog on both paths. A failure shows a long toast and leaves the activity open.
     */
    public final void saveRule() {
        SpiceManager executor;
        final AlertDialog showProgressDialog = ProgressDialogHelper.showProgressDialog(getActivity());
        TriggerView triggerView = this.triggerView;
        if (triggerView != null) {
            Trigger trigger = triggerView.getTrigger();
            this.rule.setTrigger(trigger);
        }
        this.rule.setEnabled(this.enabledSwitch.isChecked());
        this.rule.setActions(buildActions());
        RuleApi.SaveRuleRequest saveRuleRequest = new RuleApi.SaveRuleRequest(this.rule);
        executor = getRequestExecutor();
        ApiCallback<Rule> callback = new ApiCallback<Rule>(getActivity()) {
            @Override
            public void onSuccess(Rule rule) {
                showProgressDialog.dismiss();
                RuleEditFragment.this.getActivity().setResult(Activity.RESULT_OK);
                RuleEditFragment.this.getActivity().finish();
            }

            @Override
            public void onFailure(SpiceException apiError) {
                showProgressDialog.dismiss();
                Toast.makeText(RuleEditFragment.this.getActivity(), R.string.rule_save_failure, Toast.LENGTH_LONG).show();
            }
        };
        Objects.requireNonNull(executor);
        executor.execute(new CachedSpiceRequest<>(saveRuleRequest, null, 0L), callback);
    }

    /**
     * Save is hidden when there is no trigger view. With a view, it is hidden only when the group
     * is set, all its channels are ready, the trigger type is LOAD_STATUS_TRIGGER_STANDBY and the
     * view is not valid. For example, a valid standby trigger keeps save visible.
     */
    @Override
    public boolean shouldHideSave() {
        if (this.triggerView != null) {
            Group group = this.group;
            if (group == null || !group.allChannelsReady() || !this.triggerView.getTrigger().getType().equals(TriggerType.LOAD_STATUS_TRIGGER_STANDBY) || this.triggerView.isValid()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * The enabled switch can be turned on only for removable rules, even when the form is enabled.
     * The channel text colour follows the enabled state.
     */
    @Override
    public void setFormEnabled(boolean enabled) {
        super.setFormEnabled(enabled);
        this.deleteButton.setEnabled(enabled);
        this.channelText.setTextColor(getResources().getColor(enabled ? R.color.text_dark_secondary : R.color.text_light));
        this.enabledSwitch.setEnabled(this.rule.isRemovable() && enabled);
    }

    /**
     * Load-status trigger views also get their selected state set from the editable flag.
     */
    @Override
    public void onEditableChanged(boolean editable) {
        TriggerView triggerView = this.triggerView;
        if (triggerView instanceof LoadStatusTriggerView) {
            triggerView.setSelectedState(editable);
        }
        setFormEnabled(editable);
    }
}
