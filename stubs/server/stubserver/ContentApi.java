/*
 * Stand-in for the app's HTTP backend: the content paths (spots, lives, videos, activities,
 * strategies, search, follow / collect / praise toggles, comments, my lists, IM guest rooms).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.BackendServer.BAD;
import static stubserver.BackendServer.Fail;
import static stubserver.BackendServer.NOT_FOUND;
import static stubserver.BackendServer.Raw;
import static stubserver.BackendServer.Req;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;
import static stubserver.Store.blank;
import static stubserver.Store.num;
import static stubserver.Store.str;

final class ContentApi {
    private final Store st;

    ContentApi(Store st) { this.st = st; }

    private static JsonObject found(JsonObject o, String what) {
        if (o == null) throw new Fail(NOT_FOUND, what + "不存在");
        return o;
    }

    private static JsonObject status(boolean on) {
        JsonObject d = new JsonObject();
        d.addProperty("status", on);
        return d;
    }

    private static int type(Req r) {
        int t = r.i("type", -9);
        if (t < 0 || t > 3) throw new Fail(BAD, "资源类型错误");
        return t;
    }

    // ---- lives ----

    Object liveDetail(Req r) {
        JsonObject l = found(st.lives.get(r.need("liveId")), "直播");
        l.addProperty("viewCount", num(l, "viewCount") + 1);
        return ok("success", st.liveView(l));
    }

    Object livesByScenic(Req r) {
        String sid = r.need("scenicId");
        JsonArray a = new JsonArray();
        for (JsonObject l : st.lives.values()) if (sid.equals(str(l, "scenicId"))) a.add(st.liveView(l));
        return ok("success", a);
    }

    /** Spots with lives on air, each with its living lives (LivesScenicBean). */
    Object livingScenic(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.scenics.values()) {
            JsonArray lv = new JsonArray();
            for (JsonObject l : st.lives.values())
                if (str(s, "id").equals(str(l, "scenicId")) && num(l, "liveStatus") == 1) lv.add(st.liveView(l));
            if (lv.size() == 0) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "city", "address", "headImage", "coverImage"}) o.addProperty(k, str(s, k));
            o.addProperty("scenicId", str(s, "id"));
            o.addProperty("scenicName", str(s, "name"));
            o.add("lives", lv);
            out.add(o);
        }
        return page(out, r, 10);
    }

    /** Guest chat-room link addresses for a live's room: a JSON array of address strings. */
    Object roomAddr(Req r) {
        String room = r.need("roomid");
        for (JsonObject l : st.lives.values()) {
            if (room.equals(str(l, "roomId"))) {
                JsonArray a = new JsonArray();
                a.add("app-server.example:80");
                return ok("success", a);
            }
        }
        throw new Fail(NOT_FOUND, "聊天室不存在");
    }

    // ---- follow / collect / praise ----

    Object followStatus(Req r) {
        return ok("success", status(Store.has(st.follows, st.userOf(r), r.need("scenicId"))));
    }

    Object followToggle(Req r) {
        String uid = st.mustUser(r), sid = r.need("scenicId");
        found(st.scenics.get(sid), "景区");
        boolean on = Store.toggle(st.follows, uid, sid);
        return ok(on ? "关注成功" : "取消关注成功", status(on));
    }

    Object myFollows(Req r) {
        String uid = st.mustUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (String sid : Store.newestFirst(st.follows, uid)) {
            JsonObject s = st.scenics.get(sid);
            if (s == null) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "city", "address", "headImage", "coverImage", "introduce"}) o.addProperty(k, str(s, k));
            o.addProperty("followStatus", true);
            out.add(o);
        }
        return page(out, r, 10);
    }

    Object collectStatus(Req r) {
        return ok("success", status(Store.has(st.collects, st.userOf(r), type(r) + ":" + r.need("valueId"))));
    }

    Object collectToggle(Req r) {
        String uid = st.mustUser(r), id = r.need("valueId");
        int t = type(r);
        found(st.resource(t, id), "资源");
        boolean on = Store.toggle(st.collects, uid, t + ":" + id);
        return ok(on ? "收藏成功" : "取消收藏成功", status(on));
    }

    Object myCollects(Req r) {
        String uid = st.mustUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (String key : Store.newestFirst(st.collects, uid)) {
            int t = key.charAt(0) - '0';
            JsonObject res = st.resource(t, key.substring(2));
            if (res != null) out.add(st.resultView(t, res));
        }
        return page(out, r, 10);
    }

    Object praiseToggle(Req r) {
        String uid = st.mustUser(r), id = r.need("valueId");
        if (r.i("type", 0) != 0) throw new Fail(BAD, "只能点赞视频");
        JsonObject v = found(st.videos.get(id), "视频");
        boolean on = Store.toggle(st.praises, uid, id);
        JsonObject d = status(on);
        d.addProperty("praiseCount", st.videoView(v, uid).get("praiseCount").getAsInt());
        return ok(on ? "点赞成功" : "取消点赞成功", d);
    }

    // ---- comments ----

    private List<JsonObject> newestComments(java.util.function.Predicate<JsonObject> which) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.comments) if (which.test(c)) l.add(c);
        l.sort(Comparator.comparingLong((JsonObject c) -> Long.parseLong(str(c, "createTime"))).reversed());
        return l;
    }

    Object comments(Req r) {
        int t = type(r);
        String id = r.need("valueId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : newestComments(c -> num(c, "type") == t && id.equals(str(c, "valueId")))) out.add(st.commentView(c));
        return page(out, r, 10);
    }

    Object commentAdd(Req r) {
        String uid = st.mustUser(r), id = r.need("valueId"), text = r.need("content");
        int t = type(r);
        if (text.length() > 500) throw new Fail(BAD, "评论内容过长");
        found(st.resource(t, id), "资源");
        JsonObject c = new JsonObject();
        c.addProperty("id", st.newId());
        c.addProperty("userId", uid);
        c.addProperty("type", t);
        c.addProperty("valueId", id);
        c.addProperty("content", text);
        c.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        st.comments.add(c);
        return ok("评论成功", st.commentView(c));
    }

    /** MyCommentsBean: the comment plus the resource it is on. */
    Object myComments(Req r) {
        String uid = st.mustUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : newestComments(c -> uid.equals(str(c, "userId")))) {
            int t = num(c, "type");
            JsonObject res = st.resource(t, str(c, "valueId"));
            if (res == null) continue;
            JsonObject o = st.resultView(t, res);
            o.addProperty("id", str(c, "id"));
            o.addProperty("content", str(c, "content"));
            o.addProperty("createTime", str(c, "createTime"));
            out.add(o);
        }
        return page(out, r, 10);
    }

    Object commentDelete(Req r) {
        String uid = st.mustUser(r), id = r.need("id");
        if (!st.comments.removeIf(c -> id.equals(str(c, "id")) && uid.equals(str(c, "userId"))))
            throw new Fail(NOT_FOUND, "评论不存在");
        return ok("删除成功", null);
    }

    // ---- spots, activities, strategies, videos ----

    Object scenicDetail(Req r) {
        JsonObject s = found(st.scenics.get(r.need("scenicId")), "景区");
        String sid = str(s, "id"), uid = st.userOf(r);
        JsonObject o = s.deepCopy();
        JsonArray vs = new JsonArray(), acts = new JsonArray(), strs = new JsonArray();
        for (JsonObject v : st.resources(0)) if (sid.equals(str(v, "scenicId"))) vs.add(st.videoView(v, uid));
        for (JsonObject a : st.activities.values()) if (sid.equals(str(a, "scenicId"))) acts.add(st.withScenicName(a));
        for (JsonObject x : st.strategies.values()) if (sid.equals(str(x, "scenicId"))) strs.add(st.withScenicName(x));
        o.add("videos", vs);
        o.add("activitys", acts);
        o.add("strategys", strs);
        JsonObject live = st.currentLive(sid);
        if (live != null) {
            JsonObject l = new JsonObject();
            l.addProperty("id", str(live, "id"));
            l.addProperty("liveName", str(live, "liveName"));
            o.add("live", l);
        }
        return ok("success", o);
    }

    Object videosByTag(Req r) {
        String sid = r.need("scenicId"), tag = r.s("videoTags"), uid = st.userOf(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : st.resources(0)) {
            if (!sid.equals(str(v, "scenicId"))) continue;
            if (blank(tag) || v.getAsJsonArray("videoTags").toString().contains("\"" + tag + "\"")) out.add(st.videoView(v, uid));
        }
        return page(out, r, 5);
    }

    Object activities(Req r) { return list(st.activities.values(), r.s("scenicId"), r); }

    Object strategies(Req r) { return list(st.strategies.values(), r.s("scenicId"), r); }

    private Object list(Iterable<JsonObject> all, String scenicId, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) if (blank(scenicId) || scenicId.equals(str(o, "scenicId"))) out.add(st.withScenicName(o));
        return page(out, r, 10);
    }

    Object activityDetail(Req r) {
        return ok("success", st.withScenicName(found(st.activities.get(r.need("activityId")), "活动")));
    }

    Object strategyDetail(Req r) {
        JsonObject x = found(st.strategies.get(r.need("strategyId")), "攻略");
        x.addProperty("viewCount", num(x, "viewCount") + 1);
        return ok("success", st.withScenicName(x));
    }

    /** The short-video feed: the asked video first, then its spot's others, then the rest. */
    Object videos(Req r) {
        String vid = r.s("videoId"), sid = r.s("scenicId"), uid = st.userOf(r);
        List<JsonObject> out = new ArrayList<>();
        if (!blank(vid)) {
            JsonObject first = st.videos.get(vid);
            if (first != null && Store.visible(first)) {
                sid = str(first, "scenicId");
                out.add(first);
                for (JsonObject v : st.resources(0)) if (v != first && sid.equals(str(v, "scenicId"))) out.add(v);
                for (JsonObject v : st.resources(0)) if (!out.contains(v)) out.add(v);
            }
        } else {
            for (JsonObject v : st.resources(0)) if (blank(sid) || sid.equals(str(v, "scenicId"))) out.add(v);
        }
        out.replaceAll(v -> st.videoView(v, uid));
        return page(out, r, 5);
    }

    // ---- search ----

    /** Search by key (text), valueIds / valueId (resource ids of a keyword), city; type -1 = all. */
    Object search(Req r) {
        int type = r.i("type", -1);
        String key = r.s("key") == null ? "" : r.s("key").trim().toLowerCase(), city = r.s("city");
        List<String> ids = r.list("valueIds", "valueId");
        List<JsonObject> out = new ArrayList<>();
        for (int t : new int[]{3, 1, 0, 2}) {
            if (type >= 0 && type <= 3 && t != type) continue;
            for (JsonObject e : st.resources(t)) {
                JsonObject s = st.scenicOf(t, e), row = st.resultView(t, e);
                if (!ids.isEmpty() && !ids.contains(str(e, "id"))) continue;
                if (!blank(city) && !city.trim().equals(str(s, "city"))) continue;
                String text = (str(row, "resourceName") + " " + str(row, "resourceIntroduce") + " " + str(row, "scenicName")
                        + " " + str(row, "city") + " " + e.get("videoTags") + " " + e.get("tags")).toLowerCase();
                if (!key.isEmpty() && !text.contains(key)) continue;
                out.add(row);
            }
        }
        return page(out, r, 10);
    }

    /** The page a shared link / QR code opens (share types: 1 live, 2 video, 3 strategy). */
    Object sharePage(Req r) {
        int t = r.i("type", 0);
        JsonObject res = st.resource(t == 1 ? 1 : t == 2 ? 0 : t == 3 ? 2 : -1, r.s("id") == null ? "" : r.s("id"));
        String title = res == null ? "瞰景" : st.resultView(t == 1 ? 1 : t == 2 ? 0 : 2, res).get("resourceName").getAsString();
        String html = "<!doctype html><meta charset=utf-8><title>" + title + "</title><h1>" + title + "</h1>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
