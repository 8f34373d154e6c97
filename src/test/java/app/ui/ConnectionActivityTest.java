package app.ui;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static com.fenvozo.smartlink.StandInHttp.put;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.stubs.DwhStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
    /** A screen of the app with nothing of its own. */
    public static class Screen extends ConnectionActivity {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when no fragment with that tag is attached.
     */
    private static DialogFragment dialog(Screen screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void noNetworkOutsideDemoModeShowsTheNoNetworkDialog() {
        // A null active network makes the device look offline to the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SpiceServices.bind(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Runs the work posted to the main looper so the dialog gets added and shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog(screen, "NoNetworkDialogFragment").getDialog().isShowing());
    }

    private DwhStandInServer server;

    /** Starts the stand-in and points the DWH and wiser settings at it; gives its base URL. */
    private String standIn() throws IOException {
        // The server is kept in a field so tearDown can stop it.
        server = new DwhStandInServer(0).start();
        String base = "http://localhost:" + server.port();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ServerSettings.DWH_URL, base + "/dwh")
                .putString(ServerSettings.WISER_URL, base + "/wiser").commit();
        return base;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // static: a later test's screen would show this test's maintenance answer
        ConnectionActivity.maintenanceMessage = null;
    }

    @Test
    public void anAnswerOtherThanAliveShowsServiceUnavailableUntilAliveComesBack() throws Exception {
        String base = standIn();
        // Makes the DWH version check get an answer other than alive.
        put(base + "/dwh/version", "down");
        // static: an earlier test's check may have ended without its answer
        ConnectionActivity.aliveCheckRunning = false;
        SpiceServices.bind(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The check answers on another thread, so the looper is idled until the dialog exists.
        waitFor(() -> dialog(screen, "UnavailableDialogFragment") != null);
        assertTrue(dialog(screen, "UnavailableDialogFragment").getDialog().isShowing());

        // Switches the stored answer back to alive before the retry.
        put(base + "/dwh/version", "alive");
        new AliveRetryTask(screen).run(); // what the minute's timer runs
        // Passes once the screen has removed the unavailable dialog.
        waitFor(() -> dialog(screen, "UnavailableDialogFragment") == null);
    }

    /** A screen on the stand-in; the network comes up: the connectivity watcher tells the screen, which asks the wiser server. */
    private Screen startOnline() {
        SpiceServices.bind(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The connectivity broadcast is what makes the screen ask the wiser server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return screen;
    }

    @Test
    public void wiserRequiringANewerVersionShowsUpdateRequired() throws Exception {
        put(standIn() + "/wiser/compatibility", "{\"sl-android\":\"9.0.0\"}");
        Screen screen = startOnline();
        waitFor(() -> dialog(screen, "ForceUpgradeDialogFragment") != null);
        assertTrue(dialog(screen, "ForceUpgradeDialogFragment").getDialog().isShowing());
    }

    @Test
    public void wiserInMaintenanceShowsTheMaintenanceDialog() throws Exception {
        // A selected status of MAINTENANCE with an empty status list is the answer under test.
        put(standIn() + "/wiser/maintenance", "{\"selected\":\"MAINTENANCE\",\"statusList\":[]}");
        Screen screen = startOnline();
        waitFor(() -> dialog(screen, "MaintenanceDialogFragment") != null);
        assertTrue(dialog(screen, "MaintenanceDialogFragment").getDialog().isShowing());
    }
}
