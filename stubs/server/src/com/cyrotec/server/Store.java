package com.cyrotec.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's in-memory data. Every top-level array of the seed file is a collection of JSON objects
 * ("users", "tags", ... each area adds its own keys); ids are strings, unique over all collections.
 * Beside the collections it keeps the issued tokens, SMS codes and uploaded files, which live only as
 * long as the server runs. Seed users carry a plain "password" that is replaced by its hash on load.
 */
public class Store {
    /** An uploaded file, served back under its path. */
    public record Blob(String type, byte[] bytes) {}

    private record Code(String purpose, String code, long issuedAt) {}

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();   // token -> user id
    private final Map<String, Code> codes = new HashMap<>();      // mobile -> last code issued
    private final Map<String, Blob> files = new HashMap<>();      // path -> uploaded file
    private final SecureRandom random = new SecureRandom();
    private String baseUrl = "";
    private long nextId = 1;

    public static Store load(String file) throws IOException {
        return new Store(JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject());
    }

    public Store(JsonObject data) {
        this.data = data;
        for (String key : data.keySet()) {
            if (!data.get(key).isJsonArray()) continue;
            for (JsonObject o : list(key)) {
                if (o.has("id")) {
                    try {
                        nextId = Math.max(nextId, Long.parseLong(o.get("id").getAsString()) + 1);
                    } catch (NumberFormatException ignored) {
                        // a non-numeric seed id takes no part in numbering
                    }
                }
            }
        }
        for (JsonObject u : list("users")) {
            if (u.has("password")) setPassword(u, u.remove("password").getAsString());
        }
    }

    // ---- collections ----

    /** The objects of a collection (a copy of the list, the objects themselves are live). */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement array = data.get(collection);
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    public synchronized JsonObject find(String collection, String id) {
        return first(collection, "id", id);
    }

