/*
 * Holds the endpoint URLs resolved by autodiscovery, together with the China flag and environment
 * code, and round-trips them through JSON under the FIELD_ keys. Most URLs are stored and returned
 * as-is. The app authorization endpoint may contain PLACEHOLDER_APP_NAME, which
 * getAuthorizationEndpointForApp replaces with the caller's app name. The logout, profile and
 * other page URLs are built on demand from the authority. emptyEndpointsConfiguration returns
 * null, so callers receiving an empty configuration get null.
 */
package com.welvibex.nativesso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all required endpoint configs of the identity provider.
 */
public class ClientEndpointsConfiguration {

    /**
     * Keys shared by jsonSerialize and jsonDeserialize; changing one breaks reading configurations
     * stored earlier.
     */
    private static final String FIELD_AUTHORITY = "Authority";
    private static final String FIELD_AUTHORIZATION = "AuthorizationEndpoint";
    private static final String FIELD_AUTHORIZATION_FOR_APP = "AuthorizationEndpointForApp";
    private static final String FIELD_TOKEN = "TokenEndpoint";
    private static final String FIELD_REVOKE = "RevokeEndpoint";
    private static final String FIELD_USER_INFO = "UserInfoEndpoint";
    private static final String FIELD_IS_CHINA = "IsChina";
    private static final String FIELD_ENVIRONMENT = "Environment";
    /**
     * Token written into the global app authorization URL by AutoDiscoveryHelper and replaced per
     * call in getAuthorizationEndpointForApp.
     */
    public static final String PLACEHOLDER_APP_NAME = "@appname@";


    private String mAuthority;
    private final String mAuthorizationEndpoint;
    /**
     * For global providers this holds the placeholder template; for China providers it holds the
     * discovered authorization endpoint.
     */
    private String mAuthorizationEndpointForApp;
    private String mTokenEndpoint;
    private String mRevokeEndpoint;
    private String mUserInfoEndpoint;
    private boolean mIsChina;
    private int mEnvironment;


    /**
     * Callers must pass the revoke endpoint before the token endpoint; both are plain strings, so
     * swapping them would not be caught.
     */
    public ClientEndpointsConfiguration(String authority,
                                        String authorizationEndpoint,
                                        String authorizationEndpointForApp,
                                        String revokeEndpoint,
                                        String tokenEndpoint,
                                        String userInfoEndpoint,
                                        boolean isChina,
                                        int environment) {

        mAuthority = authority;
        mAuthorizationEndpoint = authorizationEndpoint;
        mAuthorizationEndpointForApp = authorizationEndpointForApp;
        mRevokeEndpoint = revokeEndpoint;
        mTokenEndpoint = tokenEndpoint;
        mUserInfoEndpoint = userInfoEndpoint;
        mIsChina = isChina;
        mEnvironment = environment;
    }

    /**
     * Yields null, not an object with empty fields, so every caller must null-check the result.
     */
    public static ClientEndpointsConfiguration emptyEndpointsConfiguration() {
        ClientEndpointsConfiguration clientEndpointsConfiguration = null;
        return clientEndpointsConfiguration;
    }

    /**
     * Every field except Environment is required. Environment defaults to 0 (ENV_DEV) when absent,
     * so JSON written without that key still parses.
     */
    public static ClientEndpointsConfiguration jsonDeserialize(String jsonString) throws JSONException {


        JSONObject jsonObject = new JSONObject(jsonString);
        final String userInfoEndpoint = jsonObject.getString(FIELD_USER_INFO);
        final String tokenEndpoint = jsonObject.getString(FIELD_TOKEN);
        final String revokeEndpoint = jsonObject.getString(FIELD_REVOKE);
        final String authorizationEndpoint = jsonObject.getString(FIELD_AUTHORIZATION);
        final String authorizationEndpointForApp = jsonObject.getString(FIELD_AUTHORIZATION_FOR_APP);
        final String authority = jsonObject.getString(FIELD_AUTHORITY);
        boolean isChina = jsonObject.getBoolean(FIELD_IS_CHINA);
        int environment = 0;
        if(jsonObject.has(FIELD_ENVIRONMENT))
            environment = jsonObject.getInt(FIELD_ENVIRONMENT);

        return new ClientEndpointsConfiguration(authority, authorizationEndpoint,
                authorizationEndpointForApp, revokeEndpoint, tokenEndpoint, userInfoEndpoint, isChina,environment);
    }

