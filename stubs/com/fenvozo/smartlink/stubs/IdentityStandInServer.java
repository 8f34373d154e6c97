/*
 * Stand-in for the SE identity server (IDMS) that the SSO module (com.welvibex.nativesso) signs in
 * with: a small local HTTP server (JDK com.sun.net.httpserver) on a given port. It serves the OpenID
 * discovery document, the authorize page (redirects back to the app with a code and the state), the
 * token endpoint (authorization_code and refresh_token grants; an unsigned id_token JWT whose
 * custom_attributes carry the account's email), revoke (remembers the revoked tokens) and the logout
 * page. Point the app at it with the ServerSettings preference "identityDiscoveryUrl".
 */
package com.fenvozo.smartlink.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class IdentityStandInServer {
    public static final String DISCOVERY_PATH = "/.well-known/openid-configuration";

    /** The account signed in through the authorize page; null gives an id_token without an email. */
    public volatile String email = "user@example.com";
    /** The tokens sent to the revoke endpoint, in order. */
    public final List<String> revoked = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final AtomicInteger counter = new AtomicInteger();

    /** Port 0 takes a free port; see {@link #port()}. */
    public IdentityStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://localhost:" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (path.equals(DISCOVERY_PATH)) {
            String base = base();
            answer(exchange, 200, "application/json", "{\"issuer\":\"" + base + "\","
                    + "\"authorization_endpoint\":\"" + base + "/services/oauth2/authorize\","
                    + "\"token_endpoint\":\"" + base + "/services/oauth2/token\","
                    + "\"revocation_endpoint\":\"" + base + "/services/oauth2/revoke\","
                    + "\"jwks_uri\":\"" + base + "/id/keys\","
                    + "\"response_types_supported\":[\"code\"],"
                    + "\"subject_types_supported\":[\"public\"],"
                    + "\"id_token_signing_alg_values_supported\":[\"none\"],"
                    + "\"scopes_supported\":[\"openid\",\"profile\",\"chatter_api\"]}");
        } else if (path.endsWith("/oauth2/authorize")) {
            exchange.getResponseHeaders().add("Location", query.get("redirect_uri")
                    + "?code=code" + counter.incrementAndGet() + "&state=" + query.get("state"));
            answer(exchange, 302, "text/plain", "");
        } else if (path.endsWith("/oauth2/token")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int n = counter.incrementAndGet();
            String claims = "{\"sub\":\"user" + n + "\",\"custom_attributes\":{"
                    + (email != null ? "\"email\":\"" + email + "\"," : "")
                    + "\"firstName\":\"Sam\",\"lastName\":\"User\",\"federatedId\":\"fed" + n + "\"}}";
            String idToken = base64("{\"alg\":\"none\"}") + "." + base64(claims) + ".sig";
            answer(exchange, 200, "application/json", "{\"token_type\":\"Bearer\","
                    + "\"access_token\":\"access" + n + "\",\"expires_in\":3600,"
                    + "\"refresh_token\":\"" + form.getOrDefault("refresh_token", "refresh" + n) + "\","
                    + "\"id_token\":\"" + idToken + "\"}");
        } else if (path.endsWith("/oauth2/revoke")) {
            revoked.add(query.get("token"));
            answer(exchange, 200, "text/plain", "");
        } else if (path.equals("/identity/VFP_IDMS_IDPSloInit")) {
            answer(exchange, 200, "text/html", "<html><body>Signed out</body></html>");
        } else {
            answer(exchange, 404, "text/plain", "not found");
        }
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
