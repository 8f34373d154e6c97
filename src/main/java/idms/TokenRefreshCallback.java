package idms;

import com.welvibex.nativesso.NativeSSO;
import com.welvibex.nativesso.SSOAuthStateToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands a refreshed token (or the error token) to a function; kind tells the callers apart.
 */
public final class TokenRefreshCallback implements NativeSSO.RefreshTokenListener {
    public final Function1<SSOAuthStateToken, Unit> function;
    /**
     * Kept only for the callers; onTokenRefreshed hands every token to function in the same way.
     */
    public final int kind;

    public TokenRefreshCallback(Function1<SSOAuthStateToken, Unit> function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void onTokenRefreshed(SSOAuthStateToken ssoAuthStateToken) {
        // The function's Unit result is dropped.
        function.invoke(ssoAuthStateToken);
    }
}
