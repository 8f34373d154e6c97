/*
 * Models a rule made of a trigger, a list of actions and server flags, with the JSON key id mapped
 * to ruleId by Gson. getStatus combines the enabled and active flags with the trigger's own status
 * to pick a display status. describeTrigger and getStatusText take their wording from the trigger.
 * The shared COMPARATOR orders rules by id, with null ids first.
 */
package com.fenvozo.smartlink.model.rule;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Action;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Rule implements Serializable {

    public static final RuleComparator COMPARATOR = new RuleComparator();
    private String name;
    @SerializedName(value = "id")
    private String ruleId;
    private boolean active;
    private boolean enabled;
    private boolean hidden;
    private RuleType type;
    private boolean removable;
    private Trigger trigger;
    private int unreadActiveCount;
    /** Set on a rule the server has just created. */
    private boolean created;
    /**
     * Starts as an immutable empty list when built through the constructor, so adding to it throws
     * until setActions replaces it.
     */
    private List<Action> actions = Collections.emptyList();

    public Rule(Trigger trigger) {
        this.trigger = trigger;
    }

    public List<Action> getActions() {
        return actions;
    }

    public String describeTrigger(Context context, Group group) {
        // Looks up the trigger's channel in the given group and hands both to the trigger, so the
        // trigger and the group must be non-null.
        return trigger.getRuleDescription(context, group, group.findChannel(trigger.getChannelId()));
    }

    public String getRuleId() {
        return ruleId;
    }

    /**
     * Disabled overrides everything and gives GREY. An enabled active rule takes its trigger's
     * status, or RED without a trigger. An enabled inactive rule is GREEN.
     */
    public RuleStatus getStatus() {
        if (!enabled) {
            return RuleStatus.GREY;
        }
        if (active) {
            return trigger != null ? trigger.getStatus() : RuleStatus.RED;
        }
        return RuleStatus.GREEN;
    }

    public String getStatusText(Context context) {
        // Only RED is more severe than ORANGE, so the alert wording is used for every other
        // trigger status; enabled then picks the with- or without-notification string. This reads
        // the trigger's status directly rather than getStatus and needs a non-null trigger.
        if (!getTrigger().getStatus().isMoreSevereThan(RuleStatus.ORANGE)) {
            return context.getString(enabled ? R.string.rule_with_notification_alert :
                                             R.string.rule_without_notification_alert);
        } else {
            return context.getString(enabled ? R.string.rule_with_notification :
                                             R.string.rule_without_notification);
        }
    }

    public int getStatusColor() {
        return enabled ? R.color.status_green : R.color.status_gray;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public RuleType getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public void setType(RuleType type) {
        this.type = type;
    }

    /**
     * A raw Comparator that casts both arguments to Rule, so other types throw ClassCastException.
     * Distinct non-null ids compare lexicographically, a null id sorts before any non-null one,
     * and equal or both-null ids give 0.
     */
    public static class RuleComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Rule rule1 = (Rule) o1;
            Rule rule2 = (Rule) o2;
            String rule1Id = rule1.getRuleId();
            String rule2Id = rule2.getRuleId();
            if (rule1Id != null && rule2Id != null && !rule1Id.equals(rule2Id)) {
                return rule1Id.compareTo(rule2Id);
            } else if (rule1Id == null && rule2Id != null) {
                return -1;
            } else if (rule2Id == null && rule1Id != null) {
                return 1;
            } else {
                return 0;
            }

        }
    }
}
