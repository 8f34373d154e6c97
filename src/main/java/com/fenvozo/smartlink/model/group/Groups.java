/*
 * Keeps every group sorted by Group.comparator and splits them into overview groups and garveRo
 * groups. The constructor links rules to channels in each group, then sorts each group by
 * hasActiveUngroupedChannel. When any garveRo groups exist, it adds to the overview a synthetic
 * group built from their garveRo channels and the rules that trigger on them. copyGroups copies
 * each group and runs the constructor again, so the split and the synthetic group are rebuilt for
 * the copy.
 */
package com.fenvozo.smartlink.model.group;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ui.controls.TimeoutConstants;

import kotlin.collections.CollectionsKt;

public class Groups implements Serializable {

    private List<Group> overviewGroups;
    private List<Group> garveRoGroups;

    private Integer enabledActiveCount = null;
    private Integer enabledUnreadActiveCount = null;

    private List<Group> groups;

    /**
     * Groups with an active ungrouped channel go to garveRoGroups, the rest to
     * overviewGroups. When any exist, a synthetic group gathering their emergency-light channels
     * and matching rules is added to the overview.
     */
    public Groups(Collection<Group> groups) {
        // Copying first means sorting never reorders the caller's collection.
        this.groups = new ArrayList<>(groups);

        Collections.sort(this.groups, Group.comparator);

        overviewGroups = new ArrayList<>();
        garveRoGroups = new ArrayList<>();

        for(Group group : groups) {
            // Each group is linked before it is sorted into a list, so both lists hold linked
            // groups.
            group.linkRulesToChannels();
            (group.hasActiveUngroupedChannel() ? garveRoGroups : overviewGroups).add(group);
        }
        if(garveRoGroups.size() > 0) {
            // Emergency-light channels of all emergency-light groups
            final List<List<Channel>> channelLists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(garveRoGroups, 10));
            for(Group group : garveRoGroups) {
                final List<Channel> groupChannels = new ArrayList<>();
                for(Channel channel : group.getChannels()) {
                    if(channel.isGarveRo())
                        groupChannels.add(channel);
                }
                channelLists.add(groupChannels);
            }
            // flatten joins the per-group lists in group order; groups with no garveRo channels
            // contribute nothing.
            final List<Channel> emergencyChannels = CollectionsKt.flatten(channelLists);

            // Rules whose trigger targets one of those channels
            final List<List<Rule>> ruleLists = new ArrayList<>();
            for(Group group : garveRoGroups) {
                final Iterable<Rule> rules = group.getRules();
                // Groups whose rules are null add no entry to ruleLists.
                if(rules == null)
                    continue;
                final List<Rule> groupRules = new ArrayList<>();
                for(Rule rule : rules) {
                    // The break adds a rule at most once, even when several emergency channels
                    // match its trigger. A null trigger is compared as a null channel id, so it
                    // matches only a channel whose id is also null.
                    for(Channel channel : emergencyChannels) {
                        final Trigger trigger = rule.getTrigger();
                        if(Objects.equals(channel.getChannelId(), trigger == null ? null : trigger.getChannelId())) {
                            groupRules.add(rule);
                            break;
                        }
                    }
                }
                ruleLists.add(groupRules);
            }
            final List<Rule> emergencyRules = CollectionsKt.flatten(ruleLists);

            // A fixed id, so each Groups instance builds a fresh synthetic group with the same id.
            final Group emergencyGroup = new Group("DVBHzejbrghizerokafERGZEJ");
            emergencyGroup.setIcon(TimeoutConstants.garveRoName);
            emergencyGroup.setLabel(SmartlinkApplication.instance.getResources().getString(R.string.overview_group_title));
            emergencyGroup.setChannels(emergencyChannels);
            emergencyGroup.setRules(CollectionsKt.toMutableList(emergencyRules));
            // classifyChannels runs after the channels and rules are set, so it sees the final
            // lists.
            emergencyGroup.classifyChannels();
            // The synthetic group goes only into overviewGroups, so getGroup, getGroupCount and
            // getConnectionState never see it.
            overviewGroups.add(emergencyGroup);
        }
        // Sorting after the add puts the synthetic group in comparator order rather than at the
        // end.
        Collections.sort(overviewGroups, Group.comparator);
        Collections.sort(garveRoGroups, Group.comparator);
        Collections.sort(this.groups, Group.comparator);
    }

    public Groups() {
        this(Collections.<Group>emptyList());
    }

    public Group getGroup(int index) {
        return groups.get(index);
    }

    /**
     * Counts groups that are not fully ready. For example, 1 of 3 gives PARTIALLY_CONNECTED and 3
     * of 3 gives DISCONNECTED. An empty list counts 0, so it reports CONNECTED.
     */
    public GroupConnectionState getConnectionState() {
        int disconnectedCount = 0;
        for(Group group : groups) {
            if(!group.allChannelsReady())
                ++disconnectedCount;
        }
        if(disconnectedCount > 0) {
            if(disconnectedCount == groups.size())
                return GroupConnectionState.DISCONNECTED;
            else
                return GroupConnectionState.PARTIALLY_CONNECTED;
        }
        else {
            return GroupConnectionState.CONNECTED;
        }
    }

    public List<Group> getGarveRoGroups() {
        return garveRoGroups;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<Group> getOverviewGroups() {
        return overviewGroups;
    }

    /**
     * This reruns the partition predicate over groups instead of reading garveRoGroups, so it
     * reflects each group's current state.
     */
    public boolean hasGarveRoGroups(){
        for(Group group : groups){
            if(group.hasActiveUngroupedChannel())
                return true;
        }
        return false;
    }

    public boolean hasActiveGroup() {
        for(Group group : groups) {
            if (group.getHasMeterChannels())
                return true;
        }
        return false;
    }

    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Each group is copied through Group.copy, and the constructor then relinks rules,
     * repartitions and rebuilds the synthetic group for the copies.
     */
    public Groups copyGroups() {
        List<Group> copy = new ArrayList<>();
        for(Group group : groups) {
            copy.add(group.copy());
        }
        return new Groups(copy);
    }

}
