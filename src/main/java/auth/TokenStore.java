package auth;

import android.content.Context;

import com.welvibex.nativesso.accountmanager.AuthenticatorHelper;

import idms.SeIdmsModule;

/**
 * Hands the SSO access token to the DWH interceptor: the token of the signed-in SSO account, read
 * through the SSO module (GET_TOKEN without activity launch), or null when nobody is signed in.
 * The answer comes on the main looper: call it from a network thread, never from the main one.
 */
public final class TokenStore {

    private static final long TIMEOUT_MS = 10000;

    private TokenStore() {
    }

    public static String getAccessToken(Context context) {
        SeIdmsModule module = SeIdmsModule.instance;
        if (module == null || module.nativeSSO == null || AuthenticatorHelper.getAccount(context) == null) {
            return null;
        }
        final AuthState.TokenHolder holder = new AuthState.TokenHolder();
        final Object lock = new Object();
        final AccessTokenCallback callback = new AccessTokenCallback(holder, lock, AuthState.DEFAULT_STATE);
        synchronized (lock) {
            module.nativeSSO.getToken(null, false, callback::invoke);
            try {
                lock.wait(TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return holder.accessToken;
    }
}
