package com.cyrotec.server;

import com.google.gson.JsonObject;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Paths of the app's older (WebView) screens: a user's public flag as the old settings screen reads it, and
 * downloads of files the server holds under /download/ (e.g. an app update, put there with Store.putFile).
 */
public class OldVersionRoutes {
    private final Store store;

    public OldVersionRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/users/{id}/info/public", this::publicFlag);
        r.get("/download/{name...}", q -> {
            Store.Blob file = store.file("/download/" + q.var("name"));
            return file == null ? fail(404, "没有这个文件") : new Router.Raw(file.type(), file.bytes());
        });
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
