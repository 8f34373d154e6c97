/*
 * Shows a web page inside a WebView, signed in by a cookie built from a freshly refreshed token.
 * onCreate reads the page URL, header name, optional redirect URL and serialized client
 * credentials from the intent extras, and closes the screen if a required one is missing or cannot
 * be parsed. It then refreshes the token through NativeSSO, turns it into a secure cookie for the
 * page's host (directly, or after exchanging it through AuthenticatorHelper) and loads the page.
 * Navigating to the redirect URL or the login page refreshes the token again and finishes. The
 * static factory methods build the intent that carries these extras.
 */
package com.welvibex.nativesso.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvibex.nativesso.ClientCredential;
import com.welvibex.nativesso.NativeSSO;
import com.welvibex.nativesso.SSOAuthStateToken;
import com.welvibex.nativesso.accountmanager.AuthenticatorHelper;
import com.fenvozo.smartlink.R;

import java.net.HttpCookie;

import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

public class ProfileActivity extends Activity {
    public static final String EXTRA_CHOSEN_URL = "EXTRA_CHOSEN_URL";
    public static final String EXTRA_ACCESS_TOKEN = "EXTRA_ACCESS_TOKEN";
    public static final String EXTRA_HEADER_NAME = "EXTRA_HEADER_NAME";
    public static final String EXTRA_REDIRECT_URL = "EXTRA_REDIRECT_URL";
    public static final String EXTRA_CLIENT_CREDENTIALS = "EXTRA_CLIENT_CREDENTIALS";
    /**
     * Set true in onCreate and false when a page finishes loading, on close or on back press;
     * being public and static, it is one value for the whole process, readable without an
     * instance.
     */
    public static Boolean activityOpened = false;
    private static final String TAG = "seidms_ProfileActivity";
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ClientCredential credentials;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seidms_activity_edit_user_info);

        activityOpened = true;

        // Every input arrives in the extras, so without them there is nothing to load.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Log.d(TAG, "Extras cannot be null");
            // Close activity
            finish();
            // finish() only schedules the close; the return keeps the rest of onCreate from
            // running on missing data.
            return;
        }

        if(this.getActionBar()!=null) {
            this.getActionBar().hide();
        }


        final String headerName = bundle.getString(EXTRA_HEADER_NAME);
        final String webViewUrl = bundle.getString(EXTRA_CHOSEN_URL);
        if (webViewUrl == null) {
            // Close activity
            finish();
            return;
        }

        String redirectUrl;
        if (bundle.containsKey(EXTRA_REDIRECT_URL)) {
            redirectUrl = bundle.getString(EXTRA_REDIRECT_URL);
        } else {
            redirectUrl = webViewUrl + "&lang";
        }

        // containsKey can be true while the stored value is null, which this check catches.
        if (redirectUrl == null) {
            // Close activity
            finish();
            return;
        }

        try {
            // A JSON parse failure closes the screen, because the credentials are needed for every
            // token refresh below.
            credentials = ClientCredential.jsonDeserialize(getIntent().getStringExtra(EXTRA_CLIENT_CREDENTIALS));
        } catch (JSONException e) {
            e.printStackTrace();
            // Close activity
            finish();
            return;
        }

        mProgressBar = findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's shape and replaces its colour with the given green.
        int color = Color.parseColor("#3dcd58");
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Copied into a final local so the anonymous WebViewClient can capture it.
        final String finalRedirectUrl = redirectUrl;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Redirect Urls :"+url);
                // Leaving the profile pages (redirect or login page) closes the activity
                if (url.contains(finalRedirectUrl) || url.contains("/identity/idp/login?app=null")) {
                    closeProfileActivity();
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView stays hidden behind the progress bar until the first page finishes;
                // later finishes just reapply the same state.
                mWebView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                activityOpened = false;
                super.onPageFinished(view, url);
            }
        });
        // The page is loaded only from this refresh callback, so the cookie always carries a token
        // from this refresh.
        NativeSSO nativeSSO = new NativeSSO(this, credentials);

        nativeSSO.refreshToken(this,
                new NativeSSO.RefreshTokenListener() {
                    @Override
                    public void onTokenRefreshed(SSOAuthStateToken newAuthStateToken) {
                        // A refresh error closes the screen without loading anything.
                        if (newAuthStateToken.getException() != null) {
                            finish();
                            return;
                        }

                        CookieManager.getInstance().setAcceptCookie(true);

                        Uri loadedUri = Uri.parse(webViewUrl);
                        final String host = loadedUri.getHost();
                        if (headerName.equals("iPlanetDirectoryPro")) {
                            String url = loadedUri.getScheme() + "://" + host;

                            AuthenticatorHelper.getIPlanetDirectoryPro(url, newAuthStateToken.getAccessToken(),
                                    new AuthenticatorHelper.OnIPlanetDirectoryTokenReceivedCallback() {
                                        @Override
                                        public void onIPlanetDirectoryTokenReceived(final String iPlanetToken,
                                                                                    AuthorizationException exception) {
                                            if (exception != null) {
                                                finish();
                                                return;
                                            }

                                            setCookie(iPlanetToken, headerName, host);

                                            // post queues loadUrl onto the WebView's own thread,
                                            // whichever thread delivers this callback.
                                            mWebView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mWebView.loadUrl(webViewUrl);
                                                }
                                            });
                                        }
                                    });
                        } else {

                            setCookie(newAuthStateToken.getAccessToken(), headerName, host);
                            mWebView.loadUrl(webViewUrl);
                        }
                    }
                });
    }

    /**
     * Shows the spinner and refreshes once more, then finishes when the refresh returns, whether
     * or not it succeeded.
     */
    private void closeProfileActivity() {
        mProgressBar.setVisibility(View.VISIBLE);
        activityOpened = false;
        NativeSSO nativeSSO = new NativeSSO(this, credentials);
        nativeSSO.refreshToken(this,
                new NativeSSO.RefreshTokenListener() {
                    @Override
                    public void onTokenRefreshed(SSOAuthStateToken newAuthStateToken) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        activityOpened = false;
        // Back walks the WebView history first; only on the first page does the default back
        // action close the activity.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // mWebView is still null when onCreate returned early, so teardown runs only after the
        // view was looked up.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }

    @Deprecated
    public static Intent createChangeIdentityIntent(Context callerContext, String webViewUrl, String accessToken, String headerName, String redirectUrl, ClientCredential credential) {
        Intent intent = new Intent(callerContext, ProfileActivity.class);
        intent.putExtra(EXTRA_CHOSEN_URL, webViewUrl);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        intent.putExtra(EXTRA_HEADER_NAME, headerName);
        intent.putExtra(EXTRA_REDIRECT_URL, redirectUrl);
        intent.putExtra(EXTRA_CLIENT_CREDENTIALS, redirectUrl);
        // Both puts use the same key, and the later one replaces the earlier, so the extra holds
        // the credential JSON that onCreate parses.
        intent.putExtra(EXTRA_CLIENT_CREDENTIALS, credential.jsonSerialize().toString());

        return intent;
    }

    @Deprecated
    public static Intent createChangePasswordIntent(Context callerContext, String webViewUrl, String accessToken, String headerName, String redirectUrl, ClientCredential credential) {
        Intent intent = new Intent(callerContext, ProfileActivity.class);
        intent.putExtra(EXTRA_CHOSEN_URL, webViewUrl);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        intent.putExtra(EXTRA_HEADER_NAME, headerName);
        intent.putExtra(EXTRA_REDIRECT_URL, redirectUrl);
        intent.putExtra(EXTRA_CLIENT_CREDENTIALS, redirectUrl);
        // Both puts use the same key, and the later one replaces the earlier, so the extra holds
        // the credential JSON that onCreate parses.
        intent.putExtra(EXTRA_CLIENT_CREDENTIALS, credential.jsonSerialize().toString());

        return intent;
    }

    public static Intent createEditUserInfoIntent(Context callerContext, String webViewUrl, String accessToken, String headerName, String redirectUrl, ClientCredential credential) {
        Intent intent = new Intent(callerContext, ProfileActivity.class);
        intent.putExtra(EXTRA_CHOSEN_URL, webViewUrl);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        intent.putExtra(EXTRA_HEADER_NAME, headerName);
        intent.putExtra(EXTRA_REDIRECT_URL, redirectUrl);
        intent.putExtra(EXTRA_CLIENT_CREDENTIALS, redirectUrl);
        // Both puts use the same key, and the later one replaces the earlier, so the extra holds
        // the credential JSON that onCreate parses.
        intent.putExtra(EXTRA_CLIENT_CREDENTIALS, credential.jsonSerialize().toString());

        return intent;
    }

    /**
     * The HttpCookie only holds the name, domain and path for setCookie; version 0 selects the
     * original Netscape cookie format.
     */
    private HttpCookie createCookie(String value, String headerName, String host) {
        HttpCookie cookie = new HttpCookie(headerName, value);
        cookie.setVersion(0);
        cookie.setSecure(true);
        cookie.setDomain(host);
        cookie.setPath("/");
        return cookie;
    }

    private void setCookie(String value, String headerName, String host) {
        CookieManager cookieManager = CookieManager.getInstance();
        HttpCookie cookie = createCookie(value, headerName, host);
        // The Set-Cookie string is built by hand with a URL-decoded value, e.g. name "H", value
        // "a%3Db" and host "x.com" give "H=a=b; domain=x.com; path=/; secure".
        String cookieString = cookie.getName()
                + "=" + Uri.decode(value)
                + "; domain=" + cookie.getDomain()
                + "; path=" + cookie.getPath()
                + "; secure";
        Log.d(TAG, "Cookie is set: " + cookie.getName() + " for domain " + cookie.getDomain());
        // The cookie is registered for the https origin of the host, and flush writes the cookie
        // store to persistent storage.
        cookieManager.setCookie("https://" + host, cookieString);
        cookieManager.flush();
    }
}
