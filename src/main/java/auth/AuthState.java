package auth;

/**
 * Shared auth constants plus a mutable holder for an access token.
 */
public class AuthState{
    public final static int DEFAULT_STATE = 0;

    public static class TokenHolder {
        public String accessToken = null;
    }
}
