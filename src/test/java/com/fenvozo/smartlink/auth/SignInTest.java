/*
 * Drives the app's sign-in and sign-out with Robolectric against the identity and DWH servers,
 * with AuthenticatorAccountManager routing the SSO module's account calls to its authenticator.
 * signIn plays each step by hand: the intent a screen starts is taken with nextStarted and used to
 * build the next activity, the authorize page is fetched over HTTP and its Location redirect
 * turned into a VIEW intent, and results travel back with receiveResult. The host and login fields
 * carry the sign-in screen and its request from signIn to afterRegistration. waitFor idles the
 * main looper between checks, since authenticator work is posted there.
 */
package com.fenvozo.smartlink.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.StandInHttp;
import com.fenvozo.smartlink.gcm.WcsRegistrationIntentService;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.stubs.DwhStandInServer;
import com.fenvozo.smartlink.stubs.IdentityStandInServer;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.fenvozo.smartlink.ui.landing.LandingActivity;
import com.fenvozo.smartlink.ui.landing.SplashScreenActivity;
import com.fenvozo.smartlink.ui.signup.SignUpActivity;
import com.welvibex.nativesso.SSOAuthStateToken;
import com.welvibex.nativesso.activity.ResultManagerActivity;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import auth.TokenStore;
import idms.SeIdmsModule;

