/*
 * Fetches an OpenID Connect discovery document and turns it into a ClientEndpointsConfiguration,
 * which it delivers through EndpointsReceivedCallback. performAutoDiscovery hands the URI and a
 * TLSConnectionBuilder to AuthorizationServiceConfiguration.fetchFromUrl. The completion callback
 * reports a failure with the result of emptyEndpointsConfiguration(), which is null, plus an
 * SSOServiceException; on success it calls generateClientConfiguration. That method reads
 * scopes_supported to decide whether the provider is the China variant, then resolves the user
 * info, revoke and app authorization endpoints. It prefers values from the discovery document and
 * falls back to the authority host plus fixed path suffixes.
 */
package com.welvibex.nativesso;

import android.net.Uri;

import com.welvibex.nativesso.exeptions.SSOServiceException;
import com.welvibex.nativesso.lollipopconnection.TLSConnectionBuilder;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.Preconditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps to perform autodiscovery process. The process aims to get all required endpoints used in native SSO complex authentication process.
 */
public class AutoDiscoveryHelper {
    private static final String TAG = "AutoDiscoveryHelper";

    /**
     * Discovery JSON key read by getRevokeEndpoint; when it is absent, the revoke endpoint falls
     * back to a suffix-built URL.
     */
    private static final String REVOCATION_ENDPOINT_KEY = "revocation_endpoint";
    /**
     * Scope whose presence in scopes_supported marks the provider as global; if the scope is
     * missing, isChina becomes true.
     */
    public static final String CHATTER_API = "chatter_api";

    //OAuth2 endpoint suffix
    private static final String CHINA_USER_INFO_ENDPOINT_SUFFIX = "/accessmanager/oauth2/se/userinfo";
    /**
     * Fallback user info paths, appended to authorityHost only when the discovery document gives
     * no userinfo endpoint.
     */
    private static final String GLOBAL_USER_INFO_ENDPOINT_SUFFIX = "/identity/services/oauth2/userinfo";

    /**
     * Fallback revoke paths, used only when the discovery JSON has no revocation_endpoint string.
     */
    private static final String CHINA_REVOKE_ENDPOINT_SUFFIX = "/accessmanager/oauth2/se/revoke";
    private static final String GLOBAL_REVOKE_ENDPOINT_SUFFIX = "/identity/services/oauth2/revoke";

    private static final String GLOBAL_AUTHORIZATION_ENDPOINT_SUFFIX = "/services/oauth2/authorize";
    private static final String GLOBAL_AUTHORIZATION_ENDPOINT_PART = "/identity/services/apexrest/App/";

