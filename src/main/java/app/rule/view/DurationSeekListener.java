/*
 * A seek bar listener that rewrites the duration label of the owning load-status view each time
 * progress changes; it ignores touch start and stop.
 */
package app.rule.view;

import android.widget.SeekBar;
import android.widget.TextView;

import dates.DateUtils;

public class DurationSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final LoadStatusTriggerView owner;

    public DurationSeekListener(LoadStatusTriggerView owner) {
        this.owner = owner;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        TextView durationText = owner.durationText;
        // Progress is passed unscaled, matching LoadStatusTriggerView, which saves progress as
        // duration minutes; changes made from code update the label just as user drags do.
        durationText.setText(DateUtils
                .formatDuration(durationText.getContext(),
                        progress * 1));
    }
}
