/*
 * Card that shows, without any inputs, the state label of a status-change trigger for a channel,
 * so getTrigger returns the trigger exactly as created or loaded.
 */
package app.rule.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.StatusChangedTrigger;

public class StatusChangedView extends TriggerView<StatusChangedTrigger>
{
	public TextView stateText;

	public StatusChangedView(Context context)
	{
		super(context);
	}

	//
	// VIEW STYLE
	//

	public void inflateLayout()
	{
		FrameLayout.inflate(getContext(), R.layout.rule_trigger_status_changed_view, this);

		stateText = findViewById(R.id.state_view);
	}

	//
	// TRIGGER
	//

	public void createTrigger(String groupId, Channel channel)
	{
		trigger = new StatusChangedTrigger(groupId, channel.getChannelId());

		// The label resource comes from both the trigger's state and the channel, so the same
		// state can read differently from one channel to another.
		stateText.setText(getContext().getString(trigger.getState().getLabelIdFor(channel)));
	}

	public StatusChangedTrigger getTrigger()
	{
		return trigger;
	}

	@Override
	public void loadTrigger(Channel channel, StatusChangedTrigger trigger)
	{
		this.trigger = trigger;

		// Same lookup as createTrigger, applied to the loaded trigger.
		stateText.setText(getContext().getString(this.trigger.getState().getLabelIdFor(channel)));
	}
}
