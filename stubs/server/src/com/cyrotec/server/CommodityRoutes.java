package com.cyrotec.server;

import static com.cyrotec.server.Store.ids;
import static com.cyrotec.server.Store.str;
import static com.cyrotec.server.Store.trim;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Commodities (the 精选 feed and the detail screen): choice pages, detail, recommendations, likes,
 * comments and replies with their likes, the user's favourites folders (list, new, add a commodity),
 * complaints and the user lookup by nickname for @mentions. Collections: "commodities" ({id, user: owner
 * id, t, d, p, currency, at, photos, tags: tag ids, source, url, sid, show_ext, zans: user ids}),
 * "commodity_comments" ({id, commodity, user, c, at, zans, and for a reply parent + main}), "favorites"
 * ({id, t, user, is_open, commodities: ids}), "complaints" ({id, user, commodity, reason, at}).
 * Counts, zaned and collected are worked out per request for the token's user.
 */
public class CommodityRoutes {
    private static final int PAGE = 10;
    private static final int COMMENT_PAGE = 20;
    private static final DateTimeFormatter AT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'").withZone(ZoneOffset.UTC);

    private final Store store;

    public CommodityRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/commodities/choice/pages/{page}", this::choicePage);
        r.get("/api/commodities/{id}", this::detail);
        r.get("/api/commodities/{id}/recommends/pages/{page}", this::recommends);
        r.post("/api/commodities/{id}/zans", q -> zan(q, true));
        r.post("/api/commodities/{id}/zans/cancel", q -> zan(q, false));
        r.get("/api/commodities/{id}/comments/{page}", this::comments);
        r.post("/api/commodities/{id}/comments", this::addComment);
        r.post("/api/commodities/{id}/comments/{cid}/zan", this::zanComment);
        r.get("/api/users/{id}/favorites", this::folders);
        r.post("/api/favorites/new", this::newFolder);
        r.post("/api/favorites/{fid}/commodities/{cid}", this::collect);
        r.get("/api/complaints/{uid}/{cid}/repeat", this::complaintsOf);
        r.post("/api/complaints/new", this::complain);
        r.get("/api/users/search/{nickname}", q -> {
            JsonObject u = store.first("users", "nickname", q.var("nickname"));
            return u == null ? fail(404, "木有这个人") : store.userView(u);
        });
    }

    /** HomeIndexDataBean: {list, total}, the commodities newest first, PAGE a page. */
    private Object choicePage(Request q) {
        List<JsonObject> all = store.list("commodities");
        all.sort(Comparator.comparing((JsonObject c) -> str(c, "at")).reversed());
        JsonObject o = new JsonObject();
        o.add("list", page(all, q.var("page"), PAGE, store.userByToken(q.token())));
        o.addProperty("total", all.size());
        return o;
    }

    /** CommoditiesInfoBean: {item, zans: [{user}]} (latest like first); no item for an unknown id. */
    private Object detail(Request q) {
        JsonObject c = store.find("commodities", q.var("id"));
        if (c == null) return fail(404, "商品已删除");
        JsonObject o = new JsonObject();
        o.add("item", store.commodityView(c, store.userByToken(q.token())));
        JsonArray zans = new JsonArray();
        List<String> ids = ids(c, "zans");
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject u = store.find("users", ids.get(i));
            if (u != null) zans.add(userItem(u));
        }
        o.add("zans", zans);
        return o;
    }

    /** CommentsReplyBean: {items}, the other commodities, those sharing more tags first, then newest. */
    private Object recommends(Request q) {
        JsonObject c = store.find("commodities", q.var("id"));
        if (c == null) return fail(404, "商品已删除");
        List<String> tags = ids(c, "tags");
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject o : store.list("commodities")) {
            if (!o.get("id").getAsString().equals(c.get("id").getAsString())) others.add(o);
        }
        others.sort(Comparator.comparing((JsonObject o) -> ids(o, "tags").stream().filter(tags::contains).count())
                .thenComparing(o -> str(o, "at")).reversed());
        JsonObject o = new JsonObject();
        o.add("items", page(others, q.var("page"), PAGE, store.userByToken(q.token())));
        return o;
    }

    /** Status: {status, result: the like count}. */
    private Object zan(Request q, boolean on) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        JsonObject c = store.find("commodities", q.var("id"));
        if (c == null) return fail(404, "商品已删除");
        JsonObject o = ok();
        o.addProperty("result", toggle(c, "zans", user.get("id").getAsString(), on));
        return o;
    }

    /** CommentsBean: {items}, the top-level comments newest first with their replies in order. */
    private Object comments(Request q) {
        String id = q.var("id");
        if (store.find("commodities", id) == null) return fail(404, "商品已删除");
        List<JsonObject> top = store.topComments(id);
        top.sort(Comparator.comparing((JsonObject c) -> str(c, "at")).reversed());
        int from = Math.max(0, parse(q.var("page"))) * COMMENT_PAGE;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(top.size(), from + COMMENT_PAGE); i++) items.add(commentView(top.get(i)));
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** A comment (body comment) or, with parent and main, a reply to a comment of the commodity. */
    private Object addComment(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        String id = q.var("id");
        if (store.find("commodities", id) == null) return fail(404, "商品已删除");
        String text = q.param("comment") == null ? "" : q.param("comment");
        if (text.trim().isEmpty()) return fail(400, "请填写评论");
        JsonObject c = new JsonObject();
        c.addProperty("commodity", id);
        c.addProperty("user", user.get("id").getAsString());
        c.addProperty("c", text);
        c.addProperty("at", AT.format(Instant.now()));
        String parent = trim(q.param("parent"));
        if (!parent.isEmpty()) {
            JsonObject p = store.find("commodity_comments", parent);
            if (p == null || !id.equals(str(p, "commodity")) || p.has("parent")) return fail(404, "评论不存在");
            if (store.find("users", trim(q.param("main"))) == null) return fail(404, "用户不存在");
            c.addProperty("parent", parent);
            c.addProperty("main", trim(q.param("main")));
        }
        c.add("zans", new JsonArray());
        store.add("commodity_comments", c);
        JsonObject o = ok();
        o.addProperty("id", c.get("id").getAsString());
        return o;
    }

    private Object zanComment(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        JsonObject c = store.find("commodity_comments", q.var("cid"));
        if (c == null || !q.var("id").equals(str(c, "commodity"))) return fail(404, "评论不存在");
        JsonObject o = ok();
        o.addProperty("result", toggle(c, "zans", user.get("id").getAsString(), true));
        return o;
    }

    /** UserFavorites: {items: [{id, t, user, is_open, commodities}]}, the folders of user {id}, oldest first. */
    private Object folders(Request q) {
        if (store.find("users", q.var("id")) == null) return fail(404, "用户不存在");
        JsonObject viewer = store.userByToken(q.token());
        JsonArray items = new JsonArray();
        for (JsonObject f : store.list("favorites")) {
            if (!q.var("id").equals(str(f, "user"))) continue;
            JsonObject v = folderView(f);
            JsonArray commodities = new JsonArray();
            for (String cid : ids(f, "commodities")) {
                JsonObject c = store.find("commodities", cid);
                if (c != null) commodities.add(store.commodityView(c, viewer));
            }
            v.add("commodities", commodities);
            items.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** A new folder t for user uid: {status, item: {id, t, user, is_open}}. A token, when sent, must be uid's. */
    private Object newFolder(Request q) {
        String uid = trim(q.param("uid"));
        if (store.find("users", uid) == null) return fail(404, "用户不存在");
        String token = trim(q.token());
        JsonObject viewer = store.userByToken(token);
        if (!token.isEmpty() && (viewer == null || !uid.equals(viewer.get("id").getAsString()))) return fail(403, "请先登录");
        String t = trim(q.param("t"));
        if (t.isEmpty()) return fail(400, "请输入文件夹名字");
        JsonObject f = new JsonObject();
        f.addProperty("t", t);
        f.addProperty("user", uid);
        f.addProperty("is_open", true);
        f.add("commodities", new JsonArray());
        store.add("favorites", f);
        JsonObject o = ok();
        o.add("item", folderView(f));
        return o;
    }

    /** Adds commodity cid to the token user's folder fid: {status, collect_count}. */
    private Object collect(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        JsonObject f = store.find("favorites", q.var("fid"));
        if (f == null || !user.get("id").getAsString().equals(str(f, "user"))) return fail(404, "收藏夹不存在");
        JsonObject c = store.find("commodities", q.var("cid"));
        if (c == null) return fail(404, "商品已删除");
        toggle(f, "commodities", q.var("cid"), true);
        JsonObject o = ok();
        o.addProperty("collect_count", store.collectCount(q.var("cid")));
        return o;
    }

    /** ReportBean: {item: [{reason}]}, the user's complaints about the commodity, latest first. */
    private Object complaintsOf(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null || !user.get("id").getAsString().equals(q.var("uid"))) return fail(403, "请先登录");
        JsonArray item = new JsonArray();
        for (JsonObject c : store.list("complaints")) {
            if (q.var("uid").equals(str(c, "user")) && q.var("cid").equals(str(c, "commodity"))) {
                JsonObject r = new JsonObject();
                r.addProperty("reason", str(c, "reason"));
                item.add(r);
            }
        }
        JsonArray latestFirst = new JsonArray();
        for (int i = item.size() - 1; i >= 0; i--) latestFirst.add(item.get(i));
        JsonObject o = new JsonObject();
        o.add("item", latestFirst);
        return o;
    }

    private Object complain(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null || !user.get("id").getAsString().equals(trim(q.param("uid")))) return fail(403, "请先登录");
        if (store.find("commodities", trim(q.param("commodity"))) == null) return fail(404, "商品已删除");
        String reason = trim(q.param("reason"));
        if (reason.isEmpty()) return fail(400, "必须选择一个原因");
        JsonObject c = new JsonObject();
        c.addProperty("user", trim(q.param("uid")));
        c.addProperty("commodity", trim(q.param("commodity")));
        c.addProperty("reason", reason);
        store.add("complaints", c);
        JsonObject o = ok();
        o.addProperty("id", c.get("id").getAsString());
        return o;
    }

    // ---- views ----

    private JsonObject commentView(JsonObject c) {
        JsonObject v = new JsonObject();
        v.add("id", c.get("id"));
        v.add("commodity", c.get("commodity"));
        v.add("c", c.get("c"));
        v.add("at", c.get("at"));
        JsonObject author = store.find("users", str(c, "user"));
        if (author != null) v.add("user", store.userView(author));
        JsonArray zans = new JsonArray();
        for (String uid : ids(c, "zans")) {
            JsonObject u = store.find("users", uid);
            if (u != null) zans.add(userItem(u));
        }
        v.add("zans", zans);
        v.addProperty("zans_count", ids(c, "zans").size());
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject r : store.list("commodity_comments")) {
            if (c.get("id").getAsString().equals(str(r, "parent"))) replies.add(r);
        }
        replies.sort(Comparator.comparing((JsonObject r) -> str(r, "at")));
        JsonArray subs = new JsonArray();
        for (JsonObject r : replies) {
            JsonObject s = new JsonObject();
            JsonObject u = store.find("users", str(r, "user"));
            JsonObject main = store.find("users", str(r, "main"));
            if (u != null) s.add("user", store.userView(u));
            if (main != null) s.add("main", store.userView(main));
            s.add("c", r.get("c"));
            subs.add(s);
        }
        v.add("sub_comments", subs);
        return v;
    }

    private JsonObject folderView(JsonObject f) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"id", "t", "user", "is_open"}) v.add(key, f.get(key));
        return v;
    }

    private JsonObject userItem(JsonObject u) {
        JsonObject z = new JsonObject();
        z.add("user", store.userView(u));
        return z;
    }

    // ---- helpers ----

    private JsonArray page(List<JsonObject> all, String page, int size, JsonObject viewer) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, parse(page)) * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) out.add(store.commodityView(all.get(i), viewer));
        return out;
    }

    /** Adds (on) or removes the id in the array field; answers the array's new size. */
    private static int toggle(JsonObject o, String field, String id, boolean on) {
        if (!o.has(field)) o.add(field, new JsonArray());
        JsonArray a = o.getAsJsonArray(field);
        JsonPrimitive p = new JsonPrimitive(id);
        if (on && !a.contains(p)) a.add(p);
        if (!on) a.remove(p);
        return a.size();
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
