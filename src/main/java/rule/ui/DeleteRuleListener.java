/*
 * Handles the positive button of the rule delete confirmation. It shows a progress dialog, sends a
 * DeleteRuleRequest for the fragment's rule, and hides the dialog when the answer comes. On
 * success the activity ends with RESULT_OK. On failure a toast appears and the screen stays open.
 */
package rule.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.dwh.api.RuleApi;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

import app.api.ApiCallback;
import app.ui.ProgressDialogHelper;

/**
 * "Delete" of the confirm dialog: deletes the edited rule, then closes the screen with RESULT_OK;
 * a failure shows a toast and keeps the screen.
 */
public class DeleteRuleListener implements DialogInterface.OnClickListener {
    public final RuleEditFragment fragment;

    public DeleteRuleListener(RuleEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shown before the request starts. Each callback dismisses it, so it never outlives the
        // answer.
        final AlertDialog progressDialog = ProgressDialogHelper.showProgressDialog(fragment.getActivity());
        RuleApi.DeleteRuleRequest request = new RuleApi.DeleteRuleRequest(fragment.rule.getRuleId());
        // The request is wrapped with no cache key and a zero duration.
        fragment.getRequestExecutor().execute(new CachedSpiceRequest<>(request, null, 0L), new ApiCallback<Void>(fragment.getActivity()) {
            @Override
            public void onSuccess(Void result) {
                progressDialog.dismiss();
                // Set before finish, so the screen that opened this one receives RESULT_OK.
                fragment.getActivity().setResult(Activity.RESULT_OK);
                fragment.getActivity().finish();
            }

            @Override
            public void onFailure(SpiceException error) {
                progressDialog.dismiss();
                Toast.makeText(fragment.getActivity(), R.string.rule_delete_failure, Toast.LENGTH_LONG).show();
            }
        });
    }
}
