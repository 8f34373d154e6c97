/*
 * A rule-trigger view for protection triggers, chosen by kind, that inflates the same empty layout
 * for every kind and always reports valid. Only kinds 0 and 1 can create a new trigger.
 * Slip-communication and trip-detection triggers can only come in through loadTrigger, which casts
 * the given trigger to the class that kind names, and getTrigger casts it back the same way.
 */
package app.rule.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.AuxiliaryCommunicationLostTrigger;
import com.fenvozo.smartlink.model.rule.trigger.LoadVoltageLostTrigger;
import com.fenvozo.smartlink.model.rule.trigger.SlipCommunicationLostTrigger;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.TripDetectionTrigger;

public class ProtectionTriggerView extends TriggerView {
    // 0: auxiliary communication lost, 1: load voltage lost, 2: slip communication lost, other: trip detection
    public final int kind;

    public ProtectionTriggerView(final Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void createTrigger(String name, Channel channel) {
        switch (kind) {
            case 0:
                // New auxiliary-communication triggers get null as their third argument.
                this.trigger = new AuxiliaryCommunicationLostTrigger(name, channel.getChannelId(), null);
                break;
            case 1:
                this.trigger = new LoadVoltageLostTrigger(name, channel.getChannelId());
                break;
            case 2:
                throw new UnsupportedOperationException("SlipCommunicationLostTrigger creation not allowed");
            default:
                throw new UnsupportedOperationException("TripDetectionTrigger creation not allowed");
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
        // A stored trigger of another class throws ClassCastException, while a null one passes
        // through.
        switch (kind) {
            case 0:
                target = (AuxiliaryCommunicationLostTrigger) trigger;
                break;
            case 1:
                target = (LoadVoltageLostTrigger) trigger;
                break;
            case 2:
                target = (SlipCommunicationLostTrigger) trigger;
                break;
            default:
                target = (TripDetectionTrigger) trigger;
                break;
        }
        return target;
    }

    @Override
    public void loadTrigger(Channel channel, Trigger existingTrigger) {
        // Kind 3, and any value outside 0 to 2, accepts only a TripDetectionTrigger.
        switch (kind) {
            case 0:
                this.trigger = (AuxiliaryCommunicationLostTrigger) existingTrigger;
                break;
            case 1:
                this.trigger = (LoadVoltageLostTrigger) existingTrigger;
                break;
            case 2:
                this.trigger = (SlipCommunicationLostTrigger) existingTrigger;
                break;
            default:
                this.trigger = (TripDetectionTrigger) existingTrigger;
                break;
        }
    }
}
