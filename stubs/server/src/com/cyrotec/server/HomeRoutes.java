package com.cyrotec.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * The home page and the topics (攻略): the home header (banners, funcs, ad fragments), the topics
 * feed, a topic with its commodities and comments, liking a topic and commenting on it (the commodity
 * pages the home page lists are the choice pages of {@link CommodityRoutes}). Likes are the ids of
 * the users in "zans"; a topic's comments are the "topic_comments" whose "topic" is its id. Pages
 * hold {@value #PAGE} items.
 */
public class HomeRoutes {
    static final int PAGE = 10;

    private final Store store;

    public HomeRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/home", q -> home());
        r.get("/api/topics/pages/{page}", this::topicPage);
        r.get("/api/topics/{id}", this::topic);
        r.get("/api/topics/{id}/comments/{page}", this::comments);
        r.post("/api/topics/{id}/comments", this::comment);
        r.post("/api/topics/{id}/zans", q -> zan(q, true));
        r.post("/api/topics/{id}/zans/cancel", q -> zan(q, false));
    }

    /** HomeTopBean: {banners, funcs, fragments: [{ads}]}. */
    private Object home() {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"banners", "funcs", "fragments"}) {
            JsonArray items = new JsonArray();
            store.list(key).forEach(items::add);
            o.add(key, store.images(items));
        }
        return o;
    }

    /** GongLueBean: {list: [GongLue], total}, newest first. */
    private Object topicPage(Request q) {
        String me = userId(q);
        List<JsonObject> all = store.list("topics");
        all.sort(Comparator.comparing((JsonObject t) -> t.get("at").getAsString()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject t : page(all, q.var("page"))) {
            JsonObject v = topicView(t, me);
            v.remove("c");
            v.remove("commodities");
            list.add(v);
        }
        return page(list, all.size());
    }

    /** GongLueDetailBean: {item: GongLue with its content c and commodities}; no item when there is no such topic. */
    private Object topic(Request q) {
        JsonObject t = store.find("topics", q.var("id"));
        JsonObject o = new JsonObject();
        if (t != null) o.add("item", topicView(t, userId(q)));
        return o;
    }

    /** CommentsBean: {items: [CommentsItems]}, newest first. */
    private Object comments(Request q) {
        List<JsonObject> all = topicComments(q.var("id"));
        all.sort(Comparator.comparing((JsonObject c) -> c.get("at").getAsString()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject c : page(all, q.var("page"))) {
            JsonObject v = new JsonObject();
            for (String key : new String[] {"id", "c", "at"}) v.add(key, c.get(key));
            v.add("user", user(c.get("user")));
            JsonArray zans = new JsonArray();
            for (JsonElement id : c.getAsJsonArray("zans")) {
                JsonObject zan = new JsonObject();
                zan.add("user", user(id));
                zans.add(zan);
            }
            v.add("zans", zans);
            v.addProperty("zans_count", zans.size());
            JsonArray subs = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("sub_comments")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject sv = new JsonObject();
                sv.add("user", user(s.get("user")));
                sv.add("main", user(s.get("main")));
                sv.add("c", s.get("c"));
                subs.add(sv);
            }
            v.add("sub_comments", subs);
            items.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** A comment (field "comment"), or with "parent" and "main" a reply to comment parent answering user main. */
    private Object comment(Request q) {
        JsonObject me = store.userByToken(q.token());
        if (me == null) return fail(403, "请先登录");
        if (store.find("topics", q.var("id")) == null) return fail(404, "没有这个攻略");
        String text = q.param("comment") == null ? "" : q.param("comment").trim();
        if (text.isEmpty()) return fail(400, "请填写评论");
        String parent = q.param("parent");
        if (parent != null && !parent.isEmpty()) {
            JsonObject p = store.find("topic_comments", parent);
            if (p == null || !p.get("topic").getAsString().equals(q.var("id"))) return fail(404, "没有这条评论");
            if (store.find("users", q.param("main")) == null) return fail(404, "没有这个用户");
            JsonObject sub = new JsonObject();
            sub.add("user", me.get("id"));
            sub.addProperty("main", q.param("main"));
            sub.addProperty("c", text);
            p.getAsJsonArray("sub_comments").add(sub);
        } else {
            JsonObject c = new JsonObject();
            c.addProperty("topic", q.var("id"));
            c.add("user", me.get("id"));
            c.addProperty("c", text);
            c.add("zans", new JsonArray());
            c.add("sub_comments", new JsonArray());
            store.add("topic_comments", c);
        }
        return ok();
    }

    /** Status: {status: 200, result: the topic's like count}. */
    private Object zan(Request q, boolean like) {
        JsonObject me = store.userByToken(q.token());
        if (me == null) return fail(403, "请先登录");
        JsonObject t = store.find("topics", q.var("id"));
        if (t == null) return fail(404, "没有这个攻略");
        JsonArray zans = t.getAsJsonArray("zans");
        zans.remove(me.get("id"));
        if (like) zans.add(me.get("id"));
        JsonObject o = ok();
        o.addProperty("result", zans.size());
        return o;
    }

    // ---- views ----

    private JsonObject topicView(JsonObject t, String me) {
        JsonObject v = store.images(t).getAsJsonObject();
        JsonArray zans = (JsonArray) v.remove("zans");
        v.addProperty("zans_count", zans.size());
        v.addProperty("zaned", me != null && zans.contains(new JsonPrimitive(me)));
        v.addProperty("comments_count", topicComments(t.get("id").getAsString()).size());
        JsonArray commodities = new JsonArray();
        JsonObject viewer = me == null ? null : store.find("users", me);
        if (t.has("commodities")) {
            for (JsonElement id : t.getAsJsonArray("commodities")) {
                JsonObject c = store.find("commodities", id.getAsString());
                if (c != null) commodities.add(store.commodityView(c, viewer));
            }
        }
        v.add("commodities", commodities);
        return v;
    }

    private JsonElement user(JsonElement id) {
        JsonObject u = id == null || id.isJsonNull() ? null : store.find("users", id.getAsString());
        return u == null ? null : store.userView(u);
    }

    // ---- helpers ----

    private List<JsonObject> topicComments(String topic) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.list("topic_comments")) {
            if (c.get("topic").getAsString().equals(topic)) out.add(c);
        }
        return out;
    }

    /** The id of the token's user, or null when there is no token or it is unknown. */
    private String userId(Request q) {
        JsonObject me = store.userByToken(q.token());
        return me == null ? null : me.get("id").getAsString();
    }

    private static <T> List<T> page(List<T> all, String page) {
        int from = Integer.parseInt(page) * PAGE;
        return from >= all.size() ? List.of() : all.subList(Math.max(from, 0), Math.min(from + PAGE, all.size()));
    }

    private static JsonObject page(JsonArray list, int total) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", total);
        return o;
    }
}
