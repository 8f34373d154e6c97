/*
 * Stores a signed-in SSO account for tests, without running the sign-in flow. signIn builds an
 * AppAuth state locally from an authorization response and a Bearer token response carrying the
 * given access token, adds an account of the app's type and writes that state into it through the
 * SSO module's Authenticator.
 */
package com.fenvozo.smartlink.auth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.net.Uri;

import com.fenvozo.smartlink.R;
import com.welvibex.nativesso.CredentialStorage;
import com.welvibex.nativesso.accountmanager.Authenticator;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

/**
 * Test helper for parts that need someone signed in: stores an SSO account holding the given access
 * token the way the authenticator stores it after a sign-in. Tests using it run with
 * {@code @Config(shadows = AuthenticatorAccountManager.class)}.
 */
public final class SsoTestAccounts {

    private SsoTestAccounts() {
    }

    public static void signIn(Application app, String accessToken) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The client id comes from the SSO module's own credentials, so the stored state matches
        // its client.
        String clientId = CredentialStorage.getInstance().getClientCredential().getClientId();
        // The endpoints are only recorded in the state; nothing here contacts them.
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse("http://localhost/authorize"), Uri.parse("http://localhost/token"));
        AuthorizationResponse response = new AuthorizationResponse.Builder(new AuthorizationRequest.Builder(
                config, clientId, "code", Uri.parse("com.fenvozo.smartlink.idms:/oauth2redirect")).build())
                .setAuthorizationCode("code").build();
        TokenResponse token = new TokenResponse.Builder(response.createTokenExchangeRequest())
                .setTokenType("Bearer").setAccessToken(accessToken).build();
        Account account = new Account("user@example.com", app.getString(R.string.seidms_account_type));
        // The account must exist before its user data can be written.
        AccountManager.get(app).addAccountExplicitly(account, "dummy", null);
        // The response and token response together make the AuthState saved for this client id.
        Authenticator.updateUserData(app, account, clientId, new AuthState(response, token, null));
    }
}
