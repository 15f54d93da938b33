package com.cyrotec.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The plain web pages the app opens in its WebView (about us, agreement, rules), written from the `pages`
 * collection of the seed data.
 */
public class PageRoutes {
    private final Store store;

    public PageRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        for (String page : new String[] {"aboutus", "agreement", "rules"}) {
            r.get("/" + page, q -> {
                JsonObject p = store.find("pages", page);
                if (p == null) return Router.fail(404, "no page " + page);
                String html = "<html><head><meta charset=\"utf-8\"><title>" + p.get("title").getAsString()
                        + "</title></head><body><h3>" + p.get("title").getAsString() + "</h3><p>"
                        + p.get("body").getAsString() + "</p></body></html>";
                return new Router.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            });
        }
    }
}
