package auth;

import android.content.Context;

/**
 * Hands the SSO access token to the DWH interceptor: the token the SSO module keeps after sign-in
 * (AuthenticatorHelper writes it to the profile preferences), or null when nobody is signed in.
 */
public final class TokenStore {

    private TokenStore() {
    }

    public static String getAccessToken(Context context) {
        return context.getSharedPreferences("ciam_userprofile_preferences", Context.MODE_PRIVATE)
                .getString("accessToken", null);
    }
}
