/*
 * Receives the result of removing a reference period from the efficiency list. Success reloads the
 * list through the fragment, and failure shows a long toast instead.
 */
package periods;

import android.content.Context;
import android.widget.Toast;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ui.efficiency.EfficiencyListFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;

import app.api.ApiCallback;

/**
 * Result of a reference period's removal: the list is loaded again, or the failure is told.
 */
public class DeletePeriodCallback extends ApiCallback<Void> {

    public final EfficiencyListFragment fragment;
    public final Context context;

    public DeletePeriodCallback(EfficiencyListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSuccess(Void result) {
        fragment.loadPeriods();
    }

    @Override
    public void onFailure(SpiceException spiceException) {
        // No reload follows a failure, so the list's progress indicator is turned off here.
        fragment.showProgress(false);
        Toast.makeText(context, R.string.efficiency_delete_failure, Toast.LENGTH_LONG).show();
    }
}
