/*
 * A Gson-mapped record of a group with a temperature sensor. Its getters turn null strings into ""
 * and turn the icon id into a GroupIcon, which is DEFAULT when the id is absent.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class GroupWithTemperatureSensor implements Serializable {

    @SerializedName("groupId")
    private String groupId;

    @SerializedName("meterId")
    private String meterId;

    @SerializedName("icon")
    private String icon;

    @SerializedName("label")
    private String label;

    @SerializedName("dateTime")
    private String dateTime;

    public GroupWithTemperatureSensor() {
    }

    public String getDateTime() {
        return dateTime != null ? dateTime : "";
    }

    public String getGroupId() {
        return groupId != null ? groupId : "";
    }

    /**
     * fromPictoId also maps "" to DEFAULT, and an unknown id gets a new icon appended to
     * GroupIcon.values.
     */
    public GroupIcon getIcon() {
        return (icon != null) ? GroupIcon.fromPictoId(icon) : GroupIcon.DEFAULT;
    }

    public String getLabel() {
        return (label != null && label.length() > 0) ? label : "";
    }
}
