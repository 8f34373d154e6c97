/*
 * Acts as an Android account authenticator that keeps one OpenID/OAuth AuthState per token type in
 * AccountManager user data and answers add-account and token requests from other apps. Each
 * request is first classified by computeCallerState. Legacy callers are served directly: stored
 * token lookup, refresh, revoke-and-logout, or a silent login that runs a refresh request. Other
 * callers get an Intent for AccountAccessActivity, and their token type is recorded in a private
 * SharedPreferences set so that legacy callers are refused for it afterwards. The same preferences
 * file holds the signature cache that checkSignatures consults, and updateUserData keeps the
 * per-type AuthState, the auth token and the TokenStorage map in step.
 */
package com.welvibex.nativesso.accountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArraySet;
import auth.SignatureHelper;

import com.welvibex.nativesso.BaseCredential;
import com.welvibex.nativesso.ClientCredential;
import com.welvibex.nativesso.ClientEndpointsConfiguration;
import com.welvibex.nativesso.IdTokenHelper;
import com.welvibex.nativesso.SSOClientAuthentication;
import com.welvibex.nativesso.TokenStorage;
import com.welvibex.nativesso.lollipopconnection.HttpClientHelper;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import credentials.SdkCredentials;

/**
 * Callbacks that return null send their answer, or an error, through the
 * AccountAuthenticatorResponse. A non-null Bundle returned from a callback is the answer itself.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Set by computeCallerState. LEGACY means the options lack the "safe" security marker. SAFE
     * means the marker is present and checkSignatures passes. NEED_VALIDATION means the marker is
     * present but the signature check fails.
     */
    public enum CallerState {
        SAFE,
        NEED_VALIDATION,
        LEGACY
    }

    /**
     * Action to be performed during getAuthToken
     */
    public static final int ACTION_SILENT_LOGIN = 1;
    /**
     * Read from KEY_OPTION_ACTION with Bundle.getInt, so a missing key gives 0. In the legacy
     * branch 0 falls to the default (silent login) case. In the non-legacy branch it leaves the
     * launched action as "SSO".
     */
    public static final int ACTION_REFRESH_TOKEN = 2;
    public static final int ACTION_GET_TOKEN = 3;
    public static final int ACTION_LOGOUT = 4;

    public static final int ERROR_SILENT_SSO_FAILED = 1;

    /**
     * The KEY_OPTION_* and KEY_CLIENT_CREDENTIALS values are keys in the caller's options bundle.
     * KEY_TOKEN_STORAGE and KEY_CLIENT_ENDPOINTS are account user-data keys, and
     * KEY_CLIENT_AUTH_STATE is used both ways. The serialized AuthState itself is stored under a
     * user-data key equal to the token type.
     */
    public static final String KEY_OPTION_ACTION = "KEY_OPTION_ACTION";
    public static final String KEY_OPTION_SECURITY_SAFE = "safe";
    public static final String KEY_OPTION_SECURITY = "KEY_OPTION_SECURITY";
    public static final String KEY_CLIENT_CREDENTIALS = "KEY_OPTIONS_CLIENT_CREDENTIALS";
    public static final String KEY_CLIENT_AUTH_STATE = "KEY_CLIENT_AUTH_STATE";
    public static final String KEY_CLIENT_ENDPOINTS = "KEY_CLIENT_ENDPOINTS";
    public static final String KEY_TOKEN_STORAGE = "KEY_TOKEN_STORAGE";
    public static final String KEY_SAFE_TOKEN_TYPES = "KEY_SAFE_TOKEN_TYPES";
    public static final String KEY_SIGN_CACHE = "KEY_SIGN_CACHE";
    private static final String TAG = "SsoAuthenticator";
    /**
     * Private preferences file holding two string sets: token types claimed by non-legacy callers
     * (KEY_SAFE_TOKEN_TYPES) and cached caller signatures (KEY_SIGN_CACHE).
     */
    public static final String SHARED_PREFERENCES_AUTH_FILE = "seidms_authentication";

    /**
     * Copies the stored set into a new ArraySet before adding, because Android forbids modifying
     * the set returned by getStringSet. A type already present causes no write, and apply()
     * persists asynchronously.
     */
    private void addToSafeTokensTypes(String tokenType) {
        final SharedPreferences prefs = getSharedPreferences(mContext);
        Set<String> tokenTypes = prefs.getStringSet(KEY_SAFE_TOKEN_TYPES, new ArraySet<String>());
        if (!tokenTypes.contains(tokenType)) {
            SharedPreferences.Editor editor = prefs.edit();
            ArraySet<String> tokenTypes2 = new ArraySet<>();
            tokenTypes2.addAll(tokenTypes);
            tokenTypes2.add(tokenType);
            editor.putStringSet(KEY_SAFE_TOKEN_TYPES, tokenTypes2);
            editor.apply();
        }
    }

    /**
     * Answers whether a non-legacy caller has ever used this token type. Nothing in this class
     * removes entries, so once a type is claimed, legacy callers stay refused for it across
     * restarts.
     */
    private Boolean isTokenTypeSafe(String tokenType) {
        final SharedPreferences prefs = getSharedPreferences(mContext);
        Set<String> tokenTypes = prefs.getStringSet(KEY_SAFE_TOKEN_TYPES, new ArraySet<String>());
        return tokenTypes.contains(tokenType);
    }

    /**
     * Options boolean; getBoolean defaults to false when absent. When it is true for non-legacy
     * GET_TOKEN or REFRESH_TOKEN, the activity is launched instead of answering directly.
     */
    public String ALLOW_ACTIVITY_LAUNCH = "ALLOW_ACTIVITY_LAUNCH";
    private Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Reads the security option with a default of "", so a missing key yields LEGACY rather than a
     * null dereference. For example, options {KEY_OPTION_SECURITY: "safe"} from a caller whose
     * signature is in the cache yields SAFE. The same options from an uncached caller yield
     * NEED_VALIDATION.
     */
    private CallerState computeCallerState(Bundle options) {
        CallerState callerState = CallerState.LEGACY;
        if (options.getString(Authenticator.KEY_OPTION_SECURITY, "").equals(Authenticator.KEY_OPTION_SECURITY_SAFE)) {
            if (checkSignatures(mContext, options)) {
                callerState = CallerState.SAFE;
            } else {
                callerState = CallerState.NEED_VALIDATION;
            }
        }
        return callerState;
    }

    /**
     * Resolves the calling package named by "androidPackageName" to its user-visible label for the
     * consent screen. If the package is not installed, NameNotFoundException leaves
     * applicationInfo null and the text "this application" is used instead.
     */
    private String getClientAppName(Bundle options) {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            options.getString("androidPackageName");
            applicationInfo = pm.getApplicationInfo(options.getString("androidPackageName"), 0);
            new StringBuilder().append("applicationInfo : ").append(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String clientAppName = "this application";
        if (applicationInfo != null) {
            clientAppName = (String) pm.getApplicationLabel(applicationInfo);
        }
        return clientAppName;
    }

    /**
     * Static so it can run without an authenticator instance. A caller passes when it shares a
     * signing certificate with the fixed module package, or when any of its signatures from
     * SignatureHelper appears in the cached signature set. An empty cache therefore rejects every
     * caller that fails the first test.
     */
    public static boolean checkSignatures(Context context, Bundle options) {
        String callerPackageName = options.getString("androidPackageName");
        PackageManager packageManager = context.getPackageManager();
        // PackageManager.checkSignatures returns SIGNATURE_MATCH (0) for matching signers and
        // negative codes otherwise, so ">= 0" means both packages are signed alike.
        boolean moduleSignatureIsDebug = packageManager.checkSignatures("com.se.module.semodulemanager", callerPackageName) >= 0;
        if (moduleSignatureIsDebug) {
            return true;
        }
        List<String> appSignatures = SignatureHelper.getSignatures(callerPackageName, context);
        SharedPreferences prefs = getSharedPreferences(context);
        Set<String> signaturesCached = prefs.getStringSet(Authenticator.KEY_SIGN_CACHE, new ArraySet<String>());
        if (signaturesCached == null) {
            return false;
        }

        signaturesCached.size();
        // A single overlapping signature is enough. Callers with several signers need only one of
        // them cached.
        for (String signature : appSignatures) {
            if (signaturesCached.contains(signature)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * Non-legacy callers only get their token type claimed and an "ADD_ACCOUNT" Intent with no
     * account. Legacy callers are refused for claimed types. Otherwise they must supply both an
     * AuthState and an endpoints configuration, and the account is found or created by the display
     * name taken from the ID token. The result is delivered through the response, so the method
     * returns null.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        CallerState legacy = computeCallerState(options);
        if (legacy != CallerState.LEGACY) {
            addToSafeTokensTypes(authTokenType);
            String clientAppName = getClientAppName(options);
            Intent intent = AccountAccessActivity.validateAccountIntent(mContext, clientAppName, "ADD_ACCOUNT", response, null, accountType, authTokenType, options);
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        } else {
            if (isTokenTypeSafe(authTokenType)) {
                response.onError(4, "These credentials are managed by an application that has an incompatible newer version on the cIAM module.");
                return null;
            }
        }
        AccountManager accountManager = AccountManager.get(mContext);
        Account[] accountsByType = accountManager.getAccountsByType(accountType);
        boolean hasAuthState = options.containsKey(Authenticator.KEY_CLIENT_AUTH_STATE);
        boolean hasEndpointsConfiguration = options.containsKey(Authenticator.KEY_CLIENT_ENDPOINTS);
        // Both keys are required. If either is missing, an error is reported before any account
        // data is read or written.
        if (!hasAuthState || !hasEndpointsConfiguration) {
            response.onError(0, "missing information");
            return null;
        }
        String displayName = "";
        AuthState clientAuthState = null;
        try {
            // A malformed AuthState JSON is reported with the parser message, and nothing is
            // stored.
            clientAuthState = net.openid.appauth.AuthState.jsonDeserialize(options.getString(Authenticator.KEY_CLIENT_AUTH_STATE));
            displayName = IdTokenHelper.getDisplayName(clientAuthState.getIdToken());
        } catch (JSONException e) {
            response.onError(0, e.getMessage());
            return null;
        }

        Account account = null;
        // Accounts are matched by name only, and the first equal name wins. Two logins whose ID
        // tokens give the same display name therefore share one account and its per-type data.
        if (accountsByType.length > 0) {
            for (Account accountCandidate : accountsByType) {
                if (accountCandidate.name.equals(displayName)) {
                    account = accountCandidate;
                    break;
                }
            }
        }

        Bundle result;
        String token;

        // A new account gets user data with a TokenStorage map, the AuthState JSON under the token
        // type key, and the endpoints configuration. For type "app1" with credentials supplied,
        // the map holds "app1" and "app1_KEY_OPTIONS_CLIENT_CREDENTIALS", which is two entries for
        // one type. That count matters to the size check in legacy logout.
        if (account == null) {
            account = new Account(displayName, accountType);
            Bundle bundle = new Bundle();

            TokenStorage tokenStorage = new TokenStorage();
            tokenStorage.addToken(authTokenType, clientAuthState.getAccessToken());
            if (options.containsKey(KEY_CLIENT_CREDENTIALS)) {
                tokenStorage.getTokensMap().put(authTokenType + "_" + KEY_CLIENT_CREDENTIALS, options.getString(KEY_CLIENT_CREDENTIALS));
            }
            bundle.putString(Authenticator.KEY_TOKEN_STORAGE, tokenStorage.jsonSerialize().toString());

            bundle.putString(authTokenType, options.getString(Authenticator.KEY_CLIENT_AUTH_STATE));
            bundle.putString(Authenticator.KEY_CLIENT_ENDPOINTS, options.getString(Authenticator.KEY_CLIENT_ENDPOINTS));
            accountManager.addAccountExplicitly(account, "dummy", bundle);

            // On API 26 and later, accounts have per-package visibility. Setting both legacy
            // package keys to visible makes the account visible to apps that have no explicit
            // visibility entry, whichever default would otherwise apply to them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AccountManager.get(mContext)
                        .setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_VISIBLE, AccountManager.VISIBILITY_VISIBLE);
                AccountManager.get(mContext)
                        .setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_NOT_VISIBLE, AccountManager.VISIBILITY_VISIBLE);
            }
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, displayName);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putString(AccountManager.KEY_AUTHTOKEN, clientAuthState.getAccessToken());
            token = clientAuthState.getAccessToken();

        } else {
            // Existing account: only this type's AuthState, auth token and TokenStorage entry are
            // replaced. Client credentials passed in options are not written on this path.
            Authenticator.updateUserData(mContext, account, authTokenType, clientAuthState);

            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, displayName);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putString(AccountManager.KEY_AUTHTOKEN, clientAuthState.getAccessToken());
            token = clientAuthState.getAccessToken();
        }

        // Caches the access token in AccountManager for this type, so the framework's token cache
        // matches the stored AuthState.
        accountManager.setAuthToken(account, authTokenType, token);
        response.onResult(result);
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    /**
     * The action comes from KEY_OPTION_ACTION. The endpoints configuration is read once from the
     * account's user data and shared by the branches below, including the asynchronous callback,
     * which is why it is final.
     */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, Bundle options) {
        final Bundle result;
        final Intent intent;
        int mode = options.getInt(KEY_OPTION_ACTION);
        CallerState legacy = computeCallerState(options);
        final AccountManager accountManager = AccountManager.get(mContext);
        final String endpointsConfiguration = accountManager.getUserData(account, Authenticator.KEY_CLIENT_ENDPOINTS);

        if (legacy == CallerState.LEGACY) {
            // compatibility mode
            if (isTokenTypeSafe(authTokenType)) {
                response.onError(4, "These credentials are managed by an application that has an incompatible newer version on the cIAM module.");
                return null;
            }
            switch (mode) {
                case ACTION_REFRESH_TOKEN:
                    // AuthenticatorHelper.refreshToken answers the response itself, so null is
                    // returned here.
                    AuthenticatorHelper.refreshToken(accountManager, account, authTokenType, response, options, mContext);
                    return null;
                case ACTION_GET_TOKEN:
                    // Legacy callers pass false for the signature check argument. A null result
                    // from the helper is reported as not authorized.
                    result = AuthenticatorHelper.getTokenFromAccountManager(account, authTokenType, endpointsConfiguration, accountManager, false);
                    if (result != null) {
                        response.onResult(result);
                    } else {
                        response.onError(0, "SsoAuthenticator:ACTION_GET_TOKENLEGACY:Application is not authorized");
                    }
                    return null;
                case ACTION_LOGOUT: {
                    // If either JSON fails to parse, configuration is null. No revoke request is
                    // sent and the account is kept, but the caller still receives a success bundle
                    // below.
                    String tokenStorageString = accountManager.getUserData(account, KEY_TOKEN_STORAGE);
                    TokenStorage tokenStorage = null;
                    ClientEndpointsConfiguration configuration;
                    try {
                        tokenStorage = TokenStorage.jsonDeserialize(tokenStorageString);
                        configuration = ClientEndpointsConfiguration.jsonDeserialize(endpointsConfiguration);
                    } catch (JSONException e) {
                        configuration = null;
                    }
                    if (tokenStorage != null && configuration != null) {
                        String token = (String) tokenStorage.getTokensMap().get(authTokenType);
                        // The revoke URL is the configured endpoint with "?token=" and the stored
                        // access token appended. Endpoint E and token T give "E?token=T".
                        String revokeUrl = configuration.getRevokeEndpoint().concat("?token=").concat(token);
                        OkHttpClient client = HttpClientHelper.getDefaultOkHttpClient();
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(revokeUrl);
                        Request request = requestBuilder.build();
                        try {
                            // The request runs synchronously on the calling thread. Its response
                            // is ignored, and an IOException is swallowed, so logout continues
                            // either way.
                            client.newCall(request).execute();
                        } catch (IOException e) {
                        }
                        // the account goes away when this token was its only stored entry
                        if (tokenStorage.getTokensMap().size() == 1) {
                            // removeAccount(Account, Activity, callback, Handler) exists from API
                            // 22. Older devices use the deprecated Boolean-future overload. Both
                            // callbacks are empty, so removal completes in the background without
                            // waiting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                accountManager.removeAccount(account, null, new AccountManagerCallback<Bundle>() {
                                    @Override
                                    public void run(AccountManagerFuture<Bundle> future) {
                                    }
                                }, null);
                            } else {
                                accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
                                    @Override
                                    public void run(AccountManagerFuture<Boolean> future) {
                                    }
                                }, null);
                            }
                        }
                    }
                    // Reports success with an empty bundle whether or not the token was revoked or
                    // the account removed.
                    response.onResult(new Bundle());
                    return null;
                }
                case ACTION_SILENT_LOGIN:
                default:
                    ClientCredential credential = null;
                    ClientEndpointsConfiguration configuration = null;
                    try {
                        // Silent login needs client credentials from the options and the stored
                        // endpoints configuration. A parse failure of either is reported, and no
                        // network request is made.
                        credential = ClientCredential.jsonDeserialize(options.getString(KEY_CLIENT_CREDENTIALS));
                        configuration = ClientEndpointsConfiguration.jsonDeserialize(endpointsConfiguration);
                    } catch (JSONException e) {
                        response.onError(0, e.getMessage());
                        return null;
                    }

                    int environment = configuration.getEnvironment();
                    configuration.isChina();

                    // Passes the stored environment to SdkCredentials before the refresh request
                    // is built.
                    SdkCredentials.applyEnvironment(environment);

                    // This is the AuthState JSON stored under the token type key. It is empty when
                    // this type was never added to the account, which is treated as not
                    // authorized.
                    String tokenString = accountManager.getUserData(account, authTokenType);

                    if (TextUtils.isEmpty(tokenString)) {
                        response.onError(0, "Application is not authorized to use SSO");
                        return null;
                    }

                    final AuthState clientAuthState;
                    try {
                        clientAuthState = net.openid.appauth.AuthState.jsonDeserialize(tokenString);
                    } catch (JSONException e) {
                        response.onError(0, e.getMessage());
                        return null;
                    }
                    // Completes asynchronously. refreshTokenAndUpdateStorage calls back with the
                    // same AuthState object it was given, so clientAuthState already holds the
                    // refreshed tokens when it is serialized into the result. A failed refresh is
                    // reported with the exception's description.
                    refreshTokenAndUpdateStorage(clientAuthState, mContext, account, authTokenType, credential,
                            new OnTokenRefreshedCallback() {
                                @Override
                                public void onTokenRefreshed(AuthState refreshedState) {
                                    final AuthorizationException ex = refreshedState.getAuthorizationException();
                                    if (ex != null) {
                                        response.onError(0, ex.errorDescription);
                                        return;
                                    }

                                    Bundle result = new Bundle();
                                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                                    result.putString(AccountManager.KEY_AUTHTOKEN, refreshedState.getAccessToken());
                                    result.putString(Authenticator.KEY_CLIENT_AUTH_STATE, clientAuthState.jsonSerializeString());
                                    result.putString(Authenticator.KEY_CLIENT_ENDPOINTS, endpointsConfiguration);
                                    response.onResult(result);
                                }
                            });
                    // The answer arrives later through the callback, so null tells AccountManager
                    // to wait for the response.
                    return null;
            }
        } else {
            // Any non-legacy request claims the token type, which from then on blocks legacy
            // callers for it.
            addToSafeTokensTypes(authTokenType);
            // Stays "SSO" for ACTION_SILENT_LOGIN, for 0 and for unknown action values.
            String actionToLaunch = "SSO";

            switch (mode) {
                case ACTION_GET_TOKEN:
                    boolean forceInteractive = options.getBoolean(ALLOW_ACTIVITY_LAUNCH);
                    if (!forceInteractive) {
                        // Only a SAFE caller gets true here. A NEED_VALIDATION caller answering
                        // directly passes false.
                        boolean signCheck = legacy == CallerState.SAFE;

                        result = AuthenticatorHelper.getTokenFromAccountManager(account, authTokenType, endpointsConfiguration, accountManager, signCheck);
                        if (result != null) {

                            response.onResult(result);
                        } else {
                            response.onError(0, "SsoAuthenticator:ACTION_GET_TOKEN" + ":Application is not authorized");
                        }
                        return null;
                    } else {
                        actionToLaunch = "GET_TOKEN";
                    }
                    break;
                case ACTION_REFRESH_TOKEN:
                    boolean forceInteractiveRefresh = options.getBoolean(ALLOW_ACTIVITY_LAUNCH);
                    if (!forceInteractiveRefresh) {
                        // Signatures are checked again, so only a caller that passes the same test
                        // as SAFE is refreshed directly. A NEED_VALIDATION caller gets an error
                        // unless it asks for the activity.
                        if (checkSignatures(mContext, options)) {
                            AuthenticatorHelper.refreshToken(accountManager, account, authTokenType, response, options, mContext);
                        } else {
                            response.onError(0, "SsoAuthenticator:ACTION_REFRESH_TOKEN" + "Application is not authorized");
                        }
                        return null;
                    } else {
                        actionToLaunch = "REFRESH_TOKEN";
                    }
                    break;
                case ACTION_LOGOUT:
                    // Non-legacy logout is always carried out by the activity, never directly.
                    actionToLaunch = "LOGOUT";
                    break;
            }
            // These keys are overwritten with empty strings in the options bundle that travels
            // inside the Intent, so the activity sees no token or AuthState supplied by the
            // caller.
            options.putString(AccountManager.KEY_AUTHTOKEN, "");
            options.putString(Authenticator.KEY_CLIENT_AUTH_STATE, "");
            intent = AccountAccessActivity.validateAccountIntent(mContext, getClientAppName(options), actionToLaunch, response, account, account.type, authTokenType, options);
            result = new Bundle();
            // A KEY_INTENT result tells AccountManager to hand this Intent to the caller, which
            // starts the activity. The activity later answers through the response it carries.
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }
    }

    /**
     * Static and shared by addAccount and the refresh path. It writes the AuthState JSON under the
     * token type, updates the cached auth token, and then updates the same type's TokenStorage
     * entry. If the stored TokenStorage JSON does not parse, the first two writes remain and the
     * map is left unchanged.
     */
    public static void updateUserData(Context context, Account account, String authTokenType, AuthState newAuthState) {
        AccountManager accountManager = AccountManager.get(context);
        accountManager.setUserData(account, authTokenType, newAuthState.jsonSerializeString());
        accountManager.setAuthToken(account, authTokenType, newAuthState.getAccessToken());

        String tokenStorageString = accountManager.getUserData(account, KEY_TOKEN_STORAGE);
        try {
            TokenStorage tokenStorage = TokenStorage.jsonDeserialize(tokenStorageString);
            tokenStorage.addToken(authTokenType, newAuthState.getAccessToken());
            accountManager.setUserData(account, KEY_TOKEN_STORAGE, tokenStorage.jsonSerializeString());
        } catch (JSONException e) {

        }
    }

    /**
     * Builds a refresh request from the AuthState, adjusted by AuthenticatorHelper.removeScope
     * against the service configuration. It authenticates with the credential's secret and
     * authentication type, so credential must be non-null. Data is persisted only on success, but
     * the callback always fires, and any error is readable from the AuthState.
     */
    private void refreshTokenAndUpdateStorage(final AuthState authState,
                                              final Context context, final Account account,
                                              final String authTokenType,
                                              final BaseCredential credential, final OnTokenRefreshedCallback callback) {

        AuthorizationService authService = HttpClientHelper.getAuthorizationService(context);

        authService.performTokenRequest(
                AuthenticatorHelper.removeScope(authState.createTokenRefreshRequest(), authState.getAuthorizationServiceConfiguration()),
                SSOClientAuthentication.getClientAuthentication(credential.getClientSecret(),credential.getClientAuthenticationType()),
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception) {
                        // AuthState.update records either the new tokens or the exception. The
                        // legacy callback reads the exception back through
                        // getAuthorizationException.
                        authState.update(response, exception);

                        if (exception == null) {
                            Authenticator.updateUserData(mContext, account, authTokenType, authState);

                        }

                        callback.onTokenRefreshed(authState);
                    }
                }
        );
        authService.dispose();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    /**
     * Receives the same AuthState instance that was refreshed, after update has been applied.
     */
    public interface OnTokenRefreshedCallback {
        void onTokenRefreshed(AuthState state);
    }

    /**
     * Static so checkSignatures and the cache helpers can reach the shared file without an
     * authenticator instance.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Authenticator.SHARED_PREFERENCES_AUTH_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Stores the union of the cached and given signatures. A null list changes nothing, and a new
     * set is written because the set read from preferences must not be modified.
     */
    public static void addSignaturesToCache(Context context, List<String> signatures) {
        final SharedPreferences prefs = getSharedPreferences(context);
        Set<String> signaturesCached = prefs.getStringSet(Authenticator.KEY_SIGN_CACHE, new ArraySet<String>());
        if (signatures != null) {
            ArraySet<String> signaturesNew = new ArraySet<>();
            signaturesNew.addAll(signaturesCached);
            signaturesNew.addAll(signatures);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(Authenticator.KEY_SIGN_CACHE, signaturesNew);
            editor.apply();
        }
    }

    /**
     * Stores the cached set minus the given signatures. Names that were not cached are ignored,
     * and a null list changes nothing.
     */
    public static void removeSignaturesToCache(Context context, List<String> signatures) {
        final SharedPreferences prefs = getSharedPreferences(context);
        Set<String> signaturesCached = prefs.getStringSet(Authenticator.KEY_SIGN_CACHE, new ArraySet<String>());
        if (signatures != null) {
            ArraySet<String> signaturesNew = new ArraySet<>();
            signaturesNew.addAll(signaturesCached);
            signaturesNew.removeAll(signatures);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(Authenticator.KEY_SIGN_CACHE, signaturesNew);
            editor.apply();
        }
    }

    /**
     * Every token type gets the same label.
     */
    @Override
    public String getAuthTokenLabel(String s) {
        return "full";
    }
}
