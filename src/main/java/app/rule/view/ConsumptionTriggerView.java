/*
 * A rule-trigger view for consumption triggers, whose behaviour is fixed by the kind given at
 * construction. createTrigger builds a new trigger for the channel, loadTrigger stores an existing
 * one, and getTrigger returns the stored one, each casting to the class that kind names. Every
 * kind inflates the same empty layout, so the view has no inputs of its own to read.
 */
package app.rule.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.MeterConsumptionThresholdTrigger;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.ZeroConsumptionTrigger;

/**
 * T appears only in unchecked casts; because it is erased, (T) checks nothing at run time, so only
 * the casts to concrete trigger classes can fail.
 */
public class ConsumptionTriggerView<T extends Trigger> extends TriggerView {
    // 0: no specific trigger type, 1: meter consumption threshold, other: zero consumption
    public final int kind;
    public ConsumptionTriggerView(final Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public boolean isValid() {
        boolean result;
        switch (kind) {
            case 1:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void createTrigger(String name, Channel channel) {
        switch (kind) {
            // Kind 0 leaves the trigger field untouched, so getTrigger later returns whatever was
            // stored before.
            case 0:
                break;
            case 1:
                this.trigger = (T) new MeterConsumptionThresholdTrigger(name, channel.getChannelId());
                break;
            case 2:
                // Kind 2 and the default branch build the same zero-consumption trigger, so any
                // kind other than 0 or 1 gets one.
                this.trigger = (T) new ZeroConsumptionTrigger(name, channel.getChannelId());
                break;
            default:
                this.trigger = (T) new ZeroConsumptionTrigger(name, channel.getChannelId());
                break;
        }
    }

    @Override
    public void inflateLayout() {
        switch (kind) {
            case 1:
                FrameLayout.inflate(getContext(), R.layout.rule_trigger_empty_view, this);
                break;
            case 2:
                FrameLayout.inflate(getContext(), R.layout.rule_trigger_empty_view, this);
                break;
            case 3:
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
        // A stored trigger of the wrong class throws ClassCastException for kinds 1 and above,
        // while a null passes through; kind 0 returns any class unchecked.
        switch (kind) {
            case 0:
                target = trigger;
                break;
            case 1:
                target = (MeterConsumptionThresholdTrigger) trigger;
                break;
            case 2:
                target = (ZeroConsumptionTrigger) trigger;
                break;
            default:
                target = (ZeroConsumptionTrigger) trigger;
                break;
        }

        return target;
    }

    @Override
    public void loadTrigger(Channel channel, Trigger existingTrigger) {
        switch (kind) {
            case 0:
                // Kind 0 stores a trigger of any class, while the other kinds check the class
                // through their concrete casts.
                this.trigger = (T) existingTrigger;
                break;
            case 1:
                this.trigger = (T) (MeterConsumptionThresholdTrigger) existingTrigger;
                break;
            case 2:
                this.trigger = (T) (ZeroConsumptionTrigger) existingTrigger;
                break;
            default:
                this.trigger = (T) (ZeroConsumptionTrigger) existingTrigger;
                break;
        }
    }
}
