/*
 * Runs an OAuth sign-in or sign-out for a caller and hands the outcome back as the activity
 * result; the caller picks the flow through the extras that createLoginIntent or
 * createLogoutIntent put in. Sign-in first asks the AccountManager for a silent token for an
 * existing account. With no account, or on an AuthenticatorException, it runs endpoint auto
 * discovery, opens the authorization page in a custom tab, gets the code in onActivityResult,
 * exchanges it for tokens and saves a new account. Sign-out starts in the first onResume: it
 * revokes tokens, removes the account, may open a logout page in a browser, and finishes on the
 * next onResume. Endpoints, auth state, credential and toolbar color are kept across recreation
 * through the saved-instance bundle.
 */
package com.welvibex.nativesso.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.welvibex.nativesso.AutoDiscoveryHelper;
import com.welvibex.nativesso.BaseCredential;
import com.welvibex.nativesso.ClientCredential;
import com.welvibex.nativesso.ClientEndpointsConfiguration;
import com.welvibex.nativesso.CredentialStorage;
import com.welvibex.nativesso.SSOAuthStateToken;
import com.welvibex.nativesso.SSOClientAuthentication;
import com.welvibex.nativesso.accountmanager.AuthenticatorHelper;
import com.welvibex.nativesso.exeptions.SSOServiceException;
import com.welvibex.nativesso.lollipopconnection.HttpClientHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import analytics.AnalyticsSession;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.ClientAuthentication;

import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserSelector;
import net.openid.appauth.browser.CustomTabManager;

import credentials.SdkCredentials;

import androidx.browser.customtabs.CustomTabsIntent;

import logger.SELogger;

import analytics.AnalyticsEvent;

import auth.AuthStateTracker;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.profile.UserProfilePrefsKt;

import tracking.AnalyticsTracker;

/**
 * Activity that serves as a wrapper for a login or logout flow using a custom tab.
 * After login or logout flow is completed in the custom tab, the handled results will be transfered
 * to the caller that initiated the flow.
 */
public class ResultManagerActivity extends Activity {
    private static final String TAG = "ResultManagerActivity";

    /**
     * Keys for the saved-instance bundle; the additional-parameters key instead carries a JSON
     * object string in the launch intent.
     */
    private static final String EXTRA_AUTH_STATE = "EXTRA_AUTH_STATE";
    private static final String EXTRA_ADDITIONAL_PARAMETERS = "EXTRA_ADDITIONAL_PARAMETERS";
    private static final String EXTRA_CLIENT_ENDPOINTS = "EXTRA_CLIENT_ENDPOINTS";

    /**
     * Request code that ties the authorization tab's result back to onActivityResult.
     */
    private static final int RC_AUTH = 1;
    public static final String EXTRA_CLIENT_CREDENTIAL = "EXTRA_CLIENT_CREDENTIAL";
    public static final String EXTRA_PERFORM_LOGIN = "EXTRA_PERFORM_LOGIN";
    public static final String EXTRA_PERFORM_LOGOUT = "EXTRA_PERFORM_LOGOUT";
    public static final String EXTRA_CUSTOM_TAB_COLOR = "EXTRA_CUSTOM_TAB_COLOR";
    /**
     * Sentinel for "no toolbar color": the intent factories leave the extra out when it matches,
     * and onCreate falls back to it, so the tab keeps its default colors. As an ARGB int, -1 is
     * opaque white, so that color reaches the tab as the default instead.
     */
    private static int EMPTY_CUSTOM_TAB_COLOR = -1;

    private int mCustomTabColor;
    /**
     * Set in onDestroy; the sign-in discovery callback checks it so a late network answer does not
     * act on a finished activity.
     */
    private boolean isDestroyed = false;

    /**
     * Store client endpoints configuration as it is received by auto discovery.
     */
    private ClientEndpointsConfiguration mEndpointsConfiguration;

    /**
     * Store client credential.
     */
    private ClientCredential mClientCredential;

