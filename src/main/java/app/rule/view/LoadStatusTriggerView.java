/*
 * A rule-trigger view for load-status triggers that edits a standby duration with a seek bar and
 * plus/minus buttons, and shows today's scheduling slots. inflateLayout finds every child view the
 * other methods use, so it must run first. createTrigger then builds a new trigger, or loadTrigger
 * binds an existing one, and each decides which blocks show. getTrigger writes the seek bar back
 * as minutes and seeds a full-week rule into an empty schedule.
 */
package app.rule.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.LoadStatusTrigger;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleDayEnum;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;
import com.fenvozo.smartlink.ui.scheduling.SchedulingRuleView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import app.data.AppPreferences;
import ruleform.RuleFormController;

public class LoadStatusTriggerView extends TriggerView {
    public View standbyBlock;
    public View standbyButton;
    public View durationLayout;
    public SeekBar durationSeekBar;
    public TextView durationText;
    public TextView plusButton;
    public TextView minusButton;
    public CardView schedulingCard;
    public SchedulingRuleView schedulingView;
    public TextView manageAction;

    /**
     * True when the trigger is a standby-load one and the channel has no standby threshold; the
     * view then shows only the standby settings block, and isValid reports false.
     */
    public boolean standbyOnly = true;
    /**
     * Cleared after the first create or bind, so later binds keep the user's seek bar position and
     * skip the first-bind schedule setup.
     */
    public boolean firstBind = true;
    /**
     * Cast to RuleFormController on every click, so any other implementation throws
     * ClassCastException.
     */
    public final ActionListener actionListener;
    public TriggerType triggerType;

