/*
 * Serves one SQLite table through a ContentProvider. query uses the second path segment to pick a
 * filter, a sort and a row limit, then ANDs any caller selection onto that filter. insert, update
 * and delete ignore the URI and go straight to the table. Each write notifies EVENTS_URI, and each
 * returned cursor is registered on that same URI, so an open cursor from any route is told to
 * reload after any change. The helper is created in onCreate, and the database is opened only when
 * a query or write first asks for it.
 */
package com.fenvozo.smartlink.db.event;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The events store of EventContract (authority com.fenvozo.smartlink.event.provider): one SQLite
 * table of event rows and DAY rows, filled by EventService and read by the timeline. Routes:
 * events (repeated groupId filters; DAY rows always), events/first and events/last (oldest and
 * newest stored event), events/days/&lt;ts&gt;, events/groups/rule?ruleId&amp;groupId (the rule's
 * latest status), events/active and events/nextResolved?ruleId&amp;timestamp (the rows that an
 * event's other half merges into).
 */
public class EventProvider extends ContentProvider {

    private static final String TABLE = "events";
    /**
     * Default order for routes that set none; since _id is AUTOINCREMENT, _id ASC puts
     * earlier-inserted rows first among rows that share a timestamp.
     */
    private static final String NEWEST_FIRST = "timestamp DESC, _id ASC";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Segment 0 is the table path, so segment 1 is the route; a bare events URI gives an empty
        // route and falls to the last branch.
        String route = segments.size() > 1 ? segments.get(1) : "";
        List<String> args = new ArrayList<>();
        String where;
        String order = NEWEST_FIRST;
        String limit = null;
        if (route.equals("first") || route.equals("last")) {
            if (projection == null) projection = EventContract.EventUris.SUMMARY_COLUMNS;
            where = "type <> ?";
            args.add("DAY");
            // Sorted by insert time, not event time, so LIMIT 1 keeps the earliest or latest
            // inserted non-DAY row.
            order = route.equals("first") ? "timestamp_insert ASC" : "timestamp_insert DESC";
            limit = "1";
        } else if (route.equals("days")) {
            where = "type = ?";
            args.add("DAY");
            // Without a third segment every DAY row matches; with one, only the DAY row whose
            // timestamp equals it.
            if (segments.size() > 2) {
                where += " AND timestamp = ?";
                args.add(segments.get(2));
            }
        } else if (route.equals("groups")) {
            if (projection == null) projection = new String[]{"status"};
            where = "rule_id = ? AND group_id = ?";
            args.add(uri.getQueryParameter("ruleId"));
            args.add(uri.getQueryParameter("groupId"));
            // With NEWEST_FIRST, LIMIT 1 keeps the row with the highest timestamp for that rule
            // and group.
            limit = "1";
        } else if (route.equals("active")) {
            where = "rule_id = ? AND status = ? AND timestamp <= ?";
            Collections.addAll(args, uri.getQueryParameter("ruleId"), "ACTIVE", uri.getQueryParameter("timestamp"));
            // The newest ACTIVE row of the rule at or before the given timestamp.
            limit = "1";
        } else if (route.equals("nextResolved")) {
            where = "rule_id = ? AND status = ? AND timestamp_start IS NULL AND timestamp >= ?";
            Collections.addAll(args, uri.getQueryParameter("ruleId"), "INACTIVE", uri.getQueryParameter("timestamp"));
            // Ascending order makes LIMIT 1 pick the INACTIVE row without timestamp_start that is
            // closest at or after the timestamp, not the newest.
            order = "timestamp ASC";
            limit = "1";
        } else {
            // No groupId parameters means no filter at all; with some, the OR keeps DAY rows next
            // to the groups' rows.
            List<String> groupIds = uri.getQueryParameters("groupId");
            where = null;
            if (!groupIds.isEmpty()) {
                where = "type = ? OR group_id IN (" + TextUtils.join(",", Collections.nCopies(groupIds.size(), "?")) + ")";
                args.add("DAY");
                args.addAll(groupIds);
            }
        }
        if (selection != null) {
            where = where == null ? selection : "(" + where + ") AND (" + selection + ")";
            if (selectionArgs != null) Collections.addAll(args, selectionArgs);
        }
        if (projection == null) projection = EventContract.EventUris.EVENT_COLUMNS;
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where, args.toArray(new String[0]),
                null, null, sortOrder != null ? sortOrder : order, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), EventContract.EventUris.EVENTS_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Values are stored as given; SQLiteDatabase.insert returns -1 when the row can't be
        // inserted, and that id is what gets appended to the returned URI.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(EventContract.EventUris.EVENTS_URI, null);
        return ContentUris.withAppendedId(EventContract.EventUris.EVENTS_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(EventContract.EventUris.EVENTS_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(EventContract.EventUris.EVENTS_URI, null);
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "events.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, event_id TEXT,"
                    + " event_id_start TEXT, timestamp INTEGER, timestamp_start INTEGER, timestamp_insert INTEGER,"
                    + " status TEXT, rule_id TEXT, group_id TEXT, group_label TEXT, channel_id TEXT, label TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table with all stored rows and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
