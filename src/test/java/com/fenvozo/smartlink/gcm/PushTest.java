/*
 * Tests push registration, pushed alarms and the gateway-state banner with Robolectric. The
 * registration test points DWH_URL at a local DWH server, stores a signed-in account through
 * SsoTestAccounts, and polls until the gcmToken preference holds Firebase's token. The alarm test
 * hands a message to the listener service, passes the broadcast it sent to
 * AlarmNotificationService by hand and checks the notification. The banner test shows Screen,
 * reports DISCONNECTED through DeviceService and reads the banner views.
 */
package com.fenvozo.smartlink.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService;
import com.fenvozo.smartlink.auth.AuthenticatorAccountManager;
import com.fenvozo.smartlink.auth.SsoTestAccounts;
import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.service.device.DeviceService;
import com.fenvozo.smartlink.stubs.DwhStandInServer;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.ConnectionActivity;

/** Push registration and alarms, and the gateway state the screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class PushTest {
    /** A screen of the app showing the connection banner. */
    public static class Screen extends ConnectionActivity {
        /**
         * Sets the banner layout after ConnectionActivity's own onCreate, so the connection_lost
         * views the test reads exist.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.connection_banner);
        }
    }

    /**
     * Each test gets this runner's application, so preferences and accounts do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDeviceIsRegisteredWithThePushToken() throws Exception {
        DwhStandInServer server = new DwhStandInServer(0).start();
        // commit stores the URL synchronously, before the registration runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.DWH_URL, "http://localhost:" + server.port() + "/dwh").commit();
        SsoTestAccounts.signIn(app, "token-1");
        SpiceServices.bind(app);

        // The service handles the register action directly on this thread.
        Robolectric.setupService(WcsRegistrationIntentService.class)
                .onHandleIntent(new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_REGISTER"));
        String saved = null;
        // Up to 1500 rounds of idling the main looper and sleeping 10 ms, about 15 s, stopping as
        // soon as the token appears.
        for (int i = 0; i < 1500 && saved == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            saved = PreferenceManager.getDefaultSharedPreferences(app).getString("gcmToken", null);
        }
        // Stopped before the assertion so a failing comparison still releases the port.
        server.stop();

        // The stored token must equal the one Firebase hands out.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), saved);
    }

    @Test
    public void aPushedAlarmShowsANotificationOpeningTheGroups() {
        Bundle data = new Bundle();
        data.putString("message", "Freezer tripped");
        // The message text travels under the "message" key of the data bundle.
        Robolectric.setupService(WcsGcmListenerService.class).onMessageReceived(new RemoteMessage(data));
        // the explicit broadcast the service sent, handed to its receiver as Android would
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AlarmNotificationService.class.getName(), sent.getComponent().getClassName());
        // The receiver is called directly with the application as context.
        new AlarmNotificationService().onReceive(app, sent);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Freezer tripped", shadowOf(notification).getContentText().toString());
        // The notification's PendingIntent opens the group list.
        assertEquals(GroupListActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDisconnectedGatewayShowsTheBanner() {
        SpiceServices.bind(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Reports the gateway as disconnected; idling the looper next lets anything posted to the
        // main thread run.
        DeviceService.onConnectionState(app, GroupConnectionState.DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        // Both the banner's visibility and its text are checked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connection_lost).getVisibility());
        assertEquals(app.getString(R.string.snackbar_sl_not_connected),
                ((TextView) screen.findViewById(R.id.text_connection_lost)).getText().toString());
    }
}
