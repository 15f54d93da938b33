package com.cyrotec.server;

import static com.cyrotec.server.Store.trim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import static com.cyrotec.server.Router.fail;
import static com.cyrotec.server.Router.ok;

/**
 * Accounts: existence checks, SMS codes, sign-up, sign-in (password or third party), password reset,
 * log-out, the user's hobbies and public switch, and suggestions. Failures answer HTTP 200 with
 * {status, error, msg}, the way the app's handlers read them; a missing or revoked token answers 403.
 */
public class AccountRoutes {
    private final Store store;

    public AccountRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/api/users/exist/{nickname}", q -> exists(store.first("users", "nickname", q.var("nickname"))));
        r.get("/api/users/exist/mobile/{mobile}", q -> exists(store.first("users", "mobile", q.var("mobile"))));
        r.get("/signup/code/{mobile}", this::signupCode);
        r.get("/api/forget/code/{mobile}", this::forgetCode);
        r.post("/signup", q -> create(q, q.param("username"), ""));
        r.post("/api/signin", this::signin);
        r.get("/api/thirds/exist/{provider}/{id}", this::thirdExists);
        r.post("/api/thirds/signin", this::thirdSignin);
        r.post("/api/reset", this::reset);
        r.get("/api/logout", q -> store.revokeToken(q.token()) ? ok() : fail(403, "登录已失效"));
        r.get("/api/tags/list/{name}", this::tagList);
        r.post("/api/users/{id}/hobbies", this::saveHobbies);
        r.post("/api/users/{id}/exhibition", this::exhibition);
        r.post("/api/suggests", this::suggest);
    }

    private JsonObject exists(JsonObject user) {
        JsonObject o = ok();
        o.addProperty("result", user == null ? 0 : 1);
        return o;
    }

    /** SignupCode: {code: 0 when sent, msg}. */
    private Object signupCode(Request q) {
        String mobile = q.var("mobile");
        JsonObject o = new JsonObject();
        if (!isMobile(mobile)) {
            o.addProperty("code", 1);
            o.addProperty("msg", "手机号格式不正确");
        } else if (store.first("users", "mobile", mobile) != null) {
            o.addProperty("code", 2);
            o.addProperty("msg", "这个号码已经被使用了，请更换一个号码");
        } else {
            store.issueCode(mobile, "signup");
            o.addProperty("code", 0);
            o.addProperty("msg", "验证码已发送");
        }
        return o;
    }

    private Object forgetCode(Request q) {
        String mobile = q.var("mobile");
        if (!isMobile(mobile)) return fail(400, "手机号格式不正确");
        if (store.first("users", "mobile", mobile) == null) return fail(404, "这个手机号还没有注册");
        store.issueCode(mobile, "reset");
        JsonObject o = ok();
        o.addProperty("msg", "验证码已发送");
        return o;
    }

    /**
     * A new account: by mobile + SMS code + password at /signup (SignupBean's form, the nickname comes as "username"),
     * or by a third-party provider + id at /api/thirds/signin (with icon, sex, city, province); avatar file optional.
     */
    private Object create(Request q, String nickname, String provider) {
        nickname = trim(nickname);
        String password = q.param("password");
        if (nickname.isEmpty()) return fail(400, "请填写昵称");
        if (store.first("users", "nickname", nickname) != null) return fail(409, "这个昵称已经被使用了");
        JsonObject user = new JsonObject();
        if (provider.isEmpty()) {
            String mobile = trim(q.param("mobile"));
            if (!isMobile(mobile)) return fail(400, "手机号格式不正确");
            if (store.first("users", "mobile", mobile) != null) return fail(409, "这个号码已经被使用了，请更换一个号码");
            if (password == null || password.isEmpty()) return fail(400, "请填写密码");
            if (!store.useCode(mobile, "signup", q.param("code"))) return fail(403, "验证码错误");
            user.addProperty("mobile", mobile);
        } else {
            String id = trim(q.param("id"));
            if (id.isEmpty()) return fail(400, "缺少第三方账号");
            if (store.userByThird(provider, id) != null) return fail(409, "这个账号已经注册过了");
            JsonObject third = new JsonObject();
            third.addProperty("provider", provider);
            third.addProperty("id", id);
            JsonArray thirds = new JsonArray();
            thirds.add(third);
            user.add("thirds", thirds);
        }
        user.addProperty("nickname", nickname);
        user.addProperty("sex", sex(q.param("sex")));
        for (String key : new String[] {"icon", "city", "province"}) {
            if (!trim(q.param(key)).isEmpty()) user.addProperty(key, q.param(key).trim());
        }
        user.addProperty("is_public", true);
        user.add("hobbies", new JsonArray());
        if (password != null && !password.isEmpty()) store.setPassword(user, password);
        store.add("users", user);
        Store.Blob avatar = q.file("avatar");
        if (avatar != null) {
            String path = "/images/avatars/" + user.get("id").getAsString() + (avatar.type().endsWith("png") ? ".png" : ".jpg");
            store.putFile(path, avatar);
            user.addProperty("icon", path);
        }
        return signedIn(user);
    }

    /** UserBean: {status: 200, user, token}. */
    private Object signin(Request q) {
        String name = trim(q.param("username"));
        JsonObject user = isMobile(name) ? store.first("users", "mobile", name) : null;
        if (user == null) user = store.first("users", "nickname", name);
        if (user == null) return fail(404, "用户还没有注册");
        if (!store.passwordMatches(user, q.param("password"))) return fail(401, "密码错误");
        return signedIn(user);
    }

    /** {status: 200, result: 1, user, token} for a known third-party account (signed in), {status: 200, result: 0} otherwise. */
    private Object thirdExists(Request q) {
        JsonObject user = store.userByThird(q.var("provider"), q.var("id"));
        if (user == null) return exists(null);
        JsonObject o = signedIn(user);
        o.addProperty("result", 1);
        return o;
    }

    /**
     * Third-party sign-in (CyroTecUrl.qqUsers): a linked account is signed in; an unknown one is created from the
     * profile SigninActivity got from the platform (provider, id, nickname, icon, sex, city, province).
     */
    private Object thirdSignin(Request q) {
        JsonObject user = store.userByThird(trim(q.param("provider")), trim(q.param("id")));
        return user != null ? signedIn(user) : create(q, q.param("nickname"), trim(q.param("provider")));
    }

    private Object reset(Request q) {
        String mobile = trim(q.param("mobile"));
        String password = q.param("password");
        JsonObject user = store.first("users", "mobile", mobile);
        if (user == null) return fail(404, "这个手机号还没有注册");
        if (password == null || password.isEmpty()) return fail(400, "请填写密码");
        if (!store.useCode(mobile, "reset", q.param("code"))) return fail(400, "验证码错误");
        store.setPassword(user, password);
        store.revokeTokens(user.get("id").getAsString());
        JsonObject o = ok();
        o.addProperty("msg", "密码已重置");
        return o;
    }

    /** BabyInfoBean: {items: [UserTag]} — the tags whose "lists" name this list. */
    private Object tagList(Request q) {
        JsonArray items = new JsonArray();
        for (JsonObject tag : store.list("tags")) {
            if (tag.has("lists") && tag.getAsJsonArray("lists").contains(new JsonPrimitive(q.var("name")))) {
                items.add(store.tagView(tag));
            }
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** Saves birthday (yyyy-MM-dd), sex ("1" boy / "0" girl) and hobbies (a JSON array of tag ids): {status: 200, user, hobbies}. */
    private Object saveHobbies(Request q) {
        JsonObject user = owner(q);
        if (user == null) return fail(403, "请先登录");
        JsonArray hobbies = new JsonArray();
        JsonArray tags = new JsonArray();
        try {
            for (JsonElement id : JsonParser.parseString(trim(q.param("hobbies"))).getAsJsonArray()) {
                JsonObject tag = store.find("tags", id.getAsString());
                if (tag == null) return fail(400, "没有这个分类: " + id.getAsString());
                hobbies.add(id.getAsString());
                tags.add(store.tagView(tag));
            }
        } catch (RuntimeException e) {
            return fail(400, "hobbies 应为分类 id 的数组");
        }
        String birthday = trim(q.param("birthday"));
        if (!birthday.isEmpty()) {
            if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) return fail(400, "出生日期格式应为 yyyy-MM-dd");
            user.addProperty("birthday", birthday + "T00:00:00.000Z");
        }
        if (q.param("sex") != null) user.addProperty("sex", sex(q.param("sex")));
        user.add("hobbies", hobbies);
        JsonObject o = ok();
        o.add("user", store.userView(user));
        o.add("hobbies", tags);
        return o;
    }

    /** Sets user {id}'s public switch; a token, when sent, must be that user's. */
    private Object exhibition(Request q) {
        JsonObject user = trim(q.token()).isEmpty() ? store.find("users", q.var("id")) : owner(q);
        if (user == null) return fail(403, "请先登录");
        String value = trim(q.param("is_public"));
        if (!value.equals("true") && !value.equals("false")) return fail(400, "is_public 应为 true 或 false");
        user.addProperty("is_public", Boolean.parseBoolean(value));
        JsonObject o = ok();
        o.addProperty("is_public", Boolean.parseBoolean(value));
        return o;
    }

    /** A suggestion: content (required), contact (optional), access_token (optional; if given it must be live). */
    private Object suggest(Request q) {
        JsonObject user = store.userByToken(q.token());
        if (q.token() != null && !q.token().isEmpty() && user == null) return fail(403, "请先登录");
        String content = trim(q.param("content"));
        if (content.isEmpty()) return fail(400, "请填写反馈内容");
        JsonObject s = new JsonObject();
        s.addProperty("content", content);
        if (!trim(q.param("contact")).isEmpty()) s.addProperty("contact", q.param("contact").trim());
        if (user != null) s.addProperty("user", user.get("id").getAsString());
        store.add("suggests", s);
        JsonObject o = ok();
        o.addProperty("id", s.get("id").getAsString());
        o.addProperty("msg", "感谢您的反馈");
        return o;
    }

    // ---- helpers ----

    private JsonObject signedIn(JsonObject user) {
        JsonObject o = ok();
        o.add("user", store.userView(user));
        o.addProperty("token", store.issueToken(user));
        return o;
    }

    /** The user of the request's token when it is the user {id} of the path, else null. */
    private JsonObject owner(Request q) {
        JsonObject user = store.userByToken(q.token());
        return user != null && user.get("id").getAsString().equals(q.var("id")) ? user : null;
    }

    /** "1"/"m"/"男" → "m", "0"/"f"/"女" → "f", anything else → "" (unknown). */
    private static String sex(String s) {
        s = trim(s);
        if (s.equals("1") || s.equals("m") || s.equals("男")) return "m";
        if (s.equals("0") || s.equals("f") || s.equals("女")) return "f";
        return "";
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1[47358]\\d{9}");
    }
}
