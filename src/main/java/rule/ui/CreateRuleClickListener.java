/*
 * Builds a new rule from the TriggerCard's trigger view, enabled switch and action switches, and
 * sends it to the server when save is tapped. RuleCreateCallback handles the answer.
 */
package rule.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.network.dwh.api.RuleApi;

import java.util.Objects;

import app.rule.view.TriggerView;
import app.ui.ProgressDialogHelper;
import app.api.ApiCallback;
import app.api.SpiceManager;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class CreateRuleClickListener implements View.OnClickListener {
    public final TriggerCard fragment;

    public CreateRuleClickListener(TriggerCard triggerCard) {
        this.fragment = triggerCard;
    }

    @Override
    public void onClick(View view) {
        SpiceManager executor;
        TriggerView triggerView = this.fragment.triggerView;
        // Does nothing until the trigger view exists and is valid. The rule type comes from the
        // trigger type. The progress dialog is dismissed by RuleCreateCallback.
        if (triggerView != null && triggerView.isValid()) {
            this.fragment.getTracker().trackEvent(R.string.event_category_alarm, R.string.event_action_alarm_create);
            // The dialog is shown before the request is built and stays open until the callback
            // runs.
            AlertDialog showProgressDialog = ProgressDialogHelper.showProgressDialog(this.fragment.getActivity());
            Trigger trigger = this.fragment.triggerView.getTrigger();
            Rule rule = new Rule(trigger);
            rule.setType(trigger.getType().getRuleType());
            // The enabled state and the actions are read from the card's switches at the moment of
            // the click.
            rule.setEnabled(this.fragment.enabledSwitch.isChecked());
            rule.setActions(this.fragment.buildActions());
            RuleApi.CreateRuleRequest createRuleRequest = new RuleApi.CreateRuleRequest(rule);
            executor = this.fragment.getRequestExecutor();
            ApiCallback<Rule> ruleCreateCallback = new RuleCreateCallback(this.fragment, this.fragment.getActivity(), showProgressDialog);
            Objects.requireNonNull(executor);
            // The request is wrapped with a null cache key and a zero cache duration.
            // requireNonNull throws NullPointerException before anything is sent if the card has
            // no executor.
            executor.execute(new CachedSpiceRequest<>(createRuleRequest, null, 0L), ruleCreateCallback);
        }
    }
}
