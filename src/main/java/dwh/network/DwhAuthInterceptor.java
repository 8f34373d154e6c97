/*
 * Prepares each outgoing OkHttp request according to its encoded path segments before passing it
 * down the chain. When the second segment is "version", the request goes out unchanged, unless the
 * user is a demo user, in which case only its URL is swapped for DwhSpiceService.rewriteUrl. A
 * three-segment path ending in "users" gets just a JSON Accept header. Every other request needs a
 * stored access token and gets User-Agent, Accept and Bearer Authorization headers, and demo users
 * also have its URL rewritten.
 */
package dwh.network;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import app.data.AppPreferences;
import auth.TokenStore;

import java.io.IOException;
import java.util.List;

public class DwhAuthInterceptor implements Interceptor {
    /**
     * Supplies the context for preferences, token lookup and the client-name string, and is passed
     * to rewriteUrl.
     */
    public final DwhSpiceService service;

    public DwhAuthInterceptor(DwhSpiceService service) {
        this.service = service;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        List<String> segments = originalRequest.httpUrl().encodedPathSegments();
        // Segment 0 is the first path part, so "/api/version" gives ["api", "version"] and matches
        // here.
        if (segments.size() >= 2 && segments.get(1).equals("version")) {
            if (!AppPreferences.isUserDemo(service)) {
                return chain.proceed(originalRequest);
            }

            Request request = originalRequest.newBuilder()
                    .url(DwhSpiceService.rewriteUrl(service, originalRequest))
                    .build();

            return chain.proceed(request);
        }
        if (segments.size() == 3 && segments.get(2).equals("users")) {
            Request request = originalRequest.newBuilder()
                    .header("Accept", "application/json")
                    .build();
            return chain.proceed(request);
        }
        String accessToken = TokenStore.getAccessToken(service.getApplicationContext());
        // Throwing IOException here fails the call through OkHttp's normal error path, so no
        // unauthenticated request is ever sent.
        if (accessToken == null) {
            throw new IOException("No access token found to perform a request");
        }

        Request request;
        boolean isReport = segments.size() >= 2 && segments.get(1).equals("report");
        if (isReport) {
            String docFormat = originalRequest.header("docformat");
            String accept;
            // The match is exact and case-sensitive; a missing header or any other value, such as
            // "xls", falls to PDF.
            if ("XLS".equals(docFormat)) {
                accept = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            } else {
                accept = "application/pdf";
            }
            request = originalRequest.newBuilder()
                    .header("User-Agent", System.getProperty("http.agent") + " " + service.getString(R.string.dsp_client_name))
                    .header("Accept", accept)
                    .header("Authorization", "Bearer " + accessToken)
                    .build();
        } else {
            request = originalRequest.newBuilder()
                    .header("User-Agent", System.getProperty("http.agent") + " " + service.getString(R.string.dsp_client_name))
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer " + accessToken)
                    .build();
        }
        if (AppPreferences.isUserDemo(service)) {
            // The new URL is built from originalRequest, but newBuilder keeps the headers already
            // set on request.
            request = request.newBuilder()
                    .url(DwhSpiceService.rewriteUrl(service, originalRequest))
                    .build();
        }
        Response response = chain.proceed(request);
        if (isReport) {
            response.body();
        }
        return response;
    }
}
