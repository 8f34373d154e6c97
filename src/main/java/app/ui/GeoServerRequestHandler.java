/*
 * Builder that wraps the library's OkHttp request handler. Every GET and POST keeps its path,
 * payload and retry settings but goes to the base URL given at construction, not the host name the
 * library passes. Calling build gives the wrapping handler. The inner handler is built once per
 * build call and shared by both methods.
 */
package app.ui;

import com.google.gson.FieldNamingPolicy;
import com.google.maps.GeoApiContext;
import com.google.maps.OkHttpRequestHandler;
import com.google.maps.PendingResult;
import com.google.maps.internal.ApiResponse;
import com.google.maps.internal.ExceptionsAllowedToRetry;

/**
 * Sends the geocoding and time-zone requests to the server that the geo_api_base_url setting
 * names, instead of the host the library fixes.
 */
public class GeoServerRequestHandler extends OkHttpRequestHandler.Builder {
    private final String baseUrl;

    public GeoServerRequestHandler(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public GeoApiContext.RequestHandler build() {
        // The inner handler takes the builder settings made before build is called.
        final GeoApiContext.RequestHandler handler = super.build();
        return new GeoApiContext.RequestHandler() {
            @Override
            public <T, R extends ApiResponse<T>> PendingResult<T> handle(String hostName, String url, String userAgent,
                    Class<R> clazz, FieldNamingPolicy fieldNamingPolicy, long errorTimeout, Integer maxRetries,
                    ExceptionsAllowedToRetry exceptionsAllowedToRetry) {
                // The incoming hostName is ignored, so baseUrl must have the form the library
                // expects for a host.
                return handler.handle(baseUrl, url, userAgent, clazz, fieldNamingPolicy, errorTimeout, maxRetries,
                        exceptionsAllowedToRetry);
            }

            @Override
            public <T, R extends ApiResponse<T>> PendingResult<T> handlePost(String hostName, String url, String payload,
                    String userAgent, Class<R> clazz, FieldNamingPolicy fieldNamingPolicy, long errorTimeout,
                    Integer maxRetries, ExceptionsAllowedToRetry exceptionsAllowedToRetry) {
                // The same host substitution for POST requests, with the payload passed on
                // unchanged.
                return handler.handlePost(baseUrl, url, payload, userAgent, clazz, fieldNamingPolicy, errorTimeout,
                        maxRetries, exceptionsAllowedToRetry);
            }
        };
    }
}