    @Override
    public void createTrigger(String name, Channel channel) {
        final Channel selectedChannel = channel;
        // A fresh listener ties the duration label to the seek bar before progress is set below,
        // so setting the progress also updates the label.
        this.durationSeekBar
                .setOnSeekBarChangeListener(new DurationSeekListener(this));
        LoadStatusTrigger loadTrigger = new LoadStatusTrigger(name, channel.getChannelId(), triggerType);
        this.trigger = loadTrigger;
        standbyOnly = loadTrigger.isStandbyLoad() && !channel.hasStandbyThreshold();

        // Only standby triggers show the duration. SeekBar clamps progress to 0..60, so a stored
        // 90 minutes shows as 60.
        if (((LoadStatusTrigger) this.trigger).isStandby()) {
            durationSeekBar.setMax(60);
            durationSeekBar.setProgress(((LoadStatusTrigger) this.trigger).getDurationMinutes() / 1);
            durationLayout.setVisibility(View.VISIBLE);
        } else {
            durationLayout.setVisibility(View.GONE);
        }

        // For standby-only triggers this hides the duration even when the branch above showed it.
        if (standbyOnly) {
            this.durationLayout.setVisibility(View.GONE);
            this.schedulingCard.setVisibility(View.GONE);
            this.standbyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((RuleFormController) actionListener).openStandbySettings(selectedChannel,
                            ((LoadStatusTrigger) trigger).getGroupId());
                }
            });
            this.standbyBlock.setVisibility(View.VISIBLE);
        } else {
            this.standbyBlock.setVisibility(View.GONE);
            this.schedulingCard.setVisibility(View.VISIBLE);
        }

        // Drawn from the new trigger's rules; a null list hides the schedule and shows the manage
        // action without changing its text.
        showSchedule(((LoadStatusTrigger) trigger).getSchedulingRules());

        this.firstBind = false;
    }

    /**
     * Saves the seek bar progress as the duration in minutes (progress 15 gives 15) before the
     * return; the stored trigger must be a LoadStatusTrigger.
     */
    @Override
    public Trigger getTrigger() {
        ((LoadStatusTrigger) trigger).setDurationMinutes(durationSeekBar.getProgress() * 1);


        // An empty, non-null rule list gets one full-week rule added to the trigger's own list, so
        // a second call adds nothing more; a null list stays null.
        if (((LoadStatusTrigger) trigger).getSchedulingRules() != null
                && ((LoadStatusTrigger) trigger).getSchedulingRules().isEmpty()) {
            ((LoadStatusTrigger) trigger).getSchedulingRules().add(SchedulingRule.createFullWeekRule());
        }
        return (LoadStatusTrigger) trigger;
    }

    /**
     * Draws the hour items of every rule whose days include today. Joda's day of week runs from 1
     * for Monday to 7 for Sunday, so the enum index is that value mod 7: Sunday gives 0 and Monday
     * gives 1.
     */
    public void showSchedule(List<SchedulingRule> rules) {
        // today's position in the day enum
        SchedulingRuleDayEnum currentDay = SchedulingRuleDayEnum.values()[(DateTime.now().getDayOfWeek()+7-7) % 7];
        ArrayList<SchedulingRuleEventItem> toDraw = new ArrayList<SchedulingRuleEventItem>();

        if (rules != null) {
            for (SchedulingRule current : rules) {
                if (current.getDays().contains(currentDay)) {
                    toDraw.addAll(current.getHours());
                }
            }
        }
        if (toDraw.size() > 0) {
            // INVISIBLE rather than GONE keeps the space of both views, so the card keeps its size
            // as they swap.
            this.manageAction.setVisibility(View.INVISIBLE);
            this.schedulingView.setSchedulingRules(toDraw);
            this.schedulingView.setVisibility(View.VISIBLE);
        } else {
            this.schedulingView.setVisibility(View.INVISIBLE);
            this.manageAction.setVisibility(View.VISIBLE);
            if (rules != null) {
                // The action reads as "create" when there are no rules and "change" when rules
                // exist only for other days.
                this.manageAction.setText(rules.isEmpty() ? R.string.create_scheduler_action : R.string.change_scheduler_action);
            }
        }
    }
    /**
     * Binds an existing trigger the same way createTrigger builds a new one, except that only the
     * first bind copies the stored duration into the seek bar and runs the schedule setup.
     */
    public void bindLoadStatus(final Channel target,
                                      final LoadStatusTrigger loadTrigger) {
        final Channel selectedChannel = target;
        this.durationSeekBar
                .setOnSeekBarChangeListener(new DurationSeekListener(this));
        this.trigger = loadTrigger;
        standbyOnly = loadTrigger.isStandbyLoad() && !target.hasStandbyThreshold();

        if (loadTrigger.isStandby()) {
            durationSeekBar.setMax(60);
            if (this.firstBind) {
                durationSeekBar.setProgress(loadTrigger.getDurationMinutes() / 1);
            }
            durationLayout.setVisibility(View.VISIBLE);
        } else {
            durationLayout.setVisibility(View.GONE);
        }

        if (standbyOnly) {
            this.durationLayout.setVisibility(View.GONE);
            this.schedulingCard.setVisibility(View.GONE);
            this.standbyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((RuleFormController) actionListener).openStandbySettings(selectedChannel, loadTrigger.getGroupId());
                }
            });
            this.standbyBlock.setVisibility(View.VISIBLE);
        } else {
            this.standbyBlock.setVisibility(View.GONE);
            this.schedulingCard.setVisibility(View.VISIBLE);
        }

        // The first bind hands the trigger its own rule list back, draws it and refreshes
        // visibility; the unconditional showSchedule below then draws it a second time.
        if (this.firstBind) {
            List<SchedulingRule> srs = loadTrigger.getSchedulingRules();
            ((LoadStatusTrigger) this.trigger).setSchedulingRules(srs);
            showSchedule(srs);
            refreshVisibility();
        }

        showSchedule(loadTrigger.getSchedulingRules());
        this.firstBind = false;
    }

    public LoadStatusTriggerView(final Context context, ActionListener actionListener, TriggerType triggerType) {
        super(context);
        this.actionListener = actionListener;
        this.triggerType = triggerType;
    }

    @Override
    public void inflateLayout() {
        FrameLayout.inflate(getContext(), R.layout.rule_trigger_load_status_view, this);

        standbyBlock = findViewById(R.id.rule_form_standby_block);
        standbyButton = findViewById(R.id.rule_form_standby_button);
        durationLayout = findViewById(R.id.rule_form_duration_layout);
        durationText = findViewById(R.id.rule_form_duration);
        durationSeekBar = findViewById(R.id.rule_form_duration_seekbar);

        minusButton = findViewById(R.id.rule_form_duration_seekbar_minus);
        // Each button moves the seek bar by one minute. SeekBar clamps the value, so pressing
        // minus at 0 or plus at 60 changes nothing.
        minusButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                durationSeekBar.setProgress(durationSeekBar.getProgress() - 1);
            }
        });
        plusButton = findViewById(R.id.rule_form_duration_seekbar_plus);
        plusButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                durationSeekBar.setProgress(durationSeekBar.getProgress() + 1);

            }
        });

        schedulingCard = findViewById(R.id.group_detail_scheduling_view);
        schedulingView = findViewById(R.id.scheduling_rules_widget);

        // All three schedule click targets open the current trigger's rules, so a trigger must be
        // set before the user can click them.
        schedulingView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((RuleFormController) actionListener).openSchedulingRules(((LoadStatusTrigger) trigger).getSchedulingRules());
            }
        });

        manageAction = findViewById(R.id.manage_scheduling_action);
        manageAction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((RuleFormController) actionListener).openSchedulingRules(((LoadStatusTrigger) trigger).getSchedulingRules());
            }
        });

        CardView seekLayout = findViewById(R.id.rule_form_duration_layout);

        LinearLayout schedulingGlobalLayout = findViewById(R.id.scheduling_global_layout);

        View.OnClickListener schedulingGlobalListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RuleFormController) actionListener).openSchedulingRules(((LoadStatusTrigger) trigger).getSchedulingRules());
            }
        };

        schedulingGlobalLayout.setOnClickListener(schedulingGlobalListener);
        // Controls start enabled only when the group is connected and no backend issue is flagged.
        setSelectedState(AppPreferences.isGroupConnected(getContext()) && !AppPreferences.hasBackendIssue(getContext()));
    }

    @Override
    public void styleCard() {
        setCardElevation(0.0f);
        setRadius(0.0f);
        setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Always false when standbyOnly is set. Otherwise a non-standby trigger is valid, and a
     * standby one needs non-empty duration text.
     */
    @Override
    public boolean isValid() {
        return !standbyOnly && (!((LoadStatusTrigger) this.trigger).isStandby() || !durationText.getText().toString().isEmpty());
    }

    /**
     * A trigger that is not a LoadStatusTrigger throws ClassCastException.
     */
    @Override
    public void loadTrigger(Channel channel, Trigger trigger) {
        bindLoadStatus(channel, (LoadStatusTrigger) trigger);
    }

    /**
     * Besides enabling or disabling each control, this recolours the schedule slots and the
     * duration texts, using the light colour when disabled.
     */
    @Override
    public void setSelectedState(boolean selected) {
        durationLayout.setEnabled(selected);
        durationText.setEnabled(selected);
        durationSeekBar.setEnabled(selected);
        standbyBlock.setEnabled(selected);
        schedulingView.setEnabled(selected);
        standbyButton.setEnabled(selected);
        plusButton.setEnabled(selected);
        minusButton.setEnabled(selected);
        manageAction.setEnabled(selected);
        schedulingView.timeslotPaint.setColor(getResources().getColor(
                selected ? R.color.scheduling_widget_timeslot : R.color.text_light));
        minusButton.setTextColor(getResources().getColor(
                selected ? R.color.text_dark : R.color.text_light));
        plusButton.setTextColor(getResources().getColor(
                selected ? R.color.text_dark : R.color.text_light));
        durationText.setTextColor(getResources().getColor(
                selected ? R.color.text_dark : R.color.text_light));
    }

    /**
     * Declares no methods; click handlers cast it to RuleFormController to open other screens.
     */
    public interface ActionListener {
    }

}
