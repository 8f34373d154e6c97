/*
 * Drives the sensor replacement wizard (MelsaToActivity) as a user would, mostly against the demo
 * backend and once against a local HttpServer. Each demo test first calls startDemo, then
 * openWizard. openWizard fetches the groups through a short-lived SpiceManager, picks the "dining"
 * group, starts the wizard with it, answers the warning dialog with the chosen button and waits
 * for the application's userGroups. The type and button helpers always look up the fragment
 * currently in frame_layout, so they act on whichever wizard step is showing. setUp installs a
 * WorkManager that runs work inline. tearDown resets the static demo state and stops the server if
 * one was created.
 */
package com.fenvozo.smartlink.ui.replace_sensor;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.SavedStateHandle;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.AuthenticatorAccountManager;
import com.fenvozo.smartlink.auth.SsoTestAccounts;
import org.robolectric.annotation.Config;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.ui.reports.TempReportActivity;
import com.fenvozo.smartlink.utils.QRcodeScanActivity;
import com.google.zxing.client.android.Intents;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import app.api.ApiCallback;
import app.api.SpiceManager;
import app.data.AppPreferences;
import app.data.ProgressResource;
import app.melsato.carousel.CarouselViewModel;
import app.util.MelsaToErrorsKt;
import demo.DemoApiProvider;

