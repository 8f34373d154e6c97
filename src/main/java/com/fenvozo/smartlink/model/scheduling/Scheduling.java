/*
 * Holds one schedule: its SchedulingRule list, an id, a group id, an enabled flag and a controller
 * status whose JSON names come from ToControllerStatus. A new instance starts enabled, with an
 * empty rule list and empty ids. The static findOverlappingIndexes compares time slots pairwise
 * through SchedulingRuleEventItem.overlaps, and the two status methods reduce the status to simple
 * checks.
 */
package com.fenvozo.smartlink.model.scheduling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Scheduling implements Serializable {

    public enum ToControllerStatus {
        @SerializedName("success")
        SUCCESS,
        @SerializedName("notValid")
        NOT_VALID,
        @SerializedName("badRequest")
        BAD_REQUEST,
        @SerializedName("internalCloudError")
        INTERNAL_CLOUD_ERROR,
        @SerializedName("noChange")
        NO_CHANGE
    }

    private List<SchedulingRule> schedulingRules = new ArrayList<>();
    private String id = "";
    private boolean enabled = true;
    private String groupId = "";
    /**
     * Null until set; both status checks then return false.
     */
    private ToControllerStatus toControllerStatus;


    /**
     * Returns ascending positions of items that overlap at least one other item. Each item is
     * checked against a copy of the list with its own index removed (remove(int), since iterator
     * is an int), so it never matches itself. Both directions are tested because overlaps checks
     * only its argument's completeness. Example: [8:00->10:00], [9:00->11:00], [12:00->13:00]
     * gives [0, 1].
     */
    public static ArrayList<Integer> findOverlappingIndexes(List<SchedulingRuleEventItem> schedulingEventsItem) {
        ArrayList<Integer> indexes = new ArrayList<>();
        if (schedulingEventsItem.size() == 0) {
            return indexes;
        }

        int iterator = 0;
        for (SchedulingRuleEventItem item : schedulingEventsItem) {
            ArrayList<SchedulingRuleEventItem> list = new ArrayList<>(schedulingEventsItem);
            list.remove(iterator);
            if (!indexes.contains(iterator)) {
                boolean overlapping = false;
                for (SchedulingRuleEventItem item2 : list) {
                    if (item.overlaps(item2)) {
                        overlapping = true;
                        break;
                    }
                }
                if (overlapping) {
                    indexes.add(iterator);
                }
            }
            iterator++;
        }


        return indexes;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public List<SchedulingRule> getSchedulingRules() {
        return schedulingRules;
    }

    public boolean hasInternalCloudError() {
        return toControllerStatus != null && toControllerStatus == ToControllerStatus.INTERNAL_CLOUD_ERROR;
    }

    public boolean isRequestInvalid() {
        // NOT_VALID and BAD_REQUEST both count as invalid; SUCCESS, NO_CHANGE,
        // INTERNAL_CLOUD_ERROR and null do not.
        return toControllerStatus != null && (toControllerStatus == ToControllerStatus.BAD_REQUEST || toControllerStatus == ToControllerStatus.NOT_VALID);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSchedulingRules(List<SchedulingRule> schedulingRules) {
        this.schedulingRules = schedulingRules;
    }

}
