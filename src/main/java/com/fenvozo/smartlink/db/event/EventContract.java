/*
 * Defines the URIs and column projections for the event content provider. Every URI sits under
 * PROVIDER_URI at the "events" path. Fixed paths are constants, while the static builders add a
 * named path segment and encode their arguments as query parameters for the provider to match and
 * read. The column arrays are the projections callers pass when querying these URIs.
 */
package com.fenvozo.smartlink.db.event;

import android.net.Uri;

import com.fenvozo.smartlink.model.event.EventType;

public class EventContract {

    public static final Uri PROVIDER_URI = Uri.parse("content://com.fenvozo.smartlink.event.provider");

    public static class EventUris {

        public static final Uri EVENTS_URI = Uri.withAppendedPath(PROVIDER_URI, "events");
        /**
         * Uri.withAppendedPath appends its segment as already encoded, giving
         * PROVIDER_URI/events/first and PROVIDER_URI/events/last.
         */
        public static final Uri FIRST_URI = Uri.withAppendedPath(EVENTS_URI, "first");
        public static final Uri LAST_URI = Uri.withAppendedPath(EVENTS_URI, "last");
        /**
         * appendPath encodes the segment, but for plain names like "days" and "groups" the result
         * matches withAppendedPath.
         */
        public static final Uri DAYS_URI = EVENTS_URI.buildUpon().appendPath("days").build();
        public static final Uri GROUPS_URI = EVENTS_URI.buildUpon().appendPath("groups").build();

        /**
         * Full projection of 13 columns; every other projection below uses only names from this
         * list.
         */
        public static final String[] EVENT_COLUMNS = {"_id", "type", "event_id", "event_id_start",
                "timestamp", "timestamp_start", "timestamp_insert", "status", "rule_id",
                "group_id", "group_label", "channel_id", "label"};
        public static final String[] SUMMARY_COLUMNS = {"_id", "type", "event_id", "timestamp_insert"};
        /**
         * LAST_COLUMNS is the same array object as SUMMARY_COLUMNS, so writing an element through
         * either name changes both.
         */
        public static final String[] LAST_COLUMNS = SUMMARY_COLUMNS;
        public static final String[] INFO_COLUMNS = {"_id", "type", "timestamp", "label"};
        public static final String[] GROUP_COLUMNS = {"group_id", "channel_id", "group_label"};

        /**
         * Timestamps are written as decimal strings through "" + value; for "r1", 100 and 200 the
         * result is
         * PROVIDER_URI/events/activeBetween?ruleId=r1&startTimestamp=100&endTimestamp=200.
         */
        public static Uri activeBetweenUri(String ruleId, long startTimestamp, long endTimestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "activeBetween").buildUpon()
                    .appendQueryParameter("ruleId", ruleId)
                    .appendQueryParameter("startTimestamp", "" + startTimestamp)
                    .appendQueryParameter("endTimestamp", "" + endTimestamp)
                    .build();
        }

        public static Uri dayUri(long timestamp) {
            // The timestamp becomes a path segment rather than a query parameter, e.g.
            // dayUri(1000) gives PROVIDER_URI/events/days/1000.
            return DAYS_URI.buildUpon().appendPath("" + timestamp).build();
        }

        /**
         * withAppendedPath does not encode the segment, so a segment containing "/" adds several
         * path segments and reserved characters pass through as given.
         */
        public static Uri forSegment(String segment) {
            return Uri.withAppendedPath(EVENTS_URI, segment);
        }

        /**
         * channelId is sent under the "meterId" key, so the provider must read it by that name;
         * type is sent as its enum constant name, and a null type throws NullPointerException from
         * type.name().
         */
        public static Uri infoEventsBetweenUri(EventType type, String groupId, String channelId, long timestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "infoEventsBetween").buildUpon()
                    .appendQueryParameter("groupId", groupId)
                    .appendQueryParameter("meterId", channelId)
                    .appendQueryParameter("type", type.name())
                    .appendQueryParameter("timestamp", "" + timestamp)
                    .build();
        }

        /**
         * Same ruleId/timestamp layout as activeUri, nextResolvedUri and previousResolvedUri; only
         * the path segment tells the provider which query to run.
         */
        public static Uri inactiveUri(String ruleId, long timestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "inactive").buildUpon()
                    .appendQueryParameter("ruleId", ruleId)
                    .appendQueryParameter("timestamp", "" + timestamp)
                    .build();
        }

        /**
         * Same four parameters as infoEventsBetweenUri, including channelId under "meterId"; only
         * the path segment differs.
         */
        public static Uri nextInfoEventUri(EventType type, String groupId, String channelId, long timestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "nextInfoEvent").buildUpon()
                    .appendQueryParameter("groupId", groupId)
                    .appendQueryParameter("meterId", channelId)
                    .appendQueryParameter("type", type.name())
                    .appendQueryParameter("timestamp", "" + timestamp)
                    .build();
        }

        public static Uri nextResolvedUri(String ruleId, long timestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "nextResolved").buildUpon()
                    .appendQueryParameter("ruleId", ruleId)
                    .appendQueryParameter("timestamp", "" + timestamp)
                    .build();
        }

        public static Uri activeUri(String ruleId, long timestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "active").buildUpon()
                    .appendQueryParameter("ruleId", ruleId)
                    .appendQueryParameter("timestamp", "" + timestamp)
                    .build();
        }

        public static Uri previousInfoEventUri(EventType type, String groupId, String channelId, long timestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "previousInfoEvent").buildUpon()
                    .appendQueryParameter("groupId", groupId)
                    .appendQueryParameter("meterId", channelId)
                    .appendQueryParameter("type", type.name())
                    .appendQueryParameter("timestamp", "" + timestamp)
                    .build();
        }

        public static Uri previousResolvedUri(String ruleId, long timestamp) {
            return Uri.withAppendedPath(EVENTS_URI, "previousResolved").buildUpon()
                    .appendQueryParameter("ruleId", ruleId)
                    .appendQueryParameter("timestamp", "" + timestamp)
                    .build();
        }

        /**
         * Built on GROUPS_URI, giving PROVIDER_URI/events/groups/rule?ruleId=...&groupId=....
         */
        public static Uri groupRuleUri(String ruleId, String groupId) {
            return Uri.withAppendedPath(GROUPS_URI, "rule").buildUpon().appendQueryParameter("ruleId", ruleId).appendQueryParameter("groupId", groupId).build();
        }
    }

}
