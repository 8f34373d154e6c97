package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

import r6.c_2;

public class GroupWithTemperatureSensor implements Serializable {

    @c_2("groupId")
    private String groupId;

    @c_2("meterId")
    private String meterId;

    @c_2("icon")
    private String icon;

    @c_2("label")
    private String label;

    @c_2("dateTime")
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
     * A null icon gives DEFAULT, and an empty one also gives DEFAULT via fromPictoId; an unknown
     * id registers a new icon.
     */
    public GroupIcon getIcon() {
        return (icon != null) ? GroupIcon.fromPictoId(icon) : GroupIcon.DEFAULT;
    }

    public String getLabel() {
        return (label != null && label.length() > 0) ? label : "";
    }
}
