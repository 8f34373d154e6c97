/*
 * Runs the reference-period form for the group passed in the activity's intent. onCreateView
 * builds the form on a current-month period, lets fillForm replace its values, and enables editing
 * only when the group allows it. Tapping the period opens the selector, whose result comes back
 * through onActivityResult. save checks the label, builds the period from the form and sends the
 * request made by createRequest. On success it finishes the host activity with RESULT_OK.
 * EfficiencyEditFragment changes only fillForm and createRequest.
 */
package periods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.network.dwh.api.PeriodsApi;
import com.fenvozo.smartlink.ui.consumption.PeriodSelectionFragment;
import com.fenvozo.smartlink.ui.consumption.SelectReferencePeriodActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

import app.api.ApiCallback;
import app.data.AppPreferences;
import app.ui.BaseFragment;
import app.ui.SmartlinkDialogFragment;

/**
 * Form of a new reference period of the group (extra "group"): label, comment and the period,
 * chosen in SelectReferencePeriodActivity; its Save button sends the period and closes the form.
 */
public class EfficiencyCreateFragment extends BaseFragment implements SmartlinkDialogFragment {

    /**
     * Request code of the period selector; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_PERIOD = 1;

    public Group group;
    public ConsumptionPeriod consumptionPeriod;
    public EditText labelView;
    public EditText commentView;
    public TextView periodView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.efficiency_form_fragment, container, false);
        group = (Group) getActivity().getIntent().getSerializableExtra("group");
        labelView = view.findViewById(R.id.efficiency_form_label);
        commentView = view.findViewById(R.id.efficiency_form_comment);
        periodView = view.findViewById(R.id.efficiency_form_period);
        // This default is set before fillForm, so a subclass can replace it, and the label set
        // below shows whichever period is left.
        consumptionPeriod = ConsumptionPeriod.create(SelectionType.MONTH_CURRENT, AppPreferences.getTimeZone(getActivity()), null);
        fillForm();
        periodView.setText(consumptionPeriod.formatLabel(getActivity()));

        // Editing needs every channel of the group to be ready and no known backend issue.
        // Otherwise all four fields, Save included, are disabled and the values already shown
        // stay.
        boolean enabled = group.allChannelsReady() && !AppPreferences.hasBackendIssue(getActivity());
        View save = view.findViewById(R.id.efficiency_form_save);
        for (View field : new View[]{labelView, commentView, periodView, save}) {
            field.setEnabled(enabled);
        }
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectReferencePeriodActivity.class);
                // The current period goes along so the selector opens on it.
                intent.putExtra(PeriodSelectionFragment.ARGS_PERIOD, consumptionPeriod);
                startActivityForResult(intent, REQUEST_PERIOD);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    /** A new period starts empty, on the current month. */
    public void fillForm() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection keeps the period already chosen.
        if (requestCode == REQUEST_PERIOD && resultCode == Activity.RESULT_OK) {
            consumptionPeriod = (ConsumptionPeriod) data.getSerializableExtra(PeriodSelectionFragment.ARGS_PERIOD);
            periodView.setText(consumptionPeriod.formatLabel(getActivity()));
        }
    }

    public final void save() {
        // Surrounding spaces are dropped, so a label made only of spaces counts as empty: the
        // error shows on the field and no request is sent.
        String label = labelView.getText().toString().trim();
        if (label.isEmpty()) {
            labelView.setError(getString(R.string.efficiency_form_label_empty));
            return;
        }
        // The comment is sent untrimmed, and the period is sent as the start and end milliseconds
        // of the chosen ConsumptionPeriod.
        ReferencePeriod period = new ReferencePeriod(label, commentView.getText().toString(),
                consumptionPeriod.getStart().getMillis(), consumptionPeriod.getEnd().getMillis(), group);
        getRequestExecutor().execute(new CachedSpiceRequest<>(createRequest(period), null, 0L),
                new ApiCallback<ReferencePeriod>(getActivity()) {
                    @Override
                    public void onSuccess(ReferencePeriod result) {
                        // RESULT_OK tells the activity that opened the form that a period was
                        // saved.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(SpiceException spiceException) {
                        // The form stays open with its entries, so Save can be pressed again.
                        Toast.makeText(getActivity(), R.string.efficiency_save_failure, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds a create request; EfficiencyEditFragment overrides this to send a save request under
     * the existing period's id.
     */
    public SpiceRequest<ReferencePeriod> createRequest(ReferencePeriod period) {
        return new PeriodsApi.CreatePeriodRequest(period);
    }

    @Override
    public boolean canSave() {
        return true;
    }
}