    /**
     * Identity provider authority url.
     */
    public String getAuthority() {
        return mAuthority;
    }

    /**
     * Authorization endpoint generic.
     */
    public String getAuthorizationEndpoint() {
        return mAuthorizationEndpoint;
    }

    /**
     * Authorization endpoint specific for an app with {@link ClientEndpointsConfiguration#PLACEHOLDER_APP_NAME} placed to put app name.
     */
    public String getAuthorizationEndpointForApp(String appName) {
        // replace substitutes every occurrence; e.g. .../App/@appname@/services/oauth2/authorize
        // with appName "shop" gives .../App/shop/services/oauth2/authorize. A URL without the
        // placeholder is returned unchanged. appName must be non-null when the placeholder is
        // present.
        if (mAuthorizationEndpointForApp.contains(PLACEHOLDER_APP_NAME)) {
            return mAuthorizationEndpointForApp.replace(PLACEHOLDER_APP_NAME, appName);
        }
        return mAuthorizationEndpointForApp;
    }

    @Deprecated
    public String getChangeIdentityUrl(String appName) {
        // The app name is appended verbatim with no URL encoding, as in the other URL builders
        // below.
        return new StringBuilder().append(mAuthority).append("/identity/changeemailmobile?app=").append(appName).toString();
    }

    @Deprecated
    public String getChangePasswordUrl(String appName) {
        return new StringBuilder().append(mAuthority).append("/identity/idmspasswordupdate?app=").append(appName).toString();
    }

    public int getEnvironment() {
        return mEnvironment;
    }

    public String getLogoutUrl(String redirectUrl, String appName) {
        return new StringBuilder().append(mAuthority)
                .append("/identity/VFP_IDMS_IDPSloInit?post_logout_redirect_uri=")
                .append(redirectUrl)
                .append("&app=")
                .append(appName).toString();
    }

    /**
     * Like getUserProfileUrl, this builds a page URL on demand from mAuthority, so it always
     * follows the stored authority.
     */
    public String getUserProfileCompletionUrl(String appName) {
        return new StringBuilder().append(mAuthority).append("/identity/profilevalidationwork?app=").append(appName).toString();
    }

    public String getUserProfileUrl(String appName) {
        return new StringBuilder().append(mAuthority).append("/identity/UserProfile?app=").append(appName).toString();
    }

    /**
     * Token endpoint, not personalized for app name.
     */
    public String getTokenEndpoint() {
        return mTokenEndpoint;
    }

    public String getRevokeEndpoint() {
        return mRevokeEndpoint;
    }

    public String getUserInfoEndpoint() {
        return mUserInfoEndpoint;
    }

    /**
     * @return whether the client connects to a China environment.
     */
    public boolean isChina() {
        return mIsChina;
    }


    /**
     * Writes all eight fields, including Environment, so jsonDeserialize restores them. A null
     * endpoint is dropped by put, and reading that JSON back then throws JSONException on the
     * missing key.
     */
    public JSONObject jsonSerialize() {
        JSONObject res = new JSONObject();

        try {
            res.put(FIELD_USER_INFO, mUserInfoEndpoint);
            res.put(FIELD_TOKEN, mTokenEndpoint);
            res.put(FIELD_REVOKE, mRevokeEndpoint);
            res.put(FIELD_AUTHORIZATION, mAuthorizationEndpoint);
            res.put(FIELD_AUTHORIZATION_FOR_APP, mAuthorizationEndpointForApp);
            res.put(FIELD_AUTHORITY, mAuthority);
            res.put(FIELD_IS_CHINA, mIsChina);
            res.put(FIELD_ENVIRONMENT, mEnvironment);

        } catch (JSONException e) {
            throw new IllegalStateException("Unable to serialize authorization request", e);
        }

        return res;
    }
}
