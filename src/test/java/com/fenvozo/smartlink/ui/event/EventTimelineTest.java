/*
 * Opens the event timeline activity in demo mode and checks its fragment's list: order, paging,
 * read marking, clearing on a user change and the group filter. openTimeline rebuilds the demo
 * backend, stores demo mode and the coefficient, binds the services and waits until rows and the
 * fragment's groups have loaded. Every later check goes through the local waitFor, which first
 * starts any queued EventService intent and then tests its condition. rows reads the fragment
 * adapter's cursor directly, and unreadInDemo counts the demo's unread events through reflection.
 */
package com.fenvozo.smartlink.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.MainLooper;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.network.demo.api.EventsDemoApi;
import com.fenvozo.smartlink.service.event.EventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.AppPreferences;
import app.data.UserDataCleaner;
import demo.DemoApiProvider;
import ui.timeline.EventTimelineFragment;

/** The event timeline in demo mode, opened as the drawer's Events item opens it. */
@RunWith(RobolectricTestRunner.class)
public class EventTimelineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EventTimelineActivity activity;
    private EventTimelineFragment timeline;

    @Before
    public void openTimeline() throws InterruptedException {
        // the demo backend starts again from its seeds, on this test's application
        DemoApiProvider.instance = new DemoApiProvider(app);
        AppPreferences.setDemoMode(app, true);
        // the rate the group list saves from the contract settings
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        SpiceServices.bind(app);
        activity = Robolectric.buildActivity(EventTimelineActivity.class,
                new Intent(Intent.ACTION_VIEW).setClassName(app, EventTimelineActivity.class.getName())).setup().get();
        // The timeline is the fragment in container_view; tests read its adapter, listView,
        // scrollListener and groups fields directly.
        timeline = (EventTimelineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_view);
        // A test starts only once the first rows and the fragment's groups are both present.
        waitFor(() -> rows("group_id").size() > 0 && !timeline.groups.isEmpty());
    }

    @After
    public void resetDemo() {
        DemoApiProvider.resetAll();
    }

    /** Runs the services the screen started (Robolectric starts none) and the main looper until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        MainLooper.waitFor(() -> {
            Intent started;
            // Each poll drains every start intent recorded so far, so a service the screen starts
            // while waiting is run on the next check.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (EventService.class.getName().equals(started.getComponent().getClassName())) {
                    // Only EventService is created and run, with flags 0 and start id 1; any other
                    // started service's intent is taken from the queue and dropped.
                    Robolectric.buildService(EventService.class, started).create().startCommand(0, 1);
                }
            }
            return done.getAsBoolean();
        });
    }

    /** The column of the listed event rows (day rows left out), top to bottom. */
    private List<String> rows(String column) {
        List<String> values = new ArrayList<>();
        // With no adapter or cursor yet, the list comes back empty rather than failing, so waits
        // can poll before anything loads.
        Cursor cursor = timeline.adapter == null ? null : timeline.adapter.getCursor();
        for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // DAY rows are skipped; a null column value is added as null, which the filter test
            // checks for.
            if (!"DAY".equals(cursor.getString(cursor.getColumnIndex("type")))) {
                values.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return values;
    }

    /** The demo backend's events not marked read yet. */
    @SuppressWarnings("unchecked")
    private static long unreadInDemo() {
        try {
            Field apis = DemoApiProvider.class.getDeclaredField("apis");
            apis.setAccessible(true);
            for (Object api : (List<Object>) apis.get(DemoApiProvider.instance)) {
                if (api instanceof EventsDemoApi) {
                    // The first EventsDemoApi in the list gives the count of its cached events
                    // whose unread flag is set.
                    return ((EventsDemoApi) api).objectCache.stream().filter(event -> event.unread).count();
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are turned into an unchecked AssertionError, so the method can
            // be called inside BooleanSupplier lambdas.
            throw new AssertionError(e);
        }
        throw new AssertionError("no events demo");
    }

    @Test
    public void listsTheNewestPageNewestFirstAndScrollingToTheEndLoadsOlderEventsAllMarkedRead() throws Exception {
        List<String> firstPage = rows("timestamp");
        for (int i = 1; i < firstPage.size(); i++) {
            // Timestamps are compared as longs, and equal neighbours pass.
            assertTrue(Long.parseLong(firstPage.get(i - 1)) >= Long.parseLong(firstPage.get(i)));
        }
        // the oldest seeded event, the account's welcome, is on a later page
        assertFalse(rows("type").contains("WELCOME_EVENT"));
        assertTrue(unreadInDemo() > 0);

        ListView list = timeline.listView;
        // The scroll state is fed to the listener by hand, then the selection jumps to the last
        // row, which must load the older page.
        timeline.scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows("type").contains("WELCOME_EVENT"));
        List<String> all = rows("timestamp");
        assertTrue(all.size() > firstPage.size());
        // The first page keeps its place at the top, with older events appended after it.
        assertEquals(firstPage, all.subList(0, firstPage.size()));
        // each event in words
        assertFalse(rows("label").contains(""));
        // every listed event was marked read
        waitFor(() -> unreadInDemo() == 0);

        // a user change clears the store, and the timeline with it
        UserDataCleaner.clearUserData(app);
        waitFor(() -> rows("type").isEmpty());
    }

    @Test
    public void filteringOnOneGroupListsOnlyItsEvents() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.filter_event_action);
        // Running the main looper's posted work lets the filter dialog open before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            // every group is ticked: untick all but the kitchen
            if (!"Kitchen".equals(choices.getItemAtPosition(i))) {
                // performItemClick toggles the choice at position i; the position also stands in
                // as the row id.
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs rows present, none without a group id and none from dining before each
        // row is checked.
        waitFor(() -> !rows("group_id").isEmpty() && !rows("group_id").contains(null)
                && !rows("group_id").contains("dining"));
        for (String groupId : rows("group_id")) {
            assertEquals("kitchen", groupId);
        }
    }
}
