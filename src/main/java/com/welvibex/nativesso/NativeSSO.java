package com.welvibex.nativesso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import transfer.SessionTransferException;

import com.welvibex.nativesso.accountmanager.AuthenticatorHelper;
import com.welvibex.nativesso.activity.ProfileActivity;
import com.welvibex.nativesso.activity.ResultManagerActivity;
import com.welvibex.nativesso.exeptions.SSOServiceException;
import com.fenvozo.smartlink.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import prefs.profile.UserProfilePrefsKt;

import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserSelector;
import net.openid.appauth.browser.CustomTabManager;

import net.openid.appauth.AuthState;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import androidx.browser.customtabs.CustomTabsIntent;

import token.TokenException;

/**
 * Client entry point for SSO login, logout, token access and session transfer, built on the
 * Android AccountManager account of the SSO account type.
 */
public class NativeSSO {


    public static final String ARG_AUTH_STATE = "ARG_AUTH_STATE";
    /**
     * Instance field, not static; option key put into the AccountManager options bundle to tell
     * whether the authenticator may start an activity.
     */
    public String ALLOW_ACTIVITY_LAUNCH = "ALLOW_ACTIVITY_LAUNCH";

    private static final String TAG = "NativeSSO";

    private Context mContext;
    private ClientCredential mClientCredentials;

    /**
     * Sentinel colour meaning no toolbar colour is applied; it matches the -1 callers pass as
     * "none".
     */
    private static final int EMPTY_CUSTOM_TAB_COLOR = -1;

    public interface LoginStateListener {
        void onUserLoggedIn(boolean loggedIn);
    }

    /**
     * Builds custom tab intent extras; the colour is applied to both the primary and the secondary
     * toolbar only when it differs from the sentinel.
     */
    private CustomTabsIntent buildCustomTabIntent(CustomTabManager builder, int loginLogoutButton) {
        CustomTabsIntent.Builder intentBuilder = builder.createTabBuilder();
        // Add Color if defined
        if (loginLogoutButton != EMPTY_CUSTOM_TAB_COLOR) {
            intentBuilder.setToolbarColor(loginLogoutButton);
            intentBuilder.setSecondaryToolbarColor(loginLogoutButton);
        }

        return intentBuilder.build();
    }

    public interface SessionTransferListener {
        void onSessionTransferred(String sessionTransferUrl, Exception e);
    }

    public interface TokenListener {
        void onTokenReceived(SSOAuthStateToken ssoAuthStateToken);
    }

    public interface RefreshTokenListener {
        void onTokenRefreshed(SSOAuthStateToken ssoAuthStateToken);
    }

    public interface RevokeListener {
        void onRevokeResult(boolean success, Exception e);
    }

    /**
     * The application context is kept rather than the caller's context, so that an activity is not
     * held past its lifetime.
     */
    public NativeSSO(Context context, ClientCredential clientCredential) {
        super();
        mContext = context.getApplicationContext();
        mClientCredentials = clientCredential;
        // Credential storage is initialised with these credentials on every construction, so the
        // last instance created decides what it holds.
        CredentialStorage.init(clientCredential);
    }

    /**
     * Returns an empty string when all required parameters are valid, otherwise the first failing
     * check's message. An empty host URL is not rejected here and surfaces later as a
     * MalformedURLException.
     */
    private static String checkSessionTransferUrlParameters(String targetApp, String accessToken, String hostUrl) {
        if (targetApp == null) {
            return "target App name null";
        } else if (targetApp.isEmpty()) {
            return "Empty target App name";
        } else if (accessToken == null) {
            return "Access Token null";
        } else if (accessToken.isEmpty()) {
            return "Empty Access Token";
        } else if (hostUrl == null) {
            return "Host URL null";
        } else {
            return "";
        }
    }

