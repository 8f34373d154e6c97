/*
 * Runs as a screen that the account authenticator starts to carry out one AccountManager request
 * for a client app: returning a stored token, refreshing it, adding an account, logging out or
 * doing a silent single sign-on. validateAccountIntent packs the request into extras, and onCreate
 * unpacks them into fields. onCreate then calls performAction at once when
 * Authenticator.checkSignatures accepts the caller's options, or shows a grant or deny dialog
 * first. performAction dispatches on mAction, and the branches report through the shared
 * AccountAuthenticatorResponse and close the screen through finishAuthentication. Account state
 * lives in AccountManager user data: an AuthState JSON under each token type, a serialized
 * TokenStorage, and the endpoints JSON.
 */
package com.welvibex.nativesso.accountmanager;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.welvibex.nativesso.BaseCredential;
import com.welvibex.nativesso.ClientCredential;
import com.welvibex.nativesso.ClientEndpointsConfiguration;
import com.welvibex.nativesso.IdTokenHelper;
import com.welvibex.nativesso.SSOClientAuthentication;
import com.welvibex.nativesso.TokenStorage;
import com.welvibex.nativesso.lollipopconnection.HttpClientHelper;
import com.fenvozo.smartlink.R;

import java.io.IOException;
import java.util.Set;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import androidx.collection.ArraySet;
import auth.SignatureHelper;
import credentials.SdkCredentials;

public class AccountAccessActivity extends Activity {

    public static final String TAG = "AccountAccessActivity";
    /**
     * These are the values of the EXTRA_ACTION extra, and performAction switches on these exact
     * strings, so any other value only finishes the screen.
     */
    public static final String EXTRA_ACTION_REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String EXTRA_ACTION_GET_TOKEN = "GET_TOKEN";
    public static final String EXTRA_ACTION_ADD_ACCOUNT = "ADD_ACCOUNT";
    public static final String EXTRA_ACTION_LOGOUT = "LOGOUT";
    public static final String EXTRA_ACTION_SSO = "SSO";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    public static final String EXTRA_CLIENT_APP_NAME = "EXTRA_CLIENT_APP_NAME";
    private static final String EXTRA_ACCOUNT_AUTHENTICATOR_RESPONSE = "EXTRA_ACCOUNT_AUTHENTICATOR_RESPONSE";
    private static final String EXTRA_AUTHENTICATION_OPTIONS = "EXTRA_AUTHENTICATION_OPTIONS";
    private static final String EXTRA_TOKEN_TYPE = "EXTRA_TOKEN_TYPE";
    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    private static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String KEY_SIGNATURES = "KEY_SIGNATURES";
    private static final String SHARED_PREFERENCES_CACHE_KEY = "SHARED_PREFERENCES_CACHE_KEY";

