/*
 * Stand-in for the micro-ATM (card) server that garteto.HttpRequests talks to: merchant login, reader
 * firmware/authorisation check, MPOS keys, auth key, IPEK verification, EMV/AID parameters, card
 * transactions (cash withdrawal and deposit, balance enquiry, ...), status check and history. It replaces the
 * remote service (FingPayUtils' URLs; point them here with -Dfingpay.base.url=<url()>). Requests are
 * decrypted with the private key of the test certificate shipped as assets/fingpay_public_production.cer
 * (generated for this stand-in, not a real one). Answers are computed from its settings and what it recorded.
 */
package fingpay.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MicroAtmServer {
    static final String TEST_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDNrw5/K1p7s4esCOc/Qk1oIvsClwFBa9yUApWmo4iUFqZcT+RRitBjRMqOa/APnHaGls14evx+UBqs9fdnvvmuwNTx0rjBInPgNEkIFGGsJ1Fd3ne4FOl6gMTXv3+Z6lKxGklh+1QtKKwmRsNb2hWMwlvRV1acz3QehWKBBRTOnqTXzoh71W0IUVYSpPooZeNLmTmbVcom0pFh2iNR7tPE52tkLFuj/9ZK0J5DwMeynXo1orQdhVkADJMEcSphQ/WAzHGD/83BDMmYxt3oEc7noyLtN0qvRV5+R3M1l6YlVrCIrJkwbjna/kDS8E+pBqUI5rETqtslk38dITHaeiixUiGUDAVFggCNNP0fOWS+atzI5tIIHyehwHJK3Njg5I15tCKb4wuyu3GaeWFEKdDOLhp1vTuhmoJKbkyQiGa7dSLCHyFDAkyd0Rva/lPNpAJpoEWXeHpYaF9/ptSIRyClTt+xnomCSs2jOoeJbsCePAphS358by+X0v+c6yR5rQhgiAd4Eb+FYkD6kDKpbKQI+G7FhX0AT4CVwpceGnlcGHsw/DOUDyedPHMpx1ROt6jjmKvADRSNSrvPSSDJFXBpG6bM2gsCmZzVNsNpNbuA/PbAY8gkqvksbW3EhIfVd7tLVpe1A/pT+Sdoy4AIjam5+KXYJ0lZNHuxzadNIvjFM90V+WXSOCuiNKIArHH3KWsdea6CtNOoauDbfWvdFNO0Ue+T5FbxM3U9LCq0Ci1nCWbmHYhEkr0CCvBJkFJt1xFGdxDGbd22ar6o6MhkrCZpvjiZ0SIjf+oGfy/roJmfEQQ5AUbUajyVBSHbxkUdVxocadAFMlvdSiOT+4h1y0cS/U6OuUMiK2OMQgmgoABQpSAQOQ5hHYGC88W5Z5/d+72yjlX6HGJAtrynb70dYn+eqaFdrViXkm2g2XPbspCEHkrPWaKHeANWq0VLX1LhPOI00gj1OWM+gUzX8KjBiZ1159/EVGR87d8RQcymmKArq2Z+AAnuLqGnaB0BpJEOKY1pB8yYTngg4ktbuOLfBvDenuOGjBEV/u5809VUGi+MfQUu2+2esDb2zi6q3DVwZQ1YKSCG88xFVtu56nTlhN6OkHXoEYEy3twQafm2itUPFDyvLx++aFRsiQ00KveaWcSK2BE8xeUc/QJlCMPfwVt5nV7fOulund/wRnIExLVHqR8C/QJRBk7mfoIoL2ZyW9wHbqFG4ITQrV1w7Gi5KN/bqdl5jISdj9IsQI5PAr4diOPsV8lAczCtdJxujLxHTCnFP4ri5BNT3IcTrl6IXwddDqh8u2c5iMjp/qpDTkwYb5XaIsJHaKzelgDyC6L1/cK7fx69tYUnuX/nAfnL/gAJPADsMIFGpiRVMntyW4mU9pZrxGpf21GjEqZJN6u2JPha/8iITloUWkaCDpmoylsLrO98UnPagr6RKFvFeJcFd+LxQ8Agz5i9fZHKMvzgcvqQBHrEdAwHsWlbkoupAOH6AhgEuRqRWoF4q2lEHexKueC3/GE//L0H+9DtSGcHEs4PqKBEu1uDb0OG8MlfI7tcLlb1VGiDaJc5z8L=";

    /** merchant login id -> pin */
    final Map<String, String> merchants = new HashMap<>();
    /** reader serial numbers authorised on this server */
    public final List<String> readers = new ArrayList<>();
    /** card number -> account balance, and its PIN */
    public final Map<String, Double> balances = new HashMap<>();
    public final Map<String, String> pins = new HashMap<>();
    public final List<String> aids = new ArrayList<>(List.of("A0000000031010", "A0000000041010", "A0000005241010"));
    public final List<String> publicKeys = new ArrayList<>(List.of("9F0605A0000000039F220109DF0281B0"));
    public String emvParams = "9F1A0203569F3303E0F0C89F4005F000F0A0019F660436004000";
    /** paths (e.g. "ma/cw") that answer HTTP 500 */
    public final Set<String> failing = new HashSet<>();
    public Supplier<Date> clock = Date::new;
    /** recorded transactions: the history */
    public final List<Map<String, Object>> history = new ArrayList<>();
    public final List<String> calls = new ArrayList<>();

    final Gson gson = new Gson();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Integer> merchantIds = new HashMap<>();
    final Map<String, byte[]> authKeys = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final byte[] bdk = new byte[16];
    HttpServer http;
    PrivateKey key;

    public MicroAtmServer start() throws Exception {
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(TEST_KEY)));
        random.nextBytes(bdk);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/fpcardwebservice/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public void addMerchant(String id, String pin) {
        merchants.put(id, pin);
        merchantIds.put(id, 1000 + merchantIds.size() + 1);
    }

    /** The reader's IPEK and KSN as this server issues them for a serial number. */
    public String[] ipekFor(String serial) throws Exception {
        // DUKPT (ANSI X9.24) derives the IPEK by 3DES-encrypting the KSN under the BDK; here the
        // IPEK and the KSN are each cut from a SHA-256 digest.
        byte[] d = MessageDigest.getInstance("SHA-256").digest((hex(bdk) + serial).getBytes(StandardCharsets.UTF_8));
        byte[] ksn = MessageDigest.getInstance("SHA-256").digest(serial.getBytes(StandardCharsets.UTF_8));
        return new String[]{hex(java.util.Arrays.copyOf(d, 16)), hex(java.util.Arrays.copyOf(ksn, 10))};
    }

    /** Key check value: the key encrypting 8 zero bytes (3DES); the reader reports its first bytes. */
    public static String kcv(String keyHex) throws Exception {
        return hex(tdes(unhex(keyHex), new byte[8], Cipher.ENCRYPT_MODE));
    }

    static byte[] tdes(byte[] k, byte[] block, int mode) throws Exception {
        byte[] k24 = new byte[24];
        System.arraycopy(k, 0, k24, 0, 16);
        System.arraycopy(k, 0, k24, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k24, "DESede"));
        return c.doFinal(block);
    }

    /** The PIN in an ISO-0 PIN block encrypted under the reader's IPEK. */
    String pinOf(String pinBlockHex, String pan, String serial) throws Exception {
        // DUKPT decrypts PIN blocks under a per-transaction key derived from the IPEK and the KSN;
        // here the IPEK itself is the key, so the KSN plays no part.
        byte[] a = tdes(unhex(ipekFor(serial)[0]), unhex(pinBlockHex), Cipher.DECRYPT_MODE);
        String p12 = pan.substring(Math.max(0, pan.length() - 13), pan.length() - 1);
        byte[] b = unhex("0000" + String.format("%12s", p12).replace(' ', '0'));
        for (int i = 0; i < 8; i++) a[i] ^= b[i];
        String h = hex(a);
        int n = Integer.parseInt(h.substring(0, 2));
        return n > 12 ? "" : h.substring(2, 2 + n);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst(".*/api/", "");
        calls.add(path);
        try {
            if (failing.contains(path)) {
                send(ex, 500, null, "{}");
                return;
            }
            String body = decrypt(ex);
            JsonObject in = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
            String merchant = ex.getRequestHeaders().getFirst("token") == null ? null : merchantOf(ex.getRequestHeaders().getFirst("token"));
            Object out;
            switch (path) {
                case "ma/merchant/login": out = login(ex, in); break;
                case "ma/history": out = history(ex.getRequestURI().getQuery()); break;
                default:
                    if (merchant == null) {
                        send(ex, 401, null, "{}");
                        return;
                    }
                    out = device(path, in, merchant);
            }
            send(ex, 200, null, gson.toJson(out));
        } catch (SecurityException e) {
            send(ex, 400, null, "{}");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, "{}");
        }
    }

    String merchantOf(String token) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(token)) return e.getKey();
        }
        return null;
    }

    Map<String, Object> login(HttpExchange ex, JsonObject in) throws IOException {
        String id = str(in, "merchantId");
        String pin = merchants.get(id);
        if (pin == null || !pin.equals(str(in, "merchantPin"))) {
            return answer(false, "Invalid merchant login id or password", 10001, null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(id, token);
        ex.getResponseHeaders().add("token", token);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
        return answer(true, "Login successful", 10000, Map.of(
                "merchantMasterData", Map.of("id", merchantIds.get(id), "merchantLoginId", id),
                "merchantPermissionData", Map.of("microAtmEnable", 1)));
    }

    Object device(String path, JsonObject in, String merchant) throws Exception {
        String serial = str(in, "mposSerialNumber");
        switch (path) {
            case "ma/device/fwversion":
                return answer(true, "", 10000, Map.of("auth", readers.contains(serial) ? 1 : 0));
            case "ma/device/keys": {
                if (!readers.contains(serial)) return answer(false, "Unknown device", 10002, null);
                byte[] auth = new byte[16];
                random.nextBytes(auth);
                authKeys.put(serial, auth);
                String[] ipek = ipekFor(serial);
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(auth, "AES"));
                String keys = gson.toJson(Map.of("ipek", ipek[0], "ipekKsn", ipek[1]));
                return answer(true, "", 10000, Base64.getEncoder().encodeToString(c.doFinal(keys.getBytes(StandardCharsets.UTF_8))));
            }
            case "ma/device/authkey": {
                byte[] auth = authKeys.get(serial);
                if (auth == null) return answer(false, "No keys issued for this device", 10003, null);
                // sent with each pair of adjacent characters swapped
                StringBuilder sb = new StringBuilder();
                String h = hex(auth);
                for (int i = 0; i < h.length(); i += 2) sb.append(h.charAt(i + 1)).append(h.charAt(i));
                return answer(true, "", 10000, Map.of("key", sb.toString()));
            }
            case "ma/device/keyverify": {
                String[] ipek = ipekFor(serial);
                String given = str(in, "ipekKcv").toUpperCase(Locale.ROOT);
                boolean ok = ipek[0].equalsIgnoreCase(str(in, "ipek")) && given.length() >= 6 && kcv(ipek[0]).startsWith(given);
                return answer(ok, ok ? "" : "Key verification failed", ok ? 10000 : 10004, null);
            }
            case "ma/device/emvaid":
                return answer(true, "", 10000, Map.of("aids", aids, "emvParams", emvParams, "publicKeys", publicKeys));
            case "ma/statuscheck/internal/cw": {
                for (Map<String, Object> h : history) {
                    if (h.get("merchantTransactionId").equals(str(in, "merchantTranId"))) {
                        return answer((Boolean) h.get("success"), (String) h.get("remarks"), 10000, h.get("data"));
                    }
                }
                return answer(false, "Transaction not found", 10005, null);
            }
            default:
                return transaction(path.substring(3), in, merchant);
        }
    }

    public synchronized Map<String, Object> transaction(String kind, JsonObject in, String merchant) throws Exception {
        JsonObject card = in.has("cardDetails") && in.get("cardDetails").isJsonObject() ? in.getAsJsonObject("cardDetails") : new JsonObject();
        String pan = str(card, "cardNumber");
        Double balance = balances.get(pan);
        double amount = in.has("amount") ? in.get("amount").getAsDouble() : 0;
        boolean ok;
        String message;
        if (balance == null) {
            ok = false;
            message = "Card not recognised";
        } else if (pins.containsKey(pan) && !pins.get(pan).equals(pinOf(str(card, "pin"), pan, str(in, "mposSerialNumber")))) {
            ok = false;
            message = "Incorrect PIN";
        } else if ((kind.equals("cw") || kind.equals("cd")) && (amount <= 0 || kind.equals("cw") && amount > balance)) {
            ok = false;
            message = amount <= 0 ? "Invalid amount" : "Insufficient funds";
        } else {
            ok = true;
            message = kind.equals("cw") ? "Cash withdrawal successful" : kind.equals("cd") ? "Cash deposit successful" : "Request completed";
            if (kind.equals("cw")) balances.put(pan, balance -= amount);
            if (kind.equals("cd")) balances.put(pan, balance += amount);
        }
        String fpId = "FP" + (100000 + history.size() + 1);
        String masked = pan.length() > 10 ? pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4) : pan;
        Map<String, Object> data = new HashMap<>();
        data.put("fpTransactionId", fpId);
        data.put("merchantTransactionId", str(in, "merchantTranId"));
        data.put("transactionAmount", (kind.equals("cw") || kind.equals("cd")) && ok ? amount : 0.0);
        data.put("balanceAmount", balance == null ? 0.0 : balance);
        data.put("bankRrn", String.format("%012d", history.size() + 1));
        data.put("transactionType", kind.toUpperCase(Locale.ROOT));
        data.put("cardNumber", masked);
        data.put("bankName", "Stand-in Bank");
        data.put("terminalId", str(in, "mposSerialNumber"));
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(clock.get());
        data.put("transactionTimestamp", time);
        if (kind.equals("ms") && ok) {
            StringBuilder ms = new StringBuilder();
            for (Map<String, Object> h : history) {
                if (pan.equals(h.get("pan"))) ms.append(h.get("transactionTimestamp")).append(' ').append(h.get("amount")).append('\n');
            }
            data.put("miniStatement", ms.toString());
        }
        Map<String, Object> h = new HashMap<>();
        h.put("merchantId", String.valueOf(merchantIds.get(merchant)));
        h.put("pan", pan);
        h.put("transactionId", fpId);
        h.put("amount", data.get("transactionAmount"));
        h.put("transactionStatus", ok ? "SUCCESS" : "FAILED");
        h.put("transactionTimestamp", time);
        h.put("remarks", message);
        h.put("cardType", "DEBIT");
        h.put("bankName", "Stand-in Bank");
        h.put("cardNumber", masked);
        h.put("terminalId", data.get("terminalId"));
        h.put("merchantTransactionId", data.get("merchantTransactionId"));
        h.put("responseCode", ok ? "00" : message.equals("Incorrect PIN") ? "55" : "51");
        h.put("bankRrn", data.get("bankRrn"));
        h.put("transactionType", kind.equals("bi") ? 1 : kind.equals("ms") ? 2 : 0);
        h.put("success", ok);
        h.put("data", data);
        history.add(h);
        return answer(ok, message, 10000, data);
    }

    Map<String, Object> history(String query) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String p : query.split("&")) q.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        SimpleDateFormat day = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH);
        SimpleDateFormat stamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        Date from = day.parse(q.get("fromDate"));
        Date to = new Date(day.parse(q.get("toDate")).getTime() + 86_400_000L);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : history) {
            Date t = stamp.parse((String) h.get("transactionTimestamp"));
            if (h.get("merchantId").equals(q.get("merchantId")) && !t.before(from) && t.before(to)) {
                Map<String, Object> row = new HashMap<>(h);
                row.remove("data");
                row.remove("merchantId");
                row.remove("pan");
                out.add(row);
            }
        }
        return answer(true, "", 10000, out);
    }

    String decrypt(HttpExchange ex) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        String eskey = ex.getRequestHeaders().getFirst("eskey");
        if (eskey == null || body.length == 0) return "";
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] aes = rsa.doFinal(Base64.getDecoder().decode(eskey));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes, "AES"));
        byte[] plain = c.doFinal(Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8)));
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(plain));
        if (!hash.equals(ex.getRequestHeaders().getFirst("hash"))) throw new SecurityException("hash mismatch");
        return new String(plain, StandardCharsets.UTF_8);
    }

    static Map<String, Object> answer(boolean status, String message, int code, Object data) {
        Map<String, Object> m = new HashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("statusCode", code);
        m.put("data", data);
        return m;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Start run: merchant/pin, reader serial and card settings from system properties. */
    public static void main(String[] args) throws Exception {
        MicroAtmServer s = new MicroAtmServer().start();
        s.addMerchant(System.getProperty("microatm.merchant", "merchant1"), System.getProperty("microatm.pin", "1234"));
        s.readers.add(System.getProperty("microatm.reader", "M60M00012345"));
        s.balances.put(System.getProperty("microatm.card", "6071940000000017"), 5000.0);
        s.pins.put(System.getProperty("microatm.card", "6071940000000017"), System.getProperty("microatm.card.pin", "1234"));
        System.out.println("micro-ATM stand-in at " + s.url());
    }
}
