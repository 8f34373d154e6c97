/*
 * Holds a list of reference periods and filters it by group. getPeriodsByGroup walks the same list
 * that getPeriods returns, which is a mutable ArrayList subclass built as a copy of the
 * constructor's collection.
 */
package com.fenvozo.smartlink.model.efficiency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Periods implements Serializable {
    private ReferencePeriods periods;

    public Periods() {
        this(Collections.<ReferencePeriod>emptyList());
    }

    public Periods(Collection<ReferencePeriod> periods) {
        this.periods = new ReferencePeriods(periods);
    }

    public List<ReferencePeriod> getPeriods() {
        return periods;
    }

    public List<ReferencePeriod> getPeriodsByGroup(String groupId) {
        List<ReferencePeriod> groupPeriods = new ArrayList<>();
        for (ReferencePeriod p : periods) {
            // A period with an empty group list matches every group, and one with null groups
            // matches none; e.g. groups [g1] matches only "g1", while groups [] matches both "g1"
            // and "g2".
            if(p.getGroups() != null && (p.getGroups().isEmpty() || p.getGroups().contains(groupId))){
                groupPeriods.add(p);
            }
        }
        return groupPeriods;
    }

    public static class ReferencePeriods extends ArrayList<ReferencePeriod> {
        public ReferencePeriods() {
        }

        public ReferencePeriods(Collection<? extends ReferencePeriod> collection) {
            super(collection);
        }
    }
}
