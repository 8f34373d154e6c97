/*
 * Creates a new rule for a group. A spinner lists the group's channel and trigger-type pairs,
 * ChannelSpinnerListener shows the trigger view for the chosen pair, and CreateRuleClickListener
 * sends the rule when save is tapped. Save and the actions stay hidden until a choice yields a
 * valid trigger view. The card itself is the listener given to those trigger views.
 */
package rule.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.ChannelAndTriggerType;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;

import app.rule.view.LoadStatusTriggerView;
import app.rule.view.TriggerView;

public class TriggerCard extends TriggerCardHolder implements TriggerView.TriggerViewListener {
    public Spinner channelSpinner;
    /**
     * Read from the activity intent in onCreate, and used by both the adapter and the spinner
     * listener.
     */
    public Group group;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.group = (Group) getActivity().getIntent().getSerializableExtra("group");
    }

    /**
     * Email and push start switched on, while save and the actions start hidden until a channel
     * choice reveals them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.rule_create_fragment, viewGroup, false);
        bindViews(inflate);
        this.channelSpinner = inflate.findViewById(R.id.event_view);
        this.saveButton.setVisibility(View.INVISIBLE);
        this.emailSwitch.setChecked(true);
        this.pushSwitch.setChecked(true);
        this.actionsContainer.setVisibility(View.INVISIBLE);
        CardView cardView = inflate.findViewById(R.id.cardViewTriggerCreation);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().trackScreen(R.string.screen_create_rule);
        // The adapter and listener are set only once, so a later onStart keeps the current choice.
        // The save listener is replaced on each start.
        if (this.channelSpinner.getAdapter() == null) {
            ChannelAndTriggerAdapter channelAndTriggerAdapter = new ChannelAndTriggerAdapter(getActivity(), this.group);
            this.channelSpinner.setAdapter(channelAndTriggerAdapter);
            this.channelSpinner.setOnItemSelectedListener(new ChannelSpinnerListener(this, channelAndTriggerAdapter));
        }
        this.saveButton.setOnClickListener(new CreateRuleClickListener(this));
    }

    @Override
    public void onEditableChanged(boolean editable) {
        TriggerView triggerView = this.triggerView;
        if (triggerView instanceof LoadStatusTriggerView) {
            triggerView.setSelectedState(editable);
        }
        // This class does not override setFormEnabled, so the parent's version runs, and the
        // spinner is locked along with the form.
        super.setFormEnabled(editable);
        this.channelSpinner.setEnabled(editable);
    }

    /**
     * Unlike the edit screen, this ignores channel readiness. Save is hidden when there is no
     * trigger view, or when a LOAD_STATUS_TRIGGER_STANDBY trigger is not yet valid.
     */
    @Override
    public boolean shouldHideSave() {
        TriggerView triggerView = this.triggerView;
        return triggerView == null || (triggerView.getTrigger().getType().equals(TriggerType.LOAD_STATUS_TRIGGER_STANDBY) && !this.triggerView.isValid());
    }

    /**
     * Shows each pair's describe text for the group. Both the closed spinner and the dropdown
     * inflate the platform dropdown item layout, and a recycled view is reused when one is given.
     */
    public static class ChannelAndTriggerAdapter extends ArrayAdapter<ChannelAndTriggerType> {
        public Group group;

        public ChannelAndTriggerAdapter(Context context, Group group) {
            super(context, android.R.layout.simple_spinner_dropdown_item, group.getChannelAndTriggerTypes());
            this.group = group;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).describe(getContext(), this.group));
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).describe(getContext(), this.group));
            return view;
        }
    }
}
