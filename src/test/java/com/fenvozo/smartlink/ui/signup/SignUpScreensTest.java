/*
 * Drives sign-up and the user-info form through Robolectric against a DwhStandInServer. signIn
 * starts the server on a free port before each test, points the DWH URL at it and signs in with
 * token-1. choose opens SignUpActivity and taps the given buttons, idling the main looper after
 * each tap. send then fills the last two MAC bytes and an optional catch phrase and presses next.
 * assertGroupListOpens counts a pairing as successful when the activity finishes and
 * GroupListActivity is the next launch. The user-info test reads the stored user back with its own
 * authenticated GET.
 */
package com.fenvozo.smartlink.ui.signup;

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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.AuthenticatorAccountManager;
import com.fenvozo.smartlink.model.user.BusinessEnum;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.auth.SsoTestAccounts;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.stubs.DwhStandInServer;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.fenvozo.smartlink.utils.QRcodeScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sign-up and the user-info form against the DWH stand-in, signed in: its seed knows gateways 00:0D:6F:00:AB:12 ("BLUE LAMP", ELB) and 00:0D:6F:01:CD:34 (ELD). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class SignUpScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DwhStandInServer server;

    @Before
    public void signIn() throws Exception {
        // Port 0 gives a free port, so the DWH URL is built from server.port().
        server = new DwhStandInServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.DWH_URL, "http://localhost:" + server.port() + "/dwh").commit();
        SsoTestAccounts.signIn(app, "token-1");
        SpiceServices.bind(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Idling after the click runs any work the click posted to the main looper before the test's
     * next step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sign-up and taps the given buttons in turn (the gateway choice, then the step's own). */
    private SignUpActivity choose(int... buttons) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        for (int button : buttons) click(activity, button);
        return activity;
    }

    /** Types the MAC's last bytes (and the catch phrase, unless null) into the manual entry, and sends. */
    private static SignUpActivity send(SignUpActivity activity, String lastBytes, String catchPhrase) {
        ((EditText) activity.findViewById(R.id.mac_address_5)).setText(lastBytes.substring(0, 2));
        ((EditText) activity.findViewById(R.id.mac_address_6)).setText(lastBytes.substring(2));
        // A null phrase leaves the catch-phrase field untouched.
        if (catchPhrase != null) ((EditText) activity.findViewById(R.id.catch_phrase)).setText(catchPhrase);
        // With lastBytes "ab12" the fifth field gets "ab" and the sixth gets "12". Any lastBytes
        // shorter than two characters makes substring throw.
        activity.findViewById(R.id.next_button).performClick();
        return activity;
    }

    private static void assertGroupListOpens(SignUpActivity activity) throws InterruptedException {
        waitFor(activity::isFinishing);
        // getNextStartedActivity takes the most recent launch that has not been read yet, which
        // must be the group list.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void typedMacAndCatchPhrasePairTheGatewayAndOpenTheGroupList() throws Exception {
        // The bytes and phrase are typed in lower case, so the test also expects them to match the
        // upper-case seed values.
        assertGroupListOpens(send(choose(R.id.choice_elb, R.id.manual_button), "ab12", "blue lamp"));
    }

    @Test
    public void anEldGatewayPairsWithoutCatchPhrase() throws Exception {
        // Only the gateway choice is tapped: the test expects the entry fields to be usable for
        // ELD without the manual button.
        assertGroupListOpens(send(choose(R.id.choice_eld), "cd34", null));
    }

    @Test
    public void aScannedQrCodePairsTheGatewayAndOpensTheGroupList() throws Exception {
        SignUpActivity activity = choose(R.id.choice_elb, R.id.scan_button);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // Sends back a scan result whose query carries the MAC with dashes and the catch phrase
        // percent-encoded. Pairing is expected to work from these values alone.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://example.com/pair?MAC=00-0D-6F-00-AB-12&WISERCODE=BLUE%20LAMP"));
        assertGroupListOpens(activity);
    }

    @Test
    public void anUnreadableScanAndARefusedPairingShowTheirErrors() throws Exception {
        SignUpActivity activity = choose(R.id.choice_elb, R.id.scan_button);
        // Text without MAC and WISERCODE parameters is expected to bring up the default error and
        // leave the scan button enabled for another try.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "GATEWAY 000D6F00AB12"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sign_up_error_default),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_view)).getText().toString());
        assertTrue(activity.findViewById(R.id.scan_button).isEnabled());

        click(activity, R.id.manual_button);
        // The right MAC with the wrong phrase, so the server is expected to refuse the pairing.
        send(activity, "AB12", "red lamp");
        // The next button being enabled again is taken as the sign that the refused request has
        // completed.
        waitFor(() -> activity.findViewById(R.id.next_button).isEnabled());
        assertEquals(app.getString(R.string.sign_up_error_wrong_catch_phrase),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_view)).getText().toString());
        assertTrue(activity.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void theUserInfoFormSavesJobAndSector() throws Exception {
        // A user with only a MAC and a time zone, handed to the form through the USER_INFO extra.
        User user = new Gson().fromJson("{\"macAddress\":\"000D6F00AB12\",\"address\":{\"timeZone\":\"Europe/Paris\"}}", User.class);
        Intent intent = new Intent(app, UserInfoActivity.class).putExtra("USER_INFO", user);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // Saving stays disabled until a business is chosen.
        assertFalse(activity.saveButton.isEnabled());
        Spinner business = activity.findViewById(R.id.business);
        for (int i = 0; i < business.getCount(); i++) {
            // Enum constants are singletons, so == finds the EDUCATION entry.
            if (business.getItemAtPosition(i) == BusinessEnum.EDUCATION) business.setSelection(i);
        }
        // Runs the spinner's selection callback before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.saveButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reads the stored user straight from the server with the same bearer token the sign-in
        // used.
        HttpURLConnection get = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/dwh/v1/users/me").openConnection();
        get.setRequestProperty("Authorization", "Bearer token-1");
        User saved = new Gson().fromJson(new InputStreamReader(get.getInputStream(), StandardCharsets.UTF_8), User.class);
        // Only the sector was chosen on the form, yet the job is expected back as business_owner.
        assertEquals("business_owner", saved.getJob());
        assertEquals("education", saved.getBusinessSector());
    }
}
