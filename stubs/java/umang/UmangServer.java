// Stand-in for the Umang status server that UmangActivity polls through network.ApiClient
// (POST umang/status {"token": ..}). It keeps one session per token: pending, completed or rejected;
// an unknown token gets HTTP 404. Listens on 127.0.0.1 (ephemeral port).
package umang;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UmangServer {
    private final HttpServer server;
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>(); // token -> {status, proceed, message}
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();

    public UmangServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/umang/status", ex -> {
            String token = new Gson().fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8),
                    JsonObject.class).get("token").getAsString();
            calls.computeIfAbsent(token, t -> new AtomicInteger()).incrementAndGet();
            String[] s = sessions.get(token);
            if (s == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", s[0]);
            o.addProperty("proceed", Boolean.parseBoolean(s[1]));
            o.addProperty("message", s[2]);
            byte[] body = o.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    /** host:port, as the app's baseUrl (scheme from -Dsec2pay.api.scheme=http). */
    public String host() { return "127.0.0.1:" + server.getAddress().getPort(); }

    public void open(String token) { sessions.put(token, new String[]{"success", "true", "Waiting for Umang"}); }

    public void complete(String token, String message) { sessions.put(token, new String[]{"success", "false", message}); }

    public void reject(String token, String message) { sessions.put(token, new String[]{"failure", "false", message}); }

    public int calls(String token) { AtomicInteger c = calls.get(token); return c == null ? 0 : c.get(); }

    public void stop() { server.stop(0); }
}
