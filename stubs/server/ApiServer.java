// Stand-in for the app's API server (its real server cannot be had here): answers the app's calls to
// NetLib.DOMAIN + "/API/?m=Module&a=Action" with the same JSON envelope
// {"Error": "" or a code, "Data": [...], "Pages": {"Total": n, "PerPage": n}} ("SID" on login),
// keeps its state in memory (seeded from the data/*.json resources beside this class) and serves the
// image files the data points to (data/img) and the uploaded profile pictures.
// Start: ApiServer.start(port) (0 = any free port; bound to 127.0.0.1), or main(new String[]{"8080"}).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    interface Handler { JsonObject handle(Req r); }

    /** A reply with this code in "Error"; each code has a string resource of its lower-cased name. */
    static class ApiError extends RuntimeException {
        final String code;
        ApiError(String code) { super(code); this.code = code; }
    }

    /** One call's parameters: the query and the form body (url-encoded or multipart) merged. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String redirect;

        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k) { String v = get(k); if (v.isEmpty()) throw new ApiError("MISSING_PARAMETER"); return v; }
        boolean has(String k) { return !get(k).isEmpty(); }
        int num(String k, int def) {
            try { return has(k) ? Integer.parseInt(get(k)) : def; } catch (NumberFormatException e) { return def; }
        }
        /** The language asked for: zh-TW (default), en-GB or pt. */
        String ln() {
            String ln = has("ln") ? get("ln") : "zh-TW";
            if (!ln.equals("zh-TW") && !ln.equals("en-GB") && !ln.equals("pt")) throw new ApiError("INVALID_LANGUAGE");
            return ln;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new HashMap<>();
    /** Uploaded files by URL path (profile pictures). */
    final Map<String, byte[]> uploads = new HashMap<>();
    final PushApi push;
    final UserApi users;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        push = new PushApi(this);
        users = new UserApi(this);
        new ContentApi(this);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String domain() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last mail the server "sent" to this address (sign-up and password reset mail the password). */
    public String lastMail(String email) { synchronized (this) { return users.outbox.get(email.trim().toLowerCase()); } }

    /** Sends a push message to a registered device: added to its messages and delivered through the push provider. */
    public boolean push(String deviceId, String target, String title, String url) {
        synchronized (this) { return push.push(deviceId, target, title, url); }
    }

    /** The language a device registered with ("" when the device is unknown). */
    public String deviceLanguage(String deviceId) {
        synchronized (this) { PushApi.Device d = push.devices.get(deviceId); return d == null ? "" : d.ln; }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.domain());
    }

    void on(String moduleAction, Handler h) { handlers.put(moduleAction, h); }

    // ---- replies ----

    static JsonObject reply(JsonArray data, int total, int perPage) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", "");
        o.add("Data", data);
        JsonObject pages = new JsonObject();
        pages.addProperty("Total", total);
        pages.addProperty("PerPage", perPage);
        o.add("Pages", pages);
        return o;
    }

    static JsonObject ok(JsonObject... rows) { return list(List.of(rows)); }

    /** All rows, unpaged. */
    static JsonObject list(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return reply(a, rows.size(), Math.max(rows.size(), 1));
    }

    /** Page p (from 1; less counts as 1) of pp rows (default 20). */
    static JsonObject page(List<JsonObject> rows, Req r) {
        int pp = Math.max(r.num("pp", 20), 1), p = Math.max(r.num("p", 1), 1);
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * pp; i < Math.min(rows.size(), p * pp); i++) a.add(rows.get(i));
        return reply(a, rows.size(), pp);
    }

    /** Paged when the caller sent p or pp, else all rows. */
    static JsonObject pageIfAsked(List<JsonObject> rows, Req r) {
        return r.has("p") || r.has("pp") ? page(rows, r) : list(rows);
    }

    // ---- row helpers ----

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<JsonObject> rows(JsonObject data, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) if (keep.test(o)) out.add(o);
        return out;
    }

    static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean descending) {
        List<JsonObject> out = new ArrayList<>(rows);
        Comparator<JsonObject> c = Comparator.comparing(o -> str(o, key));
        out.sort(descending ? c.reversed() : c);
        return out;
    }

    static boolean contains(String text, String keyword) {
        return text.toLowerCase().contains(keyword.toLowerCase());
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    /** Field suffix of a language: _en, _pt, and for Chinese "_cn" or none (cn = false). */
    static String sfx(String ln, boolean cn) {
        return ln.equals("en-GB") ? "_en" : ln.equals("pt") ? "_pt" : cn ? "_cn" : "";
    }

    /**
     * Reads data/NAME as a JSON object: "@HOST" becomes this server's address, "@D+n"/"@D-n" the
     * date n days from today (yyyy-MM-dd), so the seeded dates stay near the present.
     */
    JsonObject load(String name) {
        String text = new String(resource("data/" + name), StandardCharsets.UTF_8).replace("@HOST", domain());
        Matcher m = Pattern.compile("@D([+-]\\d+)").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
        m.appendTail(sb);
        return JsonParser.parseString(sb.toString()).getAsJsonObject();
    }

    private static byte[] resource(String path) {
        try (InputStream in = ApiServer.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/API/")) {
                api(ex);
                return;
            }
            byte[] body;
            synchronized (this) { body = uploads.get(path); }
            if (body == null && path.matches("/files/[A-Za-z0-9_.-]+")) body = resource("data/img/" + path.substring(7));
            if (body == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".webp") ? "image/webp" : "image/jpeg", body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        }
        JsonObject out;
        synchronized (this) {
            Handler h = handlers.get(r.get("m") + "/" + r.get("a"));
            try {
                if (h == null) throw new ApiError("INVALID_ACTION");
                out = h.handle(r);
            } catch (ApiError e) {
                out = reply(new JsonArray(), 0, Math.max(r.num("pp", 20), 1));
                out.addProperty("Error", e.code);
            }
        }
        if (r.redirect != null) {
            ex.getResponseHeaders().set("Location", r.redirect);
            send(ex, 302, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One connection a call: no kept-alive connection outlives the test that opened it.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to the parameters, file parts to files (and their name to p). */
    private static void parseMultipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int from = headEnd + 4, to = next - 2; // the part ends with CRLF before the delimiter
                byte[] content = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
                Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        r.files.put(name.group(1), content);
                        r.p.put(name.group(1), file.group(1));
                    } else {
                        r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
