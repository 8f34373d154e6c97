/*
 * Stand-in for the DWH REST server and the wiser compatibility/maintenance server, for signed-in
 * use with no real server: a small local HTTP server (JDK com.sun.net.httpserver) on a given port.
 * It starts from its own seed (dwh-standin-seed.json beside this file, read from the project
 * directory: a JSON object of path -> answer; a string answers its text), keeps what the app sends (PUT/POST store the body under the path) and answers it back
 * on GET; DELETE forgets the path; an unknown path gets 404. Like the server, it answers 401 to a
 * request without a bearer token, except for the paths the app calls before signing in
 * (.../version, .../users) and the wiser paths (/wiser/...). Device registration (POST .../v1/devices) pairs only a gateway of the seed's
 * .../stand-in/gateways (MAC -> catch phrase; error 31 for an unknown MAC, 57 for a wrong catch phrase) and gives the
 * user (.../v1/users/me) its MAC (and an address in Paris if it has none); deleting a device (DELETE .../v1/devices/{mac})
 * also removes it from .../v1/smartlink/myinstallation. A groups PUT (.../v1/smartlink/groups) keeps the groups sent; one
 * already stored keeps its content and takes only the sent label and icon. A GET of one group (.../v1/smartlink/groups/{groupId})
 * answers that group from the stored groups, and 404 when there is no such group.
 */
package com.fenvozo.smartlink.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DwhStandInServer {
    public static final String SEED = "stubs/com/fenvozo/smartlink/stubs/dwh-standin-seed.json";
    private final Map<String, String> store = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Port 0 takes a free port; see {@link #port()}. */
    public DwhStandInServer(int port) throws IOException {
        try (InputStream in = new FileInputStream(SEED)) {
            Map<String, JsonElement> seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, JsonElement>>() {}.getType());
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                store.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public DwhStandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String answer;
        int status = 200;
        if ((auth == null || !auth.startsWith("Bearer ")) && !path.endsWith("/version") && !path.endsWith("/users")
                && !path.startsWith("/wiser/")) {
            status = 401;
            answer = "";
        } else if (method.equals("POST") && path.endsWith("/v1/devices")) {
            JsonObject pairing = new Gson().fromJson(read(exchange.getRequestBody()), JsonObject.class);
            String base = path.substring(0, path.length() - "/v1/devices".length());
            JsonObject gateways = new Gson().fromJson(store.getOrDefault(base + "/stand-in/gateways", "{}"), JsonObject.class);
            String mac = pairing.has("macAddress") ? pairing.get("macAddress").getAsString() : "";
            JsonElement phrase = pairing.get("catchPhrase");
            if (!gateways.has(mac) || phrase != null && !phrase.getAsString().equals(gateways.get(mac).getAsString())) {
                status = 400;
                answer = "{\"errorCode\":" + (gateways.has(mac) ? 57 : 31) + "}";
            } else {
                JsonObject user = new Gson().fromJson(store.getOrDefault(base + "/v1/users/me", "{}"), JsonObject.class);
                user.addProperty("macAddress", mac);
                if (!user.has("address")) {
                    user.add("address", new Gson().fromJson("{\"timeZone\":\"Europe/Paris\",\"country\":\"FR\"}", JsonObject.class));
                }
                store.put(base + "/v1/users/me", user.toString());
                pairing.remove("catchPhrase");
                answer = pairing.toString();
            }
        } else if (method.equals("PUT") && path.endsWith("/v1/smartlink/groups")) {
            JsonObject groups = new Gson().fromJson(read(exchange.getRequestBody()), JsonObject.class);
            JsonObject stored = new Gson().fromJson(store.getOrDefault(path, "{}"), JsonObject.class);
            for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
                if (stored.has(group.getKey())) {
                    JsonObject kept = stored.getAsJsonObject(group.getKey());
                    kept.add("label", group.getValue().getAsJsonObject().get("label"));
                    kept.add("icon", group.getValue().getAsJsonObject().get("icon"));
                    group.setValue(kept);
                }
            }
            answer = groups.toString();
            store.put(path, answer);
        } else if (method.equals("PUT") || method.equals("POST") || method.equals("PATCH")) {
            answer = read(exchange.getRequestBody());
            store.put(path, answer);
        } else if (method.equals("DELETE")) {
            store.remove(path);
            if (path.contains("/v1/devices/")) {
                String installation = path.substring(0, path.indexOf("/v1/devices/")) + "/v1/smartlink/myinstallation";
                JsonObject stored = new Gson().fromJson(store.getOrDefault(installation, "{}"), JsonObject.class);
                if (stored.has("devices")) {
                    stored.getAsJsonObject("devices").remove(path.substring(path.lastIndexOf('/') + 1));
                    store.put(installation, stored.toString());
                }
            }
            answer = "";
        } else if (method.equals("GET") && path.matches(".*/v1/smartlink/groups/[^/]+")) {
            JsonObject groups = new Gson().fromJson(store.getOrDefault(path.substring(0, path.lastIndexOf('/')), "{}"), JsonObject.class);
            JsonElement group = groups.get(path.substring(path.lastIndexOf('/') + 1));
            status = group == null ? 404 : 200;
            answer = group == null ? "" : group.toString();
        } else {
            answer = store.get(path);
            if (answer == null) {
                status = 404;
                answer = "";
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
