/*
 * Holds one lazily built OkHttp client, and makes a new AppAuth service per call that connects
 * through TLSConnectionBuilder.
 */
package com.welvibex.nativesso.lollipopconnection;

import android.content.Context;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * The SSO module's HTTP clients: one OkHttp client (TLS 1.2, plus cleartext for a local identity
 * server) and AppAuth services that connect through {@link TLSConnectionBuilder}.
 */
public class HttpClientHelper {

    private static OkHttpClient defaultClient;

    /**
     * Synchronized, so concurrent first calls build only one client. CLEARTEXT next to MODERN_TLS
     * lets http URLs connect, and both timeouts are 15 s.
     */
    public static synchronized OkHttpClient getDefaultOkHttpClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return defaultClient;
    }

    /**
     * Each call builds a new service.
     */
    public static AuthorizationService getAuthorizationService(Context context) {
        return new AuthorizationService(context, new AppAuthConfiguration.Builder()
                .setConnectionBuilder(new TLSConnectionBuilder())
                .build());
    }

    /**
     * Exact match only, so for example "LOCALHOST" or "::1" count as remote hosts.
     */
    static boolean isLocalHost(String host) {
        return "localhost".equals(host) || "127.0.0.1".equals(host);
    }
}
