/*
 * Drives the emergency-light list, commands, command and sync activities under Robolectric against
 * the demo backend, and checks what each screen shows after a user's taps. Before each test,
 * startDemo installs a new DemoApiProvider, turns demo mode on, stores the coefficient and binds
 * the services; after each test, resetDemo calls DemoApiProvider.resetAll. Work that finishes off
 * the main thread is awaited with MainLooper.waitFor polling a condition. Activities that a tap
 * starts are built here from the intent the shadow recorded. The clock sync test puts the lights'
 * answer event into the events demo through reflection.
 */
package com.fenvozo.smartlink.ui.emergency_light;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.EventType;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.network.demo.api.EventsDemoApi;
import com.fenvozo.smartlink.ui.group.GroupDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.data.AppPreferences;
import demo.DemoApiProvider;

/** The emergency-light screens in demo mode, as a user reaches and taps them. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyLightsTest {
    /**
     * Robolectric gives each test method its own application, so this field belongs to the current
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startDemo() {
        DemoApiProvider.instance = new DemoApiProvider(app);
        AppPreferences.setDemoMode(app, true);
        // commit writes synchronously, unlike apply, so the coefficient is stored before any
        // screen reads it; binding the services comes after demo mode and the coefficient are in
        // place.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        SpiceServices.bind(app);
    }

    @After
    public void resetDemo() {
        // Runs after every test, passing or failing, undoing the provider installed in startDemo.
        DemoApiProvider.resetAll();
    }

    private static String text(View screen, int id) {
        // Fails with a ClassCastException or NullPointerException if the id is missing from the
        // view or is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The commands screen of the seeded emergency-light group, once the group is loaded. */
    private GarveRoCommandsActivity openCommands() throws InterruptedException {
        // The argGroup extra carries a Group constructed from "lights" only; the screen loads the
        // rest, which the wait below detects.
        Intent intent = new Intent(Intent.ACTION_VIEW, null, app, GarveRoCommandsActivity.class).putExtra("argGroup", new Group("lights"));
        GarveRoCommandsActivity commands = Robolectric.buildActivity(GarveRoCommandsActivity.class, intent).setup().get();
        View screen = commands.getWindow().getDecorView();
        // The status label offering the switch-off command is the sign that the group has loaded
        // with its light on, so every caller starts from that state.
        waitFor(() -> app.getString(R.string.emergency_lights_command_switch_off).equals(text(screen, R.id.group_commands_sbl_status)));
        return commands;
    }

    /** Taps the page's command button: the progress shows, then the command's answer. */
    private String sendCommand(Intent page) throws InterruptedException {
        // The decor view covers the whole window, so ids anywhere in the command page's layout are
        // found.
        View screen = Robolectric.buildActivity(GarveRoCommandActivity.class, page).setup().get().getWindow().getDecorView();
        View button = screen.findViewById(R.id.command_button);
        assertTrue(button.isEnabled());
        button.performClick();
        // No looper run happens between the click and this check, so the click handler itself must
        // make the progress label visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.command_progress_label).getVisibility());
        // The status label becoming visible marks the command's answer, and its text is returned
        // for the caller to compare.
        waitFor(() -> screen.findViewById(R.id.request_status_label).getVisibility() == View.VISIBLE);
        return text(screen, R.id.request_status_label);
    }

    @Test
    public void listShowsTheSeededGroupsItsRowsOpenTheirScreensAndTheDetailItsStatusCards() throws Exception {
        GarveRoListActivity list = Robolectric.buildActivity(GarveRoListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.merged_groups_view);
        // The demo seeds three merged groups here, and the emergency-light group is the third row.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Emergency lights", text(rows.getChildAt(2), R.id.merged_group_label_view));

        // The second row opens the sync screen; the first opens a report activity that is matched
        // by class name only.
        rows.getChildAt(1).performClick();
        assertEquals(GarveRoSyncActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(0).performClick();
        assertEquals("com.fenvozo.smartlink.ui.reports.ElReportActivity",
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // the group's detail shows its status cards: label, check icon and date each in its own view
        rows.getChildAt(2).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        View card = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get()
                .findViewById(R.id.light_info_last_functional_test_status);
        waitFor(() -> card.isShown());
        assertEquals(app.getString(R.string.emergency_light_last_functional_test), text(card, R.id.emergency_light_test_status_label));
        assertEquals("notification_ok_wired", text(card, R.id.emergency_light_test_status_check));
        // The date view must read two-digit day and month, a four-digit year, then hours and
        // minutes, separated by slashes, a space and a colon.
        assertTrue(text(card, R.id.emergency_light_test_status_date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void functionalTestStartedFromTheCommandsScreenRunsThenAnswers() throws Exception {
        GarveRoCommandsActivity commands = openCommands();
        commands.findViewById(R.id.group_commands_functional_test).performClick();
        Intent page = shadowOf(commands).getNextStartedActivity();
        // The functional-test button opens a command page whose argCommand extra is funTest, and
        // sendCommand then drives that page.
        assertEquals("funTest", page.getStringExtra("argCommand"));

        assertEquals(app.getString(R.string.emergency_light_command_success), sendCommand(page));
    }

    @Test
    public void switchAndInhibitChangeWhatTheCommandsScreenShowsAndLocateAnswersOk() throws Exception {
        GarveRoCommandsActivity commands = openCommands();
        View screen = commands.getWindow().getDecorView();
        // the light switched off, then on, each after its confirmation
        for (int next : new int[]{R.string.emergency_lights_command_switch_on, R.string.emergency_lights_command_switch_off}) {
            View row = commands.findViewById(R.id.group_commands_switch_layout);
            assertTrue(row.isShown() && row.isEnabled());
            // Each switch asks for confirmation first; only the positive button sends it, and the
            // status label then offers the opposite action, so the expected texts alternate on,
            // then off.
            row.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> app.getString(next).equals(text(screen, R.id.group_commands_sbl_status)));
        }

        // the light's tests inhibited, then allowed again, from the screen's inhibit button
        for (int next : new int[]{R.string.emergency_lights_command_inhibit_off, R.string.emergency_lights_command_inhibit_on}) {
            View inhibit = commands.findViewById(R.id.group_commands_inhibit_tests);
            assertTrue(inhibit.isEnabled());
            inhibit.performClick();
            // The inhibit button also opens a command page; its success answer alone does not
            // change the label.
            assertEquals(app.getString(R.string.emergency_light_command_success), sendCommand(shadowOf(commands).getNextStartedActivity()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen's next poll
            // The label shows the next action: inhibit_off after the tests are inhibited, then
            // inhibit_on once they are allowed again.
            waitFor(() -> app.getString(next).equals(text(screen, R.id.group_commands_inhibit_tests_label)));
        }

        // Locate goes through the same command page and must answer with the same success text.
        commands.findViewById(R.id.group_commands_locate).performClick();
        assertEquals(app.getString(R.string.emergency_light_command_success), sendCommand(shadowOf(commands).getNextStartedActivity()));
    }

    @Test
    public void clockSyncReportsSuccess() throws Exception {
        // Built without an intent, the sync screen first shows its instructions header.
        View screen = Robolectric.buildActivity(GarveRoSyncActivity.class).setup().get().getWindow().getDecorView();
        assertEquals(app.getString(R.string.emergency_lights_sync_instructions_head), text(screen, R.id.sync_description_header));
        screen.findViewById(R.id.sync_button).performClick();
        // sent: now waiting for the lights' answer
        waitFor(() -> screen.findViewById(R.id.sync_ongoing_feedback_progress).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.sync_ongoing_sending_progress).getVisibility() != View.VISIBLE);

        lightsAnswerSync();
        // Advancing the main looper's clock by 2 s runs the delayed work posted in that window, so
        // the screen can pick up the injected answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> screen.findViewById(R.id.sync_status_label).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.emergency_lights_sync_success), text(screen, R.id.sync_status_label));
    }

    /** The lights' sync-result event, which the demo itself only posts 10 s (wall clock) after the command. */
    @SuppressWarnings("unchecked")
    private static void lightsAnswerSync() throws Exception {
        // apis is private in DemoApiProvider, so reflection reads the provider's list of demo
        // APIs; setAccessible lifts the access check.
        Field apis = DemoApiProvider.class.getDeclaredField("apis");
        apis.setAccessible(true);
        for (Object api : (List<Object>) apis.get(DemoApiProvider.instance)) {
            if (api instanceof EventsDemoApi) {
                EventsDemoApi events = (EventsDemoApi) api;
                // The events API's own Gson reads the JSON below, so the event is built exactly as
                // the demo builds its events.
                Gson converter = events.createConverter().create();
                // One millisecond past the current time, so the event is strictly later than
                // anything stamped before this call.
                long now = System.currentTimeMillis() + 1;
                JsonObject json = new JsonObject();
                json.addProperty("id", "sync-result");
                json.addProperty("timestamp", now);
                json.addProperty("initialTimestamp", now);
                json.addProperty("category", "info");
                json.addProperty("status", true);
                // The type goes through the same converter, so the enum takes whatever JSON form
                // that Gson setup gives it.
                json.add("type", converter.toJsonTree(EventType.EXIWAY_SYNC_RESULT_EVENT));
                // Every EventsDemoApi found in the list gets its own copy of the event in its
                // cache.
                events.objectCache.add(converter.fromJson(json, Event.class));
            }
        }
    }
}
