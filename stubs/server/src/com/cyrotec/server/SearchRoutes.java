package com.cyrotec.server;

import static com.cyrotec.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Search: hot searches ("hot_searches", ranked by how often each word was searched with results), search over
 * the "commodities" by keyword, tag id or #topic#, ten a page, with the filters of "search_filters" (category,
 * tags, sort) sent as JSON in the path; all commodities by page; follow and unfollow a tag (the user's "hobbies",
 * which the app keeps in its local label table).
 */
public class SearchRoutes {
    static final int PAGE_SIZE = 10;

    private final Store store;

    public SearchRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/search/hots/{count}", this::hots);
        r.get("/api/search/{type}/{keyword}/{page}", q -> search(q, null));
        r.get("/api/search/{type}/{keyword}/{page}/{filter...}", q -> search(q, q.var("filter")));
        r.get("/api/tags/filters", q -> filters());
        r.get("/api/commodities/all/pages/{page}", this::allPages);
        r.post("/api/users/{id}/tags/{tag}", q -> follow(q, true));
        r.delete("/api/users/{id}/tags/{tag}", q -> follow(q, false));
    }

    /** HotSearchBean: {hots: [{id, t}]}, the most searched first, at most {count}. */
    private Object hots(Request q) {
        int count = number(q.var("count"));
        List<JsonObject> hots = store.list("hot_searches");
        hots.sort(Comparator.comparingInt((JsonObject h) -> h.has("count") ? h.get("count").getAsInt() : 0).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject h : hots.subList(0, Math.min(Math.max(count, 0), hots.size()))) {
            JsonObject v = new JsonObject();
            v.add("id", h.get("id"));
            v.add("t", h.get("t"));
            out.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("hots", out);
        return o;
    }

    /**
     * SearchResultBean: {items, total, tag}. keyword/: every word in the title, description or a tag's name;
     * tag/: the commodities with that tag id, and the tag; activity/: "#topic#" in the title or description, or a
     * tag named topic, and that tag. A first keyword page with results counts the word as searched once more.
     */
    private Object search(Request q, String filterText) {
        String type = q.var("type");
        String keyword = q.var("keyword").trim();
        int page = number(q.var("page"));
        JsonObject filter;
        try {
            filter = filterText == null || filterText.isEmpty() ? new JsonObject() : JsonParser.parseString(filterText).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(400, "筛选条件应为 JSON 对象");
        }
        JsonObject tag = null;
        List<JsonObject> found = new ArrayList<>();
        switch (type) {
            case "keyword" -> {
                String[] words = keyword.toLowerCase(Locale.ROOT).split("\\s+");
                for (JsonObject c : store.list("commodities")) {
                    String text = (str(c, "t") + " " + str(c, "d") + " " + String.join(" ", tagNames(c))).toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String w : words) all &= text.contains(w);
                    if (all) found.add(c);
                }
            }
            case "tag" -> {
                tag = store.find("tags", keyword);
                if (tag == null) return fail(404, "没有这个标签");
                for (JsonObject c : store.list("commodities")) {
                    if (tagIds(c).contains(keyword)) found.add(c);
                }
            }
            case "activity" -> {
                tag = store.first("tags", "t", keyword);
                for (JsonObject c : store.list("commodities")) {
                    if ((str(c, "t") + str(c, "d")).contains("#" + keyword + "#") || tagNames(c).contains(keyword)) found.add(c);
                }
            }
            default -> {
                return fail(404, "没有这种搜索: " + type);
            }
        }
        found = applyFilter(found, filter);
        if (type.equals("keyword") && page == 0 && !found.isEmpty()) countSearch(keyword);
        JsonObject o = page(found, page, "items");
        if (tag != null) o.add("tag", store.tagView(tag));
        return o;
    }

    /** HomeIndexDataBean: {list, total}, the newest first. */
    private Object allPages(Request q) {
        List<JsonObject> all = store.list("commodities");
        all.sort(Comparator.comparing((JsonObject c) -> str(c, "at")).reversed());
        return page(all, number(q.var("page")), "list");
    }

    /** FilterBean: {items: [[{t, d}]]}: the category group, one group per tag group, the sort group; entry 0 of each is "all". */
    private Object filters() {
        JsonArray groups = new JsonArray();
        for (JsonObject group : store.list("search_filters")) {
            JsonArray items = new JsonArray();
            if (group.has("tags")) {
                items.add(entry(str(group, "all"), ""));
                for (JsonElement id : group.getAsJsonArray("tags")) {
                    JsonObject tag = store.find("tags", id.getAsString());
                    if (tag != null) items.add(entry(str(tag, "t"), id.getAsString()));
                }
            } else {
                items.addAll(group.getAsJsonArray("items"));
            }
            groups.add(items);
        }
        JsonObject o = new JsonObject();
        o.add("items", groups);
        return o;
    }

    /** Status: {status: 200}; the tag is added to (or removed from) the user's hobbies. */
    private Object follow(Request q, boolean follow) {
        JsonObject user = store.find("users", q.var("id"));
        if (user == null) return fail(404, "用户还没有注册");
        String tagId = q.var("tag");
        if (store.find("tags", tagId) == null) return fail(404, "没有这个标签");
        if (!user.has("hobbies")) user.add("hobbies", new JsonArray());
        JsonArray hobbies = user.getAsJsonArray("hobbies");
        JsonPrimitive id = new JsonPrimitive(tagId);
        if (follow && !hobbies.contains(id)) hobbies.add(id);
        if (!follow) hobbies.remove(id);
        return ok();
    }

    // ---- helpers ----

    /** Category and tags narrow the list; sort "new" (newest first), "hot" (most liked first), "price" (cheapest first). */
    private List<JsonObject> applyFilter(List<JsonObject> list, JsonObject filter) {
        String category = str(filter, "category");
        List<String> tags = new ArrayList<>();
        if (filter.has("tags") && filter.get("tags").isJsonArray()) {
            for (JsonElement t : filter.getAsJsonArray("tags")) tags.add(t.getAsString());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) {
            if ((category.isEmpty() || category.equals(str(c, "category"))) && tagIds(c).containsAll(tags)) out.add(c);
        }
        switch (str(filter, "sort")) {
            case "new" -> out.sort(Comparator.comparing((JsonObject c) -> str(c, "at")).reversed());
            case "hot" -> out.sort(Comparator.comparingInt((JsonObject c) -> zans(c)).reversed());
            case "price" -> out.sort(Comparator.comparingDouble((JsonObject c) -> price(c)));
            default -> { }
        }
        return out;
    }

    private JsonObject page(List<JsonObject> list, int page, String key) {
        JsonArray items = new JsonArray();
        int from = Math.max(page, 0) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, list.size()); i++) items.add(store.commodityView(list.get(i), null));
        JsonObject o = new JsonObject();
        o.add(key, items);
        o.addProperty("total", list.size());
        return o;
    }

    private void countSearch(String keyword) {
        JsonObject hot = store.first("hot_searches", "t", keyword);
        if (hot == null) {
            hot = new JsonObject();
            hot.addProperty("t", keyword);
            hot.addProperty("count", 0);
            store.add("hot_searches", hot);
        }
        hot.addProperty("count", hot.get("count").getAsInt() + 1);
    }

    private List<String> tagIds(JsonObject c) {
        List<String> ids = new ArrayList<>();
        if (c.has("tags")) {
            for (JsonElement t : c.getAsJsonArray("tags")) ids.add(t.isJsonPrimitive() ? t.getAsString() : str(t.getAsJsonObject(), "id"));
        }
        return ids;
    }

    private List<String> tagNames(JsonObject c) {
        List<String> names = new ArrayList<>();
        for (String id : tagIds(c)) {
            JsonObject tag = store.find("tags", id);
            if (tag != null) names.add(str(tag, "t"));
        }
        return names;
    }

    private static int zans(JsonObject c) {
        if (c.has("zans") && c.get("zans").isJsonArray()) return c.getAsJsonArray("zans").size();
        return c.has("zans_count") ? c.get("zans_count").getAsInt() : 0;
    }

    private static double price(JsonObject c) {
        try {
            return Double.parseDouble(str(c, "p"));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static JsonObject entry(String t, String d) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        o.addProperty("d", d);
        return o;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
