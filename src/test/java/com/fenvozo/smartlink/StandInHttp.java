package com.fenvozo.smartlink;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The tests' own requests to the stand-in servers, with a bearer token as a signed-in app sends them. */
public final class StandInHttp {

    private StandInHttp() {
    }

    private static HttpURLConnection send(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Every request carries the same fixed bearer token.
        connection.setRequestProperty("Authorization", "Bearer token-1");
        if (body != null) {
            // Output is enabled only when there is a body to send.
            connection.setDoOutput(true);
            // Closing the stream finishes the body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** Gives the answer's body, or "" when the server answers other than 200. */
    public static String http(String method, String url, String body) throws IOException {
        HttpURLConnection connection = send(method, url, body);
        // A non-200 answer gives "" without reading the body; getInputStream would throw for an
        // error status.
        if (connection.getResponseCode() != 200) return "";
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // \A makes the whole stream one token. An empty body gives "", since hasNext is then
            // false.
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** Stores the body under the URL's path; fails unless the server answers 200. */
    public static void put(String url, String body) throws IOException {
        // getResponseCode sends the request and waits for the answer.
        assertEquals(200, send("PUT", url, body).getResponseCode());
    }
}
