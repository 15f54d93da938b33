package com.cyrotec.server;

import static com.cyrotec.server.Store.ids;
import static com.cyrotec.server.Store.str;
import static com.cyrotec.server.Store.trim;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Mine (用户中心): a user's page, follow and unfollow, a user's friends and fans, notices, chat, and the
 * folder edits of the folder screen (public switch, rename, remove a commodity, delete). Collections:
 * "follows" ({from, to}), "notices" ({user, partner, type, data: {commodity|topic|activity}, at, read}),
 * "messages" ({from, to, msg, original?, waterfall?, at, read}); folders live in "favorites" (see CommodityRoutes,
 * which also creates them). A follow or unfollow leaves a notice for the followed user.
 */
public class MineRoutes {
    /** The notice kinds; the app reads the code of each kind from "types" and compares. */
    private static final String[] TYPES = {"commodity_zan", "commodity_comment_at", "commodity_comment",
            "commodity_comment_reply", "topic_comment_at", "topic_comment", "topic_comment_reply", "follow", "unfollow",
            "activity_comment_at", "activity_comment", "activity_comment_reply"};

    private final Store store;

    public MineRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/users/{id}", this::profile);
        r.post("/api/users/{id}/follow/{other}", q -> follow(q, true));
        r.post("/api/users/{id}/unfollow/{other}", q -> follow(q, false));
        r.get("/api/users/{id}/friends", this::friends);
        r.get("/api/users/{id}/notices", this::notices);
        r.post("/api/notices/{id}/readall", q -> readAll(q, "notices", "user"));
        r.get("/api/users/{id}/messages/from/{name}", this::partner);
        r.get("/api/chat/{id}/to/{other}", this::chat);
        r.post("/api/chat/{id}/to/{other}", this::send);
        r.post("/api/messages/to/{id}/readall", q -> readAll(q, "messages", "to"));
        r.post("/api/favorites/{fid}/is_open", this::setOpen);
        r.post("/api/favorites/{fid}/name", this::rename);
        r.delete("/api/favorites/{fid}/commodities/{cid}", this::removeCommodity);
        r.delete("/api/favorites/{fid}", this::deleteFolder);
    }

    /**
     * UserFolder: {item, favorites, topics, activities, hobbies, followers: {items}, fans: {items}, notices, messages,
     * open_favorites_count}; {} (no item) for an unknown user. The user of the access_token is the viewer. Others see
     * only open folders, and nothing of a private user; the unread counts are the owner's only. Topics and activities
     * are the ones the user liked.
     */
    private Object profile(Request q) {
        JsonObject user = store.find("users", q.var("id"));
        if (user == null) return new JsonObject();
        String id = q.var("id");
        JsonObject viewer = store.userByToken(q.token());
        boolean own = viewer != null && id.equals(viewer.get("id").getAsString());
        boolean shown = own || store.userView(user).get("is_public").getAsBoolean();
        JsonObject o = new JsonObject();
        o.add("item", store.userView(user));
        JsonArray favorites = new JsonArray();
        int open = 0;
        for (JsonObject f : store.list("favorites")) {
            if (!id.equals(str(f, "user"))) continue;
            boolean isOpen = !f.has("is_open") || f.get("is_open").getAsBoolean();
            if (isOpen) open++;
            if (shown && (own || isOpen)) favorites.add(folderView(f));
        }
        o.add("favorites", favorites);
        o.add("topics", liked("topics", id, shown));
        o.add("activities", liked("activities", id, shown));
        JsonArray hobbies = new JsonArray();
        for (String tagId : ids(user, "hobbies")) {
            JsonObject tag = store.find("tags", tagId);
            if (tag == null) continue;
            JsonObject t = new JsonObject();
            for (String key : new String[] {"id", "t", "cover_original", "cover_thumb"}) copy(tag, t, key);
            hobbies.add(store.images(t));
        }
        o.add("hobbies", hobbies);
        o.add("followers", users(follows("from", id, "to")));
        o.add("fans", users(follows("to", id, "from")));
        o.addProperty("notices", own ? unread("notices", "user", id) : 0);
        o.addProperty("messages", own ? unread("messages", "to", id) : 0);
        o.addProperty("open_favorites_count", open);
        return o;
    }

    /** Status: user {id} (the token's) follows or unfollows {other}; {other} gets a notice. */
    private Object follow(Request q, boolean on) {
        JsonObject user = owner(q);
        if (user == null) return fail(403, "请先登录");
        String id = q.var("id");
        String other = q.var("other");
        if (store.find("users", other) == null) return fail(404, "用户不存在");
        if (id.equals(other)) return fail(400, "不能关注自己");
        JsonObject follow = null;
        for (JsonObject f : store.list("follows")) {
            if (id.equals(str(f, "from")) && other.equals(str(f, "to"))) follow = f;
        }
        if (on == (follow != null)) return fail(409, on ? "已经关注了" : "还没有关注");
        if (on) {
            follow = new JsonObject();
            follow.addProperty("from", id);
            follow.addProperty("to", other);
            store.add("follows", follow);
        } else {
            store.remove("follows", follow);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("user", other);
        notice.addProperty("partner", id);
        notice.addProperty("type", on ? "follow" : "unfollow");
        notice.add("data", new JsonObject());
        notice.addProperty("read", false);
        store.add("notices", notice);
        return ok();
    }

    /** UserFansBean: {followers: {items}, fans: {items}} of user {id}; needs a live token. */
    private Object friends(Request q) {
        if (store.userByToken(q.token()) == null) return fail(403, "请先登录");
        if (store.find("users", q.var("id")) == null) return fail(404, "用户不存在");
        JsonObject o = new JsonObject();
        o.add("followers", users(follows("from", q.var("id"), "to")));
        o.add("fans", users(follows("to", q.var("id"), "from")));
        return o;
    }

    /** UserNoticesBean: {items: [{partner, data, at, type}] newest first, types: {kind: code}}. */
    private Object notices(Request q) {
        if (owner(q) == null) return fail(403, "请先登录");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : store.list("notices")) {
            if (q.var("id").equals(str(n, "user"))) mine.add(n);
        }
        mine.sort(Comparator.comparing((JsonObject n) -> str(n, "at")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject n : mine) {
            JsonObject v = new JsonObject();
            JsonObject partner = store.find("users", str(n, "partner"));
            if (partner != null) v.add("partner", store.userView(partner));
            v.add("data", n.has("data") ? n.get("data").deepCopy() : new JsonObject());
            v.add("at", n.get("at"));
            v.add("type", n.get("type"));
            items.add(v);
        }
        JsonObject types = new JsonObject();
        for (String t : TYPES) types.addProperty(t, t);
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.add("types", types);
        return o;
    }

    /** Marks read what was sent to user {id}: its notices or the messages to it. */
    private Object readAll(Request q, String collection, String field) {
        if (owner(q) == null) return fail(403, "请先登录");
        for (JsonObject o : store.list(collection)) {
            if (q.var("id").equals(str(o, field))) o.addProperty("read", true);
        }
        return ok();
    }

    /** CyroTecImBean: {from: User}, the user called {name} that user {id} chats with. */
    private Object partner(Request q) {
        if (owner(q) == null) return fail(403, "请先登录");
        JsonObject from = store.first("users", "nickname", q.var("name"));
        if (from == null) return fail(404, "用户不存在");
        JsonObject o = ok();
        o.add("from", store.userView(from));
        return o;
    }

    /** IMBean: {items: [IMList]}, the messages between {id} and {other}, oldest first. */
    private Object chat(Request q) {
        if (owner(q) == null) return fail(403, "请先登录");
        List<JsonObject> talk = new ArrayList<>();
        for (JsonObject m : store.list("messages")) {
            String from = str(m, "from");
            String to = str(m, "to");
            if (from.equals(q.var("id")) && to.equals(q.var("other")) || from.equals(q.var("other")) && to.equals(q.var("id"))) {
                talk.add(m);
            }
        }
        talk.sort(Comparator.comparing((JsonObject m) -> str(m, "at")));
        JsonArray items = new JsonArray();
        for (JsonObject m : talk) items.add(messageView(m));
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** SendTxtBean: {status, item: IMList}; a text "txt" or a picture "photo" from {id} to {other}. */
    private Object send(Request q) {
        if (owner(q) == null) return fail(403, "请先登录");
        if (store.find("users", q.var("other")) == null) return fail(404, "用户不存在");
        Store.Blob photo = q.file("photo");
        String txt = trim(q.param("txt"));
        if (photo == null && txt.isEmpty()) return fail(400, "请输入内容");
        JsonObject m = new JsonObject();
        m.addProperty("from", q.var("id"));
        m.addProperty("to", q.var("other"));
        m.addProperty("msg", txt);
        m.addProperty("read", false);
        store.add("messages", m);
        if (photo != null) {
            String path = "/images/chat/" + m.get("id").getAsString() + (photo.type().endsWith("png") ? ".png" : ".jpg");
            store.putFile(path, photo);
            m.addProperty("original", path);
            m.addProperty("waterfall", path);
        }
        JsonObject o = ok();
        o.add("item", messageView(m));
        return o;
    }

    /** Switches the token user's folder open ("true") or closed ("false"). */
    private Object setOpen(Request q) {
        JsonObject f = ownFolder(q);
        if (f == null) return fail(404, "收藏夹不存在");
        String value = trim(q.param("is_open"));
        if (!value.equals("true") && !value.equals("false")) return fail(400, "is_open 应为 true 或 false");
        f.addProperty("is_open", Boolean.parseBoolean(value));
        return ok();
    }

    /** Renames the token user's folder; the name must be new among the user's folders. */
    private Object rename(Request q) {
        JsonObject f = ownFolder(q);
        if (f == null) return fail(404, "收藏夹不存在");
        String name = trim(q.param("name"));
        if (name.length() < 2) return fail(400, "请输入文件夹名字");
        for (JsonObject other : store.list("favorites")) {
            if (other != f && str(other, "user").equals(str(f, "user")) && name.equals(str(other, "t"))) {
                return fail(409, "收藏夹名字已存在");
            }
        }
        f.addProperty("t", name);
        return ok();
    }

    /** Takes commodity {cid} out of the token user's folder {fid}. */
    private Object removeCommodity(Request q) {
        JsonObject f = ownFolder(q);
        if (f == null) return fail(404, "收藏夹不存在");
        if (!f.has("commodities") || !f.getAsJsonArray("commodities").remove(new com.google.gson.JsonPrimitive(q.var("cid")))) {
            return fail(404, "收藏夹里没有这个商品");
        }
        return ok();
    }

    /** Deletes the token user's folder {fid}. */
    private Object deleteFolder(Request q) {
        JsonObject f = ownFolder(q);
        if (f == null) return fail(404, "收藏夹不存在");
        store.remove("favorites", f);
        return ok();
    }

    // ---- helpers ----

    /** Favorites: {id, t, user, is_open, commodities: [Commodities]}, newest commodity last. */
    private JsonObject folderView(JsonObject f) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"id", "t", "user", "is_open"}) copy(f, v, key);
        JsonArray commodities = new JsonArray();
        for (String cid : ids(f, "commodities")) {
            JsonObject c = store.find("commodities", cid);
            if (c == null) continue;
            JsonObject cv = new JsonObject();
            for (String key : new String[] {"id", "t", "p", "currency", "photos"}) copy(c, cv, key);
            cv.addProperty("zans_count", ids(c, "zans").size());
            commodities.add(store.images(cv));
        }
        v.add("commodities", commodities);
        return v;
    }

    /** The items of a collection that user {id} liked, with their covers. */
    private JsonArray liked(String collection, String id, boolean shown) {
        JsonArray out = new JsonArray();
        if (!shown) return out;
        for (JsonObject o : store.list(collection)) {
            if (!ids(o, "zans").contains(id)) continue;
            JsonObject v = new JsonObject();
            for (String key : new String[] {"id", "t", "cover_original", "cover_thumb", "cover_content"}) copy(o, v, key);
            out.add(store.images(v));
        }
        return out;
    }

    /** The user ids in field {out} of the follows whose field {by} is {id}. */
    private List<String> follows(String by, String id, String out) {
        List<String> ids = new ArrayList<>();
        for (JsonObject f : store.list("follows")) {
            if (id.equals(str(f, by))) ids.add(str(f, out));
        }
        return ids;
    }

    /** FriendInfo: {items: [User]}. */
    private JsonObject users(List<String> ids) {
        JsonArray items = new JsonArray();
        for (String id : ids) {
            JsonObject u = store.find("users", id);
            if (u != null) items.add(store.userView(u));
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    private int unread(String collection, String field, String id) {
        int n = 0;
        for (JsonObject o : store.list(collection)) {
            if (id.equals(str(o, field)) && !(o.has("read") && o.get("read").getAsBoolean())) n++;
        }
        return n;
    }

    /** IMList: {from: User, msg, original, waterfall, at}. */
    private JsonObject messageView(JsonObject m) {
        JsonObject v = new JsonObject();
        JsonObject from = store.find("users", str(m, "from"));
        if (from != null) v.add("from", store.userView(from));
        for (String key : new String[] {"msg", "original", "waterfall", "at"}) copy(m, v, key);
        return store.images(v).getAsJsonObject();
    }

    /** The user of the request's token when it is user {id} of the path, else null. */
    private JsonObject owner(Request q) {
        JsonObject user = store.userByToken(q.token());
        return user != null && user.get("id").getAsString().equals(q.var("id")) ? user : null;
    }

    /** Folder {fid} when it belongs to the user of the request's token, else null. */
    private JsonObject ownFolder(Request q) {
        JsonObject user = store.userByToken(q.token());
        JsonObject f = store.find("favorites", q.var("fid"));
        return user != null && f != null && user.get("id").getAsString().equals(str(f, "user")) ? f : null;
    }

    private static void copy(JsonObject from, JsonObject to, String key) {
        if (from.has(key)) to.add(key, from.get(key).deepCopy());
    }
}
