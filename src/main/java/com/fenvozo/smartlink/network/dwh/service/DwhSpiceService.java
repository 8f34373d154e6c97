/*
 * Sets up the RoboSpice service that runs the DWH requests. onCreate registers seventeen Retrofit
 * interfaces. createRestAdapterBuilder builds an OkHttp client with timeouts and two interceptors,
 * and createConverter supplies a Gson that handles the Event and Trigger hierarchies. Subclasses
 * can change both timeouts through getTimeoutSeconds, as DwhSpiceServiceCustomTimeout does with
 * 120 seconds. rewriteUrl is a static helper that swaps the DWH base URL for the demo-user one and
 * touches no service state.
 */
package com.fenvozo.smartlink.network.dwh.service;

import android.content.Context;

import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.dwh.api.AliveApi;
import com.fenvozo.smartlink.network.dwh.api.DataApi;
import com.fenvozo.smartlink.network.dwh.api.DeviceApi;
import com.fenvozo.smartlink.network.dwh.api.ElCommandApi;
import com.fenvozo.smartlink.network.dwh.api.EventsApi;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.api.MyInstallationAPI;
import com.fenvozo.smartlink.network.dwh.api.NotificationPushApi;
import com.fenvozo.smartlink.network.dwh.api.OperateApi;
import com.fenvozo.smartlink.network.dwh.api.PeriodsApi;
import com.fenvozo.smartlink.network.dwh.api.ReportExportApi;
import com.fenvozo.smartlink.network.dwh.api.RuleApi;
import com.fenvozo.smartlink.network.dwh.api.SchedulingApi;
import com.fenvozo.smartlink.network.dwh.api.SettingsApi;
import com.fenvozo.smartlink.network.dwh.api.TermsAndConditionsApi;
import com.fenvozo.smartlink.network.dwh.api.UserApi;
import com.fenvozo.smartlink.network.dwh.api.WcsDeviceApi;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.data.AppPreferences;
import demo.DemoApiProvider;
import dwh.network.DwhAuthInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * Runs the DWH requests (the XxxApi.YyyRequest classes) against the DWH server of the settings,
 * through OkHttp with the bearer token of DwhAuthInterceptor. In demo mode the device answers
 * every request itself (DemoApiProvider), before any token is asked for.
 */
public class DwhSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Only these interfaces are added by this service; the compatibility and maintenance ones
        // are added by WiserSpiceService against another base URL.
        for (Class<?> api : new Class<?>[]{AliveApi.class, DataApi.class, DeviceApi.class, ElCommandApi.class,
                EventsApi.class, GroupApi.class, MyInstallationAPI.class, NotificationPushApi.class, OperateApi.class,
                PeriodsApi.class, ReportExportApi.class, RuleApi.class, SchedulingApi.class, SettingsApi.class,
                TermsAndConditionsApi.class, UserApi.class, WcsDeviceApi.class}) {
            addRetrofitInterface(api);
        }
    }

    @Override
    protected String getServerUrl() {
        // Every relative path in the DWH interfaces resolves against this URL from the settings.
        return ServerSettings.get(this, ServerSettings.DWH_URL);
    }

    /** Connect and read timeout of each call, in seconds. */
    protected int getTimeoutSeconds() {
        // Used only for the connect and read timeouts set below; the write timeout keeps OkHttp's
        // default.
        return 30;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        client.setReadTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        // OkHttp runs application interceptors in the order they were added. In demo mode this one
        // returns an answer without calling proceed, so neither DwhAuthInterceptor nor the network
        // is reached.
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Demo mode is read on every call, so switching it takes effect on the next
                // request without rebuilding the client.
                if (AppPreferences.isDemoMode(DwhSpiceService.this)) {
                    return DemoApiProvider.getInstance(DwhSpiceService.this).answer(chain.request());
                }
                return chain.proceed(chain.request());
            }
        });
        client.interceptors().add(new DwhAuthInterceptor(this));
        // Builds on the superclass's builder and only sets this OkHttp client as its HTTP client.
        return super.createRestAdapterBuilder().setClient(new OkClient(client));
    }

    /** Events and triggers are read as their subclasses, by their type label. */
    @Override
    protected Converter createConverter() {
        // Gson asks each registered factory in turn; a type that neither registry handles falls
        // back to Gson's usual reflection.
        return new GsonConverter(new GsonBuilder()
                .registerTypeAdapterFactory(Event.createTypeRegistry())
                .registerTypeAdapterFactory(Trigger.createTypeRegistry())
                .create());
    }

    /** The demo user's requests go to the demo-user server: the DWH base URL is swapped for it. */
    public static String rewriteUrl(Context context, Request request) {
        // Example: with base B, "B/v1/users/me" becomes the demo-user base plus "/v1/users/me",
        // and a URL not starting with B is returned unchanged; the check is a plain string prefix
        // match.
        String url = request.urlString();
        String base = ServerSettings.get(context, ServerSettings.DWH_URL);
        if (!url.startsWith(base)) {
            return url;
        }
        return ServerSettings.get(context, ServerSettings.DWH_DEMO_USER_URL) + url.substring(base.length());
    }
}