    /** The first object whose string field {@code key} equals {@code value}, or null. */
    public synchronized JsonObject first(String collection, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list(collection)) {
            if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    /** Adds an object to a collection, giving it a new id and, if it has none, a creation time "at". */
    public synchronized JsonObject add(String collection, JsonObject o) {
        if (!data.has(collection)) data.add(collection, new JsonArray());
        o.addProperty("id", String.valueOf(nextId++));
        if (!o.has("at")) o.addProperty("at", now());
        data.getAsJsonArray(collection).add(o);
        return o;
    }

    /** Removes an object (the live one from {@link #list}) from its collection; true when it was there. */
    public synchronized boolean remove(String collection, JsonObject o) {
        JsonElement array = data.get(collection);
        if (array == null || !array.isJsonArray()) return false;
        for (java.util.Iterator<JsonElement> it = array.getAsJsonArray().iterator(); it.hasNext(); ) {
            if (it.next() == o) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public static String now() {
        return ISO.format(Instant.now());
    }

    // ---- accounts ----

    public synchronized JsonObject userByThird(String provider, String id) {
        for (JsonObject u : list("users")) {
            if (!u.has("thirds")) continue;
            for (JsonElement t : u.getAsJsonArray("thirds")) {
                JsonObject third = t.getAsJsonObject();
                if (third.get("provider").getAsString().equals(provider) && third.get("id").getAsString().equals(id)) return u;
            }
        }
        return null;
    }

    public synchronized String issueToken(JsonObject user) {
        String token = randomHex(16);
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    /** The user a token was issued to, or null when the token is unknown or was revoked. */
    public synchronized JsonObject userByToken(String token) {
        return token == null ? null : find("users", tokens.get(token));
    }

    public synchronized boolean revokeToken(String token) {
        return token != null && tokens.remove(token) != null;
    }

    public synchronized void revokeTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    public synchronized void setPassword(JsonObject user, String password) {
        user.addProperty("password_sha256", sha256(password));
    }

    public synchronized boolean passwordMatches(JsonObject user, String password) {
        return password != null && user.has("password_sha256")
                && user.get("password_sha256").getAsString().equals(sha256(password));
    }

    /** Issues a random 6-digit SMS code for a mobile and purpose ("signup", "reset"); it is printed, not sent. */
    public synchronized String issueCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, new Code(purpose, code, System.currentTimeMillis()));
        System.out.println("[sms] " + purpose + " code for " + mobile + ": " + code);
        return code;
    }

    /** True when {@code code} is the live code issued to the mobile for the purpose; the code is then used up. */
    public synchronized boolean useCode(String mobile, String purpose, String code) {
        Code c = codes.get(mobile);
        if (c == null || !c.purpose().equals(purpose) || !c.code().equals(code)
                || System.currentTimeMillis() - c.issuedAt() > CODE_LIFETIME_MS) return false;
        codes.remove(mobile);
        return true;
    }

    /** The last code issued to a mobile and not used yet (for in-process tests). */
    public synchronized String lastCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code();
    }

    /** A user as the app's bean reads it: no mobile, password or third-party ids. */
    public synchronized JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"id", "nickname", "icon", "birthday", "city", "province"}) {
            if (u.has(key)) v.add(key, u.get(key));
        }
        String sex = u.has("sex") ? u.get("sex").getAsString() : "";
        v.addProperty("sex_to_s", sex.equals("m") ? "男" : sex.equals("f") ? "女" : "未知");
        v.addProperty("is_public", !u.has("is_public") || u.get("is_public").getAsBoolean());
        return images(v).getAsJsonObject();
    }

    // ---- views shared by the routes ----

    /** A tag as the app's UserTag reads it, without the names of the lists it is on. */
    public synchronized JsonObject tagView(JsonObject tag) {
        JsonObject v = images(tag).getAsJsonObject();
        v.remove("lists");
        return v;
    }

    /**
     * A commodity as the app's Commodities bean reads it, seen by viewer (may be null): the seed object with its user
     * and tags filled in, whether the viewer liked and collected it, and its like, comment and collect counts.
     */
    public synchronized JsonObject commodityView(JsonObject c, JsonObject viewer) {
        JsonObject v = images(c).getAsJsonObject();
        v.remove("user");
        JsonObject owner = find("users", str(c, "user"));
        if (owner != null) v.add("user", userView(owner));
        JsonArray tags = new JsonArray();
        for (String id : ids(c, "tags")) {
            JsonObject tag = find("tags", id);
            if (tag != null) tags.add(tagView(tag));
        }
        v.add("tags", tags);
        String id = c.get("id").getAsString();
        String me = viewer == null ? null : viewer.get("id").getAsString();
        v.addProperty("zaned", me != null && ids(c, "zans").contains(me));
        boolean collected = false;
        for (JsonObject f : list("favorites")) {
            if (ids(f, "commodities").contains(id) && str(f, "user").equals(me)) collected = true;
        }
        v.addProperty("collected", collected);
        v.addProperty("zans_count", ids(c, "zans").size());
        v.addProperty("comments_count", topComments(id).size());
        v.addProperty("collect_count", collectCount(id));
        return v;
    }

    /** The comments on a commodity that answer no other comment. */
    public synchronized List<JsonObject> topComments(String commodityId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("commodity_comments")) {
            if (commodityId.equals(str(c, "commodity")) && !c.has("parent")) out.add(c);
        }
        return out;
    }

    /** The number of folders holding the commodity. */
    public synchronized int collectCount(String commodityId) {
        int n = 0;
        for (JsonObject f : list("favorites")) {
            if (ids(f, "commodities").contains(commodityId)) n++;
        }
        return n;
    }

    // ---- images ----

    public synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The server's own URL, e.g. "http://127.0.0.1:8080", for answers that name a file on it. */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    /** A deep copy in which every string starting with "/images/" is made an absolute URL on this server. */
    public synchronized JsonElement images(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) copy.add(field.getKey(), images(field.getValue()));
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(images(item));
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(baseUrl + e.getAsString());
        }
        return e.deepCopy();
    }

    public synchronized void putFile(String path, Blob blob) {
        files.put(path, blob);
    }

    public synchronized Blob file(String path) {
        return files.get(path);
    }

    // ---- helpers ----

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A field as text, or "" where it is missing or not a plain value. */
    public static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    /** The texts of an array field, or none. */
    public static List<String> ids(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        if (o.has(field) && o.get(field).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(field)) out.add(e.getAsString());
        }
        return out;
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