/**
 * Sign-in and sign-out through the SSO module against the identity stand-in on a free local port;
 * the test plays the browser (it opens the authorize URL and hands the redirect back to the app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class SignInTest {
    private IdentityStandInServer server;
    private DwhStandInServer dwh;
    private Application app;
    /** The sign-in screen of the last signIn, and the SSO flow it started. */
    private Activity host;
    private Intent login;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base() then gives the address the app must use.
        server = new IdentityStandInServer(0);
        server.start();
        // start() returns the server itself, so its port can be read right after.
        dwh = new DwhStandInServer(0).start();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both URLs are stored before the module below is built
        // and before any screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.DWH_URL, "http://localhost:" + dwh.port() + "/dwh")
                .putString(ServerSettings.IDENTITY_DISCOVERY_URL, server.base() + IdentityStandInServer.DISCOVERY_PATH).commit();
        // Built only for what its constructor does with the application; the instance is not kept.
        new SeIdmsModule(app);
        // Granted so the account manager calls made during sign-in and sign-out are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // the browser has no custom tabs service
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // this app is signed, and a browser is installed
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        // The browser package needs its own signature beside the app's, and an activity whose
        // filter matches VIEW with BROWSABLE and DEFAULT on http and https, so the authorize and
        // logout URLs resolve to it.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("0c0d")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName browserActivity = new ComponentName(browser.packageName, "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The activity must be registered before a filter can be attached to it;
        // signOutWithoutABrowserStillEndsTheLogout undoes both steps in reverse order.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browserActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browserActivity, filter);
    }

    @After
    public void tearDown() {
        // Both servers are stopped so the next test starts new ones on new ports.
        server.stop();
        dwh.stop();
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void signInCreatesTheAccountHandsItsTokenToTheApiAndOpensTheGroupList() throws Exception {
        // setup() creates, starts and resumes the landing screen before signIn clicks its button.
        ActivityController<ResultManagerActivity> flow = signIn(Robolectric.buildActivity(LandingActivity.class).setup().get());

        assertEquals(Activity.RESULT_OK, shadowOf(flow.get()).getResultCode());
        // The result intent's extras carry the SSO token the flow produced.
        SSOAuthStateToken token = SSOAuthStateToken.fromExtras(shadowOf(flow.get()).getResultIntent().getExtras());
        assertTrue(token.isSuccess());
        // Exactly one account of the app's type must exist, named after the identity server's
        // email.
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.seidms_account_type));
        assertEquals(1, accounts.length);
        assertEquals("user@example.com", accounts[0].name);
        // the DWH interceptor's token: read off the main thread, answered on it
        AtomicReference<String> apiToken = new AtomicReference<>("unset");
        Thread network = new Thread(() -> apiToken.set(TokenStore.getAccessToken(app)));
        network.start();
        // The thread's answer comes from the main looper, which waitFor idles until the thread has
        // ended.
        waitFor(() -> network.isAlive() ? null : Boolean.TRUE);
        assertEquals(token.getAccessToken(), apiToken.get());
        // the sign-in screen registers for push, fetches the paired user and opens the group list
        Intent next = afterRegistration(flow, "{\"macAddress\":\"000D6F00AB12\",\"address\":{\"timeZone\":\"Europe/Paris\"}}");
        // The user JSON has a macAddress, and that leads to the group list.
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
        // The group list set up with that intent does not close itself right away.
        assertFalse(Robolectric.buildActivity(GroupListActivity.class, next).setup().get().isFinishing());
        // the app started again opens the group list
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(GroupListActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void aUserWithoutGatewayIsSentToTheSignUp() throws Exception {
        // A user record whose address has no macAddress sends the sign-in screen to the sign-up
        // instead.
        Intent next = afterRegistration(signIn(Robolectric.buildActivity(LandingActivity.class).setup().get()), "{\"address\":{}}");
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutRevokesTheTokenAndReturnsToLanding() throws Exception {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The access token is kept to check later that exactly this token is revoked.
        String accessToken = SSOAuthStateToken.fromExtras(shadowOf(signIn(landing).get()).getResultIntent().getExtras()).getAccessToken();

        Activity logout = Robolectric.buildActivity(WcsLogoutActivity.class, WcsLogoutActivity.createIntent(app, "zdbzvtdfvpzef")).setup().get();
        // The logout screen starts the SSO sign-out, which is run by ResultManagerActivity like
        // the sign-in.
        Intent signOut = nextStarted(logout);
        ActivityController<ResultManagerActivity> flow = Robolectric.buildActivity(ResultManagerActivity.class, signOut).setup();
        // the authenticator's LOGOUT screen (access granted at sign-in), then the server's logout page
        Robolectric.buildActivity(com.welvibex.nativesso.accountmanager.AccountAccessActivity.class, nextStarted(flow.get())).setup();
        Intent logoutPage = nextStarted(flow.get());
        // Fetching the logout page directly checks that the server answers it with 200.
        assertEquals(200, ((HttpURLConnection) new URL(logoutPage.getData().toString()).openConnection()).getResponseCode());
        // Pausing and resuming the flow, as when the user comes back from the browser, lets it
        // finish with a result.
        flow.pause().resume();
        // The flow's result goes back to the logout screen under the intent it started.
        shadowOf(logout).receiveResult(signOut, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());

        assertEquals(LandingActivity.class.getName(), nextStarted(logout).getComponent().getClassName());
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.seidms_account_type)).length);
        // The access token stored in this preferences file must be gone after sign-out.
        assertNull(app.getSharedPreferences("ciam_userprofile_preferences", Context.MODE_PRIVATE).getString("accessToken", null));
        // Revocation reaches the server on its own schedule, so the list is polled until it is
        // non-empty.
        waitFor(() -> server.revoked.isEmpty() ? null : Boolean.TRUE);
        // Exactly one revocation, for the signed-in token, and no more.
        assertEquals(Collections.singletonList(accessToken), server.revoked);
    }

    @Test
    public void signOutWithoutABrowserStillEndsTheLogout() throws Exception {
        signIn(Robolectric.buildActivity(LandingActivity.class).setup().get());
        // the browser is gone after the sign-in: the server's logout page can't be shown
        ComponentName browserActivity = new ComponentName("org.example.browser", "org.example.browser.Browse");
        // The filter is cleared before the activity is removed, so no activity answers http VIEW
        // intents any more.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(browserActivity);
        shadowOf(app.getPackageManager()).removeActivity(browserActivity);

        Activity logout = Robolectric.buildActivity(WcsLogoutActivity.class, WcsLogoutActivity.createIntent(app, "zdbzvtdfvpzef")).setup().get();
        Intent signOut = nextStarted(logout);
        ActivityController<ResultManagerActivity> flow = Robolectric.buildActivity(ResultManagerActivity.class, signOut).setup();
        Robolectric.buildActivity(com.welvibex.nativesso.accountmanager.AccountAccessActivity.class, nextStarted(flow.get())).setup();
        // With no page to show, the flow finishes by itself; no pause and resume is needed.
        waitFor(() -> flow.get().isFinishing() ? Boolean.TRUE : null);
        shadowOf(logout).receiveResult(signOut, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());

        assertEquals(LandingActivity.class.getName(), nextStarted(logout).getComponent().getClassName());
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.seidms_account_type)).length);
    }

    @Test
    public void aTokenWithoutEmailEndsTheSignInWithoutAccount() throws Exception {
        // The token issued without an email gives the sign-in no account name.
        server.email = null;

        ActivityController<ResultManagerActivity> flow = signIn(Robolectric.buildActivity(LandingActivity.class).setup().get());

        // The flow ends cancelled and creates no account.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flow.get()).getResultCode());
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.seidms_account_type)).length);
    }

    /**
     * Hands the finished flow's result to the sign-in screen, with the DWH stand-in knowing the user,
     * runs the push registration it starts, and returns the screen it opens next.
     */
    private Intent afterRegistration(ActivityController<ResultManagerActivity> flow, String user) throws Exception {
        // The user JSON is put under the DWH users/me URL before the result is delivered, since
        // the sign-in screen fetches it afterwards.
        StandInHttp.put("http://localhost:" + dwh.port() + "/dwh/v1/users/me", user);
        // Delivered under the login intent, so the sign-in screen takes it as the answer to the
        // request it started.
        shadowOf(host).receiveResult(login, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());
        // Started services are drained one by one; any that are not the registration service are
        // consumed and dropped.
        Intent register = waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(WcsRegistrationIntentService.class.getName())) return started;
            }
            return null;
        });
        // The registration runs synchronously on this thread instead of in a service worker.
        Robolectric.setupService(WcsRegistrationIntentService.class).onHandleIntent(register);
        // Whatever the sign-in screen opens next once registration is done, e.g. the group list or
        // the sign-up.
        return nextStarted(host);
    }

    /** Signs in from the landing screen's sign-in button and plays the browser; returns the finished flow. */
    private ActivityController<ResultManagerActivity> signIn(Activity landing) throws Exception {
        landing.findViewById(R.id.login_button).performClick();
        // Bound before the sign-in screen is created from the landing screen's intent.
        SpiceServices.bind(app);
        host = Robolectric.buildActivity(WcsLoginActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        // The intent the sign-in screen starts is the SSO request; afterRegistration later returns
        // its result under it.
        login = shadowOf(host).getNextStartedActivity();
        ActivityController<ResultManagerActivity> flow = Robolectric.buildActivity(ResultManagerActivity.class, login).setup();
        // The flow starts AppAuth's authorization, which AuthorizationManagementActivity runs as
        // the browser tab.
        Intent authorization = nextStarted(flow.get());
        ActivityController<AuthorizationManagementActivity> tab =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, authorization).setup();
        // the browser: opens the authorize page, follows its redirect back into the app
        Intent page = shadowOf(tab.get()).getNextStartedActivity();
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
        // Redirects are not followed, so the Location header holds the app's redirect URI.
        connection.setInstanceFollowRedirects(false);
        // BROWSABLE is added as a browser would, so the app's redirect receiver matches it.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Whatever activity claims the redirect is found by class name and built with that intent.
        String receiver = app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name;
        Activity received = Robolectric.buildActivity(Class.forName(receiver).asSubclass(Activity.class), redirect).setup().get();
        // The receiver's forwarded intent is delivered with newIntent between pause and resume, as
        // when the open tab comes back to the front.
        tab.pause().newIntent(shadowOf(received).getNextStartedActivity()).resume();
        // The tab's result goes back to the flow under the authorization intent it started.
        shadowOf(flow.get()).receiveResult(authorization, shadowOf(tab.get()).getResultCode(), shadowOf(tab.get()).getResultIntent());
        // the authenticator asks once whether this app may use the account
        Robolectric.buildActivity(com.welvibex.nativesso.accountmanager.AccountAccessActivity.class, nextStarted(flow.get())).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The flow finishes once the authenticator's answer, posted on the main looper, has been
        // handled.
        waitFor(() -> flow.get().isFinishing() ? Boolean.TRUE : null);
        return flow;
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // getNextStartedActivity also consumes the intent, so each call returns the next one
        // started.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Tries up to 500 times: each round idles the main looper, checks and sleeps 20 ms, so about
     * 10 s plus idle time pass before it fails; a check returns null to keep waiting.
     */
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
