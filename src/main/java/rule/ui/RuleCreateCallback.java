/*
 * Handles the server's answer to a rule creation started by CreateRuleClickListener and closes the
 * progress dialog it was given.
 */
package rule.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.rule.Rule;

import app.api.ApiCallback;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class RuleCreateCallback extends ApiCallback<Rule> {
    /**
     * The dialog opened by the click listener, which this callback is responsible for dismissing.
     */
    public final AlertDialog progressDialog;
    public final TriggerCard fragment;

    public RuleCreateCallback(TriggerCard triggerCard, Context context, AlertDialog dialog) {
        super(context);
        this.fragment = triggerCard;
        this.progressDialog = dialog;
    }

    /**
     * Reports Activity.RESULT_OK, so the caller sees the creation as successful. The dialog is
     * dismissed on both paths.
     */
    @Override
    public void onSuccess(Rule rule) {
        this.progressDialog.dismiss();
        this.fragment.getActivity().setResult(Activity.RESULT_OK);
        this.fragment.getActivity().finish();
    }

    @Override
    public void onFailure(SpiceException apiError) {
        // The activity is not finished, so the card stays on screen after the toast.
        this.progressDialog.dismiss();
        Toast.makeText(this.fragment.getActivity(), R.string.rule_create_failure, Toast.LENGTH_SHORT).show();
    }
}