    /**
     * Store the authorization state, based initially on the data included inside the authorization
     * response.
     */
    private AuthState mAuthState;

    /**
     * With mLogoutStarted, forms a two-step state for onResume: the first resume starts sign-out,
     * the next one ends it.
     */
    private boolean isPerformLogout = false;
    private boolean mLogoutStarted = false;
    /**
     * Created only for the logout browser tab and disposed when sign-out ends or no browser is
     * found.
     */
    private CustomTabManager mCustomTabManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mCustomTabColor = getIntent().getIntExtra(EXTRA_CUSTOM_TAB_COLOR, EMPTY_CUSTOM_TAB_COLOR);
            boolean performLogin = getIntent().getBooleanExtra(EXTRA_PERFORM_LOGIN, false);
            isPerformLogout = getIntent().getBooleanExtra(EXTRA_PERFORM_LOGOUT, false);

            try {
                Map<String, String> additionalParameters = new HashMap<>();
                // A missing extra is parsed as "{}", which yields an empty map rather than a null
                // one.
                JSONObject additionalParametersJson = new JSONObject(
                        getIntent().getStringExtra(EXTRA_ADDITIONAL_PARAMETERS) == null ? "{}" : getIntent().getStringExtra(EXTRA_ADDITIONAL_PARAMETERS));
                Iterator<String> paramsIterator = additionalParametersJson.keys();
                while (paramsIterator.hasNext()) {
                    String key = paramsIterator.next();
                    String value = additionalParametersJson.getString(key);
                    if (value != null) {
                        additionalParameters.put(key, value);
                    }
                }

                // The credential falls back to "{}" the same way, so deserialization runs even
                // when the caller passed none.
                mClientCredential = ClientCredential.jsonDeserialize(
                        getIntent().getStringExtra(EXTRA_CLIENT_CREDENTIAL) == null ? "{}" : getIntent().getStringExtra(EXTRA_CLIENT_CREDENTIAL));

                // Sign-in starts here at once; sign-out is only armed here and actually starts in
                // onResume.
                if (performLogin) {
                    performLogin(additionalParameters);
                } else if (isPerformLogout) {
                    mLogoutStarted = false;
                }
            } catch (JSONException e) {
                handleAuthCompletedWithError(e);
            }
        } else {
            try {
                // onSaveInstanceState always writes this key, so the 0 default of getInt does not
                // come into play after a normal save.
                mCustomTabColor = savedInstanceState.getInt(EXTRA_CUSTOM_TAB_COLOR);
                // Endpoints and auth state are optional: they exist only once discovery or the
                // authorization step has returned.
                if (savedInstanceState.containsKey(EXTRA_CLIENT_ENDPOINTS)) {
                    mEndpointsConfiguration = ClientEndpointsConfiguration.jsonDeserialize(savedInstanceState.getString(EXTRA_CLIENT_ENDPOINTS));
                }
                if (savedInstanceState.containsKey(EXTRA_AUTH_STATE)) {
                    mAuthState = AuthState.jsonDeserialize(savedInstanceState.getString(EXTRA_AUTH_STATE));
                }
                // The credential is always written on save, so this is read without a presence
                // check.
                mClientCredential = ClientCredential.jsonDeserialize(savedInstanceState.getString(EXTRA_CLIENT_CREDENTIAL));
            } catch (JSONException e) {
                handleAuthCompletedWithError(e);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPerformLogout) {
            if (!mLogoutStarted) {
                mLogoutStarted = true;
                performLogout();
            } else {
                disposeCustomTabManager();
                handleLogoutCompleted();
            }
        }
    }

    /**
     * The manager is null when no logout tab was prepared, such as on the China or no-account
     * paths.
     */
    private void disposeCustomTabManager() {
        if (mCustomTabManager != null) {
            mCustomTabManager.dispose();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so callbacks arriving during or after teardown see it.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mEndpointsConfiguration != null) {
            outState.putString(EXTRA_CLIENT_ENDPOINTS, mEndpointsConfiguration.jsonSerialize().toString());
        }
        if (mAuthState != null) {
            outState.putString(EXTRA_AUTH_STATE, mAuthState.jsonSerializeString());
        }
        outState.putString(EXTRA_CLIENT_CREDENTIAL, mClientCredential.jsonSerialize().toString());
        outState.putInt(EXTRA_CUSTOM_TAB_COLOR, mCustomTabColor);
    }

    /**
     * Shared by sign-in (with AppAuth's tab manager) and sign-out (with this activity's own
     * manager); both toolbars get the color only when it differs from the sentinel.
     */
    private CustomTabsIntent buildCustomTabIntent(CustomTabManager customTabManager) {
        CustomTabsIntent.Builder intentBuilder = customTabManager.createTabBuilder();

        if (mCustomTabColor != EMPTY_CUSTOM_TAB_COLOR) {
            intentBuilder.setToolbarColor(mCustomTabColor);
            intentBuilder.setSecondaryToolbarColor(mCustomTabColor);
        }
        return intentBuilder.build();
    }


    /**
     * The token type passed is the client id and the options come from the silent SSO bundle. A
     * result bundle without KEY_CLIENT_AUTH_STATE yields the placeholder text, which is not JSON,
     * so jsonDeserialize throws and the flow ends with an error. An AuthenticatorException falls
     * back to interactive sign-in, while IO, JSON and cancel errors end the flow. The callback
     * runs through a Handler on the calling thread's looper.
     */
    public void performLogin(Map<String, String> additionalParameters) {
        Account account = AuthenticatorHelper.getAccount(this);
        ClientCredential credential = mClientCredential;
        if (account != null) {
                // The SSO analytics event is logged only for the silent attempt with an existing
                // account.
                AnalyticsTracker.log(TAG, "AUTH_SSO", AnalyticsSession.INSTANCE);
                Bundle bundle= new Bundle();
                SELogger.log(new AnalyticsEvent("seanalytics.logevent", "AUTH_SSO", "seidms", bundle, AnalyticsSession.INSTANCE));
                AccountManager accountManager = AccountManager.get(this);

                accountManager.getAuthToken(account,
                        credential.getClientId(),
                        AuthenticatorHelper.getSilentSsoBundle(credential, this),
                        this, new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    Bundle bundle = future.getResult();
                                    AuthState authState = AuthState.jsonDeserialize(bundle.getString("KEY_CLIENT_AUTH_STATE", "No KEY_CLIENT_AUTH_STATE"));
                                    handleAuthCompleted(authState);
                                } catch (AuthenticatorException e) {
                                    new StringBuilder().append(" Authenticator Exception : ").append(e);
                                    performAutodiscoveryAndContinueLogin(credential, additionalParameters);
                                } catch (IOException | JSONException | OperationCanceledException e) {
                                    handleAuthCompletedWithError(e);
                                }
                            }
                        }, new Handler());
            }
        else {
            performAutodiscoveryAndContinueLogin(credential, additionalParameters);
        }
    }

    /**
     * The endpoints are stored before the tab opens so they survive recreation and
     * onActivityResult can skip a second discovery; the isDestroyed guard drops answers that
     * arrive after teardown.
     */
    private void performAutodiscoveryAndContinueLogin(ClientCredential clientCredential, Map<String, String> additionalParameters) {
        AutoDiscoveryHelper.performAutoDiscovery(Uri.parse(clientCredential.getAutodiscoveryUrl()), clientCredential.getEnvironment(),
                new AutoDiscoveryHelper.EndpointsReceivedCallback() {
                    @Override
                    public void onEndpointsReceived(ClientEndpointsConfiguration endpointsConfiguration, SSOServiceException ex) {
                        if (isDestroyed) {
                            return;
                        }
                        if (ex != null) {
                            handleAuthCompletedWithError(ex);
                            return;
                        }
                        mEndpointsConfiguration = endpointsConfiguration;
                        performCustomTabLogin(clientCredential, endpointsConfiguration, additionalParameters);
                    }
                });
    }

    /**
     * Builds an authorization-code request to the discovered endpoints with the credential's
     * client id and redirect URL. prompt=login asks the server to show its sign-in page rather
     * than reuse a session. The AppAuth service's own tab manager builds the tab intent, and the
     * result comes back to onActivityResult under RC_AUTH. The service is disposed right after
     * launch because the tab runs as a separate activity.
     */
    private void performCustomTabLogin(ClientCredential clientCredential,  ClientEndpointsConfiguration endpointsConfiguration, Map<String, String> additionalParameters) {

        AuthorizationServiceConfiguration authorizationServiceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(endpointsConfiguration.getAuthorizationEndpointForApp(clientCredential.getApplicationName())),  // authorization endpoint
                Uri.parse(endpointsConfiguration.getTokenEndpoint()));                                                      // token endpoint

        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        authorizationServiceConfiguration,
                        clientCredential.getClientId(),
                        "code",
                        Uri.parse(clientCredential.getRedirectUrl()));

        authRequestBuilder
                .setPrompt("login");

        // China endpoints get this fixed scope; other environments keep whatever scope the builder
        // uses by default.
        if (endpointsConfiguration.isChina()) {
            String SCOPE_CHINA_PROD = "openid profile uid web";
            authRequestBuilder.setScope(SCOPE_CHINA_PROD);
        }

        if (additionalParameters != null) {
            authRequestBuilder.setAdditionalParameters(additionalParameters);
        }

        AuthorizationRequest authRequest = authRequestBuilder.build();

        AuthorizationService authService = HttpClientHelper.getAuthorizationService(getBaseContext());
        CustomTabsIntent customTabsIntent = buildCustomTabIntent(authService.getCustomTabManager());
        Intent authIntent;
        try {
            authIntent = authService.getAuthorizationRequestIntent(authRequest, customTabsIntent);
            // Same flags as the launch intents, so repeated launches reuse a single task entry
            // instead of stacking.
            authIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(authIntent, RC_AUTH);
        } catch (ActivityNotFoundException e) {
            // A missing browser is reported as a no-browser error result rather than a crash.
            handleAuthCompletedWithError(SSOServiceException.noBrowserEx("Browser not found", e));
        }
        authService.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_AUTH) {
            if (resultCode == RESULT_CANCELED) {
                handleAuthCancelled();
                return;
            }
            AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = AuthorizationException.fromIntent(data);

            mAuthState = new AuthState(response, ex);
            if (ex != null) {
                new StringBuilder().append("Login flow completed with exception: ").append(ex);
                handleAuthCompletedWithError(ex);
                return;
            }
            if (mEndpointsConfiguration == null) {
                AutoDiscoveryHelper.performAutoDiscovery(Uri.parse(mClientCredential.getAutodiscoveryUrl()), mClientCredential.getEnvironment(),
                        new AutoDiscoveryHelper.EndpointsReceivedCallback() {
                            @Override
                            public void onEndpointsReceived(ClientEndpointsConfiguration _endpointsConfiguration, SSOServiceException ex) {
                                if (ex != null) {
                                    handleAuthCompletedWithError(ex);
                                    return;
                                }
                                mEndpointsConfiguration = _endpointsConfiguration;
                                exchangeAuthorizationCode(mEndpointsConfiguration);
                            }
                        });
            } else {
                exchangeAuthorizationCode(mEndpointsConfiguration);
            }
        }
    }

    /**
     * Additional parameters travel as one JSON object string because onCreate reads them back
     * through JSONObject. The color extra is added only when it is not the sentinel, so onCreate's
     * default applies otherwise. If building the JSON fails, the intent is returned without
     * additional parameters.
     */
    public static Intent createLoginIntent(Context context,
                                           int customTabColor,
                                           ClientCredential clientCredential,
                                           Map<String, String> loginAdditionalParameters) {
        Intent intent = new Intent(context, ResultManagerActivity.class);
        if (customTabColor != EMPTY_CUSTOM_TAB_COLOR) {
            intent.putExtra(EXTRA_CUSTOM_TAB_COLOR, customTabColor);
        }
        intent.putExtra(EXTRA_PERFORM_LOGIN, true);
        intent.putExtra(EXTRA_CLIENT_CREDENTIAL, clientCredential.jsonSerialize().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (loginAdditionalParameters != null) {
            // Serialize additional parameters
            try {
                JSONObject additionalParametersJsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : loginAdditionalParameters.entrySet()) {
                    additionalParametersJsonObject.put(entry.getKey(), entry.getValue());
                }
                intent.putExtra(EXTRA_ADDITIONAL_PARAMETERS, additionalParametersJsonObject.toString());
            } catch (JSONException e) {
                // ignore
            }
        }
        return intent;
    }

    /**
     * Same shape as the login intent but with only the logout flag and the credential; onCreate
     * arms sign-out and onResume starts it.
     */
    public static Intent createLogoutIntent(Context context,
                                            int customTabColor,
                                            ClientCredential clientCredential) {
        Intent intent = new Intent(context, ResultManagerActivity.class);
        if (customTabColor != EMPTY_CUSTOM_TAB_COLOR) {
            intent.putExtra(EXTRA_CUSTOM_TAB_COLOR, customTabColor);
        }
        intent.putExtra(EXTRA_PERFORM_LOGOUT, true);
        intent.putExtra(EXTRA_CLIENT_CREDENTIAL, clientCredential.jsonSerialize().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * The first getAuthToken call uses the token bundle to read the stored endpoints under
     * KEY_CLIENT_ENDPOINTS. Tokens are then revoked and the account removed in every case except
     * cancellation, which leaves the account and returns a cancel result. For non-China endpoints,
     * the logout page built from the stored credential's redirect URL and this credential's
     * application name is opened afterwards. With no account on the device, sign-out completes at
     * once.
     */
    private void performLogout() {
        Account currentAccount = AuthenticatorHelper.getAccount(this);
        if (currentAccount != null) {
            final AccountManager accountManager = AccountManager.get(this);
            accountManager.getAuthToken(
                    currentAccount,
                    mClientCredential.getClientId(),
                    AuthenticatorHelper.getTokenBundle(this),
                    this,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                Bundle bundle = future.getResult();
                                String jsonClientEndpoints = bundle.getString("KEY_CLIENT_ENDPOINTS");
                                ClientEndpointsConfiguration endpointsConfiguration = null;

                                // Starts as true, so when the bundle holds no KEY_CLIENT_ENDPOINTS
                                // the flow finishes after revocation without opening a logout
                                // page.
                                boolean isChina = true;
                                if (jsonClientEndpoints != null) {
                                    endpointsConfiguration = ClientEndpointsConfiguration.jsonDeserialize(jsonClientEndpoints);
                                    new StringBuilder().append("endpointsConfiguration : ").append(endpointsConfiguration);
                                    isChina = endpointsConfiguration.isChina();
                                }
                                String redirectUrl = CredentialStorage.getInstance().getClientCredential().getRedirectUrl();
                                final boolean isChinaEndpointsConfiguration = isChina;
                                final ClientEndpointsConfiguration finalEndpointsConfiguration = endpointsConfiguration;
                                revokeTokensAndRemoveAccount(currentAccount, new AccountManagerCallback<Bundle>() {
                                    @Override
                                    public void run(AccountManagerFuture<Bundle> future) {
                                        if (isChinaEndpointsConfiguration) {
                                            handleLogoutCompleted();
                                        } else {
                                            showLogoutCustomTab(finalEndpointsConfiguration.getLogoutUrl(CredentialStorage.getInstance().getClientCredential().getRedirectUrl(), mClientCredential.getApplicationName()));
                                        }
                                    }
                                });
                            } catch (OperationCanceledException e) {
                                handleLogoutCancelled();
                            } catch (IOException | AuthenticatorException | JSONException e) {
                                revokeTokensAndRemoveAccount(currentAccount, new AccountManagerCallback<Bundle>() {
                                    @Override
                                    public void run(AccountManagerFuture<Bundle> future) {
                                        handleLogoutCompleted();
                                    }
                                });
                            }
                        }
                    }, new Handler());
        } else {
            handleLogoutCompleted();
        }
    }

    /**
     * Picks any available browser, binds the tab manager to its package and uses the custom tab
     * intent when that browser supports tabs, or a plain VIEW intent otherwise. The intent is
     * pinned to that browser's package and asks for no title bar.
     */
    private Intent prepareCustomTabLogoutIntent(Uri url) {

        mCustomTabManager = new CustomTabManager(this);
        // Initialize browser info
        BrowserDescriptor browser = BrowserSelector.select(this, AnyBrowserMatcher.INSTANCE);
        if (browser == null) {
            // Thrown here when no suitable browser exists; showLogoutCustomTab catches it.
            throw new ActivityNotFoundException();
        }
        mCustomTabManager.bind(browser.packageName);
        CustomTabsIntent customTabIntent = buildCustomTabIntent(mCustomTabManager);

        Intent intent;
        if (browser.useCustomTab) {
            intent = customTabIntent.intent;
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.setPackage(browser.packageName);
        intent.setData(url);
        intent.putExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, CustomTabsIntent.NO_TITLE);
        return intent;
    }

    /**
     * The client id comes from CredentialStorage, not from the intent's credential, and the
     * options from the logout bundle. The caller's callback is forwarded the same future, and it
     * runs only when an account was passed.
     */
    private void revokeTokensAndRemoveAccount(Account account, AccountManagerCallback callback) {
        if (account != null) {
            final AccountManager accountManager = AccountManager.get(this);
            accountManager.getAuthToken(
                    account,
                    CredentialStorage.getInstance().getClientCredential().getClientId(),
                    AuthenticatorHelper.getLogoutBundle(this),
                    this,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            callback.run(future);
                        }
                    }, new Handler());
        }
    }

    /**
     * Started with startActivity, not for a result, so the end of sign-out is noticed by the next
     * onResume. When no browser exists, the tab manager is released and sign-out is reported as
     * done.
     */
    private void showLogoutCustomTab(String logoutUrl) {
        try {
            Intent logoutCustomTabIntent = prepareCustomTabLogoutIntent(Uri.parse(logoutUrl));
            startActivity(logoutCustomTabIntent);
        } catch (ActivityNotFoundException e) {
            disposeCustomTabManager();
            handleLogoutCompleted();
        }
    }

    /**
     * Expects mAuthState to hold a successful authorization response, which onActivityResult
     * ensures before calling. China endpoints require a client secret. The token request is built
     * from the last response with its scope removed by the helper and is sent with the client
     * authentication chosen from the secret and type. On success a new account is created: once it
     * is saved the result is OK, and if it is denied the result is a cancel.
     */
    private void exchangeAuthorizationCode(ClientEndpointsConfiguration endpointsConfiguration) {
        if (endpointsConfiguration.isChina() && TextUtils.isEmpty(mClientCredential.getClientSecret())) {
            handleAuthCompletedWithError(SSOServiceException.authEx("Client Secret must be specified for China"));
            return;
        }

        TokenRequest tokenRequest = AuthenticatorHelper.removeScope(
                mAuthState.getLastAuthorizationResponse().createTokenExchangeRequest(),
                mAuthState.getAuthorizationServiceConfiguration());
        ClientAuthentication clientAuthentication = SSOClientAuthentication.getClientAuthentication(mClientCredential.getClientSecret(), mClientCredential.getClientAuthenticationType());
        AuthorizationService authService = HttpClientHelper.getAuthorizationService(getBaseContext());
        authService.performTokenRequest(
                tokenRequest,
                clientAuthentication,
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(
                            TokenResponse tokenResponse, AuthorizationException authException) {
                        // State is updated before the error check, so it records the error too.
                        mAuthState.update(tokenResponse, authException);
                        if (authException != null) {
                            handleAuthCompletedWithError(SSOServiceException.authEx(authException.errorDescription));
                            return;
                        }
                        AuthenticatorHelper.createNewAccount(mAuthState, endpointsConfiguration, mClientCredential, getBaseContext(), ResultManagerActivity.this, new AuthenticatorHelper.OnAccountSavedCallback() {
                            @Override
                            public void onAccountSaved() {
                                handleAuthCompleted(mAuthState);
                            }

                            @Override
                            public void onAccountDenied() {
                                handleAuthCancelled();
                            }
                        });
                        int environment = endpointsConfiguration.getEnvironment();
                        endpointsConfiguration.isChina();
                        BaseCredential baseCredential = SdkCredentials.forEnvironment(environment);
                        // A second silent SSO runs with the new access token and the SDK
                        // credential for the endpoints' environment; its callback never sets a
                        // result, so the caller's outcome depends only on the account-creation
                        // callbacks above.
                        AuthenticatorHelper.performSilentSSOAndSaveAccount(mAuthState.getAccessToken(), baseCredential, endpointsConfiguration, getApplicationContext(), ResultManagerActivity.this, new AuthenticatorHelper.OnSilentSsoPerformedCallback() {
                            @Override
                            public void onSilentSsoPerformed(AuthState authState) {
                                if (authState != null) {
                                    if (authState.getAuthorizationException() != null) {
                                        new StringBuilder("Silent SSO for SDK error ").append(authState.getAuthorizationException());
                                    }
                                }
                            }
                        });
                    }
                });
        authService.dispose();
    }

    private void handleAuthCancelled() {
        // The abort event with elapsed time is logged only when an analytics session with a
        // running timer exists.
        AnalyticsSession session = AnalyticsSession.INSTANCE;
        if (session != null && session.timer != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("duration", session.timer.elapsedMillis());
            SELogger.log(new AnalyticsEvent("seanalytics.logevent", "AUTH_FLOW_ABORTED", "seidms", bundle, session));
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void handleAuthCompleted(AuthState authState) {
        // The AuthState is converted to the SSO form and returned under ARG_AUTH_STATE with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("ARG_AUTH_STATE", AuthenticatorHelper.authStateToSSOAuthState(getApplicationContext(), authState));
        AnalyticsSession session = AnalyticsSession.INSTANCE;
        if (session != null && session.timer != null) {
            Bundle bundle2 = new Bundle();
            bundle2.putLong("duration", session.timer.elapsedMillis());
            SELogger.log(new AnalyticsEvent("seanalytics.logevent", "AUTH_FLOW_COMPLETE", "seidms", bundle2, session));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void handleAuthCompletedWithError(Exception e) {
        handleAuthCompletedWithError(SSOServiceException.fromException(e));
    }

    private void handleAuthCompletedWithError(SSOServiceException e) {
        // Errors are also sent with RESULT_OK under the same ARG_AUTH_STATE key, carried inside
        // the token, so a caller must inspect the token rather than the result code to tell
        // success from failure.
        Intent intent = new Intent();
        intent.putExtra("ARG_AUTH_STATE", new SSOAuthStateToken(e));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void handleLogoutCompleted() {
        // User preferences are cleared on every completion path, including no account, revocation
        // after errors and a missing browser.
        UserProfilePrefsKt.clearUserPreferences(getApplicationContext());
        AnalyticsSession session = AnalyticsSession.INSTANCE;
        if (session != null) {
            if (session.timer != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("duration", session.timer.elapsedMillis());
                SELogger.log(new AnalyticsEvent("seanalytics.logevent", "AUTH_LOGOUT", "seidms", bundle, session));
            }
            // An empty auth state is tracked only when an analytics session exists.
            AuthStateTracker.track(new HashMap<>(), new AuthState());
        }
        setResult(RESULT_OK);
        finish();
    }

    private void handleLogoutCancelled() {
        // Unlike completion, cancellation clears no preferences and leaves the account in place.
        setResult(RESULT_CANCELED);
        finish();
    }
}