    /**
     * Creates the URL for the session transfer and returns it.
     *
     * @param targetApp     value of the parameter is the target application id
     * @param targetLinkUri is an optional parameter, the link that should be navigated to after the user is logged in
     * @param accessToken   is the sid of the user on the client application
     * @param hostUrl       URL whose protocol and host are the base of the session transfer URL
     * @return complete url for performing session transfer to redirect user on target application
     * @throws SessionTransferException if a parameter is missing or empty
     */
    public static String getSessionTransferUrl(String targetApp, String targetLinkUri, String accessToken, String hostUrl) throws SessionTransferException, MalformedURLException {
        String errorMessage = checkSessionTransferUrlParameters(targetApp, accessToken, hostUrl);
        if (!errorMessage.isEmpty()) {
            throw new SessionTransferException(errorMessage, "seidms", null);
        }
        // The target app is encoded before the return path is assembled.
        String retURL = "/identity/TransferSession".concat("?app=").concat(Uri.encode(targetApp));
        if (targetLinkUri != null && !targetLinkUri.equals("")){
            retURL = retURL.concat("&target_link_uri=").concat(Uri.encode(targetLinkUri));
        }
        // The whole return path is encoded again because it travels as the value of the retURL
        // parameter; the target link is therefore encoded twice. For example "a b" becomes "a%20b"
        // and then "a%2520b".
        retURL = Uri.encode(retURL);
        // The sid is appended without encoding, so it is expected to contain only URL-safe
        // characters.
        String local = "/identity/secur/frontdoor.jsp".concat("?sid=").concat(accessToken);

        URL toURL= new URL(hostUrl);
        hostUrl = toURL.getProtocol() + "://" + toURL.getHost();
        return new StringBuilder(hostUrl).append(local).toString().concat("&retURL=").concat(retURL);

    }

    /**
     * Returns whether the current application provides an Android AccountAuthenticator.
     */
    private static boolean isAuthenticatorApplication(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        String accountManagerApplicationPackage = context.getPackageName();
        boolean accountManagerIsInThisApplication = false;
        for (AuthenticatorDescription ad : accountManager.getAuthenticatorTypes()) {
            if (ad.packageName.equals(accountManagerApplicationPackage)) {
                accountManagerIsInThisApplication = true;
                break;
            }
        }
        return accountManagerIsInThisApplication;
    }

    /**
     * This method checks if we still need to request user permission to access his Accounts ("Manage Accounts" permission in the settings).
     * Only happens when :<br>
     * - The app does not host the Account Authenticator<br>
     * - Android version >= 6 and < 8.0 <br>
     * - No account of the SSO account type exists yet.
     */
    public static boolean isPermissionNeeded(Context ctx) {
        boolean authenticatorInitiated;

        // check only for api level 6 <= level < 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }

        AccountManager manager = AccountManager.get(ctx);
        Account[] accounts = manager.getAccountsByType(ctx.getString(R.string.seidms_account_type));

        authenticatorInitiated = isAuthenticatorApplication(ctx);
        boolean isListEmpty = accounts.length == 0;

        // Permission is needed only when this app does not host the authenticator and no SSO
        // account exists yet.
        return !authenticatorInitiated && isListEmpty;
    }


    private void performRevokeTokenRequest(String revokeEndpoint, final RevokeListener revokeListener, final Handler handler) {
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(revokeEndpoint);
        Request request = builder.build();
        Call call= httpClient.newCall(request);
        RevokeTokenCallback revokeCallback = new RevokeTokenCallback(this, handler, revokeListener);
        call.enqueue(revokeCallback);

    }

