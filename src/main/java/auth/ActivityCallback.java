package auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import com.welvibex.nativesso.NativeSSO;
import com.welvibex.nativesso.SSOAuthStateToken;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.WcsLoginActivity;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.gcm.WcsRegistrationIntentService;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.fenvozo.smartlink.ui.help.WelcomeScreensActivity;
import com.fenvozo.smartlink.ui.landing.LandingActivity;
import com.fenvozo.smartlink.ui.landing.SplashScreenActivity;

import analytics.AnalyticsEvent;
import app.module.ModuleActivation;
import idms.SeIdmsModule;
import logger.SELogger;
import logmodel.LogMessage;
import timing.Timestamp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Dispatches an SSO auth state token to one of three screens, chosen by the constructor that built
 * the callback. Kind 0 drives the login screen's push registration or re-login, kind 1 finishes
 * logout by unregistering from GCM or continuing directly, and kind 2 routes the splash screen
 * onward. A null token means no session, and each branch treats it that way. invoke returns null
 * on every path.
 */
public final class ActivityCallback implements Function1<Object, Object> {
    /**
     * Set only by the constructors to 0, 1 or 2; value 2 is handled by the switch's default
     * branch.
     */
    public final int kind;
    /**
     * Holds the activity whose type matches kind; invoke casts it back by kind, so the two must
     * always agree.
     */
    public final Object target;

