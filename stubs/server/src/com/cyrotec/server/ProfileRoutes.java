package com.cyrotec.server;

import static com.cyrotec.server.Store.trim;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Profile editing (SettingUserInfoActivity), delivery addresses (AddressManagerActivity, NewAddressActivity) and the
 * region file (GetCityActivity, GetCityService). Seed keys: "regions" ({code, name, parent, level}: level "1" province,
 * "2" city, "3" district, "4" street) and "addresses" ({id, user, to, phone, province, city, district, street, zip,
 * addr, is_default}; the codes are region codes). The region zip is built from "regions" on each download; its date is
 * the day the server started.
 */
public class ProfileRoutes {
    private static final Pattern CHINESE_DATE = Pattern.compile("(\\d{4})年(\\d{1,2})月(\\d{1,2})[日号]");
    private static final String[] ADDRESS_FIELDS = {"to", "phone", "province", "city", "district", "street", "zip", "addr"};

    private final Store store;
    private final String regionsDate = DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now(ZoneOffset.UTC));
    private int uploads;

    public ProfileRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.post("/api/users/{id}/info", this::saveInfo);
        r.get("/api/addresses", this::addresses);
        r.post("/api/addresses", this::saveAddress);
        r.delete("/api/addresses/{id}", this::deleteAddress);
        r.get("/api/regions/url/{date}", this::regionUrl);
        r.get("/api/regions/zip/{date}", this::regionZip);
    }

    // ---- profile ----

    /**
     * The profile form: id (= the path's user), and the changed fields only: nickname-update, birthday-update
     * ("yyyy年MM月dd日" as the page shows it, or yyyy-MM-dd; empty = no birthday given), sex-update ("1" boy, "0" girl),
     * avatar (file). The app sends no token here. All fields are checked before any is saved: {status: 200, user}.
     */
    private Object saveInfo(Request q) {
        JsonObject user = store.find("users", q.var("id"));
        if (user == null) return fail(404, "用户不存在");
        if (!q.var("id").equals(trim(q.param("id")))) return fail(400, "用户不符");
        String nickname = q.param("nickname-update") == null ? null : q.param("nickname-update").trim();
        if (nickname != null) {
            if (nickname.isEmpty()) return fail(400, "请填写昵称");
            JsonObject other = store.first("users", "nickname", nickname);
            if (other != null && other != user) return fail(409, "这个名字已经被人用了");
        }
        String birthday = birthday(trim(q.param("birthday-update")));
        if (birthday == null) return fail(400, "出生日期格式不正确");
        if (nickname != null) user.addProperty("nickname", nickname);
        if (!birthday.isEmpty()) user.addProperty("birthday", birthday + "T00:00:00.000Z");
        String sex = q.param("sex-update");
        if (sex != null) user.addProperty("sex", sex.trim().equals("1") ? "m" : sex.trim().equals("0") ? "f" : "");
        Store.Blob avatar = q.file("avatar");
        if (avatar != null && avatar.bytes().length > 0) {
            String path = "/images/avatars/" + q.var("id") + "-" + (++uploads) + (avatar.type().endsWith("png") ? ".png" : ".jpg");
            store.putFile(path, avatar);
            user.addProperty("icon", path);
        }
        JsonObject o = ok();
        o.add("user", store.userView(user));
        return o;
    }

    /** yyyy-MM-dd of a given date text, "" for none, null when it is no date. */
    private static String birthday(String text) {
        if (text.isEmpty()) return "";
        Matcher m = CHINESE_DATE.matcher(text);
        String iso = m.matches() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : text;
        try {
            return LocalDate.parse(iso).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- addresses ----

    /** AddressesManager: {items: [Addresses]} of the token's user, the default one first. */
    private Object addresses(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        List<JsonObject> own = own(user);
        own.sort((a, b) -> Boolean.compare(isDefault(b), isDefault(a)));
        JsonArray items = new JsonArray();
        for (JsonObject a : own) items.add(view(a));
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /**
     * A new address (id empty) or a change of one of the user's addresses, with all its fields; is_default "true" makes
     * it the only default, "false" or none leaves it an ordinary one (a user's first address is the default).
     * AddressesBean: {status: 200, item}.
     */
    private Object saveAddress(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        String id = trim(q.param("id"));
        JsonObject address = id.isEmpty() ? null : store.find("addresses", id);
        if (!id.isEmpty() && (address == null || !isOwn(address, user))) return fail(404, "没有这个地址");
        for (String key : new String[] {"to", "phone", "addr", "zip", "province"}) {
            if (trim(q.param(key)).isEmpty()) return fail(400, "请填写完整的地址信息");
        }
        for (String key : new String[] {"province", "city", "district", "street"}) {
            String code = trim(q.param(key));
            if (!code.isEmpty() && store.first("regions", "code", code) == null) return fail(400, "没有这个地区: " + code);
        }
        List<JsonObject> own = own(user);
        boolean makeDefault = "true".equals(trim(q.param("is_default"))) || own.isEmpty() || own.size() == 1 && address != null;
        if (address == null) {
            address = new JsonObject();
            address.addProperty("user", user.get("id").getAsString());
        }
        for (String key : ADDRESS_FIELDS) address.addProperty(key, trim(q.param(key)));
        if (makeDefault) {
            for (JsonObject a : own) a.addProperty("is_default", false);
        }
        address.addProperty("is_default", makeDefault);
        if (id.isEmpty()) store.add("addresses", address);
        JsonObject o = ok();
        o.add("item", view(address));
        return o;
    }

    private Object deleteAddress(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (user == null) return fail(403, "请先登录");
        JsonObject address = store.find("addresses", q.var("id"));
        if (address == null || !isOwn(address, user)) return fail(404, "没有这个地址");
        store.remove("addresses", address);
        if (isDefault(address)) {
            List<JsonObject> rest = own(user);
            if (!rest.isEmpty()) rest.get(0).addProperty("is_default", true);
        }
        return ok();
    }

    private List<JsonObject> own(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.list("addresses")) {
            if (isOwn(a, user)) out.add(a);
        }
        return out;
    }

    private static boolean isOwn(JsonObject address, JsonObject user) {
        return address.get("user").getAsString().equals(user.get("id").getAsString());
    }

    private static boolean isDefault(JsonObject address) {
        return address.has("is_default") && address.get("is_default").getAsBoolean();
    }

    /** An address as the app's Addresses reads it: desc = the region names, then the street address. */
    private JsonObject view(JsonObject address) {
        JsonObject v = address.deepCopy();
        v.remove("user");
        v.remove("at");
        StringBuilder desc = new StringBuilder();
        for (String key : new String[] {"province", "city", "district", "street"}) {
            JsonObject region = store.first("regions", "code", address.has(key) ? address.get(key).getAsString() : null);
            if (region != null) desc.append(region.get("name").getAsString());
        }
        desc.append(address.get("addr").getAsString());
        v.addProperty("desc", desc.toString());
        v.addProperty("is_default", isDefault(address));
        return v;
    }

    // ---- regions ----

    /** CityBean: {date, url} of the region file, for an app whose copy is of the given date (yyyyMMdd). */
    private Object regionUrl(Request q) {
        if (!q.var("date").matches("\\d{8}")) return fail(400, "日期格式应为 yyyyMMdd");
        JsonObject o = ok();
        o.addProperty("date", regionsDate);
        o.addProperty("url", store.baseUrl() + "/api/regions/zip/" + regionsDate);
        return o;
    }

    /** The region zip: one entry, a JSON array of {code, name, parent, level}. */
    private Object regionZip(Request q) throws IOException {
        if (!q.var("date").equals(regionsDate)) return fail(404, "没有这个文件");
        JsonArray regions = new JsonArray();
        for (JsonObject region : store.list("regions")) {
            JsonObject r = new JsonObject();
            for (String key : new String[] {"code", "name", "parent", "level"}) r.addProperty(key, trim(region.has(key) ? region.get(key).getAsString() : ""));
            regions.add(r);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("regions.json"));
            zip.write(new Gson().toJson(regions).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Router.Raw("application/zip", bytes.toByteArray());
    }
}
