// Stand-in for the app's splash API server (POST api/splash, form fields), which SplashActivity calls through
// network.callApiService. Answers from the request: company data and app info come from its settings file
// (Java properties: baseurl, companyname, companyemail, latestversion, minversion, colours, remark, updatestring);
// updateavailable/updatestatus from the request's appversion against latestversion/minversion; a missing required
// field gives HTTP 400 and a signature2 that doesn't match signature1 gives 403, each with a JSON "message".
// Listens on 127.0.0.1 (ephemeral port).
package splash;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SplashServer {
    static final String[] REQUIRED = {"lat", "lon", "signature1", "signature2", "packagename", "appversion", "platform"};
    private final HttpServer server;
    private final Properties settings = new Properties();

    public SplashServer(Path settingsFile) throws IOException {
        try (InputStream in = Files.newInputStream(settingsFile)) { settings.load(in); }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/splash", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            JsonObject body = new JsonObject();
            int code = answer(form, body);
            byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
    }

    private int answer(Map<String, String> form, JsonObject body) {
        for (String f : REQUIRED) {
            if (form.getOrDefault(f, "").isEmpty()) { body.addProperty("message", f + " is required"); return 400; }
        }
        if (!sha512Hex(form.get("signature1") + "#" + form.get("packagename")).equals(form.get("signature2"))) {
            body.addProperty("message", "App signature does not match"); return 403;
        }
        String version = form.get("appversion");
        boolean update = compare(version, settings.getProperty("latestversion", version)) < 0;
        boolean mandatory = compare(version, settings.getProperty("minversion", version)) < 0;
        JsonObject company = new JsonObject();
        for (String k : new String[]{"baseurl", "companyname", "companyemail"}) company.addProperty(k, settings.getProperty(k, ""));
        JsonObject app = new JsonObject();
        for (String k : new String[]{"primarycolor", "primarycolorbg", "remark", "secondaryColor", "updatestring"}) app.addProperty(k, settings.getProperty(k, ""));
        app.addProperty("status", "active");
        app.addProperty("updateavailable", update);
        app.addProperty("updatestatus", mandatory ? "mandetory" : update ? "optional" : "none");
        JsonObject data = new JsonObject();
        data.add("appinfo", app);
        data.add("companydata", company);
        body.add("data", data);
        body.addProperty("message", "Splash data fetched");
        body.addProperty("status", "success");
        return 200;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static String sha512Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Base URL for the setting sec2pay.backend.url. */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }
}
