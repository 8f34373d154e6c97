/*
 * Renders the position of an InstantThresholdView's threshold seek bar as an absolute threshold
 * followed by the unit label.
 */
package app.rule.view;

import android.widget.SeekBar;

public class InstantThresholdSeekListener
        implements SeekBar.OnSeekBarChangeListener
{
    public final InstantThresholdView view;

    public InstantThresholdSeekListener(InstantThresholdView view)
    {
        this.view = view;
    }

    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {
        // Progress is an offset from minThreshold, so with minThreshold -25 and progress 30 the
        // text reads 5 followed by the unit.
        view.thresholdText.setText(view.minThreshold + i + view.getResources().getString(view.unitResId));
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
