/*
 * Renders the position of an InstantThresholdView's duration seek bar as text, followed by the
 * localized duration unit.
 */
package app.rule.view;

import android.widget.SeekBar;

import com.fenvozo.smartlink.R;

public class InstantDurationSeekListener
        implements SeekBar.OnSeekBarChangeListener
{
    public final InstantThresholdView view;

    public InstantDurationSeekListener(InstantThresholdView view)
    {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
    {
		// Each step is worth 30, and step zero is shown as 5 rather than 0, so progress 2 reads 60
		// and progress 0 reads 5.
		int duration = progress * 30;
		if(duration == 0)
			duration = 5;

        view.durationText.setText(duration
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
