/*
 * Generic base for events raised by a rule trigger, with T tying each subclass to its trigger
 * type. The trigger's active state chooses the status and label text, and formatLabel asks it for
 * the combined text with a duration. toContentValues builds the row for a new event.
 * toMergedValues, toStartValues and toEndValues close a pair by combining this event with the
 * stored row under a cursor, and each of them writes status INACTIVE.
 */
package com.fenvozo.smartlink.model.event.triggerevent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.AppPreferences;

import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.group.ChannelCapability;
import com.fenvozo.smartlink.model.rule.RuleStatus;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;

import strings.StringUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.gson.annotations.SerializedName;

public abstract class TriggerEvent<T extends Trigger> extends Event {

    /**
     * The payload's meterId and meterLabel keys fill the channel id and label.
     */
    @SerializedName("meterId")
    private String channelId;
    @SerializedName("meterLabel")
    private String channelLabel;
    @SerializedName("reminderCount")
    private int reminderCount;
    private String ruleId;
    private String groupId;
    private String groupLabel;
    private List<ChannelCapability> capabilities;

    /**
     * Must be set before getLabel, getStatus, formatLabel, getRuleStatus or isActive, since each
     * of them dereferences it.
     */
    public T trigger;

    /**
     * Both branches pass this event, the group label (empty when unset) and the channel label,
     * then normalize the text.
     */
    @Override
    public String getLabel(final Context context) {
        return trigger.isActive() ? StringUtils.normalize(trigger.getActiveEventText(context, this, getGroupLabel(), channelLabel))
                : StringUtils.normalize(trigger.getInactiveEventText(context, this, getGroupLabel(), channelLabel));
    }

    @Override
    public String getStatus() {
        return trigger.isActive() ? "ACTIVE" : "INACTIVE";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * The group label goes through getGroupLabel, so a missing label is written as an empty
     * string.
     */
    @Override
    public ContentValues toContentValues(final Context context) {
        final ContentValues values = super.toContentValues(context);

        values.put("rule_id", ruleId);
        values.put("group_id", groupId);
        values.put("group_label", getGroupLabel());
        values.put("channel_id", channelId);

        return values;
    }

    /**
     * Extends a stored pair: it keeps the pair's id, end time and insert time, and uses the
     * earlier of the stored start and this event's time. For example, a stored start of 09:00 and
     * end of 11:00 with this event at 09:30 keeps 09:00, so the duration runs 09:00–11:00.
     */
    public ContentValues toMergedValues(final Cursor cursor, final Context context) {
        final long timestampEnd = cursor.getLong(cursor.getColumnIndex("timestamp"));
        final long timestampFirstStart = Math.min(cursor.getLong(cursor.getColumnIndex("timestamp_start")), this.getTimestamp());
        final DateTimeZone timezone = AppPreferences.getTimeZone(context);
        final DateTime start = new DateTime(timestampFirstStart, timezone);
        final DateTime end = new DateTime(timestampEnd, timezone);

        final ContentValues values = new ContentValues();
        values.put("event_id", cursor.getString(cursor.getColumnIndex("event_id")));
        values.put("event_id_start", this.eventId);
        values.put("timestamp", timestampEnd);
        values.put("timestamp_start", timestampFirstStart);
        values.put("timestamp_insert", cursor.getLong(cursor.getColumnIndex("timestamp_insert")));
        values.put("status", "INACTIVE");
        values.put("label", formatLabel(context, getDurationText(context, start, end)));

        return values;
    }

    /**
     * The cursor row is the earlier event and this one closes it. The variable named end holds the
     * stored time and is passed first, as the start. A stored row at 10:00 with this event at
     * 10:30 yields 10:00–10:30.
     */
    public ContentValues toStartValues(final Cursor cursor, final Context context) {
        final long timestampEnd = cursor.getLong(cursor.getColumnIndex("timestamp"));
        final DateTimeZone timeZone = AppPreferences.getTimeZone(context);
        final DateTime end = new DateTime(timestampEnd, timeZone);
        final DateTime start = new DateTime(getTimestamp(), timeZone);

        final ContentValues values = new ContentValues();
        values.put("event_id", this.eventId);
        values.put("event_id_start", cursor.getString(cursor.getColumnIndex("event_id")));
        values.put("timestamp", this.getTimestamp());
        values.put("timestamp_start", timestampEnd);
        values.put("timestamp_insert", this.insertTimestamp);
        values.put("status", "INACTIVE");
        values.put("label", formatLabel(context, getDurationText(context, end, start)));

        return values;
    }

    /**
     * Reverse pairing: this event is the start, and the cursor row supplies the end time, event_id
     * and insert timestamp.
     */
    public ContentValues toEndValues(final Cursor cursor, final Context context) {
        final long timestampEnd = cursor.getLong(cursor.getColumnIndex("timestamp"));
        final DateTime start = new DateTime(getTimestamp(), AppPreferences.getTimeZone(context));
        final DateTime end = new DateTime(timestampEnd, AppPreferences.getTimeZone(context));

        final ContentValues values = new ContentValues();
        values.put("event_id", cursor.getString(cursor.getColumnIndex("event_id")));
        values.put("event_id_start", this.eventId);
        values.put("timestamp", timestampEnd);
        values.put("timestamp_start", this.getTimestamp());
        values.put("timestamp_insert", cursor.getLong(cursor.getColumnIndex("timestamp_insert")));
        values.put("status", "INACTIVE");
        values.put("label", formatLabel(context, getDurationText(context, start, end)));

        return values;
    }

    /**
     * Being final, it makes every trigger event build paired labels the same way: the trigger's
     * active/inactive text with the duration, normalized.
     */
    public final String formatLabel(final Context context, final String durationText) {
        return StringUtils.normalize(trigger.getActiveInactiveEventText(context, this, getGroupLabel(), channelLabel, durationText));
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Never returns null: a missing label becomes an empty string.
     */
    public String getGroupLabel() {
        return (groupLabel == null) ? "" : groupLabel;
    }

    public void setGroupLabel(final String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public RuleStatus getRuleStatus() {
        return trigger.getStatus();
    }

    public String getRuleId() {
        return ruleId;
    }

    public boolean isActive() {
        return trigger.isActive();
    }

    /**
     * False when no capabilities were set; otherwise it needs both OF and SD.
     */
    public boolean hasOfAndSd() {
        return capabilities != null && capabilities.contains(ChannelCapability.OF)
                && capabilities.contains(ChannelCapability.SD);
    }

    /**
     * False when no capabilities were set; otherwise it needs OF present and SD absent.
     */
    public boolean hasOfWithoutSd() {
        return capabilities != null && capabilities.contains(ChannelCapability.OF)
                && !capabilities.contains(ChannelCapability.SD);
    }

}
