/*
 * Bridges AppAuth token flows and the Android AccountManager for single sign-on. Silent SSO starts
 * in performSilentSSOAndSaveAccount, which builds an authorization request and fetches the
 * authorization endpoint with a session cookie: sid, or in the China branch an iPlanetDirectoryPro
 * value fetched first. It then finds the redirect URI carrying a code in the response, exchanges
 * that code through removeScope, and on success adds an account whose options come from
 * getAddAccountBundle. Refresh runs the other way: refreshToken reads the stored state and
 * credentials from the account, with a token storage fallback, and refreshes through
 * refreshTokenAndUpdateStorage. Network steps are asynchronous, so their outcomes arrive through
 * the nested callback interfaces rather than return values.
 */
package com.welvibex.nativesso.accountmanager;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import auth.AuthStateTracker;
import auth.SignatureHelper;

import com.welvibex.nativesso.BaseCredential;
import com.welvibex.nativesso.ClientCredential;
import com.welvibex.nativesso.ClientEndpointsConfiguration;
import com.welvibex.nativesso.IdTokenHelper;
import com.welvibex.nativesso.SSOAuthStateToken;
import com.welvibex.nativesso.SSOClientAuthentication;
import com.welvibex.nativesso.TokenStorage;
import com.welvibex.nativesso.lollipopconnection.HttpClientHelper;
import com.fenvozo.smartlink.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.Preconditions;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.profile.UserProfilePrefsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holder of static helpers whose only fields are string constants, so the methods share no mutable
 * state and each call carries what it needs in its arguments.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AuthenticatorHelper {

    private static final String TAG = "AuthenticatorHelper";
    // Marker text that must appear somewhere in a response body before getSSOResponseRedirectUrl
    // tries to pull a script redirect out of it.
    private static final String REDIRECT_ON_LOAD_KEY = "redirectOnLoad";
    // Used both as the error field of AuthorizationException and as the prefix of the IOException
    // messages, which is why it ends in a space.
    private static final String SILENT_SSO_FAILED_ERROR = "SilentSSO request failed ";

    // When an authorization exception is set, tracking gets an empty attribute map and a token built from g alone, and
    // nothing is written to preferences.
    public static SSOAuthStateToken authStateToSSOAuthState(Context context, AuthState authState) {
        // Only a state carrying an exception takes this branch; a state with no exception but null
        // tokens still takes the success branch below.
        if (authState.getAuthorizationException() != null) {
            Map<String, Object> stringObjectMap = new HashMap<>();
            AuthStateTracker.track(stringObjectMap, authState);
            return new SSOAuthStateToken(authState.getAuthorizationException());
        } else {
            // Any of the three tokens may be null here; a missing refresh token, for instance,
            // still goes through the writes below.
            SSOAuthStateToken ssoAuthStateToken = new SSOAuthStateToken(authState.getAccessToken(), authState.getIdToken(), authState.getRefreshToken());
            // Persist the received tokens in the user profile preferences
            SharedPreferences tokenPreferences = context.getSharedPreferences("ciam_userprofile_preferences", Context.MODE_PRIVATE);
            Map<String, Object> storedTokens = new LinkedHashMap<>();
            // Each token is written with its own edit().apply(), so three asynchronous commits are
            // queued, while readers in this process see the new values at once. Putting a null
            // value removes that key from the preferences.
            tokenPreferences.edit().putString("idToken", ssoAuthStateToken.getIdToken()).apply();
            storedTokens.put("idToken", ssoAuthStateToken.getIdToken());
            tokenPreferences.edit().putString("accessToken", ssoAuthStateToken.getAccessToken()).apply();
            storedTokens.put("accessToken", ssoAuthStateToken.getAccessToken());
            tokenPreferences.edit().putString("refreshToken", ssoAuthStateToken.getRefreshToken()).apply();
            storedTokens.put("refreshToken", ssoAuthStateToken.getRefreshToken());
            Map<String, Object> stringObjectMap = new HashMap<>();
            String idToken = ssoAuthStateToken.getIdToken();
            // Profile attributes come only from the decoded ID token claims; without an ID token
            // the map handed to tracking stays empty.
            if (idToken != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ciam_userprofile_preferences", Context.MODE_PRIVATE);
                SharedPreferences settingSharedPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                JSONObject idTokenAttributes = IdTokenHelper.decodeIDToken(idToken);
                // saveProfileJson is given the decoded claims and both preference files, and its
                // returned map is what tracking receives.
                stringObjectMap = UserProfilePrefsKt.saveProfileJson(idTokenAttributes, sharedPreferences, settingSharedPreferences);
            }
            // Tracking is called on both branches, here with the profile map or the empty one.
            AuthStateTracker.track(stringObjectMap, authState);
            return ssoAuthStateToken;
        }
    }


    // Adds an account of the configured type through AccountManager, passing the serialized state,
    // endpoints and credentials as options, and reports only through savedCallback, as saved or
    // denied. The AccountManager callback runs through a Handler created on the calling thread, so
    // that thread needs a Looper.
    public static void createNewAccount(final AuthState authState,
                                        ClientEndpointsConfiguration clientEndpointsConfiguration,
                                        BaseCredential baseCredential, final Context context,
                                        Activity activity,
                                        final OnAccountSavedCallback savedCallback) {
        AccountManager am = AccountManager.get(context);
        // The token type of the account is the client id of the request that was authorized.
        String email = authState.getLastAuthorizationResponse().request.clientId;

        // The activity serves as the Context for the bundle, so the signatures and app label sent
        // are those of its package.
        Bundle options = getAddAccountBundle(clientEndpointsConfiguration, authState, baseCredential, activity);
        // Passing the activity lets AccountManager launch any UI the authenticator returns; the
        // Handler decides on which thread run() is called.
        am.addAccount(context.getString(R.string.seidms_account_type), email,
                null, options, activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // getResult throws OperationCanceledException when the user cancels,
                            // IO and authenticator errors (an id_token without an email) when the
                            // account cannot be saved: both end the flow as not saved.
                            future.getResult();
                            // Any completed result counts as saved; the returned bundle is not
                            // inspected.
                            savedCallback.onAccountSaved();
                        } catch (OperationCanceledException e) {
                            savedCallback.onAccountDenied();
                            Arrays.toString(e.getStackTrace());

                        } catch (IOException | AuthenticatorException e) {
                            Arrays.toString(e.getStackTrace());
                            savedCallback.onAccountDenied();
                        }
                    }
                }, new Handler());

    }


    // Exchanges an access token for an iPlanetDirectoryPro value by POSTing an empty body with a
    // bearer header to a fixed path under authorityService. The callback runs on an OkHttp worker
    // thread and receives either the value with a null error or null with an error.
    public static void getIPlanetDirectoryPro(
            String authorityService,
            String accessToken,
            final OnIPlanetDirectoryTokenReceivedCallback callback) {

        OkHttpClient defaultOkHttpClient = HttpClientHelper.getDefaultOkHttpClient();

        // A zero-length body with no media type; the explicit Content-Length header of 0 matches
        // it.
        RequestBody body = RequestBody.create(null, new byte[0]);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.method("POST", body);
        requestBuilder.addHeader("Content-Length", "0");
        requestBuilder.addHeader("Authorization", "Bearer " + accessToken);
        // The path is concatenated as is, so a trailing slash on authorityService yields a double
        // slash in the URL.
        requestBuilder.url(authorityService + "/services/apexrest/oauth2iplanet");

        Request request = requestBuilder.build();

        Call call = defaultOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The status code is not checked: an error response is parsed like a success
                    // and fails only when its body is not JSON or lacks the field.
                    String stringResult = response.body().string();
                    JSONObject jsonObject = new JSONObject(stringResult);
                    // getString throws JSONException when the key is missing, which leads to the
                    // error callback below.
                    String iPlanetDirectoryPro = jsonObject.getString("iPlanetDirectoryPro");

                    callback.onIPlanetDirectoryTokenReceived(iPlanetDirectoryPro, null);

                } catch (JSONException | IOException e) {
                    // Parse and read failures become an AuthorizationException of type 1 and code
                    // 0, with the cause's message as description and the cause kept as root cause.
                    callback.onIPlanetDirectoryTokenReceived(null, new AuthorizationException(1, 0, "Error while exchanging access the token to iPlanetDirectoryPro", e.getMessage(), null, e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures get the same error shape as parse failures, so callers can
                // tell them apart only by the root cause.
                callback.onIPlanetDirectoryTokenReceived(null, new AuthorizationException(1, 0, "Error while exchanging access the token to iPlanetDirectoryPro", e.getMessage(), null, e));
            }
        });

    }

    // A new token request is built by copying every field of tokenRequest, except that the scope is
    // given null. The client ID must be non-null and non-empty. The configuration must be non-null.
    public static TokenRequest removeScope(TokenRequest tokenRequest, AuthorizationServiceConfiguration config) {

        // config seeds the builder, but setConfiguration further down replaces it with
        // tokenRequest.configuration, which is what the built request uses.
        TokenRequest.Builder builder = new TokenRequest.Builder(
                config,
                tokenRequest.clientId);
        builder.setAdditionalParameters(tokenRequest.additionalParameters);
        builder.setAuthorizationCode(tokenRequest.authorizationCode);
        String clientId = tokenRequest.clientId;
        Preconditions.checkNotEmpty(clientId, "clientId cannot be null or empty");
        builder.setClientId(clientId);
        String codeVerifier = tokenRequest.codeVerifier;
        // A present code verifier is validated again; a null one skips the check and the request
        // carries no verifier.
        if (codeVerifier != null) {
            CodeVerifierUtil.checkCodeVerifier(codeVerifier);
        }
        builder.setCodeVerifier(codeVerifier);
        AuthorizationServiceConfiguration configuration = tokenRequest.configuration;
        Objects.requireNonNull(configuration);
        builder.setConfiguration(configuration);
        builder.setGrantType(tokenRequest.grantType);
        builder.setRedirectUri(tokenRequest.redirectUri);
        builder.setRefreshToken(tokenRequest.refreshToken);
        // With a null scope the token request is sent without a scope parameter, whatever the
        // authorization request asked for.
        builder.setScope(null);
        return builder.build();

    }

    // Runs one step of the non-China silent SSO. It sends the request and searches the body for
    // the redirect URI carrying an authorization code, which is then exchanged for tokens. Failing
    // that, a same-origin script redirect is followed by calling this method again, and anything
    // else is reported as an error state.
    private static void callSSORequest(
            final AuthorizationService authorizationService,
            final AuthorizationRequest authRequest,
            final String sessionIdOrIplanet,
            final BaseCredential clientCredential,
            final OnSilentSsoPerformedCallback ssoPerformedCallback,
            final Request request) {

        OkHttpClient defaultOkHttpClient = HttpClientHelper.getDefaultOkHttpClient();

        // Read once and used as the start of the pattern that finds the code-bearing redirect in
        // the body.
        final String redirectUri = clientCredential.getRedirectUrl();
        Call call = defaultOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Set before each direct error callback so the catch block does not send a second
                // error for the IOException thrown right after.
                boolean reported = false;
                try {


                    // Non-2xx statuses, including a 3xx that reaches this code, are reported with
                    // the HTTP status as the error code.
                    if (!response.isSuccessful()){
                        reported = true;
                        ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,response.code(),AuthenticatorHelper.SILENT_SSO_FAILED_ERROR,response.toString(),null,null)));
                        throw new IOException(AuthenticatorHelper.SILENT_SSO_FAILED_ERROR + response);
                    }else {

                        // The redirect URI is placed into the pattern unescaped, and the '?' after
                        // it makes the URI's last character optional. URL characters follow, and
                        // the match must end on one that is not '?', '!', ':', ',', '.' or ';'.
                        // For a body holding the redirect URI, then ?code=abc&state=x1 and a
                        // quote, the match stops at x1, since the quote is in neither class.
                        String regex = redirectUri + "?[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                        String body = response.body().string();

                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(body);

                        // find() takes the first match, so an earlier mention of the redirect URI
                        // without a code wins over a later one and leads to the no-code error.
                        if (matcher.find()) {
                            String redirectUrl = matcher.toMatchResult().group();


                            AuthorizationResponse.Builder resBuilder = new AuthorizationResponse.Builder(authRequest);
                            // fromUri copies the code, state and other known parameters from the
                            // matched URL; unknown ones such as error land in
                            // additionalParameters.
                            resBuilder.fromUri(Uri.parse(redirectUrl));
                            final AuthorizationResponse authResponse = resBuilder.build();
                            // Without a code, the error parameter, or failing that the response
                            // description, becomes the error description.
                            if (authResponse.authorizationCode == null) {
                                String error;
                                if (authResponse.additionalParameters.containsKey("error")) {
                                    error = authResponse.additionalParameters.get("error");
                                } else {
                                    error = response.toString();
                                }
                                reported = true;
                                ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,response.code(),AuthenticatorHelper.SILENT_SSO_FAILED_ERROR,error,null,null)));
                                throw new IOException(SILENT_SSO_FAILED_ERROR + redirectUrl);
                            } else {
                                ClientAuthentication clientAuthentication = SSOClientAuthentication.getClientAuthentication(clientCredential.getClientSecret(), clientCredential.getClientAuthenticationType());
                                // The exchange request is stripped of scope and sent with the
                                // client authentication built from the credential's secret and
                                // type.
                                TokenRequest tokenRequest = removeScope(authResponse.createTokenExchangeRequest(), authRequest.configuration);
                                authorizationService.performTokenRequest(tokenRequest, clientAuthentication, new AuthorizationService.TokenResponseCallback() {
                                    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception) {
                                        // A null response means the exchange failed, and the
                                        // exception is then folded into the state by update().
                                        if (response == null) {
                                            Arrays.toString(exception.getStackTrace());

                                        }
                                        // A fresh state starts from the authorization response, so
                                        // the callback gets the code result together with the
                                        // token result or the exchange exception.
                                        AuthState authState = new AuthState(authResponse, null);
                                        authState.update(response, exception);
                                        ssoPerformedCallback.onSilentSsoPerformed(authState);
                                    }
                                });

                            }
                        } else {
                            // No code-bearing URL in the body, so the body is checked for a script
                            // redirect page instead.
                            String url = getSSOResponseRedirectUrl(body);
                            // The follow-up is made only when its scheme and host match those of
                            // the authorization request URI; a missing URL or another origin ends
                            // the flow with the error below.
                            if (url != null && hasSameOrigin(Uri.parse(authRequest.toUri().toString()), url)) {
                                // The new request is a GET with only the sid cookie; headers of
                                // the original request are not carried over.
                                Request.Builder requestBuilder = new Request.Builder();
                                requestBuilder.addHeader("Cookie", "sid=" + sessionIdOrIplanet);
                                requestBuilder.url(url);
                                Request request = requestBuilder.build();
                                // The recursive step reuses authRequest and the callback, so an
                                // eventual code is matched against the original request and
                                // reported to the same caller.
                                callSSORequest(authorizationService, authRequest, sessionIdOrIplanet, clientCredential, ssoPerformedCallback, request);
                            } else {
                                reported = true;
                                // The error description embeds the whole response body, so its
                                // size follows the page's size.
                                ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,0,"Silent SSO failed Matches not found for redirectUri ["
                                                + redirectUri + "] ", "Matches not found for redirectUri ["
                                                + redirectUri + "] while Silent SSO in body:\n"
                                                + body,null,null)));

                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown after the callback has already been invoked ends here.
                    // Any other exception in this block also ends here, and in that case the
                    // callback is given the error state.
                    Arrays.toString(e.getStackTrace());
                    if (!reported) {
                        ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,0,AuthenticatorHelper.SILENT_SSO_FAILED_ERROR,e.getMessage(),null,null)));
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Arrays.toString(e.getStackTrace());
                // No other path runs on a transport failure, so this error is sent without
                // checking reported.
                ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,0,AuthenticatorHelper.SILENT_SSO_FAILED_ERROR,e.getMessage(),null,null)));


            }
        });
    }

    // The state has no authorization response, and getAuthorizationException() on it returns ex,
    // which is how callers tell failure from success.
    private static AuthState createAuthStateWithError(AuthorizationException ex) {
        AuthState authState = new AuthState(null, ex);
        return authState;
    }

    // Compares scheme and host only, both case-insensitively; ports and paths are ignored. A
    // relative url has no scheme or host and fails, and a base without a scheme or host always
    // gives false.
    private static boolean hasSameOrigin(Uri base, String url) {
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }

    // Returns the first account of the configured type in AccountManager's order, or null when
    // none exists; any further accounts of that type are ignored.
    public static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] seidmsAccounts = accountManager.getAccountsByType(context.getString(R.string.seidms_account_type));
        if (seidmsAccounts.length != 0) {
            return seidmsAccounts[0];
        }
        return null;
    }

    // Besides the three serialized objects, carries the same security marker, package signatures
    // and app label as the other bundle builders.
    public static Bundle getAddAccountBundle(ClientEndpointsConfiguration clientEndpointsConfiguration, AuthState authStateClient, BaseCredential clientCredentials, Context context) {
        Bundle options = new Bundle();
        // The AuthState serialization keeps its last authorization and token responses, so the
        // receiving side can rebuild the full state.
        options.putString("KEY_CLIENT_AUTH_STATE", authStateClient.jsonSerializeString());
        options.putString("KEY_CLIENT_ENDPOINTS", clientEndpointsConfiguration.jsonSerialize().toString());
        options.putString("KEY_OPTIONS_CLIENT_CREDENTIALS", clientCredentials.jsonSerialize().toString());
        options.putString("KEY_OPTION_SECURITY", "safe");
        // The caller's signatures are sent too, though the authenticator side checks the ones the
        // package manager gives for the calling package.
        options.putStringArrayList("KEY_SIGNATURES", new ArrayList<>(SignatureHelper.getSignatures(context.getPackageName(), context)));
        options.putString("EXTRA_CLIENT_APP_NAME", getClientAppName(context));
        return options;
    }

    // Reads the stored state for authTokenType. When the fallback flag is set and nothing is
    // stored, it switches to the first client id in the token storage JSON. The result is never
    // null: clientID is authTokenType unless the storage path succeeds, and only that path sets
    // baseCredentialsJson. A null flag throws on unboxing.
    public static AccountManagerData getAuthState(Account account, String authTokenType, AccountManager accountManager, Boolean useTokenStorage) {
        AccountManagerData accountManagerData = null;
        String authState = accountManager.getUserData(account, authTokenType);
        if (useTokenStorage && TextUtils.isEmpty(authState)) {
            String tokenStorageStringJson = accountManager.getUserData(account, "KEY_TOKEN_STORAGE");
            try {
                TokenStorage tokenStorage = TokenStorage.jsonDeserialize(tokenStorageStringJson);
                String clientId = tokenStorage.getFirstStoredClientId();
                Map<String, String> tokens = tokenStorage.getTokensMap();
                // Credentials sit in the token map under the client id plus a suffix; client id
                // abc gives key abc_KEY_OPTIONS_CLIENT_CREDENTIALS. A missing key yields null, and
                // refreshToken then takes credentials from the options instead.
                String baseCredentialsJson = tokens.get(clientId + "_KEY_OPTIONS_CLIENT_CREDENTIALS");
                // In this path the state is account user data keyed by the client id, not by
                // authTokenType.
                authState = accountManager.getUserData(account, clientId);
                accountManagerData = new AccountManagerData(authState, null, clientId, baseCredentialsJson);
            } catch (JSONException e) {
                // When the stored JSON fails to parse, the result carries the empty state, so
                // callers that read .authState directly see it as not authorized.
                new StringBuilder().append("getAuthState : Application is not authorized").append(e);
                accountManagerData = new AccountManagerData(authState, null, authTokenType, null);
            }
        } else {
            accountManagerData = new AccountManagerData(authState, null, authTokenType, null);
        }
        return accountManagerData;

    }

    // Returns the cached token through peekAuthToken, without a network call. With the fallback
    // flag, an empty result is retried under the first stored client id, and a JSON failure keeps
    // the first lookup's value. The result can be null.
    public static String getAuthToken(Account account, String authTokenType, AccountManager accountManager, Boolean useTokenStorage) {
        String access_token = accountManager.peekAuthToken(account, authTokenType);
        if (useTokenStorage && TextUtils.isEmpty(access_token)) {
            String tokenStorageStringJson = accountManager.getUserData(account, "KEY_TOKEN_STORAGE");
            try {
                TokenStorage tokenStorage = TokenStorage.jsonDeserialize(tokenStorageStringJson);
                String clientId = tokenStorage.getFirstStoredClientId();
                access_token = accountManager.peekAuthToken(account, clientId);
            } catch (JSONException e) {
                new StringBuilder().append("getAuthToken : Application is not authorized").append(e);
            }
        }
        return access_token;

    }

    // Uses the package manager's label for the caller's own package, or the fixed text "this
    // application" when the package cannot be found.
    private static String getClientAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "this application");
    }

    // Carries action value 4 plus the shared caller fields; unlike the add-account and refresh
    // bundles it sends no credentials or state.
    public static Bundle getLogoutBundle(Context context) {
        Bundle options = new Bundle();
        options.putInt("KEY_OPTION_ACTION", 4);
        options.putString("KEY_OPTION_SECURITY", "safe");
        options.putStringArrayList("KEY_SIGNATURES", new ArrayList<>(SignatureHelper.getSignatures(context.getPackageName(), context)));
        options.putString("EXTRA_CLIENT_APP_NAME", getClientAppName(context));
        return options;
    }

    // Carries action value 2 with the client credentials; refreshToken reads credentials from
    // options only when none are stored for the account.
    public static Bundle getRefreshTokenBundle(ClientCredential clientCredentials, Context context) {
        Bundle options = new Bundle();
        options.putInt("KEY_OPTION_ACTION", 2);
        options.putString("KEY_OPTIONS_CLIENT_CREDENTIALS", clientCredentials.jsonSerialize().toString());
        options.putString("KEY_OPTION_SECURITY", "safe");
        options.putStringArrayList("KEY_SIGNATURES", new ArrayList<>(SignatureHelper.getSignatures(context.getPackageName(), context)));
        options.putString("EXTRA_CLIENT_APP_NAME", getClientAppName(context));
        return options;
    }

    // Returns the target of a script redirect, or null when the body is null, lacks the marker or
    // has no replace call. The dots in the pattern are unescaped and match any character, '*
    // swallows leading quotes, and the greedy group runs to the last "');" on the line. For
    // window.location.replace('/next?x=1'); the result is /next?x=1, which has no scheme, so
    // callSSORequest will not follow it.
    public static String getSSOResponseRedirectUrl(String body) {
        String redirectUri = null;
        if (body != null && body.contains(REDIRECT_ON_LOAD_KEY)) {
            Pattern pattern = Pattern.compile("window.location.replace\\('*(.*)'\\);");
            Matcher matcher = pattern.matcher(body);

            if (matcher.find()) {
                redirectUri = matcher.toMatchResult().group(1);
            }
        }
        return redirectUri;
    }

    // Same content as the refresh bundle except that no action value is set.
    public static Bundle getSilentSsoBundle(ClientCredential clientCredentials, Context context) {
        Bundle options = new Bundle();
        options.putString("KEY_OPTIONS_CLIENT_CREDENTIALS", clientCredentials.jsonSerialize().toString());
        options.putString("KEY_OPTION_SECURITY", "safe");
        options.putString("EXTRA_CLIENT_APP_NAME", getClientAppName(context));
        options.putStringArrayList("KEY_SIGNATURES", new ArrayList<>(SignatureHelper.getSignatures(context.getPackageName(), context)));
        return options;
    }


    // Carries action value 3 and the shared caller fields, with no credentials or state.
    public static Bundle getTokenBundle(Context context) {
        Bundle options = new Bundle();
        options.putInt("KEY_OPTION_ACTION", 3);
        options.putString("KEY_OPTION_SECURITY", "safe");
        options.putString("EXTRA_CLIENT_APP_NAME", getClientAppName(context));
        options.putStringArrayList("KEY_SIGNATURES", new ArrayList<>(SignatureHelper.getSignatures(context.getPackageName(), context)));
        return options;
    }

    // Builds an AccountManager-style result from cached data. It returns null when no state is
    // found, while a state without a cached token still gives a bundle whose token is null. Both
    // lookups read the same token storage, so they resolve the same fallback client id.
    public static Bundle getTokenFromAccountManager(Account account, String authTokenType, String clientEndpoints, AccountManager accountManager, Boolean useTokenStorage) {
        Bundle bnd = null;
        String access_token = getAuthToken(account, authTokenType, accountManager, useTokenStorage);
        String authState = getAuthState(account, authTokenType, accountManager, useTokenStorage).authState;
        if (!TextUtils.isEmpty(authState)) {
            bnd = new Bundle();
            bnd.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bnd.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bnd.putString(AccountManager.KEY_AUTHTOKEN, access_token);
            bnd.putString("KEY_CLIENT_AUTH_STATE", authState);
            // clientEndpoints is passed through as given; it is not read from the account.
            bnd.putString("KEY_CLIENT_ENDPOINTS", clientEndpoints);
        }
        return bnd;

    }




    // Runs silent SSO in the branch for the endpoint region and, on a token result, adds an
    // account before answering. callback may be null; it gets the final state, an error state, or
    // null when the account was not saved.
    public static void performSilentSSOAndSaveAccount(
            String sessionId,
            final BaseCredential clientCredential,
            final ClientEndpointsConfiguration endpointsConfiguration,
            final Context context,
            final Activity activity,
            final OnSilentSsoPerformedCallback callback) {

        // Only the authorization and token endpoints are set; the configuration has no discovery
        // document or other endpoints.
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(Uri.parse(endpointsConfiguration.getAuthorizationEndpoint()), Uri.parse(endpointsConfiguration.getTokenEndpoint()));

        // By AppAuth defaults the builder adds a random state and a PKCE code verifier; the
        // exchange request built from the response reuses that verifier.
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(serviceConfig,
                clientCredential.getClientId(),
                "code",
                Uri.parse(clientCredential.getRedirectUrl()));

        // Only the China branch asks for scopes; elsewhere the request carries none.
        if (endpointsConfiguration.isChina()) {
            authRequestBuilder.setScope("openid profile uid web");
        }
        final AuthorizationRequest authRequest = authRequestBuilder.build();
        // One AuthorizationService serves the whole flow and is disposed of when the SSO result
        // arrives.
        final AuthorizationService authorizationService = HttpClientHelper.getAuthorizationService(context);

        if (endpointsConfiguration.isChina()) {

            // The sessionId is sent as the bearer access token to obtain the cookie value used for
            // the authorization request.
            getIPlanetDirectoryPro(
                    endpointsConfiguration.getAuthority(),
                    sessionId,
                    new OnIPlanetDirectoryTokenReceivedCallback() {
                        @Override
                        public void onIPlanetDirectoryTokenReceived(String iPlanetDirectoryPro, AuthorizationException ex) {
                            // With an error and a callback present, the error state goes back
                            // without any authorization request being made.
                            if (ex != null && callback != null) {
                                callback.onSilentSsoPerformed(createAuthStateWithError(ex));
                            } else {
                                runChinaSilentSsoResponse(authorizationService, authRequest, iPlanetDirectoryPro, clientCredential, new OnSilentSsoPerformedCallback() {
                                    @Override
                                    public void onSilentSsoPerformed(AuthState authState) {
                                        // dispose() is called on the service as soon as the SSO result
                                        // arrives. This happens before any account is created.
                                        authorizationService.dispose();

                                        // Only when no exception is set does the flow go on to add an
                                        // account. Otherwise the state is passed straight to the
                                        // caller.
                                        if (authState.getAuthorizationException() == null) {

                                            createNewAccount(
                                                    authState,
                                                    endpointsConfiguration,
                                                    clientCredential,
                                                    context,
                                                    activity,
                                                    new OnAccountSavedCallback() {
                                                        @Override
                                                        public void onAccountDenied() {
                                                            if (callback != null) {
                                                                // A denied or failed save reports null rather than
                                                                // an error state, so callers must handle a null
                                                                // AuthState.
                                                                callback.onSilentSsoPerformed(null);
                                                            }
                                                        }

                                                        @Override
                                                        public void onAccountSaved() {
                                                            if (callback != null) {
                                                                callback.onSilentSsoPerformed(authState);
                                                            }
                                                        }
                                                    }
                                            );
                                        } else {
                                            if (callback != null) {
                                                callback.onSilentSsoPerformed(authState);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
            );


        } else {
            // Outside the China branch the session id goes straight into the sid cookie of the
            // first request.
            runSilentSsoResponse(authorizationService, authRequest, sessionId, clientCredential, new OnSilentSsoPerformedCallback() {
                @Override
                public void onSilentSsoPerformed(AuthState authState) {
                    // Same ordering as the China branch: dispose() is called on the service first, then
                    // the account is added only when no exception is set.
                    authorizationService.dispose();

                    if (authState.getAuthorizationException() == null){
                        createNewAccount(authState, endpointsConfiguration, clientCredential, context, activity, new OnAccountSavedCallback() {
                            @Override
                            public void onAccountDenied() {
                                if (callback != null) {
                                    callback.onSilentSsoPerformed(null);
                                }
                            }

                            @Override
                            public void onAccountSaved() {
                                if (callback != null) {
                                    callback.onSilentSsoPerformed(authState);
                                }
                            }
                        });

                    }else {
                        if (callback != null) {
                            callback.onSilentSsoPerformed(authState);
                        }

                    }

                }
            });
        }
    }

    // Refresh for the authenticator side. Errors and the result go to the
    // AccountAuthenticatorResponse, and the method always returns null, which tells AccountManager
    // the answer comes later through response. Credentials stored for the account take precedence
    // over those in options.
    public static Bundle refreshToken(final AccountManager accountManager, final Account account, final String authTokenType, final AccountAuthenticatorResponse response, Bundle options, final Context context) {
        // The signature check result is passed as the flag deciding whether the token storage
        // fallback is used.
        final AccountManagerData accountManagerData = getAuthState(account, authTokenType, accountManager, Authenticator.checkSignatures(context, options));
        final String authStateString = accountManagerData.authState;
        // With no stored state, error code 0 is sent and no network request is made.
        if (TextUtils.isEmpty(authStateString)) {
            response.onError(0, "AuthenticatorHelper:Application is not authorized");
            return null;
        }
        String baseCredentialsSerialized = accountManagerData.baseCredentialsJson;
        final ClientCredential creds;
        final AuthState authState;
        try {
            if (baseCredentialsSerialized == null) {
                creds = ClientCredential.jsonDeserialize(options.getString("KEY_OPTIONS_CLIENT_CREDENTIALS"));
            } else {
                creds = ClientCredential.jsonDeserialize(baseCredentialsSerialized);
            }
            // A JSON failure in either the credentials or the state is reported with its message.
            authState = AuthState.jsonDeserialize(authStateString);
        } catch (JSONException e) {
            response.onError(0, e.getMessage());
            return null;
        }

        // clientID is the storage client id or authTokenType, so refreshed data goes to
        // updateUserData under the same key the state was read from.
        refreshTokenAndUpdateStorage(authState, context, account, accountManagerData.clientID, creds, new Authenticator.OnTokenRefreshedCallback() {
            @Override
            public void onTokenRefreshed(AuthState authState) {
                AuthorizationException ex = authState.getAuthorizationException();
                if (ex != null) {
                    // Only the error description is forwarded, always with code 0.
                    response.onError(0, ex.errorDescription);
                } else {
                    Bundle bnd = new Bundle();
                    bnd.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    bnd.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    // The refreshed access token goes out with the serialized state, so callers
                    // can replace their stored copy.
                    bnd.putString(AccountManager.KEY_AUTHTOKEN, authState.getAccessToken());
                    bnd.putString("KEY_CLIENT_AUTH_STATE", authState.jsonSerializeString());
                    response.onResult(bnd);
                }
            }
        });
        return null;
    }

    // Same steps as the authenticator overload, but results go to an
    // OnRefreshTokenReceivedCallback, and this overload also returns null in every case.
    public static Bundle refreshToken(final AccountManager accountManager,
                                      final Account account,
                                      final String authTokenType,
                                      final OnRefreshTokenReceivedCallback callback,
                                      Bundle options, final Context context) {
        final AccountManagerData accountManagerData = getAuthState(account, authTokenType, accountManager, Authenticator.checkSignatures(context, options));
        final String authStateString = accountManagerData.authState;
        if (TextUtils.isEmpty(authStateString)) {
            callback.onErrorRefreshTokenCallback(0, "AuthenticatorHelper:Application is not authorized");
            return null;
        }
        String baseCredentialsSerialized = accountManagerData.baseCredentialsJson;
        final ClientCredential creds;
        final AuthState authState;
        try {
            if (baseCredentialsSerialized == null) {
                creds = ClientCredential.jsonDeserialize(options.getString("KEY_OPTIONS_CLIENT_CREDENTIALS"));
            } else {
                creds = ClientCredential.jsonDeserialize(baseCredentialsSerialized);
            }
            authState = AuthState.jsonDeserialize(authStateString);
        } catch (JSONException e) {
            callback.onErrorRefreshTokenCallback(0, e.getMessage());
            return null;
        }

        refreshTokenAndUpdateStorage(authState, context, account, accountManagerData.clientID, creds, new Authenticator.OnTokenRefreshedCallback() {
            @Override
            public void onTokenRefreshed(AuthState authState) {
                AuthorizationException ex = authState.getAuthorizationException();
                if (ex != null) {
                    callback.onErrorRefreshTokenCallback(0, ex.errorDescription);
                } else {
                    Bundle bnd = new Bundle();
                    bnd.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    bnd.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    bnd.putString(AccountManager.KEY_AUTHTOKEN, authState.getAccessToken());
                    bnd.putString("KEY_CLIENT_AUTH_STATE", authState.jsonSerializeString());
                    callback.onRefreshTokenReceivedCallback(bnd);
                }
            }
        });
        return null;
    }

    // Refreshes with the state's refresh token and its own configuration, with scope removed. The
    // passed state is updated in place and handed to callback, and stored user data is updated
    // only on success.
    public static void refreshTokenAndUpdateStorage(final AuthState authState,
                                                    final Context context,
                                                    final Account account,
                                                    final String clientId,
                                                    final BaseCredential creds,
                                                    final Authenticator.OnTokenRefreshedCallback callback) {

        final AuthorizationService authorizationService = HttpClientHelper.getAuthorizationService(context);
        ClientAuthentication clientAuthentication = SSOClientAuthentication.getClientAuthentication(creds.getClientSecret(),
                creds.getClientAuthenticationType());
        authorizationService.performTokenRequest(removeScope(authState.createTokenRefreshRequest(), authState.getAuthorizationServiceConfiguration()), clientAuthentication, new AuthorizationService.TokenResponseCallback() {
            public void onTokenRequestCompleted(final TokenResponse response, AuthorizationException exception) {
                // update() applies the new tokens, or records the exception, on the caller's state
                // object.
                authState.update(response, exception);
                if (exception == null) {
                    Authenticator.updateUserData(context, account, clientId, authState);
                }
                callback.onTokenRefreshed(authState);
            }
        });
        // dispose() is called right after the token request is started. The completion callback still
        // has to run afterwards.
        authorizationService.dispose();
    }

    // China-branch SSO step: a single GET of the authorization URI with the iPlanetDirectoryPro
    // cookie. The code-bearing URL comes from the Location header of a redirect response, or
    // otherwise from a successful body; no script redirects are followed here.
    private static void runChinaSilentSsoResponse(
            final AuthorizationService authorizationService,
            final AuthorizationRequest authRequest,
            String iPlanetDirectoryPro,
            final BaseCredential clientCredential,
            final OnSilentSsoPerformedCallback ssoPerformedCallback) {
        final String redirectUri = clientCredential.getRedirectUrl();
        OkHttpClient defaultOkHttpClient = HttpClientHelper.getDefaultOkHttpClient();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Cookie", "iPlanetDirectoryPro=" + iPlanetDirectoryPro);
        requestBuilder.url(authRequest.toUri().toString());

        Request request = requestBuilder.build();
        Call call = defaultOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                boolean reported = false;
                try {
                    String redirectUrl = null;
                    String body = null;

                    final int code = response.code();
                    // 300, 301, 302, 303, 307 and 308 count as redirects; 304 is not among them.
                    boolean isRedirect = code == HttpURLConnection.HTTP_MULT_CHOICE
                            || code == HttpURLConnection.HTTP_MOVED_PERM
                            || code == HttpURLConnection.HTTP_MOVED_TEMP
                            || code == HttpURLConnection.HTTP_SEE_OTHER
                            || code == 307 /* TEMPORARY_REDIRECT */
                            || code == 308 /* PERMANENT_REDIRECT */;


                    if (isRedirect) {
                        // The Location header is used as is; a missing header leaves redirectUrl
                        // null and leads to the not-found error below.
                        redirectUrl = response.header("location");
                    } else {
                        if (!response.isSuccessful()){
                            reported = true;
                            ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,response.code(),"Silent SSO request failed",response.toString(),null,null)));
                            // The callback already holds the error state. The catch below
                            // swallows this exception.
                            throw new IOException("Silent SSO request failed " + response);
                        }
                        else {
                            // Same pattern and matching rules as in callSSORequest.
                            String regex = redirectUri + "?[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                            body = response.body().string();

                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(body);

                            if (matcher.find()) {
                                redirectUrl = matcher.toMatchResult().group();
                            }
                        }
                    }

                    // Reached when neither path found a URL; for a redirect response no body was
                    // read yet, so it is read here for the message.
                    if (redirectUrl == null) {

                        if (body == null) {
                            body = response.body().string();
                        }
                        reported = true;
                        ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,0,"Silent SSO failed Matches not found for redirectUri ["
                                + redirectUri + "] ", "Not found redirectUri ["
                                + redirectUri + "] while Silent SSO in body:\n"
                                + body,null,null)));

                    } else {
                        AuthorizationResponse.Builder resBuilder = new AuthorizationResponse.Builder(authRequest);
                        resBuilder.fromUri(Uri.parse(redirectUrl));
                        // The state is set to null before the response is built from the redirect URI.
                        resBuilder.setState(null);
                        final AuthorizationResponse authResponse = resBuilder.build();
                        if (authResponse.authorizationCode == null) {
                            String error;
                            if (authResponse.additionalParameters.containsKey("error")) {
                                error = authResponse.additionalParameters.get("error");
                            } else {
                                error = response.toString();
                            }
                            reported = true;
                            ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,response.code(),AuthenticatorHelper.SILENT_SSO_FAILED_ERROR,error,null,null)));
                            throw new IOException(AuthenticatorHelper.SILENT_SSO_FAILED_ERROR + redirectUrl);
                        } else {
                            ClientAuthentication clientAuthentication = SSOClientAuthentication.getClientAuthentication(clientCredential.getClientSecret(), clientCredential.getClientAuthenticationType());
                            // Exchange as in callSSORequest: scope removed, client authentication
                            // from the credential.
                            TokenRequest tokenRequest = removeScope(authResponse.createTokenExchangeRequest(), authRequest.configuration);
                            authorizationService.performTokenRequest(tokenRequest, clientAuthentication, new AuthorizationService.TokenResponseCallback() {
                                public void onTokenRequestCompleted(final TokenResponse response, AuthorizationException exception) {
                                    if (response == null) {
                                        Arrays.toString(exception.getStackTrace());
                                    }

                                    AuthState authState = new AuthState(authResponse, null);
                                    authState.update(response, exception);
                                    ssoPerformedCallback.onSilentSsoPerformed(authState);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // reported blocks a second callback after the IOExceptions thrown above; other
                    // failures, such as a body read error, are reported here.
                    if (!reported) {
                        ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,0,AuthenticatorHelper.SILENT_SSO_FAILED_ERROR,e.getMessage(),null,null)));
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Arrays.toString(e.getStackTrace());
                ssoPerformedCallback.onSilentSsoPerformed(createAuthStateWithError(new AuthorizationException(1,0,AuthenticatorHelper.SILENT_SSO_FAILED_ERROR,e.getMessage(),null,null)));
            }
        });
    }

    // Builds the first non-China request, a GET of the authorization URI with the sid cookie, and
    // hands it to callSSORequest.
    private static void runSilentSsoResponse(
            final AuthorizationService authorizationService,
            final AuthorizationRequest authRequest, String sessionId, final BaseCredential clientCredential,
            final OnSilentSsoPerformedCallback ssoPerformedCallback) {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Cookie", "sid=" + sessionId);
        requestBuilder.url(authRequest.toUri().toString());
        Request request = requestBuilder.build();

        callSSORequest(authorizationService, authRequest, sessionId, clientCredential, ssoPerformedCallback, request);

    }

    // Receives either a value with a null ex, or null with an error.
    public interface OnIPlanetDirectoryTokenReceivedCallback {
        void onIPlanetDirectoryTokenReceived(String iPlanetDirectoryPro, AuthorizationException ex);
    }

    // Receives the outcome of a silent SSO step; performSilentSSOAndSaveAccount also passes null
    // when an account was not saved.
    public interface OnSilentSsoPerformedCallback {
        void onSilentSsoPerformed(AuthState authState);
    }

    // createNewAccount calls one of these once its AccountManager request finishes.
    public interface OnAccountSavedCallback {
        void onAccountSaved();

        void onAccountDenied();
    }

    // Counterpart of AccountAuthenticatorResponse's onResult and onError, used by the second
    // refreshToken overload.
    public interface OnRefreshTokenReceivedCallback {
        void onRefreshTokenReceivedCallback(Bundle bundle);

        void onErrorRefreshTokenCallback(int errorCode, String errorMessage);
    }

}
