/*
 * Models a rule that fires when a load reaches a given status, optionally held for a duration and
 * limited by scheduling rules. The constructor turns the trigger type into a status string, and
 * getType turns that string back into a type, so after construction or deserialization loadStatus
 * alone decides the type. The duration is stored in milliseconds but read and written in whole
 * minutes, and both accessors replace out-of-range values with 15 minutes.
 */
package com.fenvozo.smartlink.model.rule.trigger;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;

import dates.DateUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LoadStatusTrigger extends Trigger {

    /**
     * These are the status strings stored in loadStatus and mapped to and from TriggerType values.
     */
    public static final String STATUS_ON = "on";
    public static final String STATUS_OFF = "off";
    public static final String STATUS_STANDBY = "standby";
    public static final String STATUS_OFF_WITHOUT_CUT = "off_without_cut";

    /**
     * The minute range, 0 to 60 inclusive, is what setDurationMinutes enforces.
     */
    public static final int DURATION_MIN = 0;    // minutes
    public static final int DURATION_MAX = 60;   // minutes
    public static final int DURATION_STEP = 1;   // minutes
    private static final int DURATION_DEFAULT = 15; // minutes

    @SerializedName(value = "loadStatus")
    private String loadStatus;

    @SerializedName(value = "duration")
    private Integer duration; // milliseconds

    @SerializedName(value = "schedulingRules")
    private List<SchedulingRule> schedulingRules = new ArrayList<>();

    public LoadStatusTrigger(String group_id, String channel_id, TriggerType type) {
        super(type, group_id, channel_id);

        String load;
        switch(type) {
            case LOAD_STATUS_TRIGGER_OFF: load = STATUS_OFF; break;
            case LOAD_STATUS_TRIGGER_ON: load = STATUS_ON; break;
            case LOAD_STATUS_TRIGGER_STANDBY: load = STATUS_STANDBY; break;
            case LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT: load = STATUS_OFF_WITHOUT_CUT; break;
            // Any type not listed falls back to STATUS_ON.
            default: load = STATUS_ON;
        }
        loadStatus = load;

        // Only standby triggers get a duration at construction: 15 minutes, stored as 900000 ms.
        // Other statuses keep a null duration.
        if (isStandby())
            setDurationMinutes(DURATION_DEFAULT);
    }

    @Override
    public TriggerType getType() {
        TriggerType t;
        // A switch on a null String throws NullPointerException, so loadStatus must be set. An
        // unrecognized status, such as one passed to setLoadStatus, maps to
        // LOAD_STATUS_TRIGGER_ON.
        switch(loadStatus) {
            case STATUS_OFF: t = TriggerType.LOAD_STATUS_TRIGGER_OFF; break;
            case STATUS_STANDBY: t = TriggerType.LOAD_STATUS_TRIGGER_STANDBY; break;
            case STATUS_OFF_WITHOUT_CUT: t = TriggerType.LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT; break;
            default: t = TriggerType.LOAD_STATUS_TRIGGER_ON;
        }
        return t;
    }

    @Override
    public String getActiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_active_load_status, groupName, channelName, getVerboseLoadStatus(context));
    }

    @Override
    public String getActiveInactiveEventText(Context context, Event event, String groupName, String channelName, String durationText) {
        return context.getString(R.string.event_active_inactive_load_status, groupName, channelName, durationText, getVerboseLoadStatus(context));
    }

    @Override
    public String getInactiveEventText(Context context, Event event, String groupName, String channelName) {
        return context.getString(R.string.event_inactive_load_status, groupName, channelName, getVerboseLoadStatus(context));
    }

    /**
     * Calling getDurationMinutes here also writes the 15-minute default into a null duration, even
     * for a non-standby trigger.
     */
    @Override
    public String getDescriptionText(Context context, String groupName, String channelName) {
        // Standby rules use the duration resource; the duration argument is computed for every status.
        return context.getString(isStandby() ? R.string.rule_description_full_load_status_duration : R.string.rule_description_full_load_status_standard,
                groupName,
                channelName,
                getVerboseLoadStatus(context),
                DateUtils.formatDuration(context, getDurationMinutes()));
    }

    public final String getVerboseLoadStatus(Context context) {
        String verbose;
        // Known statuses map to localized labels; any other string is returned as stored, so it
        // appears untranslated in the event texts.
        switch(loadStatus) {
            case STATUS_ON: verbose = context.getString(R.string.verbose_load_status_on); break;
            case STATUS_OFF: verbose = context.getString(R.string.verbose_load_status_off); break;
            case STATUS_STANDBY: verbose = context.getString(R.string.verbose_load_status_standby); break;
            case STATUS_OFF_WITHOUT_CUT: verbose = context.getString(R.string.verbose_load_off_without_cut); break;
            default: verbose = loadStatus;
        }
        return verbose;
    }

    /**
     * Accepts any string without a check. For an unknown value, getType reports ON while
     * getVerboseLoadStatus shows the raw string.
     */
    public void setLoadStatus(String loadStatus) {
        this.loadStatus = loadStatus;
    }

    public boolean isStandby() {
        return STATUS_STANDBY.equals(loadStatus);
    }

    /* DURATION IN MILLISECONDS */
    static final int MIN_DURATION = 0;
    /**
     * These millisecond bounds for getDurationMinutes, 0 to 3600000, equal the 0 to 60 minute
     * range.
     */
    static final int MAX_DURATION = 3600000;

    /**
     * A missing or out-of-range value is overwritten with 900000 ms (15 minutes); the result is truncated to
     * whole minutes, so 90000 ms gives 1.
     */
    public int getDurationMinutes() {
        if (duration == null || duration < MIN_DURATION || duration > MAX_DURATION)
            duration = DURATION_DEFAULT * 60000;
        return duration / 60000;
    }

    public void setDurationMinutes(int duration) {
        // The value is stored first and checked afterwards. setDurationMinutes(20) keeps 1200000
        // ms, while 90 or -1 is replaced by 900000 ms. Because the check uses minutes, a product
        // that overflowed is also discarded.
        this.duration = duration * 60000;
        if (duration < DURATION_MIN || duration > DURATION_MAX) {
            try {
                this.duration = DURATION_DEFAULT * 60000;
            }
            catch (NumberFormatException e) {
                this.duration = DURATION_DEFAULT * 60000;
            }
        }
    }

    public List<SchedulingRule> getSchedulingRules() {
        // Returns the stored list itself, so changes the caller makes to it affect this trigger.
        return schedulingRules;
    }

    public void setSchedulingRules(List<SchedulingRule> schedulingRules) {
        // Keeps the caller's list reference as given, including null.
        this.schedulingRules = schedulingRules;
    }

    public boolean isStandbyLoad() {
        // This performs the same test as isStandby.
        if (STATUS_STANDBY.equals(loadStatus))
            return true;
        return false;
    }

}
