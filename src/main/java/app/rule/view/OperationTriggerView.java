/*
 * A rule-trigger view for operation triggers, whose class is fixed by kind. createTrigger builds
 * one for the channel, loadTrigger stores an existing one, and getTrigger returns the stored one,
 * each casting to the class that kind names. Every kind inflates the same empty layout, so there
 * are no inputs to read.
 */
package app.rule.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.LoadOverloadTrigger;
import com.fenvozo.smartlink.model.rule.trigger.RunningHoursTrigger;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.TripCountDetectionTrigger;

public class OperationTriggerView extends TriggerView {
    // 0: load overload, 1: running hours, other: trip count detection
    public final int kind;

    public OperationTriggerView(final Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public boolean isValid() {
        switch (kind) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void createTrigger(String name, Channel channel) {
        // Any kind other than 0 or 1 falls through to a trip-count trigger, so an out-of-range
        // kind still produces one rather than failing.
        switch (kind) {
            case 0:
                this.trigger = new LoadOverloadTrigger(name, channel.getChannelId());
                break;
            case 1:
                this.trigger = new RunningHoursTrigger(name, channel.getChannelId());
                break;
            default:
                this.trigger = new TripCountDetectionTrigger(name, channel.getChannelId());
                break;
        }
    }

    @Override
    public void inflateLayout() {
        // The three branches inflate the same empty layout, so kind makes no visible difference.
        switch (kind) {
            case 1:
                FrameLayout.inflate(getContext(), R.layout.rule_trigger_empty_view, this);
                break;
            case 2:
                FrameLayout.inflate(getContext(), R.layout.rule_trigger_empty_view, this);
                break;
            default:
                FrameLayout.inflate(getContext(), R.layout.rule_trigger_empty_view, this);
                break;
        }
    }

    @Override
    public Trigger getTrigger() {
        Trigger target;
        // A stored trigger of another class throws ClassCastException here, while a null one
        // passes through as null.
        switch (kind) {
            case 0:
                target = (LoadOverloadTrigger) trigger;
                break;
            case 1:
                target = (RunningHoursTrigger) trigger;
                break;
            default:
                target = (TripCountDetectionTrigger) trigger;
                break;
        }
        return target;
    }

    @Override
    public void loadTrigger(Channel channel, Trigger existingTrigger) {
        // The cast checks that the given trigger matches kind before it is stored, so a mismatch
        // fails at load time rather than later.
        switch (kind) {
            case 0:
                this.trigger = (LoadOverloadTrigger) existingTrigger;
                break;
            case 1:
                this.trigger = (RunningHoursTrigger) existingTrigger;
                break;
            default:
                this.trigger = (TripCountDetectionTrigger) existingTrigger;
                break;
        }
    }
}
