/*
 * Exercises the report screens. The first test starts a DwhStandInServer, points the DWH URL at
 * it, seeds the answers for the oldest dates and the temperature report through put(), and selects
 * every sensor in the picker. It then checks that validating writes a single file into the app's
 * documents folder holding the server's body. The middle tests open the form in demo mode through
 * openDemoForm and check when validation stays disabled. The last checks that the report type list
 * opens both report screens.
 */
package com.fenvozo.smartlink.ui.reports;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.StandInHttp;
import com.fenvozo.smartlink.auth.AuthenticatorAccountManager;
import com.fenvozo.smartlink.auth.SsoTestAccounts;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.stubs.DwhStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.preference.PreferenceManager;

import app.data.AppPreferences;
import reporting.SelectedSensors;

/** The report screens: the list of report types and the temperature report form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class ReportsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started only by the first test, so tearDown checks for null.
     */
    private DwhStandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void put(String path, String body) throws Exception {
        // Prefixes the path with the server's actual port and the same "/dwh" base stored as the
        // DWH URL, so a seeded path is the one the app will request.
        StandInHttp.put("http://localhost:" + server.port() + "/dwh" + path, body);
    }

    private static ActivityController<TempReportActivity> openForm() {
        // The form receives a Group built from an empty id under the "temperatureReportGroup"
        // extra. The method is static, so it takes the application from RuntimeEnvironment instead
        // of the field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempReportActivity.class)
                .putExtra("temperatureReportGroup", new Group(""));
        // The controller is returned rather than the activity, so the caller can drive later
        // lifecycle steps such as pause and resume.
        return Robolectric.buildActivity(TempReportActivity.class, intent).setup();
    }

    /** The form in demo mode, once its sensors are loaded. */
    private TempReportCreateFragment openDemoForm() throws InterruptedException {
        // Demo mode is switched on before binding the services and opening the form, so the sensor
        // list comes from the demo backend.
        AppPreferences.setDemoMode(app, true);
        SpiceServices.bind(app);
        TempReportCreateFragment fragment = (TempReportCreateFragment) openForm().get().getSupportFragmentManager()
                .findFragmentById(R.id.temp_report_fragment);
        // The form is handed back only once its loading dialog is gone, meaning the sensors have
        // loaded.
        waitFor(() -> !fragment.loadingDialog.isShowing());
        return fragment;
    }

    @Test
    public void twoSensorsAndAPeriodGiveAFileWithTheServersAnswer() throws Exception {
        // The server's port is always read through port() rather than assumed.
        server = new DwhStandInServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.DWH_URL, "http://localhost:" + server.port() + "/dwh").commit();
        // Signs in after the URL is stored, so authenticated requests go to this server.
        SsoTestAccounts.signIn(app, "token-1");
        // Two sensors, "a" and "b", are seeded for the oldest-dates request. This is the size
        // waited for below.
        put("/v1/smartlink/report/oldestdates", "[{\"groupId\":\"a\",\"label\":\"Fridge\",\"dateTime\":\"2020-01-01T00:00:00Z\"},"
                + "{\"groupId\":\"b\",\"label\":\"Cellar\",\"dateTime\":\"2020-01-01T00:00:00Z\"}]");
        // This body is what the saved report file must contain.
        put("/report/temperature", "%PDF temperature report");
        SpiceServices.bind(app);

        ActivityController<TempReportActivity> form = openForm();
        TempReportCreateFragment fragment = (TempReportCreateFragment) form.get().getSupportFragmentManager()
                .findFragmentById(R.id.temp_report_fragment);
        // SelectedSensors.instance is shared between the form and the picker. It reaches two items
        // once the seeded answer has been read.
        waitFor(() -> SelectedSensors.instance.selectionItems.size() == 2);
        SensorsPickersActivity picker = Robolectric.buildActivity(SensorsPickersActivity.class).setup().get();
        // Select-all in the picker changes the shared selection, not the form directly.
        picker.selectAllView.performClick();
        // The form goes through pause and resume after the picker's change, and validation is then
        // awaited rather than asserted.
        form.pause().resume();
        waitFor(() -> fragment.validateButton.isEnabled());

        fragment.validateButton.performClick();
        // Reports are written to the app's external documents directory. It must hold exactly one
        // file once the download completes.
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        waitFor(() -> folder.list().length == 1);
        File file = folder.listFiles()[0];
        // The file name is passed as the assertion message so a mismatch shows the actual name.
        assertTrue(file.getName(), file.getName().startsWith("FE-SB_Multiple_Temp_Reports_"));
        assertEquals("%PDF temperature report", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withNoSensorChosenTheFormCantBeValidated() throws Exception {
        TempReportCreateFragment fragment = openDemoForm();
        // Even in demo mode the shared selection holds one item, yet nothing counts as chosen.
        assertEquals(1, SelectedSensors.instance.selectionItems.size());
        assertFalse(fragment.validateButton.isEnabled());
    }

    @Test
    public void customizeBeforeAStartDateShowsTheDatesAndWaitsForThem() throws Exception {
        TempReportCreateFragment fragment = openDemoForm();
        // The last spinner entry is the custom period. With five entries, for example, it is
        // position 4.
        int customize = fragment.periodSpinner.getCount() - 1;
        // The listener is called directly with that position, so the custom-period handling runs
        // without going through the spinner's own selection.
        fragment.periodSpinner.getOnItemSelectedListener().onItemSelected(fragment.periodSpinner, null, customize, customize);

        // Choosing the custom period reveals the date fields, and validation stays off until dates
        // are given.
        assertEquals(View.VISIBLE, fragment.customPeriodLayout.getVisibility());
        assertFalse(fragment.validateButton.isEnabled());
    }

    @Test
    public void reportTypesOpenBothReports() {
        // Binding the services is the only setup this screen needs here. Demo mode is not enabled.
        SpiceServices.bind(app);
        ReportTypesActivity activity = Robolectric.buildActivity(ReportTypesActivity.class).setup().get();
        activity.findViewById(R.id.temp_report_item).performClick();
        assertEquals(TempReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.el_report_item).performClick();
        assertEquals(ElReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
