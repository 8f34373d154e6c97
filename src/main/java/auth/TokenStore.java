package auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.welvibex.nativesso.CredentialStorage;
import com.welvibex.nativesso.accountmanager.AuthenticatorHelper;

import idms.SeIdmsModule;

/**
 * Hands the SSO access token to the DWH interceptor: the token of the signed-in SSO account, read
 * through the SSO module (GET_TOKEN without activity launch), or null when nobody is signed in.
 * The answer comes on the main looper, so a network thread waits for it; on the main thread (a
 * screen asking whether someone is signed in) the token the account manager keeps is read at once.
 */
public final class TokenStore {

    private static final long TIMEOUT_MS = 10000;

    private TokenStore() {
    }

    public static String getAccessToken(Context context) {
        SeIdmsModule module = SeIdmsModule.instance;
        Account account = AuthenticatorHelper.getAccount(context);
        if (module == null || module.nativeSSO == null || account == null) {
            return null;
        }
        // On the main looper a wait would hold up the very callback it waits for, until the
        // timeout; the token kept by the account manager is read instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return AccountManager.get(context).peekAuthToken(account, CredentialStorage.getInstance().getClientCredential().getClientId());
        }
        final AuthState.TokenHolder holder = new AuthState.TokenHolder();
        final Object lock = new Object();
        final AccessTokenCallback callback = new AccessTokenCallback(holder, lock, AuthState.DEFAULT_STATE);
        // The request goes out while the lock is held, so a callback that notifies under the same
        // lock cannot come before wait.
        synchronized (lock) {
            module.nativeSSO.getToken(null, false, callback::invoke);
            try {
                // After 10 s without an answer, whatever the holder has by then is returned.
                lock.wait(TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set so the caller still sees it.
                Thread.currentThread().interrupt();
            }
        }
        return holder.accessToken;
    }
}
