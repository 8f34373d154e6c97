/*
 * Describes one labelled time span, stored as from/to epoch milliseconds, with a comment and the
 * ids of the groups it applies to; getInterval turns the span into a Joda Interval.
 */
package com.fenvozo.smartlink.model.efficiency;

import com.fenvozo.smartlink.model.group.Group;

import org.joda.time.Interval;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReferencePeriod implements Serializable {

    private String id;
    private String label;
    private long from;
    private long to;
    private String comment;
    private List<String> groups;


    /**
     * The group must be non-null because its id seeds the groups list; id stays null until setId
     * is called.
     */
    public ReferencePeriod(String label, String comment, long from, long to, Group group) {
        this.label = label;
        this.from = from;
        this.to = to;
        this.comment = comment;
        groups = new ArrayList<>();
        groups.add(group.getGroupId());
    }

    public String getComment() {
        return comment;
    }

    public long getFrom() {
        return from;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Joda rejects an interval whose end is before its start, so to must not be less than from; a
     * new Interval is built on each call.
     */
    public Interval getInterval() {
        return new Interval(from, to);
    }

    public long getTo() {
        return to;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTo(long to) {
        this.to = to;
    }
}
