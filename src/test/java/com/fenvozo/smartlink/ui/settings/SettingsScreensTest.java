/*
 * Drives the settings screens as Robolectric activities and checks what they show or store
 * afterwards. Before each test, setUp builds a new DemoApiProvider, binds SpiceServices and writes
 * a 0.15 coefficient and an editable-user flag into the default shared preferences. Most tests
 * then turn on demo mode, while the installation test instead starts a DwhStandInServer, points
 * the DWH URL at it and signs in. A test builds a screen with setup(), waits with waitFor for
 * content that loads later, acts on views and saves through save(). The result is then read from
 * another screen, such as GroupListActivity or a reopened settings activity, so the assertions see
 * the state the save left behind.
 */
package com.fenvozo.smartlink.ui.settings;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.StandInHttp;
import com.fenvozo.smartlink.auth.AuthenticatorAccountManager;
import com.fenvozo.smartlink.auth.SsoTestAccounts;
import org.robolectric.annotation.Config;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.GroupIcon;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.stubs.DwhStandInServer;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.fenvozo.smartlink.ui.group.GroupView;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.data.AppPreferences;
import app.settings2.AccountSettingsFragment;
import demo.DemoApiProvider;
import app.settings2.GroupsSettingsFragment;

/** The settings screens as a user reaches them from the settings menu, answered by the demo backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class SettingsScreensTest {
    /**
     * Robolectric's application for the running test, used as the context for preferences, demo
     * mode and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the installation test sets this, so tearDown must skip it when it is null.
     */
    private DwhStandInServer server;

    @Before
    public void setUp() {
        // the demo backend starts again from its seeds
        DemoApiProvider.instance = new DemoApiProvider(app);
        SpiceServices.bind(app);
        // commit() writes synchronously, so the coefficient and the editable flag are stored
        // before any activity is built and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("coefficient", "0.15").putBoolean("userIsEditable", true).commit();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Searches the view tree depth first and returns true when this view or any descendant is a
     * TextView whose text contains the given text. The loop condition checks instanceof on every
     * pass, so a view that is not a group skips the loop and returns false unless it matched
     * itself. Example: a RecyclerView with a row TextView showing a cost with € returns true for
     * "€".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the save menu item through the activity's shadow, then waits until the activity is
     * finishing. Callers rely on that wait: when save returns, the save has run, so a screen
     * opened next can read its effect.
     */
    private static <T extends android.app.Activity> T save(ActivityController<T> controller) throws Exception {
        T activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.save_action);
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void menuShowsPricingAndElectricianByTheirFlagsAndOpensThem() {
        // Marks the preferences as loaded and not refreshing before the menu is built, so the
        // visibility of the two buttons comes from settled flags.
        AppPreferences.isLoaded = true;
        AppPreferences.isRefreshing = false;
        SettingsActivity menu = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.pricing_settings_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.electrician_settings_button).getVisibility());

        menu.findViewById(R.id.pricing_settings_button).performClick();
        // getNextStartedActivity takes the intent recorded by the click, and only the class name
        // of its component is compared.
        assertEquals(PricingSettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Points the geocoding URL at a local server that answers every path with status 200 and a
     * REQUEST_DENIED JSON body, so the lookup fails on its content rather than on the connection.
     */
    @Test
    public void addressPickerOpensAgainAfterAFailedLookup() throws Exception {
        // the geocoding service refuses the lookup
        HttpServer geo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The root context "/" matches every request path.
        geo.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"REQUEST_DENIED\",\"error_message\":\"denied\"}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, which equals its character
            // count here because the body is ASCII.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        geo.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.GEO_API_URL, "http://localhost:" + geo.getAddress().getPort()).commit();
        AppPreferences.setDemoMode(app, true);
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        AccountSettingsFragment fragment = (AccountSettingsFragment) activity.dialogFragment;

        // The first click is expected to start the autocomplete screen for a result.
        fragment.addressView.performClick();
        Intent autocomplete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocompleteActivity.class.getName(), autocomplete.getComponent().getClassName());
        // Delivers a result with request code 565 and a place_id extra directly to the fragment,
        // as if the autocomplete screen had returned. This starts the lookup that the local server
        // denies.
        fragment.onActivityResult(565, Activity.RESULT_OK, new Intent().putExtra("place_id", "1 rue de la Paix, Paris"));
        // The server is only stopped after the fragment clears its pending flag.
        waitFor(() -> !fragment.pending);
        geo.stop(0);

        // The first launch was already taken from the shadow above, so this second recorded launch
        // shows that the picker opened again after the failure.
        fragment.addressView.performClick();
        assertEquals(PlaceAutocompleteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Renames the first group, picks the custom icon at position 2 and saves, then finds that
     * group by id in a new home list.
     */
    @Test
    public void renamedGroupWithNewIconIsWhatTheGroupsRequestReturns() throws Exception {
        AppPreferences.setDemoMode(app, true);
        ActivityController<GroupsSettingsActivity> controller = Robolectric.buildActivity(GroupsSettingsActivity.class).setup();
        GroupsSettingsFragment fragment = (GroupsSettingsFragment) controller.get().dialogFragment;
        RecyclerView list = controller.get().findViewById(R.id.settings_group_list);
        // Waits until the fragment holds its groups and the list has bound at least one row.
        waitFor(() -> fragment.groups != null && list.getChildCount() > 0);
        // The id is kept so the group can be matched by id in the home list, not by position.
        String groupId = fragment.groups.getGroup(0).getGroupId();

        ((EditText) list.getChildAt(0).findViewById(R.id.settings_group_label)).setText("Workshop");
        list.getChildAt(0).findViewById(R.id.settings_group_icon).performClick();
        // Runs the queued main-looper tasks so the icon dialog is shown before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView icons = ShadowDialog.getLatestDialog().findViewById(R.id.settings_group_list_icon);
        // More than two children means position 2 is bound. The test treats that position as
        // GroupIcon.values_custom index 2.
        waitFor(() -> icons.getChildCount() > 2);
        icons.getChildAt(2).performClick();
        save(controller);

        // the home list shows the new label with the new icon
        GroupListActivity home = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.groups_view);
        waitFor(() -> rows.getChildCount() > 2);
        GroupView row = null;
        // Starts at 1, so the first child is never compared. The last row whose id matches wins,
        // and row stays null if none matches.
        for (int i = 1; i < rows.getChildCount(); i++) {
            GroupView view = rows.getChildAt(i).findViewById(R.id.group_view);
            if (view.getGroupId().equals(groupId)) {
                row = view;
            }
        }
        assertEquals("Workshop", row.getLabel());
        // Compares the resource id the row's icon drawable was created from with the drawable
        // resource that custom icon resolves to.
        assertEquals(GroupIcon.values_custom.get(2).resolveDrawable(app),
                shadowOf(row.iconView.imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newRateIsSavedAndCostsAreShown() throws Exception {
        AppPreferences.setDemoMode(app, true);
        // Cleared first, so the assertion after saving shows that the pricing save set it.
        AppPreferences.isInitialized = false;
        ActivityController<PricingSettingsActivity> controller = Robolectric.buildActivity(PricingSettingsActivity.class).setup();
        EditText rate = controller.get().findViewById(R.id.pricing_rate);
        // Waits for the stored rate to appear before typing over it.
        waitFor(() -> rate.getText().length() > 0);

        rate.setText("0.31");
        ((CompoundButton) controller.get().findViewById(R.id.pricing_switch)).setChecked(true);
        save(controller);

        assertTrue(AppPreferences.isInitialized);
        // The coefficient holds exactly the typed string "0.31", replacing the 0.15 written in
        // setUp.
        assertEquals("0.31", PreferenceManager.getDefaultSharedPreferences(app).getString("coefficient", null));
        // the home list's meters show their month's cost
        GroupListActivity home = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.groups_view);
        waitFor(() -> rows.getChildCount() > 2);
        // Any € in the row texts counts as a cost being shown.
        assertTrue(shows(rows, "€"));
    }

    @Test
    public void invitedElectricianShowsTheRequestState() throws Exception {
        AppPreferences.setDemoMode(app, true);
        ActivityController<ElectricianSettingsActivity> controller = Robolectric.buildActivity(ElectricianSettingsActivity.class).setup();
        EditText email = controller.get().findViewById(R.id.electrician_email);
        // Waits until the screen has filled in its current email before typing the new one.
        waitFor(() -> email.getText().length() > 0);

        email.setText("new.electrician@example.com");
        save(controller);

        ElectricianSettingsActivity reopened = Robolectric.buildActivity(ElectricianSettingsActivity.class).setup().get();
        EditText shown = reopened.findViewById(R.id.electrician_email);
        // The reopened screen loads its fields later, so the test waits for the saved email before
        // reading the status label.
        waitFor(() -> shown.getText().toString().equals("new.electrician@example.com"));
        TextView state = reopened.findViewById(R.id.request_status_label);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(app.getString(R.string.settings_electrician_request_status_accepted), state.getText().toString());
    }

    @Test
    public void cancelledElectricianRequestIsClearedOnTheServer() throws Exception {
        AppPreferences.setDemoMode(app, true);
        ElectricianSettingsActivity activity = Robolectric.buildActivity(ElectricianSettingsActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.electrician_email);
        waitFor(() -> email.getText().length() > 0);

        // Taps cancel and then confirms with the positive button of the alert dialog that appears.
        activity.findViewById(R.id.cancel_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        ElectricianSettingsActivity reopened = Robolectric.buildActivity(ElectricianSettingsActivity.class).setup().get();
        // Waits until the most recent dialog is no longer showing before reading the reopened
        // fields.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((EditText) reopened.findViewById(R.id.electrician_email)).getText().toString());
        assertEquals(View.GONE, reopened.findViewById(R.id.request_status_label).getVisibility());
    }

    @Test
    public void installationDevicesAreListedAndDeleteIsRefusedInDemo() throws Exception {
        // Port 0 lets the system choose a free port, which server.port() then reports for the URLs
        // below.
        server = new DwhStandInServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.DWH_URL, "http://localhost:" + server.port() + "/dwh").commit();
        SsoTestAccounts.signIn(app, "token-1");
        // Puts an installation with two devices on the server's myinstallation path: :02 is
        // available and listed first, :01 is not. The assertion below still expects :01 in the
        // first row.
        StandInHttp.put("http://localhost:" + server.port() + "/dwh/v1/smartlink/myinstallation",
                "{\"siteId\":\"s\",\"devices\":{\"00:00:00:00:00:02\":{\"meters\":{},\"isAvailable\":true},"
                        + "\"00:00:00:00:00:01\":{\"meters\":{},\"isAvailable\":false}}}");
        // Gives the application an empty group list before the services are bound again.
        SmartlinkApplication.instance.userGroups = new Groups(Collections.<Group>emptyList());
        SpiceServices.bind(app);

        MyInstallationActivity activity = Robolectric.buildActivity(MyInstallationActivity.class).setup().get();
        waitFor(() -> activity.deviceList.getChildCount() == 2);
        assertEquals("00:00:00:00:00:01", ((TextView) activity.deviceList.getChildAt(0).findViewById(R.id.device_mac_address)).getText().toString());

        // the same installation seen in demo mode: the delete button is shown but refused
        AppPreferences.setDemoMode(app, true);
        // After demo mode is turned on, the rows are rebound and the looper is idled so the first
        // row reflects demo mode.
        activity.adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        View row = activity.deviceList.getChildAt(0);
        // Tapping the row is expected to reveal its delete button, and demo mode keeps that button
        // disabled.
        row.findViewById(R.id.tableRow).performClick();
        Button delete = row.findViewById(R.id.bt_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertFalse(delete.isEnabled());
    }
}
