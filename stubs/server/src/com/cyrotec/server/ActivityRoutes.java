package com.cyrotec.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Activities (资讯 / 活动), collection "activities": pages of the list, hot activities, one activity with its
 * content, its comments, like and unlike, and a new comment or reply. An activity keeps the ids of the users
 * who liked it in "zans"; "zaned" is worked out for the user of the request's token. Comments are the collection
 * "activity_comments" ({id, activity, user, c, at}; a reply also has "parent" (a comment) and "main" (a user)).
 */
public class ActivityRoutes {
    static final int PAGE_SIZE = 10;
    static final int COMMENTS_PAGE_SIZE = 20;

    private final Store store;

    public ActivityRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/activities/pages/{page}", this::page);
        r.get("/api/activities/hots/{count}", this::hots);
        r.get("/api/activities/{id}", this::detail);
        r.get("/api/activities/{id}/comments/{page}", this::comments);
        r.post("/api/activities/{id}/zans", q -> zan(q, true));
        r.post("/api/activities/{id}/zans/cancel", q -> zan(q, false));
        r.post("/api/activities/{id}/comments", this::comment);
    }

    /** HuoDongBean: {list: [HuoDong], total}, newest first. */
    private Object page(Request q) {
        List<JsonObject> all = store.list("activities");
        all.sort(Comparator.comparing((JsonObject a) -> OffsetDateTime.parse(a.get("at").getAsString())).reversed());
        int from = Math.min(Integer.parseInt(q.var("page")) * PAGE_SIZE, all.size());
        JsonObject user = store.userByToken(q.token());
        JsonArray list = new JsonArray();
        for (JsonObject a : all.subList(from, Math.min(from + PAGE_SIZE, all.size()))) list.add(view(a, user, false));
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", all.size());
        return o;
    }

    /** TopicBean: {hots: [{id, t}]}, the most liked activities first. */
    private Object hots(Request q) {
        List<JsonObject> all = store.list("activities");
        all.sort(Comparator.comparingInt((JsonObject a) -> zans(a).size()).reversed());
        JsonArray hots = new JsonArray();
        for (JsonObject a : all.subList(0, Math.min(Integer.parseInt(q.var("count")), all.size()))) {
            JsonObject h = new JsonObject();
            h.add("id", a.get("id"));
            h.add("t", a.get("t"));
            hots.add(h);
        }
        JsonObject o = new JsonObject();
        o.add("hots", hots);
        return o;
    }

    /** HuoDongDetailBean: {item: HuoDong with its content c}; no item for an unknown id. */
    private Object detail(Request q) {
        JsonObject a = store.find("activities", q.var("id"));
        if (a == null) return fail(404, "活动不存在");
        JsonObject o = ok();
        o.add("item", view(a, store.userByToken(q.token()), true));
        return o;
    }

    /** CommentsBean: {items: [{id, user, c, at, sub_comments: [{user, main, c}], zans_count, zans}]}, newest first. */
    private Object comments(Request q) {
        JsonObject a = store.find("activities", q.var("id"));
        if (a == null) return fail(404, "活动不存在");
        List<JsonObject> all = new ArrayList<>(), top = new ArrayList<>();
        for (JsonObject c : store.list("activity_comments")) if (c.get("activity").equals(a.get("id"))) all.add(c);
        for (JsonObject c : all) if (!c.has("parent")) top.add(c);
        top.sort(Comparator.comparing((JsonObject c) -> OffsetDateTime.parse(c.get("at").getAsString())).reversed());
        int from = Math.min(Integer.parseInt(q.var("page")) * COMMENTS_PAGE_SIZE, top.size());
        JsonArray items = new JsonArray();
        for (JsonObject c : top.subList(from, Math.min(from + COMMENTS_PAGE_SIZE, top.size()))) {
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("user", user(c.get("user").getAsString()));
            item.add("c", c.get("c"));
            item.add("at", c.get("at"));
            JsonArray subs = new JsonArray();
            for (JsonObject s : all) {
                if (!s.has("parent") || !s.get("parent").equals(c.get("id"))) continue;
                JsonObject sub = new JsonObject();
                sub.add("user", user(s.get("user").getAsString()));
                sub.add("main", user(s.get("main").getAsString()));
                sub.add("c", s.get("c"));
                subs.add(sub);
            }
            item.add("sub_comments", subs);
            JsonArray zans = new JsonArray();
            for (JsonElement id : zans(c)) {
                JsonObject zan = new JsonObject();
                zan.add("user", user(id.getAsString()));
                zans.add(zan);
            }
            item.addProperty("zans_count", zans.size());
            item.add("zans", zans);
            items.add(item);
        }
        JsonObject o = ok();
        o.add("items", items);
        return o;
    }

    /** Status: {status, result: the new like count}; 403 without a live token. */
    private Object zan(Request q, boolean add) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        JsonObject a = store.find("activities", q.var("id"));
        if (a == null) return fail(404, "活动不存在");
        JsonArray zans = zans(a);
        zans.remove(user.get("id"));
        if (add) zans.add(user.get("id"));
        JsonObject o = ok();
        o.addProperty("result", zans.size());
        return o;
    }

    /** A comment (body "comment"), or a reply to the comment "parent" addressed to the user "main"; 403 without a live token. */
    private Object comment(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        JsonObject a = store.find("activities", q.var("id"));
        if (a == null) return fail(404, "活动不存在");
        String text = q.param("comment") == null ? "" : q.param("comment").trim();
        if (text.isEmpty()) return fail(400, "评论不能为空");
        JsonObject c = new JsonObject();
        c.add("activity", a.get("id"));
        c.add("user", user.get("id"));
        c.addProperty("c", text);
        String parent = q.param("parent");
        if (parent != null && !parent.isEmpty()) {
            JsonObject p = store.find("activity_comments", parent);
            if (p == null || !p.get("activity").equals(a.get("id")) || store.find("users", q.param("main")) == null) {
                return fail(404, "回复的评论不存在");
            }
            c.addProperty("parent", parent);
            c.addProperty("main", q.param("main"));
        }
        store.add("activity_comments", c);
        return ok();
    }

    /** HuoDong as the app reads it; the content c only for the detail. */
    private JsonObject view(JsonObject a, JsonObject user, boolean withContent) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"id", "t", "d", "at", "url", "cover_original", "cover_thumb", "cover_content", "is_out", "show_ext"}) {
            if (a.has(key)) v.add(key, a.get(key));
        }
        if (withContent) v.add("c", a.get("c"));
        v.addProperty("zans_count", zans(a).size());
        v.addProperty("zaned", user != null && zans(a).contains(user.get("id")));
        return store.images(v).getAsJsonObject();
    }

    private JsonElement user(String id) {
        JsonObject u = store.find("users", id);
        return u == null ? null : store.userView(u);
    }

    /** The ids of the users who liked an activity or a comment. */
    private static JsonArray zans(JsonObject a) {
        if (!a.has("zans")) a.add("zans", new JsonArray());
        return a.getAsJsonArray("zans");
    }
}
