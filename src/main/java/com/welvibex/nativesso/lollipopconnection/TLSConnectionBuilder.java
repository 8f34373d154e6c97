/*
 * Opens AppAuth connections, allowing https and, for localhost only, http. It uses a TLSv1.2
 * socket factory, 15 s timeouts and no automatic redirects.
 */
package com.welvibex.nativesso.lollipopconnection;

import android.net.Uri;

import net.openid.appauth.connectivity.ConnectionBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * AppAuth connection builder: https with TLS 1.2, and plain http only for an identity server on
 * this machine (AppAuth's default builder refuses http).
 */
public class TLSConnectionBuilder implements ConnectionBuilder {

    /**
     * 15 s, the same as the OkHttp client's timeouts.
     */
    private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);

    @Override
    public HttpURLConnection openConnection(Uri uri) throws IOException {
        boolean local = "http".equals(uri.getScheme()) && HttpClientHelper.isLocalHost(uri.getHost());
        if (!"https".equals(uri.getScheme()) && !local) {
            throw new IllegalArgumentException("only https connections are permitted");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        if (conn instanceof HttpsURLConnection) {
            try {
                // init(null, null, null) uses the platform's default key and trust managers.
                SSLContext context = SSLContext.getInstance("TLSv1.2");
                context.init(null, null, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
            } catch (Exception e) {
                // Wrapped so that callers only see the IOException that openConnection declares.
                throw new IOException(e);
            }
        }
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // 3xx responses are returned to AppAuth instead of being followed.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
