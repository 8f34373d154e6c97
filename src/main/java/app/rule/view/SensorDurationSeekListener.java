/*
 * Renders the position of a SensorThresholdView's duration bar as text: the view's current trigger
 * converts the bar step into a raw duration, and the localized unit is appended.
 */
package app.rule.view;

import android.widget.SeekBar;

import com.fenvozo.smartlink.R;

public class SensorDurationSeekListener
		implements SeekBar.OnSeekBarChangeListener
{
	public final SensorThresholdView view;

	public SensorDurationSeekListener(SensorThresholdView view)
	{
		this.view = view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
	{
		// view.trigger must already be set, which holds because the view installs this listener
		// only after it assigns the trigger.
		view.durationText.setText(String.valueOf(view.trigger.convertToRawDuration(progress))
				+ view.getResources().getString(R.string.rule_form_sensor_duration_unit));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}
}
