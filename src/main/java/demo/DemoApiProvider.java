/*
 * Stands in for the network while demo mode is on. answer takes an OkHttp request and gives it to
 * the first API in the list whose path matches. It then wraps the returned JSON in a response
 * built on the device. The APIs are built once from the application context and given references
 * to one another before any request is answered. resetAll returns each of them to its seed.
 */
package demo;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.termsAndConditions.TermsAndConditionsList;
import com.fenvozo.smartlink.network.demo.api.ConsumptionDemoApi;
import com.fenvozo.smartlink.network.demo.api.ContractDemoApi;
import com.fenvozo.smartlink.network.demo.api.DemoApi;
import com.fenvozo.smartlink.network.demo.api.EventsDemoApi;
import com.fenvozo.smartlink.network.demo.api.GroupsDemoApi;
import com.fenvozo.smartlink.network.demo.api.MonitoringDemoApi;
import com.fenvozo.smartlink.network.demo.api.OldestDatesDemoApi;
import com.fenvozo.smartlink.network.demo.api.PeriodsDemoApi;
import com.fenvozo.smartlink.network.demo.api.SitesDemoApi;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;

/**
 * The demo backend: one instance of each DemoApi, wired together, answering the DWH requests on
 * the device while demo mode is on. GET reads (serializeCache), PUT replaces (decodeJson), POST
 * creates or acts (decodeText), DELETE removes (clearObject); a URL no DemoApi serves gets 404.
 */
public class DemoApiProvider {
    /**
     * Set by getInstance on first use and kept afterwards; resetAll resets the APIs, not this
     * reference.
     */
    public static DemoApiProvider instance;

    /** The monitoring status, read directly by MyInstallationActivity. */
    public final MonitoringDemoApi demoApi;
    private final List<DemoApi<?>> apis;

    public DemoApiProvider(Context context) {
        // Only the application context is passed on, so the long-lived provider holds no activity.
        Context app = context.getApplicationContext();
        GroupsDemoApi groups = new GroupsDemoApi(app);
        EventsDemoApi events = new EventsDemoApi(app);
        ConsumptionDemoApi consumption = new ConsumptionDemoApi(app);
        ContractDemoApi contract = new ContractDemoApi(app);
        PeriodsDemoApi periods = new PeriodsDemoApi(app);
        demoApi = new MonitoringDemoApi(app);
        groups.setEventsApi(events);
        groups.setConsumptionApi(consumption);
        events.setGroupsApi(groups);
        consumption.setContractApi(contract);
        consumption.setPeriodsApi(periods);
        // Periods first: its group paths would otherwise fall to the groups API.
        apis = Arrays.asList(periods, groups, events, consumption, contract, new SitesDemoApi(app), demoApi,
                new OldestDatesDemoApi(app), new DemoApi<>(R.raw.termsandconditions, app, TermsAndConditionsList.class,
                        "/[^/]+/v1/termsandconditions/last"));
    }

    /**
     * Synchronized on the class, so two threads calling this at once still build a single
     * provider; later calls ignore the context they pass.
     */
    public static synchronized DemoApiProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DemoApiProvider(context);
        }
        return instance;
    }

    /** Demo mode ended: every API starts again from its seed the next time. */
    public static synchronized void resetAll() {
        // Without a provider there is nothing to reset, and the next getInstance builds fresh APIs
        // anyway.
        if (instance != null) {
            for (DemoApi<?> api : instance.apis) {
                api.reset();
            }
        }
    }

    public synchronized Response answer(Request request) throws IOException {
        String url = request.urlString();
        String json = null;
        // Order matters: the first match wins, so a URL that two APIs would accept goes to the
        // earlier one.
        for (DemoApi<?> api : apis) {
            if (api.matchesPath(url)) {
                // initialize runs before every dispatch to the matched API, not just the first.
                api.initialize();
                json = dispatch(api, request.method(), url, request);
                break;
            }
        }
        // A null result, from no matching API or from a method dispatch does not handle, becomes
        // 404 "Not Found" with an empty body; any other result is sent as 200 "OK". For example, a
        // PATCH to a served URL reaches no case below and so gets 404.
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(json == null ? 404 : 200).message(json == null ? "Not Found" : "OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json == null ? "" : json))
                .build();
    }

    private static String dispatch(DemoApi<?> api, String method, String url, Request request) throws IOException {
        switch (method) {
            case "GET":
                return api.serializeCache(url);
            case "PUT":
                return api.decodeJson(url, bodyOf(request));
            case "POST":
                return api.decodeText(url, bodyOf(request));
            case "DELETE":
                return api.clearObject(url);
            default:
                // HEAD, PATCH and any other method land here.
                return null;
        }
    }

    private static String bodyOf(Request request) throws IOException {
        if (request.body() == null) {
            // A request with no body, such as a POST without payload, reaches the API as an empty
            // string rather than null.
            return "";
        }
        Buffer buffer = new Buffer();
        // The body is written into an in-memory buffer and read back as UTF-8 text.
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }
}
