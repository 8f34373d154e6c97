package rule.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.rule.Rule;

import app.api.ApiCallback;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class RuleCreateCallback extends ApiCallback<Rule> {
    public final AlertDialog progressDialog;
    public final TriggerCard fragment;

    public RuleCreateCallback(TriggerCard triggerCard, Context context, AlertDialog dialog) {
        super(context);
        this.fragment = triggerCard;
        this.progressDialog = dialog;
    }

    /**
     * -1 is Activity.RESULT_OK, so the caller sees the creation as successful. The dialog is
     * dismissed on both paths.
     */
    @Override
    public void onSuccess(Rule rule) {
        this.progressDialog.dismiss();
        this.fragment.getActivity().setResult(-1);
        this.fragment.getActivity().finish();
    }

    @Override
    public void onFailure(SpiceException apiError) {
        this.progressDialog.dismiss();
        Toast.makeText(this.fragment.getActivity(), R.string.rule_create_failure, 0).show();
    }
}