    /**
     * Starts true so that onStop removes cached signatures only while the grant dialog is waiting;
     * onCreate sets it false just before building the buttons, and either button sets it back.
     */
    private Boolean isDecisionMade = true;
    /**
     * This is the channel back to the AccountManager caller, and the actions send their results
     * and errors through it.
     */
    private AccountAuthenticatorResponse mResponse;
    private Bundle mResult;
    private Account mAccount;
    private String mAction;
    private String mAccountType;
    private String mTokenType;
    /**
     * Holds the client's options: androidPackageName for the signature lookup, plus the client
     * AuthState, endpoints and credentials JSON that individual actions read.
     */
    private Bundle mOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = this;
        setContentView(R.layout.seidms_activity_get_account_validator);
        // These extras are the ones validateAccountIntent sets, read back under the same keys.
        final Bundle bundle = getIntent().getExtras();
        final String appName = bundle.getString(EXTRA_CLIENT_APP_NAME);
        mResult = bundle.getBundle(EXTRA_RESULT);
        mResponse = bundle.getParcelable(EXTRA_ACCOUNT_AUTHENTICATOR_RESPONSE);
        mAccount = bundle.getParcelable(EXTRA_ACCOUNT);
        mAccountType = bundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
        mTokenType = bundle.getString(EXTRA_TOKEN_TYPE);
        mOptions = bundle.getParcelable(EXTRA_AUTHENTICATION_OPTIONS);
        mAction = bundle.getString(EXTRA_ACTION);
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("seidms_authentication", Activity.MODE_PRIVATE);
        final Set<String> signaturesAlreadySeen = sharedPreferences.getStringSet(SHARED_PREFERENCES_CACHE_KEY, new ArraySet<>(0));
        // We check the signature(s) of the client; if they are accepted, it performs the action
        if (Authenticator.checkSignatures(this, mOptions)) {
            performAction();
        } else {
            // otherwise, we ask the user to confirm via a dialog
            String app;
            // A missing name becomes an empty string so the format call still fills its
            // placeholder.
            if (appName == null) {
                app = "";
            } else {
                app = appName;
            }
            String text = String.format(getResources().getString(R.string.seidms_grant_text), app);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // dialog title and message
            builder.setTitle(getResources().getString(R.string.seidms_grant_title));
            builder.setMessage(text);
            // we add the signatures to cache at each attempt in order to keep them saved until the user take a decision
            Authenticator.addSignaturesToCache(this, SignatureHelper.getSignatures(mOptions.getString("androidPackageName"), this));
            // Marks the request as pending, so that if the screen stops before a button is
            // pressed, onStop drops the signatures just cached.
            isDecisionMade = false;
            // grant button
            builder.setPositiveButton(R.string.seidms_grant_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cached signatures are kept when user decided to authorize
                    isDecisionMade = true;
                    performAction();
                }
            });
            // deny button
            builder.setNegativeButton(R.string.seidms_deny_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cached signatures are removed when user is not authorizing
                    isDecisionMade = true;
                    Authenticator.removeSignaturesToCache(activity, SignatureHelper.getSignatures(mOptions.getString("androidPackageName"), activity));
                    // ERROR_CODE_CANCELED lets the AccountManager caller tell a user refusal apart
                    // from other failures.
                    mResponse.onError(AccountManager.ERROR_CODE_CANCELED,
                            "The user denied access to the account.");
                    finishAuthentication();
                }
            });
            // not cancelable
            builder.setCancelable(false);
            // shows the dialog
            AlertDialog dialog = builder.show();
            // Button colors are set after show(), because the dialog creates its buttons only when
            // shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.seidms_life_green));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.seidms_life_green));
        }
    }

    /**
     * Registers or updates the account for the user named in the client's AuthState ID token. The
     * account name is the display name from IdTokenHelper, so two logins with the same display
     * name share one account. A new account gets a TokenStorage with the access token under
     * mTokenType, plus the client credentials when supplied. An existing account is updated
     * through Authenticator.updateUserData instead. In both cases the access token becomes the
     * auth token and is returned to the caller.
     */
    private void addAccount() {
        // get Account Manager instance and query about any user who eventually loggedIn in the past
        final AccountManager accountManager = AccountManager.get(this);
        final Account[] accounts = accountManager.getAccountsByType(mAccountType);
        // check if both AuthState object in JSON String and client endpoints configuration
        // have been provided
        if (mOptions.containsKey("KEY_CLIENT_AUTH_STATE")
                && mOptions.containsKey("KEY_CLIENT_ENDPOINTS")) {
            final AuthState authState;
            final String userName;
            try {
                // gets AuthState object for Client application
                authState = AuthState.jsonDeserialize(mOptions.getString("KEY_CLIENT_AUTH_STATE"));
                // gets user name from IdToken Claims
                userName = IdTokenHelper.getDisplayName(authState.getIdToken());
            } catch (JSONException e) {
                // A malformed AuthState ends the request with error code 0 and the parser's
                // message.
                mResponse.onError(0,
                        e.getMessage());
                finishAuthentication();
                return;
            }
            // This is a linear search by exact name, and the first matching account wins.
            Account mAlreadyLoggedAccount = null;
            if (accounts.length > 0) {
                for (Account account : accounts) {
                    // checks if given user name corresponds to an existing Account
                    if (account.name.equals(userName)) {
                        mAlreadyLoggedAccount = account;
                        break;
                    }
                }
            }
            final Bundle bundle = new Bundle();
            // no Account found for given user name, so register a new one
            if (mAlreadyLoggedAccount == null) {
                String accountName = userName;
                final Account account = new Account(accountName, mAccountType);
                mAlreadyLoggedAccount = account;
                final Bundle userData = new Bundle();
                final TokenStorage tokenStorage = new TokenStorage();
                tokenStorage.addToken(mTokenType, authState.getAccessToken());
                if (mOptions.containsKey("KEY_OPTIONS_CLIENT_CREDENTIALS")) {
                    // For example, token type "abc" gives the key
                    // "abc_KEY_OPTIONS_CLIENT_CREDENTIALS", the suffix that logout skips and that
                    // silentSSO looks up.
                    tokenStorage.getTokensMap().put(mTokenType +
                                    "_" +
                                    "KEY_OPTIONS_CLIENT_CREDENTIALS",
                            mOptions.getString("KEY_OPTIONS_CLIENT_CREDENTIALS"));
                }
                userData.putString("KEY_TOKEN_STORAGE", tokenStorage.jsonSerialize().toString());
                // The full AuthState JSON is stored under the token type itself, which is what
                // getAuthToken and silentSSO read back with getUserData(account, tokenType).
                userData.putString(mTokenType, mOptions.getString("KEY_CLIENT_AUTH_STATE"));
                userData.putString("KEY_CLIENT_ENDPOINTS", mOptions.getString("KEY_CLIENT_ENDPOINTS"));
                // here we add explicitly the Account with the TokenStorage associated
                // with the first authorized Client app
                accountManager.addAccountExplicitly(account, "dummy", userData);
                // From API 26 on, VISIBILITY_VISIBLE is set for both legacy package keys, which
                // cover apps that have no per-package visibility entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AccountManager.get(this).setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_VISIBLE, AccountManager.VISIBILITY_VISIBLE);
                    AccountManager.get(this).setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_NOT_VISIBLE, AccountManager.VISIBILITY_VISIBLE);
                }
            } else {
                // the Account already exists so let's update its user data
                Authenticator.updateUserData(this, mAlreadyLoggedAccount, mTokenType, authState);
            }
            // prepares intent to return with results
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccountType);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authState.getAccessToken());

            // add AccessToken to Account Manager
            accountManager.setAuthToken(mAlreadyLoggedAccount, mTokenType, authState.getAccessToken());
            // returns results to the app who requested an account registration
            mResponse.onResult(bundle);
            finishAuthentication();
        } else {
            // Both the AuthState and the endpoints JSON are required, and without either one the
            // request fails with error code 0.
            mResponse.onError(0, "missing information");
            finishAuthentication();
        }
    }

    /**
     * Closes with RESULT_OK whatever the outcome, because the outcome travels only through
     * mResponse. overridePendingTransition(0, 0) after finish suppresses the exit animation.
     */
    private void finishAuthentication() {
        setResult(RESULT_OK, null);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Dispatches the requested action. mAction must be non-null, because a switch on a null String
     * throws NullPointerException.
     */
    private void performAction() {
        switch (mAction) {
            case EXTRA_ACTION_GET_TOKEN:
                getAuthToken();
                break;
            case EXTRA_ACTION_REFRESH_TOKEN:
                refreshToken();
                break;
            case EXTRA_ACTION_ADD_ACCOUNT:
                addAccount();
                break;
            case EXTRA_ACTION_LOGOUT:
                logout();
                break;
            case EXTRA_ACTION_SSO:
                // silentSSO only starts its token requests and returns, so the fall-through
                // finishes the screen at once; its callbacks answer mResponse later.
                silentSSO();
                // falls through
            default:
                finishAuthentication();
                break;
        }
    }

    /**
     * Sends a refresh-token request built from authState, with the scope removed by
     * AuthenticatorHelper.removeScope, and authenticates it with baseCredential's secret and
     * method. The response updates authState in place. Only a success is written back through
     * Authenticator.updateUserData, but the callback runs in both cases, so callers must check
     * authState.getAuthorizationException().
     */
    private void refreshTokenAndUpdateStorage(final AuthState authState, Context context, final Account account, final String tokenType, final BaseCredential baseCredential, final Authenticator.OnTokenRefreshedCallback callback) {
        final Activity activity = this;
        AuthorizationService authorizationService = HttpClientHelper.getAuthorizationService(context);
        authorizationService.performTokenRequest(AuthenticatorHelper.removeScope(authState.createTokenRefreshRequest(), authState.getAuthorizationServiceConfiguration()),
                SSOClientAuthentication.getClientAuthentication(baseCredential.getClientSecret(), baseCredential.getClientAuthenticationType()),
                new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(final TokenResponse tokenResponse, final AuthorizationException ex) {
                authState.update(tokenResponse, ex);
                if (ex == null) {
                    Authenticator.updateUserData(activity, account, tokenType, authState);
                }
                callback.onTokenRefreshed(authState);
            }
        });
        authorizationService.dispose();
    }

    /**
     * Creates an {@link Intent} that allows validating the client's signatures and then performing the requested action
     *
     * @param context the calling context
     * @param appName name of the client application shown to the user
     * @param action the action to perform
     * @param accountAuthenticatorResponse the response to deliver the result to
     * @param account the account to act on
     * @param accountType the account type
     * @param tokenType the token type
     * @param parcelable the authentication options
     * @return the intent starting this activity
     */
    public static Intent validateAccountIntent(Context context, String appName, String action, AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String accountType, String tokenType, Bundle parcelable) {
        Intent intent = new Intent(context, AccountAccessActivity.class);
        intent.putExtra(EXTRA_CLIENT_APP_NAME, appName);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(EXTRA_TOKEN_TYPE, tokenType);
        intent.putExtra(EXTRA_AUTHENTICATION_OPTIONS, parcelable);
        // The no-animation flag pairs with overridePendingTransition(0, 0) in
        // finishAuthentication, so the screen opens and closes without transitions.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Returns the stored token without any network call. If this token type has no AuthState on
     * the account, it falls back to the client id that TokenStorage.getFirstStoredClientId returns
     * and answers with that client's token and AuthState. For example, a request for token type B
     * on an account created by client A finds nothing under B and returns A's data. Only a parse
     * failure of the storage gives the "not authorized" error.
     */
    public void getAuthToken() {
        final AccountManager accountManager = AccountManager.get(this);
        final String endpointsConfigurationString = accountManager.getUserData(mAccount, "KEY_CLIENT_ENDPOINTS");
        String accessToken = accountManager.peekAuthToken(mAccount, mTokenType);
        String authStateString = accountManager.getUserData(mAccount, mTokenType);
        if (TextUtils.isEmpty(authStateString)) {
            // the Application has not yet been authorized, let's check for other stored clients, if they exist
            String tokenStorageJson = accountManager.getUserData(mAccount, "KEY_TOKEN_STORAGE");
            TokenStorage tokenStorage;
            try {
                tokenStorage = TokenStorage.jsonDeserialize(tokenStorageJson);
                // now we check for the first stored authorized Client
                String otherAppTokenType = tokenStorage.getFirstStoredClientId();
                accessToken = accountManager.peekAuthToken(mAccount, otherAppTokenType);
                authStateString = accountManager.getUserData(mAccount, otherAppTokenType);
            } catch (JSONException e) {
                mResponse.onError(0,
                        "Application is not authorized");
                finishAuthentication();
                return;
            }
        }
        final Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mAccount.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccount.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, accessToken);
        bundle.putString("KEY_CLIENT_AUTH_STATE", authStateString);
        bundle.putString("KEY_CLIENT_ENDPOINTS", endpointsConfigurationString);
        mResponse.onResult(bundle);
        finishAuthentication();
    }

    /**
     * Removes the account, then asks the revoke endpoint to revoke each stored access token.
     * Storage and endpoints are read before removeAccount, because the user data goes with the
     * account. A parse failure skips revocation only; the account is still removed and an empty
     * bundle is returned.
     */
    public void logout() {
        AccountManager accountManager = AccountManager.get(this);
        // get the AuthorizationServerConfiguration endpoints
        final String endpointsConfigurationString = accountManager.getUserData(mAccount, "KEY_CLIENT_ENDPOINTS");
        final String tokenStorageString = accountManager.getUserData(mAccount, "KEY_TOKEN_STORAGE");
        TokenStorage tokenStorage = null;
        ClientEndpointsConfiguration configuration = null;
        try {
            tokenStorage = TokenStorage.jsonDeserialize(tokenStorageString);
            if (endpointsConfigurationString != null) {
                configuration = ClientEndpointsConfiguration.jsonDeserialize(endpointsConfigurationString);
            }
        } catch (JSONException e) {
        }
        // API 22 added the removeAccount overload with an Activity parameter and a Bundle future,
        // and older versions use the Boolean variant. Both callbacks ignore the outcome.
        if (android.os.Build.VERSION.SDK_INT >= 22) {
            accountManager.removeAccount(mAccount, null, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {

                }
            }, null);
        } else {
            accountManager.removeAccount(mAccount, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {

                }
            }, null);
        }
        // sends a revoke request for every stored token
        if (tokenStorage != null && configuration != null) {
            for (final String clientId :
                    tokenStorage.getTokensMap().keySet()) {
                // the stored client credentials sit beside the tokens: they are no token to revoke
                if (clientId.endsWith("_KEY_OPTIONS_CLIENT_CREDENTIALS")) continue;
                String accessToken = tokenStorage.getTokensMap().get(clientId);
                // The token goes as a query parameter of a plain GET, as in "<revoke
                // endpoint>?token=<access token>". Each call is enqueued and its reply ignored, so
                // logout answers mResponse without waiting.
                String requestUrl = configuration.getRevokeEndpoint().concat("?token=").concat
                        (accessToken);
                OkHttpClient client = HttpClientHelper.getDefaultOkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(requestUrl);
                Call call = client.newCall(requestBuilder.build());
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                    }
                };
                call.enqueue(callback);
            }
        }
        mResponse.onResult(new Bundle());
        finishAuthentication();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isDecisionMade) {
            Authenticator.removeSignaturesToCache(this, SignatureHelper.getSignatures(mOptions.getString("androidPackageName"), this));
        }
    }

    /**
     * Delegates the refresh to AuthenticatorHelper.refreshToken. The callback passes either the
     * error code and message or the result bundle straight to mResponse and closes the screen in
     * both cases.
     */
    public void refreshToken() {
        final AccountManager accountManager = AccountManager.get(this);
        AuthenticatorHelper.OnRefreshTokenReceivedCallback callback = new AuthenticatorHelper.OnRefreshTokenReceivedCallback() {
            @Override
            public void onErrorRefreshTokenCallback(int errorCode, String errorMessage) {
                mResponse.onError(errorCode, errorMessage);
                finishAuthentication();
            }

            @Override
            public void onRefreshTokenReceivedCallback(Bundle data) {
                mResponse.onResult(data);
                finishAuthentication();
            }
        };
        AuthenticatorHelper.refreshToken(accountManager, mAccount, mTokenType, callback, mOptions, this);
    }

    /**
     * Gets a fresh token for the calling client by refreshing a stored AuthState, along one of
     * three paths. If the account holds an AuthState for mTokenType, it is refreshed with the
     * caller's credentials and returned. Otherwise, if one exists under the client id of the
     * environment's SDK credential, it is refreshed and its access token is passed to
     * AuthenticatorHelper.performSilentSSOAndSaveAccount. Failing both, the first stored client's
     * AuthState is refreshed with that client's stored credentials.
     */
    public void silentSSO() {
        final AccountManager accountManager = AccountManager.get(this);
        final String endpointsJson = accountManager.getUserData(mAccount, "KEY_CLIENT_ENDPOINTS");
        final ClientCredential credentialForSSO;
        final ClientEndpointsConfiguration endpointsConfiguration;
        BaseCredential baseCredential;
        try {
            // Both the caller's credentials and the account's endpoints must parse, and the
            // environment in the endpoints selects the SDK credential below.
            credentialForSSO = ClientCredential.jsonDeserialize(mOptions.getString("KEY_OPTIONS_CLIENT_CREDENTIALS"));
            endpointsConfiguration = ClientEndpointsConfiguration.jsonDeserialize(endpointsJson);
        } catch (JSONException e) {
            mResponse.onError(0,
                    e.getMessage());
            finishAuthentication();
            return;
        }
        int env = endpointsConfiguration.getEnvironment();
        boolean isChina = endpointsConfiguration.isChina();
        // The client id of this credential selects the AuthState for the second path, and on that
        // path the same credential also authenticates the refresh.
        baseCredential = SdkCredentials.forEnvironment(env);
        final String authStateJson = accountManager.getUserData(mAccount, mTokenType);
        if (TextUtils.isEmpty(authStateJson)) {
            String authStateJsonForClientApp = accountManager.getUserData(mAccount, baseCredential.getClientId());
            final AuthState authStateForSSO;
            Authenticator.OnTokenRefreshedCallback callback;
            if (TextUtils.isEmpty(authStateJsonForClientApp)) {
                String tokenStorageJson = accountManager.getUserData(mAccount, "KEY_TOKEN_STORAGE");
                // With neither an AuthState for this client nor one for the SDK client, the token
                // storage is the last source, and its absence gives error code 1.
                if (TextUtils.isEmpty(tokenStorageJson)) {
                    mResponse.onError(1, "No data in the Token Storage");
                    finishAuthentication();
                    return;
                }
                final String finalEndpointsJson = endpointsJson;
                final ClientCredential finalCredentialForSSO = credentialForSSO;
                final TokenStorage tokenStorage;
                BaseCredential storedCredential;
                try {
                    tokenStorage = TokenStorage.jsonDeserialize(tokenStorageJson);
                    authStateForSSO = AuthState.jsonDeserialize(accountManager.getUserData(mAccount, tokenStorage.getFirstStoredClientId()));
                    String storedCredentialJson = tokenStorage.getTokensMap().get(tokenStorage.getFirstStoredClientId() + "_KEY_OPTIONS_CLIENT_CREDENTIALS");
                    // Falls back to the caller's credentials when the first client has no stored
                    // credentials entry, for example when it was added without
                    // KEY_OPTIONS_CLIENT_CREDENTIALS.
                    storedCredential = TextUtils.isEmpty(storedCredentialJson) ? finalCredentialForSSO : BaseCredential.jsonDeserialize(storedCredentialJson);
                } catch (JSONException e) {
                    mResponse.onError(0,
                            e.getMessage());
                    finishAuthentication();
                    return;
                }
                callback = new Authenticator.OnTokenRefreshedCallback() {
                    @Override
                    public void onTokenRefreshed(AuthState authState) {
                        if (authState.getAuthorizationException() != null) {
                            mResponse.onError(1, authState.getAuthorizationException().errorDescription);
                            finishAuthentication();
                            return;
                        }
                        final String endpointsJson = finalEndpointsJson;
                        try {
                            // The endpoints JSON is parsed only to confirm that it still reads,
                            // and a failure ends the request with error code 0.
                            ClientEndpointsConfiguration.jsonDeserialize(endpointsJson);
                        } catch (JSONException e) {
                            mResponse.onError(0,
                                    e.getMessage());
                            finishAuthentication();
                            return;
                        }
                        // Answers with what the account holds for mTokenType, not with the
                        // refreshed first-client state. Without an AuthState for mTokenType, the
                        // reply is the "not authorized" error.
                        final String userAccessToken = accountManager.peekAuthToken(mAccount, mTokenType);
                        final String userAuthState = accountManager.getUserData(mAccount, mTokenType);
                        if (TextUtils.isEmpty(userAuthState)) {
                            mResponse.onError(0, "Application is not authorized");
                            return;
                        }
                        final Bundle bundle = new Bundle();
                        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mAccount.name);
                        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccount.type);
                        bundle.putString(AccountManager.KEY_AUTHTOKEN, userAccessToken);
                        bundle.putString("KEY_CLIENT_AUTH_STATE", userAuthState);
                        bundle.putString("KEY_CLIENT_ENDPOINTS", endpointsJson);
                        mResponse.onResult(bundle);
                    }
                };
                // On this path the refresh authenticates with the first client's stored credential
                // instead of the SDK credential.
                baseCredential = storedCredential;
            } else {
                try {
                    authStateForSSO = AuthState.jsonDeserialize(authStateJsonForClientApp);
                } catch (JSONException e) {
                    mResponse.onError(0,
                            e.getMessage());
                    finishAuthentication();
                    return;
                }
                callback = new Authenticator.OnTokenRefreshedCallback() {
                    @Override
                    public void onTokenRefreshed(AuthState authState) {
                        if (authState.getAuthorizationException() != null) {
                            mResponse.onError(1, authState.getAuthorizationException().errorDescription);
                            finishAuthentication();
                            return;
                        }
                        // The refreshed SDK access token, together with the caller's credentials
                        // and endpoints, goes to
                        // AuthenticatorHelper.performSilentSSOAndSaveAccount, and the AuthState it
                        // returns fills the reply.
                        AuthenticatorHelper.performSilentSSOAndSaveAccount(authState.getAccessToken(), credentialForSSO, endpointsConfiguration, AccountAccessActivity.this, AccountAccessActivity.this, new AuthenticatorHelper.OnSilentSsoPerformedCallback() {
                            @Override
                            public void onSilentSsoPerformed(AuthState authState) {
                                if (authState.getAuthorizationException() != null) {
                                    mResponse.onError(1, authState.getAuthorizationException().errorDescription);
                                    finishAuthentication();
                                } else {
                                    final Bundle bundle = new Bundle();
                                    bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mAccount.name);
                                    bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccount.type);
                                    bundle.putString(AccountManager.KEY_AUTHTOKEN, authState.getAccessToken());
                                    bundle.putString("KEY_CLIENT_AUTH_STATE", authState.jsonSerializeString());
                                    bundle.putString("KEY_CLIENT_ENDPOINTS", endpointsJson);
                                    finishAuthentication();
                                    mResponse.onResult(bundle);
                                }
                            }
                        });
                    }
                };
            }
            // Both fallback paths share this refresh and differ only in the starting AuthState,
            // the credential and the callback.
            refreshTokenAndUpdateStorage(authStateForSSO, this, mAccount, mTokenType, baseCredential, callback);
        } else {
            AuthState authStateInAccountManager;
            try {
                authStateInAccountManager = AuthState.jsonDeserialize(authStateJson);
            } catch (JSONException e) {
                mResponse.onError(0,
                        e.getMessage());
                finishAuthentication();
                return;
            }
            // On the direct path, the caller's own AuthState is refreshed with the caller's
            // credentials.
            refreshTokenAndUpdateStorage(authStateInAccountManager, this, mAccount, mTokenType, credentialForSSO,
                    new Authenticator.OnTokenRefreshedCallback() {
                        @Override
                        public void onTokenRefreshed(AuthState authState) {
                            if (authState.getAuthorizationException() != null) {
                                mResponse.onError(0,
                                        authState.getAuthorizationException().errorDescription);
                            } else {
                                final Bundle bundle = new Bundle();
                                bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mAccount.name);
                                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccount.type);
                                bundle.putString(AccountManager.KEY_AUTHTOKEN, authState.getAccessToken());
                                // authStateInAccountManager is the same object that
                                // refreshTokenAndUpdateStorage updated in place, so the serialized
                                // state carries the refreshed tokens.
                                bundle.putString("KEY_CLIENT_AUTH_STATE", authStateInAccountManager.jsonSerializeString());
                                bundle.putString("KEY_CLIENT_ENDPOINTS", endpointsJson);
                                mResponse.onResult(bundle);
                            }
                            finishAuthentication();
                        }
                    });
        }
    }
}
