package com.fenvozo.smartlink.service.event;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.fenvozo.smartlink.db.event.EventContract;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.Events;
import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent;
import com.fenvozo.smartlink.network.dwh.api.EventsApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiCallback;
import app.api.SpiceManager;

/**
 * Fills the events store (EventContract) from the DWH events: ACTION_REFRESH fetches the events
 * newer than the newest stored one (the first page when the store is empty), ACTION_PAGINATION
 * the page older than the oldest stored one. Each event gets its day row; a trigger event's end
 * is merged into the row of its start (and the other way round when paging back). The fetched
 * unread events are marked read. The EXTRA_RESULT_RECEIVER gets a Bundle whose
 * CAN_LOAD_MORE_DATA tells whether older events may remain.
 */
public class EventService extends Service {
    public static final String ACTION_REFRESH = "com.fenvozo.smartlink.service.event.ACTION_REFRESH";
    public static final String ACTION_PAGINATION = "com.fenvozo.smartlink.service.event.ACTION_PAGINATION";
    public static final String EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";
    public static final String CAN_LOAD_MORE_DATA = "CAN_LOAD_MORE_DATA";
    public static final int PAGE_SIZE = 10;

    private final SpiceManager spiceManager = new SpiceManager(DwhSpiceService.class);
    private int pending = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        spiceManager.start(this);
    }

    @Override
    public void onDestroy() {
        spiceManager.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The receiver is optional; reply skips it when absent.
        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        // Both are null only when the store is empty, and that case always asks for the first
        // page.
        Long oldest = storedInsertTimestamp(EventContract.EventUris.FIRST_URI);
        Long newest = storedInsertTimestamp(EventContract.EventUris.LAST_URI);
        // The server's more-data flag counts only for page-sized requests. A refresh of a filled
        // store asks for everything newer with no page limit.
        final boolean pageAnswer = newest == null || ACTION_PAGINATION.equals(intent.getAction());
        EventsApi.EventsPageRequest request;
        if (newest == null) {
            request = new EventsApi.EventsPageRequest(PAGE_SIZE, null, null);
        } else if (ACTION_PAGINATION.equals(intent.getAction())) {
            // the demo and server bounds are inclusive
            request = new EventsApi.EventsPageRequest(PAGE_SIZE, oldest - 1, null);
        } else {
            // The lower bound skips the newest stored event, since bounds are inclusive. For
            // example, newest 5000 asks from 5001.
            request = new EventsApi.EventsPageRequest(null, null, newest + 1);
        }
        // This counts the requests in flight across all start commands. The service stops only
        // when the last one has replied, not per startId.
        pending++;
        // With a null cache key the answer is not taken from the cache.
        spiceManager.execute(new CachedSpiceRequest<Events>(request, null, 0L), new ApiCallback<Events>(this) {
            @Override
            public void onSuccess(Events events) {
                store(events.getEvents());
                // a refresh of a filled store leaves the older pages as they were
                reply(receiver, !pageAnswer || events.isCanLoadMoreData());
            }

            @Override
            public void onFailure(SpiceException spiceException) {
                super.onFailure(spiceException);
                // A failure reports that more data may remain, so the list can try paging again.
                reply(receiver, true);
            }
        });
        return START_NOT_STICKY;
    }

    private void reply(ResultReceiver receiver, boolean canLoadMoreData) {
        if (receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putBoolean(CAN_LOAD_MORE_DATA, canLoadMoreData);
            receiver.send(0, resultData);
        }
        // Every success and failure path passes through here exactly once, which keeps the counter
        // balanced.
        if (--pending == 0) {
            stopSelf();
        }
    }

    private Long storedInsertTimestamp(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("timestamp_insert")) : null;
        } finally {
            cursor.close();
        }
    }

    private void store(List<Event> events) {
        ContentResolver resolver = getContentResolver();
        List<String> unread = new ArrayList<>();
        for (Event event : events) {
            if (event.unread) {
                unread.add(event.eventId);
            }
            // An event is known either as its own row or as the start merged into another row.
            // Known events are skipped, so overlapping pages make no duplicates. They are still
            // collected as unread above.
            Cursor known = resolver.query(EventContract.EventUris.EVENTS_URI, null,
                    "event_id = ? OR event_id_start = ?", new String[]{event.eventId, event.eventId}, null);
            boolean stored = known.getCount() > 0;
            known.close();
            if (stored) {
                continue;
            }
            Event.EventDay day = new Event.EventDay(event, this);
            // The day row is inserted only for the first event of that day.
            Cursor dayRow = resolver.query(EventContract.EventUris.dayUri(day.getTimestamp()), null, null, null, null);
            if (dayRow.getCount() == 0) {
                resolver.insert(EventContract.EventUris.EVENTS_URI, day.toContentValues());
            }
            dayRow.close();
            // An event is inserted as its own row only when no partner row was found to merge it
            // into.
            if (!merge(resolver, event)) {
                resolver.insert(EventContract.EventUris.EVENTS_URI, event.toContentValues(this));
            }
        }
        // All unread events go in one request, sent only when there is at least one.
        if (!unread.isEmpty()) {
            spiceManager.execute(new CachedSpiceRequest<>(new EventsApi.MarkEventsReadRequest(unread), null, 0L),
                    new ApiCallback<retrofit.client.Response>(this) {
                    });
        }
    }

    /**
     * An end event goes into the stored row of its start; a start event met when paging back goes
     * into the stored row of its end. Returns false when there is no such row.
     */
    private boolean merge(ContentResolver resolver, Event event) {
        if (!(event instanceof TriggerEvent)) {
            return false;
        }
        TriggerEvent<?> triggerEvent = (TriggerEvent<?>) event;
        long timestamp = triggerEvent.getTimestamp();
        Uri other = triggerEvent.isActive()
                ? EventContract.EventUris.nextResolvedUri(triggerEvent.getRuleId(), timestamp)
                : EventContract.EventUris.activeUri(triggerEvent.getRuleId(), timestamp);
        Cursor cursor = resolver.query(other, null, null, null, null);
        try {
            // The partner row must exist before the values are built from the cursor below.
            if (!cursor.moveToFirst()) {
                return false;
            }
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            // The new values are computed from the partner's stored row, and only that row, found
            // by its _id, is updated.
            resolver.update(EventContract.EventUris.EVENTS_URI, triggerEvent.isActive()
                            ? triggerEvent.toEndValues(cursor, this) : triggerEvent.toStartValues(cursor, this),
                    "_id = ?", new String[]{id});
            return true;
        } finally {
            cursor.close();
        }
    }
}
