/*
 * Exercises the group list, group detail and standby screens under Robolectric, first through the
 * demo reached from the landing screen's demo button, then signed in against a local
 * DwhStandInServer seeded over HTTP. bindDwhService rebuilds the demo provider, stores the
 * coefficient and registers a DwhSpiceService's binder for bindService, so the screens get a
 * working service. Signed-in tests call it again after storing the server URL. Helpers find a list
 * row by label, gather visible text under a view, open a group's detail from its row and wait for
 * an alert dialog with a given title. Assertions cover visible text and widget state, and for
 * signed-in tests also what the server holds afterwards.
 */
package com.fenvozo.smartlink.ui.group;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static com.fenvozo.smartlink.StandInHttp.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.AuthenticatorAccountManager;
import com.fenvozo.smartlink.auth.SsoTestAccounts;
import org.robolectric.annotation.Config;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.stubs.DwhStandInServer;
import demo.DemoApiProvider;
import com.fenvozo.smartlink.ui.landing.LandingActivity;
import com.fenvozo.smartlink.ui.standby.StandByActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home screens in demo mode, reached from the landing screen's demo button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class GroupScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindDwhService() {
        // the demo backend starts again from its seeds
        DemoApiProvider.instance = new DemoApiProvider(app);
        // the rate the group list saves from the contract settings: the demo's groups answer reads it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        // Robolectric binds no service by itself: the screens' managers get this one
        DwhSpiceService service = Robolectric.setupService(DwhSpiceService.class);
        // Shadow bindService hands this binder, from a service set up through its lifecycle, to
        // any screen binding the DwhSpiceService component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DwhSpiceService.class),
                service.onBind(new Intent(app, DwhSpiceService.class)));
    }

    private static void texts(View view, List<String> out) {
        // Anything not VISIBLE, INVISIBLE included, is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only non-empty texts are collected, depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private GroupListActivity openGroupList() throws InterruptedException {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.demo_button).performClick();
        // The list is built from the intent the demo button recorded, with whatever extras the
        // button put in it.
        Intent next = shadowOf(landing).getNextStartedActivity();
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, next).setup().get();
        final RecyclerView groups = list.findViewById(R.id.groups_view);
        // Child 0 is the header, so more than two children means at least two group rows are
        // bound.
        waitFor(() -> groups.getChildCount() > 2);
        return list;
    }

    private static GroupView row(GroupListActivity list, String label) {
        RecyclerView groups = list.findViewById(R.id.groups_view);
        // Index 0 is the header rather than a GroupView; only laid-out children are searched, so a
        // row scrolled out of view is not found.
        for (int i = 1; i < groups.getChildCount(); i++) {
            GroupView view = groups.getChildAt(i).findViewById(R.id.group_view);
            if (view.getLabel().equals(label)) return view;
        }
        throw new AssertionError("no row " + label);
    }

    private static List<String> shownIn(View view) {
        List<String> shown = new ArrayList<>();
        texts(view, shown);
        return shown;
    }

    private GroupDetailActivity openDetail(GroupListActivity list, String label) throws InterruptedException {
        // The recorded intent must name GroupDetailActivity before the detail is built from it.
        row(list, label).topView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GroupDetailActivity.class, next).setup().get();
    }

    @Test
    public void listShowsTheSeededGroupsAndTheirStates() throws Exception {
        GroupListActivity list = openGroupList();
        RecyclerView groups = list.findViewById(R.id.groups_view);
        assertTrue(shownIn(groups.getChildAt(0)).contains(list.getString(R.string.system_health_green)));
        assertTrue(shownIn(row(list, "Kitchen")).contains("Closed"));
        // The kitchen breaker shows Closed and its control button is checked.
        assertTrue(row(list, "Kitchen").breakerControlButton.isChecked());
        assertTrue(shownIn(row(list, "Dining room")).contains("On"));
        assertTrue(shownIn(row(list, "Emergency lights")).contains("All operational"));
        // the first run's walkthrough starts over the list
        waitFor(() -> shownIn(list.findViewById(android.R.id.content)).contains(list.getString(R.string.walkthrough_intro_text_demo)));
        // the demo answers the last accepted terms: no acceptance asked, no failure toast
        GroupListFragment fragment = (GroupListFragment) list.getSupportFragmentManager().findFragmentById(R.id.group_list_fragment);
        // Either the terms list arriving or a toast ends the wait; the null-toast assertion then
        // tells which happened.
        waitFor(() -> fragment.termsList != null || ShadowToast.getLatestToast() != null);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void switchingOffAfterConfirmationChangesTheStateAndTheDetailShowsItsSchedule() throws Exception {
        GroupListActivity list = openGroupList();
        row(list, "Dining room").breakerControlButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation's title names the group; the state changes only after its positive
        // button.
        assertEquals("Switch Dining room off?", ((TextView) confirm.findViewById(R.id.title_view)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownIn(row(list, "Dining room")).contains("Off"));
        assertEquals(View.VISIBLE, row(list, "Dining room").breakerControlButton.getVisibility());
        assertTrue(!row(list, "Dining room").breakerControlButton.isChecked());

        GroupDetailActivity detail = openDetail(list, "Dining room");
        GroupDetailFragment fragment = (GroupDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.group_detail_fragment);
        // the seeded schedule runs Monday to Saturday: the day's slots are drawn, or the way to set them shown
        assertEquals(View.VISIBLE, fragment.schedulingCard.getVisibility());
        // today is the group's list for the current day, so the expected visibility depends on the
        // weekday the test runs: the manage action shows only when there are no slots.
        List<?> today = fragment.group.getDayScheduledOperations();
        assertEquals(today.isEmpty() ? View.VISIBLE : View.INVISIBLE, fragment.manageSchedulingAction.getVisibility());
        // With slots, the rules view must hold that very list object, checked by identity.
        assertTrue(today.isEmpty() || fragment.schedulingRulesView.eventItems == today);
    }

    @Test
    public void anOpenedBreakerIsReclosedByTheDeclaredReceiver() throws Exception {
        GroupListActivity list = openGroupList();
        // Opening the kitchen breaker goes through the same confirmation as switching a group off.
        row(list, "Kitchen").breakerControlButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownIn(row(list, "Kitchen")).contains("Open"));
        // the opening is the kitchen's status-change alarm, in words on the list's banner and in the detail
        String alarm = app.getString(R.string.event_active_status_changed_breaker_open, "Kitchen", "Kitchen breaker", "",
                app.getString(R.string.breaker_open));
        RecyclerView groups = list.findViewById(R.id.groups_view);
        // The banner is the list's child 0, read again on each poll.
        waitFor(() -> shownIn(groups.getChildAt(0)).contains(alarm));
        GroupDetailFragment fragment = (GroupDetailFragment) openDetail(list, "Kitchen").getSupportFragmentManager()
                .findFragmentById(R.id.group_detail_fragment);
        waitFor(() -> shownIn(fragment.activeEventsView).contains(alarm));

        // what the delayed reclose's alarm sends, delivered through the manifest's receiver
        app.sendBroadcast(new Intent("reclose_0_2_1").setClassName(app, GroupView.RecloseReceiver.class.getName())
                .putExtra("channel", "0_2_1").putExtra("groupLabel", "Kitchen"));
        // The explicit class name delivers straight to GroupView.RecloseReceiver; the channel
        // 0_2_1 and the label Kitchen pick the breaker, and the row must return to Closed.
        waitFor(() -> shownIn(row(list, "Kitchen")).contains("Closed"));
    }

    @Test
    public void aSavedStandbyThresholdShowsOnTheGroup() throws Exception {
        GroupListActivity list = openGroupList();
        row(list, "Kitchen").topView.performClick();
        ActivityController<GroupDetailActivity> detail = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        GroupDetailFragment fragment = (GroupDetailFragment) detail.get().getSupportFragmentManager().findFragmentById(R.id.group_detail_fragment);
        // The detail first offers the seeded threshold of 10 through the formatted string.
        assertEquals(list.getString(R.string.group_see_standby_threshold_with_value, 10), fragment.standbyActionView.getText().toString());

        fragment.standbyView.performClick();
        Intent next = shadowOf(detail.get()).getNextStartedActivity();
        // The detail is paused and stopped while the standby screen is open, then restarted and
        // resumed below, which must bring the new value in.
        detail.pause().stop();
        StandByActivity standby = Robolectric.buildActivity(StandByActivity.class, next).setup().get();
        ((EditText) standby.findViewById(R.id.standby_threshold)).setText("25");
        standby.findViewById(R.id.standby_save).performClick();
        // The standby screen finishing marks the save as done.
        waitFor(standby::isFinishing);

        detail.restart().resume();
        waitFor(() -> fragment.standbyActionView.getText().toString().contains("25"));
    }

    /** Signed in (a token), with the DWH server setting on the stand-in: its base URL. */
    private String signIn(DwhStandInServer server) {
        // The server listens on localhost on its own port; every request below appends its path to
        // this /dwh base.
        String dwh = "http://localhost:" + server.port() + "/dwh";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ServerSettings.DWH_URL, dwh).commit();
        SsoTestAccounts.signIn(app, "token-1");
        return dwh;
    }

    @Test
    public void signedInTheNewTermsAreAcceptedOnlyOnceTicked() throws Exception {
        // 0 is passed as the port, and the port actually used is read back through port() when
        // signing in.
        DwhStandInServer server = new DwhStandInServer(0).start();
        try {
            String dwh = signIn(server);
            // The server is seeded with last terms version 2 before the list opens.
            http("PUT", dwh + "/v1/termsandconditions/last", "[{\"version\":\"2\"}]");
            bindDwhService(); // a service that reads the server setting

            GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
            GroupListFragment fragment = (GroupListFragment) list.getSupportFragmentManager().findFragmentById(R.id.group_list_fragment);
            // The wait ends once the fragment's terms dialog exists and is showing.
            waitFor(() -> fragment.termsDialog != null && fragment.termsDialog.isShowing());
            Button ok = fragment.termsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The accept button stays disabled until the checkbox is ticked.
            assertTrue(!ok.isEnabled());
            ((CheckBox) fragment.termsDialog.findViewById(R.id.checkbox)).setChecked(true);
            assertTrue(ok.isEnabled());
            ok.performClick();
            waitFor(() -> {
                try {
                    // The wait passes once the server's accepted terms contain version 3; a failed
                    // request counts as not yet.
                    return http("GET", dwh + "/v1/termsandconditions", null).contains("\"version\":\"3\"");
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            server.stop();
        }
    }

    @Test
    public void signedInWithNoGroupTheInstallationIncompleteDialogShowsOnce() throws Exception {
        DwhStandInServer server = new DwhStandInServer(0).start();
        try {
            // An empty groups object leaves the account with no group.
            http("PUT", signIn(server) + "/v1/smartlink/groups", "{}");
            bindDwhService(); // a service that reads the server setting
            GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
            AlertDialog dialog = waitForDialog(list.getString(R.string.ins_not_completed_title));
            // After a refresh broadcast and about one second of looper runs (100 times 10 ms), the
            // first dialog must still be the latest one and still showing, so no second dialog
            // opened.
            GroupListFragment.sendRefreshBroadcast(list);
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(dialog == ShadowDialog.getLatestDialog() && dialog.isShowing());
        } finally {
            server.stop();
        }
    }

    private static AlertDialog waitForDialog(String title) throws InterruptedException {
        // The dialog must be the latest one, showing, and carry the title in its title_view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_view)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anObsoleteReferencePeriodIsDeletedOnlyOnYes() throws Exception {
        DwhStandInServer server = new DwhStandInServer(0).start();
        try {
            String dwh = signIn(server);
            // One group, shop, with a single connected meter channel and no rules.
            String shop = "{\"groupId\":\"shop\",\"label\":\"Shop\",\"rules\":[],\"channels\":[{\"meterId\":\"m1\","
                    + "\"label\":\"Meter\",\"category\":\"meter\",\"capabilities\":[],\"type\":\"A9MEM1520\",\"isConnected\":true}]}";
            http("PUT", dwh + "/v1/smartlink/groups", "{\"shop\":" + shop + "}");
            // one hour, two years ago: shorter than the minimal duration and over a year old
            long from = System.currentTimeMillis() - 2L * 365 * 24 * 3600 * 1000;
            http("PUT", dwh + "/v1/smartlink/groups/shop/periods", "{\"periods\":[{\"id\":\"old\",\"label\":\"Old\",\"from\":"
                    + from + ",\"to\":" + (from + 3600 * 1000) + ",\"groups\":[]}]}");
            // The period's own record is seeded as {}, the value checked after a No.
            http("PUT", dwh + "/v1/smartlink/periods/old", "{}");
            bindDwhService(); // a service that reads the server setting

            GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
            final RecyclerView groups = list.findViewById(R.id.groups_view);
            waitFor(() -> groups.getChildCount() > 1);
            GroupDetailActivity detail = openDetail(list, "Shop");
            String title = detail.getString(R.string.delete_obsolete_reference_periods_title);
            // No is pressed first; after about half a second of looper runs (50 times 10 ms) the
            // period must still read {}.
            waitForDialog(title).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("{}", http("GET", dwh + "/v1/smartlink/periods/old", null));

            ((GroupDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.group_detail_fragment)).refreshData();
            // refreshData brings the dialog back; Yes must delete the period, which the server
            // then answers with an empty body.
            waitForDialog(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> {
                try {
                    return http("GET", dwh + "/v1/smartlink/periods/old", null).isEmpty();
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            server.stop();
        }
    }
}
