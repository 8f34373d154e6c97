/*
 * Shared base for the started and success events of tests on a group. Gson fills the group and
 * meter fields, and toContentValues adds them to the base row. toStartValues and toEndValues build
 * a closed row from this event plus a stored row read from a cursor. That row's label comes from
 * the subclass's formatLabel, given the duration between the two timestamps. The cursor must
 * already sit on a row.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.AppPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.gson.annotations.SerializedName;

public abstract class ExiwayTestInfoEvent extends InfoEvent {

    @SerializedName("groupId")
    public String groupId;
    @SerializedName("groupLabel")
    public String groupLabel;
    @SerializedName("meterId")
    public String meterId;

    public abstract boolean isStarted();

    public abstract boolean isDuration();

    @Override
    public String getStatus() {
        return "INACTIVE";
    }

    @Override
    public ContentValues toContentValues(final Context context) {
        final ContentValues values = super.toContentValues(context);

        values.put("group_id", groupId);
        values.put("group_label", groupLabel);
        // The meter id is stored in the channel_id column.
        values.put("channel_id", meterId);

        return values;
    }

    /**
     * The cursor row is the earlier event: its time becomes timestamp_start, and this event's time
     * becomes the closing timestamp. Despite the names, end holds the stored time and is passed
     * first, as the start. For example, a stored row at 10:00 and this event at 10:30 give a
     * 10:00–10:30 duration.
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
     * Reverse pairing: this event is the start and the cursor row is the end, and the row keeps
     * the cursor's event_id and insert timestamp.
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

    public abstract String formatLabel(final Context context, final String durationText);

}