    /**
     * Returns at once; the result arrives later through callback, once with either a configuration
     * and a null exception or a null configuration and an exception.
     */
    public static void performAutoDiscovery(Uri openIdConnectDiscoveryUri, final int environment, final EndpointsReceivedCallback callback) {

        final AuthorizationServiceConfiguration.RetrieveConfigurationCallback openIDConnectServiceConfigurationRetrieveCallback = new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
            @Override
            public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration config, AuthorizationException ex) {
                // A fetch error is passed on using only its errorDescription.
                if (ex != null) {
                    callback.onEndpointsReceived(ClientEndpointsConfiguration.emptyEndpointsConfiguration(), SSOServiceException.autodiscoveryEx(ex.errorDescription));
                    return;
                }
                // Without a discovery document there is no scope list to classify the provider, so
                // this is reported as a failure with a null description.
                if (config == null || config.discoveryDoc == null) {
                    callback.onEndpointsReceived(ClientEndpointsConfiguration.emptyEndpointsConfiguration(), SSOServiceException.autodiscoveryEx(null));
                    return;
                }
                ClientEndpointsConfiguration configuration = generateClientConfiguration(config, environment);
                callback.onEndpointsReceived(configuration, null);
            }
        };
        final TLSConnectionBuilder connectionBuilder = new TLSConnectionBuilder();
        // A null URI fails here, before any network fetch is started.
        Preconditions.checkNotNull(openIdConnectDiscoveryUri, "openIDConnectDiscoveryUri cannot be null");
        Preconditions.checkNotNull(openIDConnectServiceConfigurationRetrieveCallback, "callback cannot be null");
        Preconditions.checkNotNull(connectionBuilder, "connectionBuilder must not be null");
        AuthorizationServiceConfiguration.fetchFromUrl(openIdConnectDiscoveryUri, openIDConnectServiceConfigurationRetrieveCallback, connectionBuilder);

    }

    /**
     * Returns null when the input or its discovery document is null; a malformed scopes_supported
     * value throws IllegalStateException instead of yielding a result.
     */
    public static ClientEndpointsConfiguration generateClientConfiguration(AuthorizationServiceConfiguration discoveryDocument, int environment) {
        ClientEndpointsConfiguration clientEndpointsConfiguration = ClientEndpointsConfiguration.emptyEndpointsConfiguration();
        if (discoveryDocument == null) {
            return clientEndpointsConfiguration;
        }
        final String tokenEndpoint = discoveryDocument.tokenEndpoint.toString();
        final Uri discoveryAuthorizationEndpoint = discoveryDocument.authorizationEndpoint;
        final String authorityHost = discoveryAuthorizationEndpoint.getScheme() + "://" + discoveryAuthorizationEndpoint.getAuthority();

        AuthorizationServiceDiscovery jsonDiscoveryDocument = discoveryDocument.discoveryDoc;
        if (jsonDiscoveryDocument == null) {
            return clientEndpointsConfiguration;
        }

        List<String> scopes;
        try {
            JSONObject discoveryJson = jsonDiscoveryDocument.docJson;
            // A document without "scopes_supported" is treated as listing no scopes.
            if (!discoveryJson.has("scopes_supported")) {
                scopes = new ArrayList<>();
            } else {
                Object scopesValue = discoveryJson.get("scopes_supported");
                // A scopes_supported value that is not an array is rejected, not treated as an
                // empty list.
                if (!(scopesValue instanceof JSONArray)) {
                    throw new IllegalStateException("scopes_supported does not contain the expected JSON array");
                }
                JSONArray scopesArray = (JSONArray) scopesValue;
                List<String> scopeList = new ArrayList<>();
                for (int i = 0; i < scopesArray.length(); i++) {
                    // A non-string element throws JSONException here, which is rethrown as
                    // IllegalStateException below.
                    scopeList.add(scopesArray.getString(i));
                }
                scopes = scopeList;
            }
        } catch (JSONException e) {
            throw new IllegalStateException("unexpected JSONException", e);
        }

        // For example, ["openid","chatter_api"] gives false, while [] or a missing key gives true.
        final boolean isChina = !scopes.contains(CHATTER_API);


        final String userInfoEndpoint = getUserInfoEndpoint(jsonDiscoveryDocument, authorityHost, isChina);
        final String revokeEndpoint = getRevokeEndpoint(jsonDiscoveryDocument, authorityHost, isChina);

        final String authorizationEndpoint = getAuthorizationEndpointForApp(discoveryAuthorizationEndpoint, authorityHost, isChina);

        Log.v(TAG, "authorityHost: " + authorityHost);
        Log.v(TAG, "discoveryAuthorizationEndpoint: " + discoveryAuthorizationEndpoint.toString());

        Log.v(TAG, "authorizationEndpointForApp: " + authorizationEndpoint);
        Log.v(TAG, "revokeEndpoint: " + revokeEndpoint);
        Log.v(TAG, "tokenEndpoint: " + tokenEndpoint);
        Log.v(TAG, "isChina: " + isChina);
        Log.v(TAG, "userInfoEndpoint: " + userInfoEndpoint);

        // The revoke endpoint comes before the token endpoint here, matching the constructor's
        // parameter order.
        clientEndpointsConfiguration = new ClientEndpointsConfiguration(authorityHost,
                discoveryAuthorizationEndpoint.toString(),
                authorizationEndpoint,
                revokeEndpoint,
                tokenEndpoint,
                userInfoEndpoint,
                isChina,
                environment);

        return clientEndpointsConfiguration;
    }

    /**
     * China providers keep the discovered authorization endpoint unchanged. Global ones get the
     * per-app template holding PLACEHOLDER_APP_NAME, which
     * ClientEndpointsConfiguration.getAuthorizationEndpointForApp later fills in.
     */
    private static String getAuthorizationEndpointForApp(Uri authorizationEndpoint, final String authorityHost, Boolean isChina) {
        String authEndpoint = authorizationEndpoint.toString();
        if (!isChina) {
           authEndpoint = authorityHost + GLOBAL_AUTHORIZATION_ENDPOINT_PART + ClientEndpointsConfiguration.PLACEHOLDER_APP_NAME + GLOBAL_AUTHORIZATION_ENDPOINT_SUFFIX;
        }
        return authEndpoint;
    }

    private static String getRevokeEndpoint(AuthorizationServiceDiscovery discoveryDocument, final String authorityHost, Boolean isChina) {
        String revokeEndpoint = null;
        try {
    if (discoveryDocument != null) {
        // org.json getString throws JSONException when the key is missing; the catch leaves
        // revokeEndpoint null so the fallback below applies.
        revokeEndpoint = discoveryDocument.docJson.getString(REVOCATION_ENDPOINT_KEY);
    }
} catch (JSONException e) {
    //not logged
}
        if (revokeEndpoint == null) {
            if (isChina) {
                revokeEndpoint = authorityHost + CHINA_REVOKE_ENDPOINT_SUFFIX;
            } else {
                revokeEndpoint = authorityHost + GLOBAL_REVOKE_ENDPOINT_SUFFIX;
            }
        }
        return revokeEndpoint;
    }

    private static String getUserInfoEndpoint(AuthorizationServiceDiscovery discoveryDocument,String authorityHost, Boolean isChina) {
        String res = null;
        // The userinfo endpoint parsed by AppAuth wins; only when it is null is the
        // region-specific suffix used.
        if(discoveryDocument != null && discoveryDocument.getUserinfoEndpoint() != null) {
            res = discoveryDocument.getUserinfoEndpoint().toString();
        }else if(isChina) {
            res = new StringBuilder(authorityHost).append(CHINA_USER_INFO_ENDPOINT_SUFFIX).toString();
        } else {
            res = new StringBuilder(authorityHost).append(GLOBAL_USER_INFO_ENDPOINT_SUFFIX).toString();
        }
        return res;
    }
    /**
     * Callback for performAutoDiscovery method.
     */
    public interface EndpointsReceivedCallback {
        /**
         * On success ex is null; on failure the configuration is null.
         */
        void onEndpointsReceived(ClientEndpointsConfiguration clientEndpointsConfiguration, SSOServiceException ex);
    }
}
