/*
 * Ranks rule statuses by a numeric importance that isMoreSevereThan compares strictly, so equal
 * levels are never more severe; YELLOW shares ORANGE's drawable but ranks just below it.
 */
package com.fenvozo.smartlink.model.rule;

import com.fenvozo.smartlink.R;

public enum RuleStatus {
    RED(10, R.drawable.status_red),
    ORANGE(5, R.drawable.status_orange),
    YELLOW(4, R.drawable.status_orange),
    GREEN(1, R.drawable.status_green),
    GREY(0, R.drawable.status_grey);

    private int importance;
    private int drawableId;

    RuleStatus(int importance,int drawableId) {
        this.importance = importance;
        this.drawableId = drawableId;
    }

    public boolean isMoreSevereThan(RuleStatus other) {
        return this.importance > other.importance;
    }
}
