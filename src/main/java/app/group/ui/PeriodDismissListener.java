/*
 * Deletes a list of reference periods when its dialog closes. It serves as both a dismiss listener
 * and a click listener, and a click runs the same code as a dismissal. The selection list is the
 * caller's own list and is changed in place.
 */
package app.group.ui;

import android.content.DialogInterface;

import com.octo.android.robospice.request.CachedSpiceRequest;

import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.network.dwh.api.PeriodsApi;
import com.fenvozo.smartlink.ui.group.GroupDetailFragment;

import java.util.List;

/**
 * On Yes, drops each listed period from the selection and sends one delete request per period.
 * The group detail screen refreshes after each reply.
 */
public class PeriodDismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

    public final GroupDetailFragment fragment;
    public final List<ReferencePeriod> periods;
    public final List<ReferencePeriod> selectedPeriods;

    public PeriodDismissListener(GroupDetailFragment fragment, List<ReferencePeriod> periods, List<ReferencePeriod> selectedPeriods) {
        this.fragment = fragment;
        this.periods = periods;
        this.selectedPeriods = selectedPeriods;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onDismiss(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // An empty list sends nothing; with three periods, three requests go out and the detail
        // screen refreshes three times, once per reply.
        for (ReferencePeriod period : this.periods) {
            // List.remove drops only the first element equal to the period.
            this.selectedPeriods.remove(period);
            fragment.getRequestExecutor().execute(
                    new CachedSpiceRequest<>(new PeriodsApi.DeletePeriodRequest(period), null, 0L),
                    new GroupDetailCallback(fragment, fragment.getActivity())
            );
        }
    }
}
