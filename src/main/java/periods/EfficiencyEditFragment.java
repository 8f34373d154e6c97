package periods;

import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.network.dwh.api.PeriodsApi;
import com.octo.android.robospice.request.SpiceRequest;

/**
 * Form of an existing reference period (extra "period"): the same form, filled from the period,
 * whose Save button sends the changed period under its id.
 */
public class EfficiencyEditFragment extends EfficiencyCreateFragment {

    public ReferencePeriod period;

    @Override
    public void fillForm() {
        // Requires the "period" extra; the current-month default is replaced by the stored period.
        period = (ReferencePeriod) getActivity().getIntent().getSerializableExtra("period");
        labelView.setText(period.getLabel());
        commentView.setText(period.getComment());
        consumptionPeriod = ConsumptionPeriod.fromReferencePeriod(period, getActivity());
    }

    @Override
    public SpiceRequest<ReferencePeriod> createRequest(ReferencePeriod changed) {
        // The id and groups come from the stored period, replacing the group set by save().
        changed.setId(period.getId());
        changed.setGroups(period.getGroups());
        return new PeriodsApi.SavePeriodRequest(changed);
    }
}
