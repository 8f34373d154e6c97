/*
 * Reacts to a channel and trigger choice in the TriggerCard spinner. It shows the matching trigger
 * view, creates its trigger for the chosen channel, and decides whether the actions and the save
 * button appear.
 */
package rule.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fenvozo.smartlink.model.group.ChannelAndTriggerType;

import app.rule.view.TriggerView;

public class ChannelSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final TriggerCard.ChannelAndTriggerAdapter adapter;
    public final TriggerCard fragment;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public ChannelSpinnerListener(TriggerCard triggerCard, TriggerCard.ChannelAndTriggerAdapter channelAndTriggerAdapter) {
        this.fragment = triggerCard;
        this.adapter = channelAndTriggerAdapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        ChannelAndTriggerType item;
        TriggerView triggerView;
        // These are hidden first, so a choice whose trigger view is not yet valid leaves them
        // hidden.
        this.fragment.actionsContainer.setVisibility(View.INVISIBLE);
        this.fragment.saveButton.setVisibility(View.INVISIBLE);
        item = this.adapter.getItem(position);
        triggerView = this.fragment.showTriggerView(item.getTriggerType());
        if (triggerView != null) {
            triggerView.createTrigger(this.fragment.group.getGroupId(), item.getChannel());
            triggerView.setTriggerViewListener(this.fragment);
            if (triggerView.isValid()) {
                this.fragment.actionsContainer.setVisibility(View.VISIBLE);
                this.fragment.saveButton.setVisibility(View.VISIBLE);
            }
        } else {
            // With no trigger view for the type there is nothing to validate, so the controls are
            // shown at once.
            this.fragment.actionsContainer.setVisibility(View.VISIBLE);
            this.fragment.saveButton.setVisibility(View.VISIBLE);
        }
        // Save is enabled only when every channel of the group is ready, whatever its visibility.
        this.fragment.saveButton.setEnabled(this.fragment.group.allChannelsReady());
    }
}
