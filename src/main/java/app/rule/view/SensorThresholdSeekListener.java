/*
 * Renders the position of a SensorThresholdView's threshold bar as an absolute value followed by
 * the unit label.
 */
package app.rule.view;

import android.widget.SeekBar;

public class SensorThresholdSeekListener
		implements SeekBar.OnSeekBarChangeListener
{
	public final SensorThresholdView view;

	public SensorThresholdSeekListener(SensorThresholdView view)
	{
		this.view = view;
	}

	public void onProgressChanged(SeekBar seekBar, int i, boolean b)
	{
		// Progress is an offset from minThreshold, so min -25 with progress 40 gives 15 followed
		// by the unit.
		view.thresholdText.setText(new StringBuilder("")
				.append(view.minThreshold.intValue() + i)
				.append(view.getResources().getString(view.unitResId))
				.toString());
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}
}