/** The sensor replacement wizard as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class SensorReplacementTest {
    /**
     * Shared by the helpers and tests as the context for preferences, requests and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the failing-request test, so tearDown must allow it to be null.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // WorkManager on this test's application, its work and database calls run where they are made;
        // the process is named as the one WorkManager runs work in (Robolectric may leave the app's unnamed)
        Executor now = Runnable::run;
        // setDelegate makes WorkManager's static instance this one for the test, so work enqueued
        // by the wizard runs on the inline executors instead of background threads.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().setExecutor(now)
                .setTaskExecutor(now).setDefaultProcessName(Application.getProcessName()).build(),
                new WorkManagerTaskExecutor(now), true));
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that never called startDemo.
        DemoApiProvider.resetAll();
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    private void startDemo() {
        // The provider instance and demo flag are set before SpiceServices.bind, so the services
        // bound afterwards see demo mode. commit() writes synchronously, so the coefficient is
        // stored before any request can read it.
        DemoApiProvider.instance = new DemoApiProvider(app);
        AppPreferences.setDemoMode(app, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        SpiceServices.bind(app);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text exactly. isShown is
     * false when the view or any ancestor is not visible, so text inside a GONE layout does not
     * count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof test in the loop condition gives plain views zero iterations, so they end
        // the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The wizard for the seeded dining room (as its detail screen has it), past its warning, once the groups are loaded. */
    private MelsaToActivity openWizard() throws InterruptedException {
        // The negative button dismisses the warning and keeps the wizard open. The positive button
        // exports a report instead, as the export test shows.
        return openWizard(AlertDialog.BUTTON_NEGATIVE);
    }

    private MelsaToActivity openWizard(int warningButton) throws InterruptedException {
        // This manager exists only to fetch the groups and is stopped before the wizard starts.
        SpiceManager manager = new SpiceManager(DwhSpiceService.class);
        manager.start(app);
        // A one-element array lets the anonymous callback write a result that the waiting code can
        // read.
        Group[] dining = new Group[1];
        manager.execute(new CachedSpiceRequest<>(new GroupApi.GetGroupsRequest(), null, 0L), new ApiCallback<Groups>(app) {
            @Override
            public void onSuccess(Groups groups) {
                // findFirst().get() throws NoSuchElementException if the answer has no group whose
                // id is "dining", so the callback fails instead of setting the result.
                dining[0] = groups.getGroups().stream().filter(g -> g.getGroupId().equals("dining")).findFirst().get();
            }
        });
        // waitFor polls until the callback has stored the group, because execute returns before
        // the request completes.
        waitFor(() -> dining[0] != null);
        manager.stop();
        // The wizard receives the fetched group under the "melsaToGroup" extra.
        Intent intent = new Intent(app, MelsaToActivity.class).putExtra("melsaToGroup", dining[0]);
        // Starting the wizard shows the warning dialog, so the latest dialog read next is that
        // warning.
        MelsaToActivity wizard = Robolectric.buildActivity(MelsaToActivity.class, intent).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(warningButton).performClick();
        // The wizard is only returned once the application's userGroups is set, so the tests start
        // from a loaded state.
        waitFor(() -> SmartlinkApplication.instance.userGroups != null);
        return wizard;
    }

    private static void type(MelsaToActivity wizard, String address) {
        // The step fragment is looked up on every call, so typing after the wizard has advanced
        // reaches the new step's fields.
        View step = wizard.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        // The eight single-character fields, in order, that make up one sensor address.
        int[] fields = {R.id.editTextCapCharacters1, R.id.editTextCapCharacters2, R.id.editTextCapCharacters3,
                R.id.editTextCapCharacters4, R.id.editTextCapCharacters5, R.id.editTextCapCharacters6,
                R.id.editTextCapCharacters7, R.id.editTextCapCharacters8};
        // Each character goes into its own field, from the first onward. "G" fills only the first
        // field, and an address longer than eight characters would run past the array.
        for (int i = 0; i < address.length(); i++) {
            ((EditText) step.findViewById(fields[i])).setText(address.substring(i, i + 1));
        }
    }

    private static Button button(MelsaToActivity wizard) {
        // Read again on each call, like type(), so the label always reflects the current step.
        return wizard.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.buttonScan);
    }

    @Test
    public void oldAndNewAddressRunTheReplacementToItsResult() throws Exception {
        startDemo();
        MelsaToActivity wizard = openWizard();
        type(wizard, "00000005");
        // An eight-character old address that the demo knows turns the scan button into a validate
        // button.
        assertEquals(app.getString(R.string.replace_sensor_validate), button(wizard).getText().toString());
        button(wizard).performClick();
        // Idling the main looper runs the work the click posted before the next address is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(wizard, "0000ABCD");
        button(wizard).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the demo gateway pairs the new sensor; the worker sees it at its first poll, 10 s later
        View screen = wizard.getWindow().getDecorView();
        // The success title only appears after the worker's poll, so this waits instead of
        // asserting right away.
        waitFor(() -> shows(screen, app.getString(R.string.replace_sensor_step_three_success_title)));
    }

    @Test
    public void scannedOldAddressComesBackFromTheScanner() throws Exception {
        startDemo();
        MelsaToActivity wizard = openWizard();
        button(wizard).performClick();
        // With the fields empty, the button starts the scanner. The intent is recorded rather than
        // run, so the test builds the scanner itself.
        Intent scan = shadowOf(wizard).getNextStartedActivity();
        Robolectric.buildActivity(QRcodeScanActivity.class, scan).setup();

        // The scan result is handed back as if the scanner returned "00000005" under the zxing
        // RESULT extra, and the wizard treats it like a typed address.
        shadowOf(wizard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "00000005"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.replace_sensor_validate), button(wizard).getText().toString());
    }

    @Test
    public void warningExportsTheReportAndBackAsksBeforeQuitting() throws Exception {
        startDemo();
        MelsaToActivity exported = openWizard(AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button on the warning opens the temperature report screen and finishes the
        // wizard.
        assertEquals(TempReportActivity.class.getName(), shadowOf(exported).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exported.isFinishing());

        // A second wizard is opened for the back-button checks, because the first one is already
        // finishing.
        MelsaToActivity wizard = openWizard();
        // Back shows a confirmation dialog. Its negative button must leave the wizard running.
        wizard.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second back press's positive button is the only path here that finishes the wizard.
        assertTrue(!wizard.isFinishing());
        wizard.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void helpPopupFillsTheOldSensorsAddress() throws Exception {
        startDemo();
        MelsaToActivity wizard = openWizard();
        // The help popup's positive button fills the address fields without any typing.
        wizard.findViewById(R.id.qrCodeInfo).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the dining room's sensor has the device address 5
        assertEquals("0", ((EditText) wizard.findViewById(R.id.editTextCapCharacters1)).getText().toString());
        // The first and last of the eight fields are checked, enough to show "0…5" was written as
        // a zero-padded address.
        assertEquals("5", ((EditText) wizard.findViewById(R.id.editTextCapCharacters8)).getText().toString());
        assertEquals(app.getString(R.string.replace_sensor_validate), button(wizard).getText().toString());
    }

    @Test
    public void malformedOrUnknownOldAddressIsRefused() throws Exception {
        startDemo();
        MelsaToActivity wizard = openWizard();
        assertEquals(app.getString(R.string.replace_sensor_help),
                ((TextView) wizard.findViewById(R.id.help_text)).getText().toString());

        // "G" is not accepted, so the first field stays empty after setText.
        type(wizard, "G");
        assertEquals("", ((EditText) wizard.findViewById(R.id.editTextCapCharacters1)).getText().toString());

        // A well-formed address that the demo backend does not know. The error text appears and
        // the button stays on scan rather than validate.
        type(wizard, "0000000F");
        View screen = wizard.getWindow().getDecorView();
        assertTrue(shows(screen, app.getString(R.string.replace_sensor_oldsensor_macaddress_error)));
        assertEquals(app.getString(R.string.replace_sensor_scan), button(wizard).getText().toString());
    }

    @Test
    public void failedReplacementRequestMapsToItsError() throws Exception {
        // Port 0 lets the system pick a free port. The chosen port is read back from getAddress()
        // below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"errorCode\":75}".getBytes(StandardCharsets.UTF_8);
            // Every request on any path gets HTTP 400 with errorCode 75 in the body.
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The DWH URL is stored before signing in and binding the services, so requests from the
        // view model go to this local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.DWH_URL, "http://localhost:" + server.getAddress().getPort() + "/dwh").commit();
        SsoTestAccounts.signIn(app, "token-1");
        SpiceServices.bind(app);

        // The view model is created directly with an empty SavedStateHandle, without any activity.
        CarouselViewModel model = new CarouselViewModel(app, new SavedStateHandle());
        // Arguments are the new address, the meter id and the group id.
        model.startReplacement("0000ABCD", "0_8_1", "dining");
        // RoboSpice retries a failed request three times before its listener hears of it
        waitFor(() -> model.modelData.getValue().resourceInfo instanceof ProgressResource);
        // The failure ends up as a ProgressResource. Its progress value is mapped to a
        // MelsaToError.
        MelsaToError error = MelsaToErrorsKt.toMelsaToError(((ProgressResource<?>) model.modelData.getValue().resourceInfo).progress);
        // Error code 75 from the body maps to SENSOR_ALREADY_PAIRED_75, and its message resource
        // gives the user-facing text.
        assertEquals(MelsaToError.SENSOR_ALREADY_PAIRED_75, error);
        assertEquals("The new sensor is already paired.", app.getString(error.messageResId));
    }
}
