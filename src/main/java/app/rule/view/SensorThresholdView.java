/*
 * Card that edits a SensorThresholdTrigger using the same layout as the instant variant, but
 * leaves duration scaling to the trigger, which supplies the max duration, the step units and the
 * raw conversion. createTrigger or loadTrigger must run first, because each assigns the trigger
 * and calls initRange to set the threshold range, the unit and the listeners. getTrigger writes
 * the operator, the absolute threshold and the duration step back into that same trigger object
 * rather than building a new one.
 */
package app.rule.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.SensorThresholdTrigger;
import animation.ViewFader;

public class SensorThresholdView extends TriggerView<SensorThresholdTrigger>
{
	public RadioGroup eventGroup;
	public RadioButton exceedRadio;
	public RadioButton belowRadio;
	public TextView thresholdText;
	public SeekBar thresholdSeekBar;
	public View durationTitleLayout;
	public TextView durationText;
	public View seekbarLayout;
	public View durationSeekbarLayout;
	public SeekBar durationSeekBar;
	/**
	 * These defaults are in effect only until initRange reads the channel's limits.
	 */
	public Integer minThreshold = 0;
	public Integer thresholdRange = 100;
	public int unitResId;

	public SensorThresholdView(Context context)
	{
		super(context);
	}

	//
	// VIEW STYLE
	//

