/*
 * Stand-in for the app's HTTP backend: the in-memory state (seeded from /seed.json), sessions,
 * and the views the app's beans read (field names = the beans' getter names).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.BackendServer.EXPIRED;
import static stubserver.BackendServer.Fail;
import static stubserver.BackendServer.Req;

final class Store {
    final Map<String, JsonObject> scenics = new LinkedHashMap<>(), lives = new LinkedHashMap<>(),
            videos = new LinkedHashMap<>(), activities = new LinkedHashMap<>(),
            strategies = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    final JsonArray hotCities, keywordCategories, configs;
    /** userId -> followed scenic ids / collected "type:id" keys / praised video ids, oldest first. */
    final Map<String, Set<String>> follows = new HashMap<>(), collects = new HashMap<>(), praises = new HashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();   // token -> userId
    private int nextId = 90000;

    static JsonObject loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    Store(JsonObject seed) {
        index(seed, "scenics", scenics, "id");
        index(seed, "lives", lives, "id");
        index(seed, "videos", videos, "id");
        index(seed, "activities", activities, "id");
        index(seed, "strategies", strategies, "id");
        index(seed, "users", users, "userId");
        hotCities = seed.getAsJsonArray("hotCities");
        keywordCategories = seed.getAsJsonArray("keywordCategories");
        configs = seed.getAsJsonArray("configs");
        relation(seed, "follows", follows);
        relation(seed, "collects", collects);
        relation(seed, "praises", praises);
        for (JsonElement c : seed.getAsJsonArray("comments")) comments.add(c.getAsJsonObject());
    }

    private static void index(JsonObject seed, String key, Map<String, JsonObject> into, String idField) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(str(e.getAsJsonObject(), idField), e.getAsJsonObject());
    }

    private static void relation(JsonObject seed, String key, Map<String, Set<String>> into) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject(key).entrySet()) {
            Set<String> s = new LinkedHashSet<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) s.add(x.getAsString());
            into.put(e.getKey(), s);
        }
    }

    String newId() { return String.valueOf(++nextId); }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        try { return o.get(k).getAsInt(); } catch (RuntimeException e) { return 0; }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    // ---- sessions ----

    String newSession(JsonObject user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, str(user, "userId"));
        return t;
    }

    /** The signed-in user's id, or null (no token, or none of the tokens is known). */
    String userOf(Req r) {
        for (String t : r.tokens()) if (sessions.containsKey(t)) return sessions.get(t);
        return null;
    }

    /** For requests that need a login: an unknown (or missing) token answers 8302. */
    String mustUser(Req r) {
        String u = userOf(r);
        if (u == null || !users.containsKey(u)) throw new Fail(EXPIRED, "登录已失效，请重新登录");
        return u;
    }

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : users.values()) if (!blank(mobile) && mobile.equals(str(u, "mobile"))) return u;
        return null;
    }

    JsonObject userByOpenId(String openId) {
        for (JsonObject u : users.values()) if (!blank(openId) && openId.equals(str(u, "openId"))) return u;
        return null;
    }

    static boolean has(Map<String, Set<String>> rel, String userId, String key) {
        return userId != null && rel.getOrDefault(userId, Set.of()).contains(key);
    }

    /** Adds or removes key for the user; true if it is now present. */
    static boolean toggle(Map<String, Set<String>> rel, String userId, String key) {
        Set<String> s = rel.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (s.remove(key)) return false;
        s.add(key);
        return true;
    }

    /** Newest-first copy of a user's relation set. */
    static List<String> newestFirst(Map<String, Set<String>> rel, String userId) {
        List<String> l = new ArrayList<>(rel.getOrDefault(userId, Set.of()));
        java.util.Collections.reverse(l);
        return l;
    }

    // ---- resources: type 0 video, 1 live, 2 strategy, 3 scenic ----

    JsonObject resource(int type, String id) {
        switch (type) {
            case 0: return videos.get(id);
            case 1: return lives.get(id);
            case 2: return strategies.get(id);
            case 3: return scenics.get(id);
            default: return null;
        }
    }

    List<JsonObject> resources(int type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : (type == 0 ? videos : type == 1 ? lives : type == 2 ? strategies : scenics).values()) {
            if (type != 0 || visible(o)) l.add(o);
        }
        return l;
    }

    static boolean visible(JsonObject video) { return !video.has("videoStatus") || num(video, "videoStatus") != 0; }

    JsonObject scenicOf(int type, JsonObject res) { return type == 3 ? res : scenics.get(str(res, "scenicId")); }

    /** The spot's first live that is on air, or null. */
    JsonObject currentLive(String scenicId) {
        for (JsonObject l : lives.values()) if (scenicId.equals(str(l, "scenicId")) && num(l, "liveStatus") == 1) return l;
        return null;
    }

    int countComments(int type, String valueId) {
        int n = 0;
        for (JsonObject c : comments) if (num(c, "type") == type && valueId.equals(str(c, "valueId"))) n++;
        return n;
    }

    // ---- views ----

    /** LivePlayDetailBean (plus liveUrl for the living-scenic list). */
    JsonObject liveView(JsonObject l) {
        JsonObject v = l.deepCopy(), s = scenics.get(str(l, "scenicId"));
        v.addProperty("scenicName", str(s, "name"));
        v.addProperty("headImage", str(s, "headImage"));
        if (s != null && s.has("weatherInfo")) v.add("weatherInfo", s.get("weatherInfo"));
        v.addProperty("liveUrl", str(l, "liveUrlRtmp"));
        return v;
    }

    /** ScenicDetailBean.Videos, with the flags of the signed-in user (uid may be null). */
    JsonObject videoView(JsonObject v, String uid) {
        JsonObject o = v.deepCopy();
        String id = str(v, "id"), sid = str(v, "scenicId");
        JsonObject live = currentLive(sid);
        int praised = 0;
        for (Set<String> s : praises.values()) if (s.contains(id)) praised++;
        o.addProperty("scenicName", str(scenics.get(sid), "name"));
        o.addProperty("liveId", live == null ? "" : str(live, "id"));
        o.addProperty("liveStatus", live != null);
        o.addProperty("praiseCount", num(v, "praiseCount") + praised);
        o.addProperty("commentCount", countComments(0, id));
        o.addProperty("praiseStatus", has(praises, uid, id));
        o.addProperty("collectStatus", has(collects, uid, "0:" + id));
        o.addProperty("followScenicStatus", has(follows, uid, sid));
        return o;
    }

    JsonObject withScenicName(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.addProperty("scenicName", str(scenics.get(str(o, "scenicId")), "name"));
        return c;
    }

    /** SearchResultBean: one row of search, category lists and my collections. */
    JsonObject resultView(int type, JsonObject e) {
        JsonObject o = new JsonObject(), s = scenicOf(type, e);
        String[] f = type == 0 ? new String[]{"videoName", "coverImage", "videoDesc"}
                : type == 1 ? new String[]{"liveName", "coverImage", "liveDesc"}
                : type == 2 ? new String[]{"title", "img", "detail"}
                : new String[]{"name", "coverImage", "introduce"};
        o.addProperty("resourceId", str(e, "id"));
        o.addProperty("resourceType", type);
        o.addProperty("resourceName", str(e, f[0]));
        o.addProperty("resourceImage", str(e, f[1]));
        o.addProperty("resourceIntroduce", plain(str(e, f[2]), 60));
        o.addProperty("resourceAvatar", str(s, "headImage"));
        o.addProperty("scenicName", str(s, "name"));
        o.addProperty("city", str(s, "city"));
        o.addProperty("viewCount", num(e, "viewCount"));
        o.addProperty("createTime", str(e, "createTime"));
        o.addProperty("resourceStatus", type == 1 ? num(e, "liveStatus") : 1);
        o.addProperty("videoStatus", type == 0 && !visible(e) ? 0 : 1);
        return o;
    }

    /** Text of an HTML fragment, cut to max characters. */
    static String plain(String html, int max) {
        String t = html.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
        return t.length() > max ? t.substring(0, max) + "…" : t;
    }

    /** CommentBean. */
    JsonObject commentView(JsonObject c) {
        JsonObject o = c.deepCopy(), u = users.get(str(c, "userId"));
        o.addProperty("username", str(u, "userName"));
        o.addProperty("avatar", str(u, "avatar"));
        if (!o.has("praiseCount")) o.addProperty("praiseCount", 0);
        return o;
    }

    /** Profile counts and fields read by the personal centre (queryByUid). */
    JsonObject profileView(JsonObject u) {
        String id = str(u, "userId"), m = str(u, "mobile");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "userName", "avatar", "wyAccid", "wyToken"}) o.addProperty(k, str(u, k));
        o.addProperty("gender", num(u, "gender"));
        o.addProperty("mobile", m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m);
        o.add("birthday", u.get("birthday"));
        o.add("createTime", u.get("createTime"));
        o.addProperty("bindedMobile", blank(str(u, "openId")) ? 0 : 1);   // read by the app as its WeChat bind state
        o.addProperty("followCount", follows.getOrDefault(id, Set.of()).size());
        o.addProperty("collectCount", collects.getOrDefault(id, Set.of()).size());
        int n = 0;
        for (JsonObject c : comments) if (id.equals(str(c, "userId"))) n++;
        o.addProperty("commentCount", n);
        return o;
    }
}
