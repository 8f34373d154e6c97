/*
 * Card that edits an instant-value threshold trigger with three controls: a radio pair picks above
 * or below, a threshold seek bar holds an offset from the channel's minimum, and a duration seek
 * bar moves in 30-unit steps. createTrigger or loadTrigger must run first, because each calls
 * initRange, which sets the range, the unit and the seek listeners that the other methods rely on.
 * getTrigger reads the widgets back and rebuilds the trigger as an above or below subclass on each
 * call. Changing the radio selection recolors the threshold bar and then calls refreshVisibility,
 * which shows or hides the holder's content according to isValid.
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
import com.fenvozo.smartlink.model.rule.trigger.InstantValueAboveThresholdTrigger;
import com.fenvozo.smartlink.model.rule.trigger.InstantValueBelowThresholdTrigger;
import com.fenvozo.smartlink.model.rule.trigger.InstantValueThresholdTrigger;
import animation.ViewFader;

public class InstantThresholdView extends TriggerView<InstantValueThresholdTrigger>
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
     * Offset and span of the threshold bar; these defaults hold only until initRange replaces them
     * from the channel.
     */
    public Integer minThreshold = 0;
    public Integer thresholdRange = 100;
    /**
     * String resource for the unit label, set in initRange and read by
     * InstantThresholdSeekListener.
     */
    public int unitResId;

    public InstantThresholdView(Context context)
    {
        super(context);
    }

    //
    // VIEW STYLE
    //

    public void inflateLayout()
    {
        // Inflates into this card itself, so the findViewById lookups below resolve against this
        // layout.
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

                // The old drawable's bounds are captured here and set on the replacement below, so
                // the swapped drawable is drawn over the same area.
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

                // A direction is now chosen, so validity may have changed and the holder's content
                // and footer may need to appear.
                refreshVisibility();
            }
        });
        // These fields are assigned after the listener above is registered, which works because
        // the listener reads them only when it fires.
        seekbarLayout = findViewById(R.id.rule_form_analog_seekbar_layout);
        thresholdText = findViewById(R.id.rule_form_analog_threshold);
        thresholdSeekBar = findViewById(R.id.rule_form_analog_seekbar);
        TextView thresholdMinusBtn = findViewById(R.id.rule_form_analog_seekbar_minus);
        thresholdMinusBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // SeekBar clamps progress to its 0..max range, so minus at zero or plus at max
                // leaves the value unchanged.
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
                // Clamped the same way, to the duration bar's 0..6 range.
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
        // Replaces the white background that super applied, keeping its elevation and radius.
        setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    //
    // VALIDATION
    //

    @Override
    public boolean isValid()
    {
        // The duration text is written by InstantDurationSeekListener whenever the duration bar's
        // progress changes.
        return (eventGroup.getCheckedRadioButtonId() != -1) && (!durationText.getText().toString().isEmpty());
    }

    //
    // TRIGGER
    //

    @Override
    public void createTrigger(String groupId, Channel channel)
    {
        // initRange must run before the bars are sized, because it sets minThreshold and
        // thresholdRange.
        initRange(channel);
        this.trigger = new InstantValueAboveThresholdTrigger(groupId, channel.getChannelId());

        // The max is the span from max to min; with the fallback limits -25 and 50, the bar runs
        // 0..75.
        thresholdSeekBar.setMax(0 + thresholdRange);
        // Starts at absolute value 5: with min -25 the progress is 25 + 5 = 30, which the listener
        // shows as 5.
        thresholdSeekBar.setProgress(0 - minThreshold.intValue() + 5);
        // In integer division 175 / 30 is 5, so the max is 6, and 6 * 30 reaches 180.
        durationSeekBar.setMax(1 + (180 - 5) / 30);
        // The start position is the new trigger's default duration divided by 30, truncated.
        durationSeekBar.setProgress((trigger.duration) / 30);
    }

    @Override
    public InstantValueThresholdTrigger getTrigger()
    {
        // A new subclass instance is built from the current trigger on every call, so the
        // direction always follows the radio group; with nothing checked, the above branch is
        // taken.
        if (eventGroup.getCheckedRadioButtonId() == R.id.rule_form_analog_event_below)
        {
            this.trigger = new InstantValueBelowThresholdTrigger(this.trigger);
        }
        else
        {
            this.trigger = new InstantValueAboveThresholdTrigger(this.trigger);
        }
        // Converts the bar offset back to an absolute value: progress 30 with min -25 gives 5.
        this.trigger.threshold = 0 + thresholdSeekBar.getProgress() + minThreshold.intValue();

        // Step 0 maps to 5, and steps 1..6 map to 30..180.
        int durationInMinutes = durationSeekBar.getProgress() * 30;
        if(durationInMinutes == 0){
            durationInMinutes = 5;
        }
        this.trigger.duration = durationInMinutes;
        // Any duration outside 5..180 falls back to 30.
        if(this.trigger.duration < 5 || this.trigger.duration > 180){
            this.trigger.duration = 30;
        }


        return trigger;
    }

    @Override
    public void loadTrigger(Channel channel, InstantValueThresholdTrigger trigger)
    {
        initRange(channel);
        this.trigger = trigger;

        // The radios are set from the operator only when neither is checked, so a choice already
        // made survives a reload; any operator other than gte selects below.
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
        thresholdSeekBar.setMax(0 + thresholdRange);
        // Inverse of getTrigger: threshold 5 with min -25 gives progress 30, and the bar clamps
        // values outside the channel range.
        thresholdSeekBar.setProgress(0 + (trigger.threshold - minThreshold));
        durationSeekBar.setMax(1 + (180 - 5) / 30);
        // Division truncates: a stored 5 becomes step 0, which reads back as 5, and a stored 45
        // becomes step 1, which reads back as 30.
        durationSeekBar.setProgress(trigger.duration / 30);

        ViewFader.fade(this, View.VISIBLE);
        ViewFader.fade(seekbarLayout, View.VISIBLE);
        ViewFader.fade(durationTitleLayout, View.VISIBLE);
        ViewFader.fade(durationSeekbarLayout, View.VISIBLE);
    }

    /**
     * Falls back to -25..50 when the channel gives no limits. The seek listeners are registered
     * here, so the labels start updating only after a trigger has been created or loaded.
     */
    public final void initRange(Channel channel)
    {
        this.minThreshold = (channel.getAnalogMinValue() != null ? channel.getAnalogMinValue() : -25);
        Integer max = (channel.getAnalogMaxValue() != null ? channel.getAnalogMaxValue() : 50);
        this.thresholdRange = (max - minThreshold);
        this.unitResId = channel.getSensorUnit().getLabelId();
        this.thresholdSeekBar.setOnSeekBarChangeListener(new InstantThresholdSeekListener(this));
        this.durationSeekBar.setOnSeekBarChangeListener(new InstantDurationSeekListener(this));
    }
}
