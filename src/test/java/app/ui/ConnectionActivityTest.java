package app.ui;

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
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
    /** A screen of the app with nothing of its own. */
    public static class Screen extends ConnectionActivity {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static DialogFragment dialog(Screen screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void noNetworkOutsideDemoModeShowsTheNoNetworkDialog() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SpiceServices.bind(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog(screen, "NoNetworkDialogFragment").getDialog().isShowing());
    }

    @Test
    public void wiserRequiringANewerVersionShowsUpdateRequired() throws Exception {
        HttpServer wiser = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        wiser.createContext("/compatibility", exchange -> {
            byte[] body = "{\"sl-android\":\"9.0.0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        wiser.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.WISER_URL, "http://localhost:" + wiser.getAddress().getPort()).commit();
        SpiceServices.bind(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // the network comes up: the connectivity watcher tells the screen, which checks compatibility
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 1500 && dialog(screen, "ForceUpgradeDialogFragment") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        wiser.stop(0);

        assertTrue(dialog(screen, "ForceUpgradeDialogFragment").getDialog().isShowing());
    }
}
