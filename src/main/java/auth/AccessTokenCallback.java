/*
 * Receives an SSO auth state token from a Kotlin callback and copies its access token into a
 * shared TokenHolder, or null when no token arrives. It then notifies a thread waiting on the
 * shared lock object.
 */
package auth;

import kotlin.jvm.functions.Function1;

import com.welvibex.nativesso.SSOAuthStateToken;

import java.util.Objects;

public final class AccessTokenCallback implements Function1<Object, Object> {
    public final int kind;
    public final AuthState.TokenHolder holder;
    public final Object lock;
    public AccessTokenCallback(final AuthState.TokenHolder holder, final Object lock, final int kind) {
        this.kind = kind;
        this.holder = holder;
        this.lock = lock;
    }

    @Override
    public final Object invoke(Object o) {
        // Every kind stores the token and wakes up the waiting thread
        SSOAuthStateToken authStateToken = (SSOAuthStateToken) o;
        Objects.toString(authStateToken);
        if (authStateToken == null) {
            holder.accessToken = null;
        } else {
            holder.accessToken = authStateToken.getAccessToken();
        }
        // notify may only be called while holding the lock's monitor, hence the synchronized
        // block. It wakes at most one thread waiting on that lock, and that thread can then read
        // holder.accessToken.
        synchronized (lock) {
            lock.notify();
        }
        return null;
    }
}