    /**
     * Prepares an intent that opens the given URL in a custom tab of the selected browser, with the title hidden.
     */
    private Intent prepareCustomTabTransferSessionIntent(Context context, Uri transferSessionUrl) {
        CustomTabManager customTabsIntent = new CustomTabManager(context);
        BrowserDescriptor packageName = BrowserSelector.select(context, AnyBrowserMatcher.INSTANCE);
        if (packageName == null) {
            // No suitable browser is installed; the caller receives ActivityNotFoundException.
            throw new ActivityNotFoundException();
        }
        customTabsIntent.bind(packageName.packageName);
        CustomTabsIntent build = this.buildCustomTabIntent(customTabsIntent, EMPTY_CUSTOM_TAB_COLOR);
        Intent mIntent;
        if (packageName.useCustomTab) {
            mIntent = build.intent;
        } else {
            mIntent = new Intent("android.intent.action.VIEW");
        }

        mIntent.setPackage(packageName.packageName);
        mIntent.setData(transferSessionUrl);
        mIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0);
        return mIntent;

    }

    /**
     * Activity launch is allowed by default.
     */
    public void getToken(final Activity activity, final TokenListener listener) {
        getToken(activity, true, listener);
    }

    /**
     * If an {@link TokenListener} is provided, any unexpected or expected states will be forwarded to the callback.
     * On success, the callback receives a {@link SSOAuthStateToken} built from the stored auth state.
     * On error, the callback receives either a failed {@link SSOAuthStateToken} containing an {@link SSOServiceException} object, or null.
     *
     * @param listener listener on results
     */
    public void getToken(final Activity activity, final Boolean allowActivityLaunch, final TokenListener listener) {
        Account account = AuthenticatorHelper.getAccount(mContext);
        if (account != null) {
            AccountManager accountManager = AccountManager.get(mContext);
            Bundle accountManagerOptions = AuthenticatorHelper.getTokenBundle(mContext);
            // The library's option bundle gets the launch flag so the authenticator knows whether
            // it may prompt the user.
            accountManagerOptions.putBoolean(ALLOW_ACTIVITY_LAUNCH, allowActivityLaunch);

            AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        boolean isCancelled = future.isCancelled();
                        boolean isDone = future.isDone();
                        // Blocks until the result is ready; this runs on the handler's thread, so
                        // it must not be a thread waiting on this call.
                        Bundle result = future.getResult();

                        final String authenticationState = result.getString("KEY_CLIENT_AUTH_STATE");
                        if (authenticationState == null) {
                            // CLEAN ACCOUNT
                            UserProfilePrefsKt.clearUserPreferences(mContext);
                            listener.onTokenReceived(new SSOAuthStateToken(SSOServiceException.fromException(new TokenException("Token null", "seidms", null))));
                        } else {
                            final AuthState authState = AuthState.jsonDeserialize(authenticationState);
                            listener.onTokenReceived(AuthenticatorHelper.authStateToSSOAuthState(mContext, authState));
                        }
                    } catch (OperationCanceledException | IOException | AuthenticatorException | JSONException e) {
                        // CLEAN ACCOUNT
                        UserProfilePrefsKt.clearUserPreferences(mContext);
                        e.getMessage();
                        // On failure the account is cleared and null is delivered, so callers must
                        // handle a null token.
                        listener.onTokenReceived(null);
                    }
                }
            };

            if (activity == null) {
                // Without an activity no UI can be shown; the callback runs on the main looper.
                accountManager.getAuthToken(account, mClientCredentials.getClientId(), accountManagerOptions, false, callback, new Handler(mContext.getMainLooper()));
            } else {
                // new Handler() binds to the calling thread's looper, so this path must be called
                // from a looper thread.
                accountManager.getAuthToken(account, mClientCredentials.getClientId(), accountManagerOptions, activity, callback, new Handler());
            }

        } else {
            // CLEAN ACCOUNT
            UserProfilePrefsKt.clearUserPreferences(mContext);
            listener.onTokenReceived(null);
        }
    }


    public void isUserLoggedIn(final Activity activity, final LoginStateListener listener) {
        getToken(activity, new TokenListener() {
            @Override
            public void onTokenReceived(SSOAuthStateToken ssoAuthStateToken) {
                // Null and error tokens count as logged out.
                listener.onUserLoggedIn(ssoAuthStateToken != null && ssoAuthStateToken.isSuccess());
            }
        });
    }


    /**
     * Uses oAuth to login
     *
     * @param activity    Activity that will be waiting for the result of login/logout operation. It should be a simple Activity with no specific requirement.
     * @param requestCode The request code to give to the Activity waiting for result of login/logout
     */
    public void login(Activity activity, int requestCode) {
        this.login(activity, requestCode, -1);
    }

    /**
     * Uses oAuth to login
     *
     * @param activity    Activity that will be waiting for the result of login/logout operation. It should be a simple Activity with no specific requirement.
     * @param requestCode The request code to give to the Activity waiting for result of login/logout
     */
    public void login(Activity activity, int requestCode, int customTabColor) {
        this.login(activity, requestCode, customTabColor, null);
    }

    /**
     * Uses oAuth to login
     *
     * @param activity              Activity that will be waiting for the result of login/logout operation. It should be a simple Activity with no specific requirement.
     * @param requestCode           The request code to give to the Activity waiting for result of login/logout
     * @param customTabColor        The color passed on to the login screen, -1 for none.
     * @param customAuthQueryParams The custom query parameters that you want to be sent on authentication (empty to have default authentication)
     */
    public void login(final Activity activity, final int requestCode, int customTabColor, Map<String, String> customAuthQueryParams) {
        // The login result comes back through onActivityResult with the given request code.
        activity.startActivityForResult(ResultManagerActivity.createLoginIntent(activity, customTabColor, mClientCredentials, customAuthQueryParams), requestCode);
    }


    /**
     * Uses oAuth to logout
     *
     * @param activity    Activity that will be waiting for the result of login/logout operation. It should be a simple Activity with no specific requirement.
     * @param requestCode The request code to give to the Activity waiting for result of login/logout
     */
    public void logout(Activity activity, int requestCode) {
        this.logout(activity, requestCode, -1);
    }

    /**
     * Uses oAuth to logout
     *
     * @param activity       Activity that will be waiting for the result of login/logout operation. It should be a simple Activity with no specific requirement.
     * @param requestCode    The request code to give to the Activity waiting for result of login/logout
     * @param customTabColor The color passed on to the logout screen, -1 for none.
     */
    public void logout(Activity activity, int requestCode, int customTabColor) {
        // The logout intent is built from the application context, while login uses the activity.
        activity.startActivityForResult(ResultManagerActivity.createLogoutIntent(mContext, customTabColor, mClientCredentials), requestCode);
    }

    public void refreshToken(final Activity activity, final RefreshTokenListener listener) {
        Account account = AuthenticatorHelper.getAccount(mContext);
        if (account != null) {
            AccountManager accountManager = AccountManager.get(mContext);
            AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle result = future.getResult();

                        final String authenticationState = result.getString("KEY_CLIENT_AUTH_STATE");
                        if (authenticationState == null) {
                            // CLEAN ACCOUNT
                            UserProfilePrefsKt.clearUserPreferences(mContext);
                            listener.onTokenRefreshed(new SSOAuthStateToken(SSOServiceException.fromException(new TokenException("Token null", "seidms", null))));
                        } else {
                            final AuthState authState = AuthState.jsonDeserialize(authenticationState);

                            listener.onTokenRefreshed(AuthenticatorHelper.authStateToSSOAuthState(mContext, authState));
                        }
                    } catch (OperationCanceledException | IOException | AuthenticatorException | JSONException e) {
                        // CLEAN ACCOUNT
                        UserProfilePrefsKt.clearUserPreferences(mContext);
                        listener.onTokenRefreshed(new SSOAuthStateToken(SSOServiceException.fromException(e)));
                    }
                }
            };

            Bundle refreshBundle = AuthenticatorHelper.getRefreshTokenBundle(mClientCredentials, mContext);
            if (activity == null) {
                // The activity launch flag follows whether an activity was supplied, keeping the
                // authenticator from prompting when no UI exists.
                refreshBundle.putBoolean(ALLOW_ACTIVITY_LAUNCH, false);
                accountManager.getAuthToken(account, mClientCredentials.getClientId(), refreshBundle, false, callback, new Handler(mContext.getMainLooper()));
            } else {
                refreshBundle.putBoolean(ALLOW_ACTIVITY_LAUNCH, true);
                accountManager.getAuthToken(account, mClientCredentials.getClientId(), refreshBundle, activity, callback, new Handler());
            }
        } else {
            // CLEAN ACCOUNT
            UserProfilePrefsKt.clearUserPreferences(mContext);
            // No account means the user is not authorised; the listener always gets a token object
            // here, never null.
            listener.onTokenRefreshed(new SSOAuthStateToken(SSOServiceException.GeneralExceptions.USER_NOT_AUTHORIZED));
        }
    }

    public void revokeToken(final Activity activity, final RevokeListener revokeListener, final Handler handler) {
        Account account = AuthenticatorHelper.getAccount(mContext);
        if (account != null) {
            AccountManager accountManager = AccountManager.get(mContext);
            AccountManagerCallback<Bundle> getTokenCallback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        String authState = future.getResult().getString("KEY_CLIENT_AUTH_STATE");
                        String endpoints = future.getResult().getString("KEY_CLIENT_ENDPOINTS");

                        ClientEndpointsConfiguration clientEndpointsConfiguration = ClientEndpointsConfiguration.jsonDeserialize(endpoints);
                        AuthState authStateObject = AuthState.jsonDeserialize(authState);

                        String revokeEndpoint = clientEndpointsConfiguration.getRevokeEndpoint();
                        // The revoke URL is the revoke endpoint with the token value appended
                        // unencoded as the "token" query parameter.
                        revokeEndpoint = revokeEndpoint.concat("?token=").concat(authStateObject.getAccessToken());

                        performRevokeTokenRequest(revokeEndpoint, revokeListener, handler);
                    } catch (OperationCanceledException | IOException | AuthenticatorException | JSONException e) {
                        // Failures here are reported to the revoke listener through the caller's
                        // handler, as RevokeTokenCallback does; nothing is reported when no
                        // account exists.
                        Arrays.toString(e.getStackTrace());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                revokeListener.onRevokeResult(false, e);
                            }
                        });
                    }
                }
            };
            // A GET_TOKEN request (security "safe", signatures, no activity launch) answered by the authenticator.
            Bundle options = AuthenticatorHelper.getTokenBundle(mContext);
            accountManager.getAuthToken(account, mClientCredentials.getClientId(), options, activity, getTokenCallback, new Handler());
        }
    }

    /**
     * This method handles the session transfer to target application.
     * Obtains the host url from client endpoints
     *
     * @param targetApplication is the target application id
     * @param targetLinkUri is an optional parameter, the link that should be navigated to after the user is logged in
     * @param listener          receives the session transfer URL or the error
     */
    public void sessionTransfer(final Activity activity, final String targetApplication, final String targetLinkUri, final String userAccessToken, final boolean openInCustomTabs, final SessionTransferListener listener) {
        // A null account from the helper goes straight into getAuthToken; callers should make sure
        // an account exists.
        AccountManager
                .get(activity)
                .getAuthToken(
                        AuthenticatorHelper.getAccount(activity),
                        mClientCredentials.getClientId(),
                        AuthenticatorHelper.getTokenBundle(activity),
                        activity,
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    String endpointsResult = future.getResult().getString("KEY_CLIENT_ENDPOINTS");
                                    ClientEndpointsConfiguration clientEndpointsConfiguration =
                                            ClientEndpointsConfiguration.jsonDeserialize(endpointsResult);
                                    // The host of the authorization endpoint is used as the base
                                    // of the transfer URL.
                                    String transferSessionURL = NativeSSO.getSessionTransferUrl(targetApplication, targetLinkUri, userAccessToken, clientEndpointsConfiguration.getAuthorizationEndpoint());

                                    Uri transferSessionUri = Uri.parse(transferSessionURL);
                                    if (openInCustomTabs) {
                                        Intent intent = prepareCustomTabTransferSessionIntent(activity, transferSessionUri);
                                        activity.startActivity(intent);
                                    }
                                    // The URL is delivered even when a custom tab is opened, so
                                    // callers must not open it a second time.
                                    listener.onSessionTransferred(transferSessionURL, null);
                                } catch (OperationCanceledException | IOException | AuthenticatorException | JSONException | SessionTransferException | ActivityNotFoundException e) {
                                    Arrays.toString(e.getStackTrace());
                                    listener.onSessionTransferred(null, e);
                                }

                            }
                        },
                        new Handler());
    }

    public void showUserProfile(final Activity activity, final String locale) throws SSOServiceException {
        Account account = AuthenticatorHelper.getAccount(activity);
        if (account == null ) {
            throw SSOServiceException.GeneralExceptions.USER_NOT_AUTHORIZED;
        }
        SSOUtils.SSOTokenCallback callback = new SSOUtils.SSOTokenCallback() {
            @Override
            public void onSuccess(String sid, String sidKey, ClientEndpointsConfiguration clientEndpointsConfiguration) {
                // Guards against stacking a second profile screen while one is already open.
                if (!ProfileActivity.activityOpened) {
                    String url = clientEndpointsConfiguration.getUserProfileUrl(mClientCredentials.getApplicationName());
                    Intent intent = ProfileActivity.createEditUserInfoIntent(mContext, url + "&lang=" + locale, sid, sidKey, mClientCredentials.getRedirectUrl(), mClientCredentials);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are discarded; the caller gets no notice of a failed token fetch.
                e.toString();
            }
        };
        SSOUtils.getSSOToken(account, AccountManager.get(activity), mClientCredentials.getClientId(), activity, callback);

    }

    public void showUserProfileCompletion(final Activity activity, final String locale) throws SSOServiceException {
        Account account = AuthenticatorHelper.getAccount(activity);
        if (account == null ) {
            throw SSOServiceException.GeneralExceptions.USER_NOT_AUTHORIZED;
        }
        SSOUtils.SSOTokenCallback callback = new SSOUtils.SSOTokenCallback() {
            @Override
            public void onSuccess(String sid, String sidKey, ClientEndpointsConfiguration clientEndpointsConfiguration) {
                if (!ProfileActivity.activityOpened) {
                    String url = clientEndpointsConfiguration.getUserProfileCompletionUrl(mClientCredentials.getApplicationName());
                    Intent intent = ProfileActivity.createEditUserInfoIntent(mContext, url + "&lang=" + locale, sid, sidKey, mClientCredentials.getRedirectUrl(), mClientCredentials);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                e.toString();
            }
        };
        SSOUtils.getSSOToken(account, AccountManager.get(activity), mClientCredentials.getClientId(), activity, callback);

    }


}
