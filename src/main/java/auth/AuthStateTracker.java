package auth;

import android.util.Log;

import net.openid.appauth.AuthState;

import java.util.Map;

/**
 * Tells analytics who the user is after a sign-in (the id_token attributes), or that nobody is
 * (an empty map on sign-out). Analytics is not wired in this app: the event is logged.
 */
public final class AuthStateTracker {

    private AuthStateTracker() {
    }

    public static void track(Map<String, Object> attributes, AuthState authState) {
        // Only the attribute names are logged, never their values; authState must not be null.
        Log.d("AuthStateTracker", "user attributes: " + attributes.keySet() + ", authorized: " + authState.isAuthorized());
    }
}