	public void inflateLayout()
	{
		// Uses the same layout and ids as InstantThresholdView.
		FrameLayout.inflate(getContext(), R.layout.rule_trigger_sensor_threshold_view, this);

		eventGroup = findViewById(R.id.rule_form_analog_event_buttons);
		exceedRadio = findViewById(R.id.rule_form_analog_event_exceed);
		belowRadio = findViewById(R.id.rule_form_analog_event_below);
		eventGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				ViewFader.fade(seekbarLayout, 100);
				ViewFader.fade(durationTitleLayout, 100);
				ViewFader.fade(durationSeekbarLayout, 100);

				// Keeps the current bounds so the replacement drawable is drawn over the same
				// area.
				Rect bounds = thresholdSeekBar.getProgressDrawable().getBounds();
				if (exceedRadio.isChecked())
				{
					thresholdSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_threshold_gt));
				}
				else
				{
					thresholdSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_threshold_lt));
				}
				thresholdSeekBar.getProgressDrawable().setBounds(bounds);

				// Shows or hides the holder's content according to whether the form is now valid.
				refreshVisibility();
			}
		});
		seekbarLayout = findViewById(R.id.rule_form_analog_seekbar_layout);
		thresholdText = findViewById(R.id.rule_form_analog_threshold);
		thresholdSeekBar = findViewById(R.id.rule_form_analog_seekbar);
		TextView thresholdMinusBtn = findViewById(R.id.rule_form_analog_seekbar_minus);
		thresholdMinusBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// SeekBar clamps progress, so minus at zero does nothing.
				thresholdSeekBar.setProgress(thresholdSeekBar.getProgress() - 1);
			}
		});
		TextView thresholdPlusBtn = findViewById(R.id.rule_form_analog_seekbar_plus);
		thresholdPlusBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				thresholdSeekBar.setProgress(thresholdSeekBar.getProgress() + 1);
			}
		});
		durationTitleLayout = findViewById(R.id.rule_form_duration_title_layout);
		durationSeekbarLayout = findViewById(R.id.rule_form_duration_seekbar_layout);
		durationText = findViewById(R.id.rule_form_duration);
		durationSeekBar = findViewById(R.id.rule_form_duration_seekbar);
		TextView durationMinusBtn = findViewById(R.id.rule_form_duration_seekbar_minus);
		durationMinusBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				durationSeekBar.setProgress(durationSeekBar.getProgress() - 1);
			}
		});
		TextView durationPlusBtn = findViewById(R.id.rule_form_duration_seekbar_plus);
		durationPlusBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				durationSeekBar.setProgress(durationSeekBar.getProgress() + 1);
			}
		});
	}

	public void styleCard()
	{
		super.styleCard();
		setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
	}

	//
	// VALIDATION
	//

	@Override
	public boolean isValid()
	{
		// The duration text is written by SensorDurationSeekListener when the bar's progress
		// changes.
		return eventGroup.getCheckedRadioButtonId() != -1 && !durationText.getText().toString().isEmpty();
	}

	//
	// TRIGGER
	//

	@Override
	public void createTrigger(String groupId, Channel channel)
	{
		// The trigger is assigned before initRange, so the duration listener installed there
		// always finds a trigger to convert with.
		trigger = new SensorThresholdTrigger(groupId, channel);

		initRange(channel, trigger);
		thresholdSeekBar.setMax(thresholdRange);
		// Converts the threshold to an offset: a threshold of 20 with min -25 gives progress 45.
		thresholdSeekBar.setProgress(trigger.getThreshold() - minThreshold);
		// The duration bar counts in the trigger's units, and its max comes from the trigger.
		durationSeekBar.setMax(trigger.getMaxDuration());
		durationSeekBar.setProgress(trigger.getDurationInUnits());
	}

	@Override
	public SensorThresholdTrigger getTrigger()
	{
		// With nothing checked this yields gte, the same as choosing exceed.
		trigger.setOperator(eventGroup.getCheckedRadioButtonId() == R.id.rule_form_analog_event_below ? "lte" : "gte");
		trigger.setThreshold(thresholdSeekBar.getProgress() + minThreshold);
		// Passes the bar step unchanged; any scaling is left to the trigger.
		trigger.setDuration(durationSeekBar.getProgress());
		return trigger;
	}

	public void loadTrigger(Channel channel, SensorThresholdTrigger sensorTrigger)
	{
		trigger = sensorTrigger;
		// The wireless flag is set from whether the channel is a temperature sensor before any
		// duration values are read from the trigger.
		trigger.setWireless(channel.isTemperatureSensor());

		initRange(channel, trigger);
		// The direction is taken from the operator only when nothing is checked yet; anything but
		// gte picks below.
		if (!exceedRadio.isChecked() && !belowRadio.isChecked())
		{
			if ("gte".equals(trigger.getOperator()))
			{
				exceedRadio.setChecked(true);
				thresholdSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_threshold_gt));
			}
			else
			{
				belowRadio.setChecked(true);
				thresholdSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_threshold_lt));
			}
		}
		thresholdSeekBar.setMax(thresholdRange);
		// Uses the same offset mapping as createTrigger; the bar clamps thresholds outside the
		// channel range.
		thresholdSeekBar.setProgress(trigger.getThreshold() - minThreshold);
		durationSeekBar.setMax(trigger.getMaxDuration());
		durationSeekBar.setProgress(trigger.getDurationInUnits());

		ViewFader.fade(this, View.VISIBLE);
		ViewFader.fade(seekbarLayout, View.VISIBLE);
		ViewFader.fade(durationTitleLayout, View.VISIBLE);
		ViewFader.fade(durationSeekbarLayout, View.VISIBLE);
	}

	/**
	 * Falls back to -25..50, a range of 75, when the channel gives no limits, and installs the
	 * listeners that keep both labels up to date.
	 */
	public final void initRange(Channel channel, SensorThresholdTrigger sensorTrigger)
	{
		minThreshold = (channel.getAnalogMinValue() != null ? channel.getAnalogMinValue() : -25);
		Integer max = (channel.getAnalogMaxValue() != null ? channel.getAnalogMaxValue() : 50);
		thresholdRange = max - minThreshold;
		unitResId = channel.getSensorUnit().getLabelId();
		thresholdSeekBar.setOnSeekBarChangeListener(new SensorThresholdSeekListener(this));
		durationSeekBar.setOnSeekBarChangeListener(new SensorDurationSeekListener(this));
	}
}