    public ActivityCallback(WcsLoginActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public ActivityCallback(WcsLogoutActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public ActivityCallback(SplashScreenActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    @Override
    public final Object invoke(Object o) {
        SSOAuthStateToken authStateToken;
        switch (kind) {
            case 0:
                WcsLoginActivity a = (WcsLoginActivity) target;
                SSOAuthStateToken t = (SSOAuthStateToken) o;
                // handleLoginToken does all the work for the login screen; this branch only casts
                // the activity and the token.
                handleLoginToken(a, t);
                return null;
            case 1: {
                WcsLogoutActivity logoutActivity = (WcsLogoutActivity) target;
                SSOAuthStateToken tb = (SSOAuthStateToken) o;
                Objects.toString(tb);
                // A non-null token means a session still existed when logout ran, and the logout
                // activity records that in hadSession.
                if (tb != null) {
                    logoutActivity.hadSession = true;
                }
                String.format("%s {id@%08X}", "WcsLogoutActivity", System.identityHashCode(logoutActivity));
                // A status of 0 means Play services are present and up to date. Only then can the
                // unregister intent be handled by WcsRegistrationIntentService. Otherwise that
                // step is skipped and continueLogout runs at once.
                boolean playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(logoutActivity, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0;
                if (playServicesAvailable) {
                    String.format("%s {id@%08X}", "WcsLogoutActivity", System.identityHashCode(logoutActivity));
                    // The flag is raised before the service is started, so it is already set
                    // whenever the unregister work begins.
                    logoutActivity.unregistering = true;
                    // Unregister from GCM
                    logoutActivity.startService(new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_UNREGISTER",
                            null, logoutActivity, WcsRegistrationIntentService.class));
                } else {
                    String.format("%s {id@%08X}", "WcsLogoutActivity", System.identityHashCode(logoutActivity));
                    logoutActivity.continueLogout();
                }
                return null;
            }
            default:
                authStateToken = (SSOAuthStateToken) o;
                Activity activity = (SplashScreenActivity) this.target;
                final Class<?> activityToStart;
                final Bundle bundle = new Bundle();
                // Routing for the splash screen: a signed-in user goes straight to the group list;
                // otherwise the landing page is shown once the welcomeSaw preference is true, and
                // the welcome screens are shown if it is not.
                if (authStateToken != null) {
                    activityToStart = GroupListActivity.class;
                } else {
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    if (sharedPreferences.getBoolean("welcomeSaw", false)) {
                        activityToStart = LandingActivity.class;
                        final String dataString = activity.getIntent().getDataString();
                        // The GO_LOGIN action is added only when the app was opened with a data
                        // string. Otherwise the bundle stays empty.
                        if (!TextUtils.isEmpty(dataString)) {
                            bundle.putString("LANDING_PAGE_ACTION", "GO_LOGIN");
                        }
                    } else {
                        activityToStart = WelcomeScreensActivity.class;
                    }
                }
                // Example: no token, welcomeSaw true and a launch intent carrying a data string
                // gives LandingActivity with LANDING_PAGE_ACTION set to GO_LOGIN. The same case
                // without a data string gives LandingActivity with an empty bundle.
                final Intent intent = new Intent("android.intent.action.VIEW", null, activity, activityToStart);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // Android only honours overridePendingTransition right after startActivity or
                // finish, so this call must stay directly after the start.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Clearing the local makes this branch return null, like the other two.
                authStateToken = null;
        }
        return authStateToken;
    }

    /**
     * Covers four cases for the login screen. Token with registration paused: log out locally and
     * ask the IDMS module to log out. Token otherwise: set up GCM registration. No token with
     * registration enabled: log out and launch native SSO login. No token otherwise: finish.
     */
    private static void handleLoginToken(WcsLoginActivity activity, SSOAuthStateToken token) {
        Objects.toString(token);
        if (token != null) {
            if (activity.registrationPaused) {
                String.format("%s {id@%08X}", "WcsLoginActivity", System.identityHashCode(activity));
                // The flag is cleared here, so a later token reaching this method takes the
                // registration branch unless something sets the flag again.
                activity.registrationPaused = false;
                WcsLogoutActivity.logoutUser(activity);
                String.format("%s {id@%08X}", "WcsLoginActivity", System.identityHashCode(activity));
                SeIdmsModule q = SeIdmsModule.instance;
                int color = activity.getResources().getColor(R.color.schneider);
                q.logout(activity, 4856, color);
            } else {
                String.format("%s {id@%08X}", "WcsLoginActivity", System.identityHashCode(activity));
                String accessToken = token.getAccessToken();
                // The receiver is kept on the activity because it is registered below, and
                // GcmRegistrationReceiver unregisters it through this same field when the
                // broadcast arrives.
                activity.registrationReceiver = new GcmRegistrationReceiver(activity, "Wiser account", accessToken);
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                // Make sure the Google PlayServices is available and up-to-date
                int status = availability.isGooglePlayServicesAvailable(activity, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                boolean playServicesAvailable = true;
                // Any non-zero status stops registration. If the user can resolve the status a
                // dialog is shown; otherwise the activity finishes.
                if (status != 0) {
                    if (availability.isUserResolvableError(status)) {
                        availability.getErrorDialog(activity, status, 9000, null).show();
                    } else {
                        activity.finish();
                    }
                    // Example: status 0 skips this block, so the flag stays true and registration
                    // proceeds; any other status ends the flow here, after either the dialog or
                    // finish.
                    playServicesAvailable = false;
                }
                if (playServicesAvailable) {
                    // Register to broadcasts
                    IntentFilter filter = new IntentFilter("com.fenvozo.smartlink.gcm.ACTION_GCM_REGISTRATION_COMPLETE");
                    // The receiver is registered before the service starts, so a completion
                    // broadcast sent by the service is not missed.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(activity.registrationReceiver, filter);
                    // Register to GCM
                    Intent intent = new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_REGISTER", null, activity, WcsRegistrationIntentService.class);
                    Context context = activity;
                    context.startService(intent);
                }
            }
        } else if (activity.registrationEnabled) {
            String.format("%s {id@%08X}", "WcsLoginActivity", System.identityHashCode(activity));
            // Clearing registrationEnabled means a second null token reaching this method finishes
            // the activity instead of launching login again.
            activity.registrationEnabled = false;
            WcsLogoutActivity.logoutUser(activity);
            String.format("%s {id@%08X}", "WcsLoginActivity", System.identityHashCode(activity));
            HashMap authParameters = new HashMap();
            // The device language is passed to the SSO login as "lang"; for example, a French
            // locale gives "fr".
            String lang = Locale.getDefault().getLanguage();
            authParameters.put("lang", lang);
            SeIdmsModule q = SeIdmsModule.instance;
            int color = activity.getResources().getColor(R.color.schneider);
            // Login is launched only when the module is activated and nativeSSO is set. Otherwise
            // a warning is posted and the activity stays open.
            if (q.activation == ModuleActivation.ACTIVATED && q.nativeSSO != null) {
                String name = q.info.getName();
                SELogger.log(new LogMessage("selogger.log", "AUTH_FLOW_LAUNCHED", name, "debug", q));
                // The start time is stamped immediately before the login call. Both log entries
                // take their name from the module's info.
                q.authStartTime = new Timestamp(System.currentTimeMillis());
                String agentName = q.info.getName();
                Bundle bundle = new Bundle();
                SELogger.log(new AnalyticsEvent("seanalytics.logevent", "AUTH_FLOW_LAUNCHED", agentName, bundle, q));
                NativeSSO nativeSso = q.nativeSSO;
                nativeSso.login(activity, 8965, color, authParameters);
            } else {
                String name = SeIdmsModule.class.getName();
                SELogger.log(new LogMessage("selogger.log", "nativeSSO not initialized or module not activated",
                        name, "warn", q));
            }
        } else {
            String.format("%s {id@%08X}", "WcsLoginActivity", System.identityHashCode(activity));
            // No token and registration not enabled leaves nothing to do, so the login screen
            // closes.
            activity.finish();
        }
    }
}
