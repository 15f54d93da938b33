package com.cyrotec.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Paths of the app's older (WebView) screens: a user's public flag as the old settings screen reads it, the
 * avatar upload (and sign-up) of the older third-party sign-up, and downloads of files the server holds under
 * /download/ (e.g. an app update, put there with Store.putFile).
 */
public class OldVersionRoutes {
    private final Store store;

    public OldVersionRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/users/{id}/info/public", this::publicFlag);
        r.post("/api/upload", this::upload);
        r.get("/download/{name...}", q -> {
            Store.Blob file = store.file("/download/" + q.var("name"));
            return file == null ? new Router.Status(404, fail(404, "没有这个文件")) : new Router.Raw(file.type(), file.bytes());
        });
    }

    /**
     * upyun.UpYunUtilClass's upload: the file is kept under path (served back at /images/path); with register
     * "true" an account is also made from nickname and password with that avatar: {status: 200, user} where
     * user has "_id" as the older sign-up reads it.
     */
    private Object upload(Request q) {
        Store.Blob file = q.file("file");
        String path = Store.trim(q.param("path")).replaceAll("^/+", "");
        if (file == null || path.isEmpty()) return fail(400, "缺少文件");
        store.putFile("/images/" + path, file);
        JsonObject o = ok();
        if (!"true".equals(q.param("register"))) return o;
        String nickname = Store.trim(q.param("nickname"));
        String password = q.param("password");
        if (nickname.isEmpty() || password == null || password.isEmpty()) return fail(400, "请填写昵称和密码");
        if (store.first("users", "nickname", nickname) != null) return fail(409, "这个昵称已经被使用了");
        JsonObject user = new JsonObject();
        user.addProperty("nickname", nickname);
        user.addProperty("icon", "/images/" + path);
        user.addProperty("is_public", true);
        user.add("hobbies", new JsonArray());
        store.setPassword(user, password);
        store.add("users", user);
        JsonObject view = store.userView(user);
        view.add("_id", view.get("id"));
        o.add("user", view);
        return o;
    }

    /** {status: 200, public: true|false}: whether the user shows their profile to others. */
    private Object publicFlag(Request q) {
        JsonObject user = store.find("users", q.var("id"));
        if (user == null) return fail(404, "没有这个用户");
        JsonObject o = ok();
        o.addProperty("public", !user.has("is_public") || user.get("is_public").getAsBoolean());
        return o;
    }
}
