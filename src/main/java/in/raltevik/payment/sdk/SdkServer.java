/*
 * Sends a JSON body by POST to a path on the configured server and parses the reply as JSON; login
 * is a thin wrapper for /login. Both block the calling thread and throw on network or parse
 * errors, so they must run off the UI thread.
 */
package in.raltevik.payment.sdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** JSON calls to the SDK's server (login, key exchange, transaction); the host comes from raltevik.sdk.server. */
public final class SdkServer {
    public static JSONObject post(String path, JSONObject body) throws Exception {
        URL url = new URL(System.getProperty("raltevik.sdk.server", "https://payment-sdk.example.com") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Replies of 400 and above are read from the error stream. That stream can be null, and
        // the loop then reads nothing.
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            // An empty body becomes a FAILED response naming the HTTP code; a body that is not
            // JSON throws to the caller.
            return text.isEmpty() ? new JSONObject().put("status", "FAILED").put("message", "HTTP " + code) : new JSONObject(text);
        }
    }

    public static JSONObject login(String loginId, String password) throws Exception {
        return post("/login", new JSONObject().put("loginId", loginId).put("password", password));
    }
}
