/*
 * Reads the account's stored auth state and client endpoints from the AccountManager and turns
 * them into a session value, its key name and the endpoint configuration for a caller's
 * SSOTokenCallback. For a China endpoint configuration, the access token is exchanged through
 * AuthenticatorHelper for an iPlanetDirectoryPro value; otherwise the access token itself is
 * passed on as the sid.
 */
package com.welvibex.nativesso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.welvibex.nativesso.accountmanager.AuthenticatorHelper;

import java.io.IOException;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

public class SSOUtils {

    public static String ALLOW_ACTIVITY_LAUNCH = "ALLOW_ACTIVITY_LAUNCH";

    public interface SSOTokenCallback {
        void onSuccess(String sid, String sidKey, ClientEndpointsConfiguration endpointsConfiguration);

        void onError(Exception e);
    }


    /**
     * The result callback runs on a Handler created on the calling thread, so that thread must
     * have a Looper; new Handler() throws without one.
     */
    public static void getSSOToken(final Account account, final AccountManager accountManager, String clientId, final Activity activity, final SSOTokenCallback callback) {

        Bundle accountManagerOptions = AuthenticatorHelper.getTokenBundle(activity);

		// The flag is set to true on every call, so the authenticator is told it may launch an
		// activity through the passed activity.
		accountManagerOptions.putBoolean(ALLOW_ACTIVITY_LAUNCH, true);
		
        accountManager.getAuthToken(account, clientId, accountManagerOptions, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // getResult is called only after the future completes. It throws the
                    // cancellation, IO and authenticator exceptions that the catch below forwards.
                    String authenticationState = future.getResult().getString("KEY_CLIENT_AUTH_STATE");
                    if (authenticationState == null) {
                        callback.onError(new Exception("Cannot find the auth state JSON"));
                        return;
                    }

                    final AuthState authState = AuthState.jsonDeserialize(authenticationState);
                    String endpointsJson  = future.getResult().getString("KEY_CLIENT_ENDPOINTS");

                    if (endpointsJson == null) {
                        callback.onError(new Exception("Cannot find the client endpoints"));
                        return;
                    }

                    final ClientEndpointsConfiguration endpointsConfiguration = ClientEndpointsConfiguration.jsonDeserialize(endpointsJson);

                    // The two branches differ in the key name given to onSuccess,
                    // "iPlanetDirectoryPro" or "sid". Callers such as NativeSSO.showUserProfile
                    // pass that name on together with the value.
                    if (endpointsConfiguration.isChina()) {
                        AuthenticatorHelper.getIPlanetDirectoryPro(endpointsConfiguration.getAuthority(), authState.getAccessToken(), new AuthenticatorHelper.OnIPlanetDirectoryTokenReceivedCallback() {
                            @Override
                            public void onIPlanetDirectoryTokenReceived(String s, AuthorizationException e) {
                                if (e != null) {
                                    callback.onError(e);
                                } else {
                                    callback.onSuccess(s, "iPlanetDirectoryPro", endpointsConfiguration);
                                }
                            }
                        });
                    } else {
                        // Elsewhere the access token is sent directly as the sid.
                        callback.onSuccess(authState.getAccessToken(), "sid", endpointsConfiguration);
                    }
                } catch (OperationCanceledException | IOException | AuthenticatorException | JSONException error) {
                    // A missing auth state or missing endpoints JSON is reported earlier as a
                    // plain Exception, followed by a return.
                    callback.onError(error);
                }
            }
        }, new Handler());


    }
}
