/*
 * Stand-in for the app's HTTP backend (the real server can't be had). Written from the app's
 * callers only: JDK com.sun.net.httpserver plus Gson, state in memory seeded from /seed.json.
 * Requests are routed by PATH only (the app's hosts are placeholders; runs send everything here
 * through the JVM proxy settings http.proxyHost/http.proxyPort; https:// ones through TlsFront).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** Every URL put into a reply uses this host; the app reaches it through the proxy. */
    static final String BASE = "http://app-server.example";
    static final int OK = 8200, EXPIRED = 8302, BAD = 8400, FORBIDDEN = 8403, NOT_FOUND = 8404;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A reply that is not JSON (images, media, pages). */
    static final class Raw {
        final String type; final byte[] bytes;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    /** Thrown by a route to answer {code, message} instead of success. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    interface Route { Object handle(Req r) throws IOException; }

    private final HttpServer http;
    private final TlsFront tls;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Raw> uploads = new HashMap<>();
    final Store store;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        BackendServer s = start(port);
        System.out.println("[backend] stand-in listening on 127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.httpsProxyPort()
                + " -Djavax.net.ssl.trustStore=" + s.trustStorePath() + " -Djavax.net.ssl.trustStorePassword=" + s.trustStorePassword() + ")");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port), state fresh from /seed.json. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        s.tls.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The HTTPS proxy (CONNECT) port for https.proxyPort, and the trust store holding the stand-in's certificate. */
    public int httpsProxyPort() { return tls.proxyPort(); }

    public String trustStorePath() { return tls.store.toString(); }

    public String trustStorePassword() { return TlsFront.PASSWORD; }

    public void stop() { http.stop(0); tls.stop(); pool.shutdownNow(); }

    /** Last SMS code the gateway stand-in "sent" to this mobile (or to this userId's phone). */
    public static String lastSmsCode(String mobileOrUserId) { return AccountApi.lastSms.get(mobileOrUserId); }

    /** Text of the last image captcha drawn for this uuid (null if none pending). */
    public static String captchaText(String uuid) { return AccountApi.captchas.get(uuid); }

    /** Test helper: signs in a known mobile as an SMS login would and returns its token. */
    public synchronized String tokenFor(String mobile) {
        JsonObject u = store.userByMobile(mobile);
        if (u == null) throw new IllegalArgumentException("unknown mobile " + mobile);
        return store.newSession(u);
    }

    private BackendServer(int port) throws IOException {
        store = new Store(Store.loadSeed());
        ContentApi c = new ContentApi(store);
        AccountApi a = new AccountApi(store);
        String u = "/user/api/user/";
        routes.put("/user/api/getImageCode", a::imageCode);
        routes.put(u + "sendSms", a::sendSms);
        routes.put(u + "mobileLogin", a::mobileLogin);
        routes.put(u + "wxLogin", a::wxLogin);
        routes.put(u + "getWxInformation", a::wxInformation);
        routes.put(u + "checkSms", a::checkSms);
        routes.put(u + "updMobile", a::updMobile);
        routes.put(u + "updatePwd", a::updatePwd);
        routes.put(u + "updUser", a::updUser);
        routes.put(u + "queryByUid", a::queryByUid);
        routes.put(u + "wxUnbind", a::wxUnbind);
        routes.put(u + "logOut", a::logOut);
        routes.put("/cms/api/ops/systemCofig/queryAllConfig", r -> ok("success", store.configs));
        routes.put("/oss/upload/ZYQJ", this::upload);
        routes.put("/share", c::sharePage);
        routes.put("/api/live/detail", c::liveDetail);
        routes.put("/api/live/byScenic", c::livesByScenic);
        routes.put("/api/live/livingScenic", c::livingScenic);
        routes.put("/api/im/roomAddr", c::roomAddr);
        routes.put("/api/follow/status", c::followStatus);
        routes.put("/api/follow/toggle", c::followToggle);
        routes.put("/api/follow/mine", c::myFollows);
        routes.put("/api/collect/status", c::collectStatus);
        routes.put("/api/collect/toggle", c::collectToggle);
        routes.put("/api/collect/mine", c::myCollects);
        routes.put("/api/praise/toggle", c::praiseToggle);
        routes.put("/api/comment/list", c::comments);
        routes.put("/api/comment/add", c::commentAdd);
        routes.put("/api/comment/mine", c::myComments);
        routes.put("/api/comment/delete", c::commentDelete);
        routes.put("/api/scenic/detail", c::scenicDetail);
        routes.put("/api/scenic/videosByTag", c::videosByTag);
        routes.put("/api/activity/list", c::activities);
        routes.put("/api/activity/detail", c::activityDetail);
        routes.put("/api/strategy/list", c::strategies);
        routes.put("/api/strategy/detail", c::strategyDetail);
        routes.put("/api/video/list", c::videos);
        routes.put("/api/search/query", c::search);
        routes.put("/api/search/hotCities", r -> ok("success", store.hotCities));
        routes.put("/api/search/keywordCategories", r -> ok("success", store.keywordCategories));

        pool = Executors.newCachedThreadPool(run -> { Thread t = new Thread(run, "backend-stand-in"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        tls = new TlsFront(this::serve, pool);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        if (path.startsWith("/img/")) return q -> new Raw("image/png", Pictures.placeholder(path));
        if (path.startsWith("/media/")) return q -> media(path);
        if (path.startsWith("/oss/files/")) return q -> uploads.get(path.substring("/oss/files/".length()));
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            Route route = find(req.path);
            Object out;
            try {
                synchronized (this) { out = route == null ? null : route.handle(req); }
            } catch (Fail f) {
                out = fail(f.code, f.getMessage());
            }
            if (out == null) {
                send(ex, 404, "application/json; charset=utf-8", fail(NOT_FOUND, "not found: " + req.path).toString().getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Raw) {
                send(ex, 200, ((Raw) out).type, ((Raw) out).bytes);
            } else {
                JsonObject o = (JsonObject) out;
                System.out.println("[backend] " + req.method + " " + req.path + " -> " + o.get("code"));
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // ---- replies ----

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** One page of items: page from currentPage (or page), size from pageSize / page_size. */
    static JsonObject page(List<JsonObject> all, Req r, int defSize) {
        int size = r.i("pageSize", r.i("page_size", defSize));
        if (size <= 0) size = defSize;
        int page = Math.max(1, r.i("currentPage", r.i("page", 1)));
        int total = Math.max(1, (all.size() + size - 1) / size);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) data.add(all.get(i));
        JsonObject o = ok("success", data);
        o.addProperty("total_page", total);
        return o;
    }

    // ---- uploads (the OSS path) and media ----

    private Object upload(Req r) {
        Req.Part file = r.part("file");
        if (file == null || file.bytes.length == 0) throw new Fail(BAD, "请选择要上传的文件");
        String name = file.filename == null ? "" : file.filename;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
        uploads.put(id, new Raw(file.type == null ? "application/octet-stream" : file.type, file.bytes));
        JsonObject d = new JsonObject();
        d.addProperty("url", BASE + "/oss/files/" + id);
        d.addProperty("name", name);
        return ok("上传成功", d);
    }

    /** Players here are stand-ins: a stream or video answers with a few bytes (an MP4 ftyp box). */
    private static Raw media(String path) {
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        return new Raw(path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", ftyp);
    }

    // ---- request ----

    /** One request: query string, JSON or form body, multipart parts, and the token header. */
    static final class Req {
        final String method, path, contentType;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final byte[] raw;
        JsonObject body = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            parseForm(ex.getRequestURI().getRawQuery(), query);
            headers = ex.getRequestHeaders();
            String ct = headers.getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (contentType.contains("x-www-form-urlencoded")) {
                Map<String, String> m = new HashMap<>();
                parseForm(text, m);
                m.forEach(body::addProperty);
            } else if (!contentType.contains("multipart/") && text.startsWith("{")) {
                body = JsonParser.parseString(text).getAsJsonObject();
            }
        }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** A parameter from the body (JSON or form) or else the query string; null if absent. */
        String s(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(name);
        }

        String need(String name) {
            String v = s(name);
            if (v == null || v.trim().isEmpty() || v.equals("null")) throw new Fail(BAD, "缺少参数: " + name);
            return v.trim();
        }

        int i(String name, int def) {
            try { return Integer.parseInt(s(name).trim()); } catch (RuntimeException e) { return def; }
        }

        /** A list parameter: a JSON array, or a comma-separated string; first name present wins. */
        List<String> list(String... names) {
            List<String> out = new ArrayList<>();
            for (String n : names) {
                JsonElement e = body.get(n);
                if (e != null && e.isJsonArray()) {
                    for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
                } else if (s(n) != null && !s(n).isEmpty()) {
                    out.addAll(Arrays.asList(s(n).split(",")));
                }
                if (!out.isEmpty()) break;
            }
            return out;
        }

        /** Token candidates, most specific first: body "token", query "token", header "token". */
        List<String> tokens() {
            List<String> t = new ArrayList<>();
            for (String v : new String[]{body.has("token") && body.get("token").isJsonPrimitive() ? body.get("token").getAsString() : null,
                    query.get("token"), headers.getFirst("token")}) {
                if (v != null && !v.trim().isEmpty()) t.add(v.trim());
            }
            return t;
        }

        static final class Part {
            final byte[] bytes; final String type, filename;
            Part(byte[] b, String t, String f) { bytes = b; type = t; filename = f; }
        }

        /** The multipart part with this form name, or null. */
        Part part(String name) {
            int bi = contentType.indexOf("boundary=");
            if (bi < 0) return null;
            String b = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
            byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
            byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length, next = indexOf(raw, delim, start), hdrEnd = indexOf(raw, crlf2, start);
                if (next < 0 || hdrEnd < 0 || hdrEnd > next) return null;
                String hdr = new String(raw, start, hdrEnd - start, StandardCharsets.UTF_8);
                if (hdr.contains("name=\"" + name + "\"")) {
                    String type = null, file = null;
                    for (String line : hdr.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                        int f = line.indexOf("filename=\"");
                        if (f >= 0) file = line.substring(f + 10, line.indexOf('"', f + 10));
                    }
                    return new Part(Arrays.copyOfRange(raw, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2)), type, file);
                }
                pos = next;
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
