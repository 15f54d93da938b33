package com.cyrotec.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches a request to the route of its method and path. Patterns are paths whose segments may be
 * "{name}" (one segment) or, last, "{name...}" (the rest of the path); when several routes match, the
 * one with the most literal segments wins. A handler's answer is written as JSON, or as-is when it is
 * a {@link Raw}. Handlers run one at a time, holding the given lock.
 */
public class Router implements HttpHandler {
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A non-JSON answer, e.g. an image. */
    public record Raw(String type, byte[] bytes) {}

    /** An answer sent with the given HTTP status instead of 200. */
    public record Status(int code, Object answer) {}

    private record Route(String method, String[] segments, Handler handler) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final List<Route> routes = new ArrayList<>();
    private final Object lock;

    public Router(Object lock) {
        this.lock = lock;
    }

    public void get(String pattern, Handler handler) {
        routes.add(new Route("GET", split(pattern), handler));
    }

    public void post(String pattern, Handler handler) {
        routes.add(new Route("POST", split(pattern), handler));
    }

    public void delete(String pattern, Handler handler) {
        routes.add(new Route("DELETE", split(pattern), handler));
    }

    /** The answer the app's handlers read for a failure: {status, error, msg}. */
    public static JsonObject fail(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", text);
        o.addProperty("msg", text);
        return o;
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        return o;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            String[] path = split(ex.getRequestURI().getRawPath());
            Route best = null;
            Map<String, String> bestVars = null;
            for (Route r : routes) {
                Map<String, String> vars = r.method().equals(ex.getRequestMethod()) ? match(r.segments(), path) : null;
                if (vars != null && (best == null || literals(r) > literals(best))) {
                    best = r;
                    bestVars = vars;
                }
            }
            if (best == null) {
                code = 404;
                answer = fail(404, "no such path: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            } else {
                Request request = new Request(ex, bestVars);
                synchronized (lock) {
                    answer = best.handler().handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = fail(500, e.toString());
        }
        if (answer instanceof Status status) {
            code = status.code();
            answer = status.answer();
        }
        byte[] body;
        String type;
        if (answer instanceof Raw raw) {
            body = raw.bytes();
            type = raw.type();
        } else {
            body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String[] split(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("...}")) {
                if (i >= path.length) return null;
                vars.put(p.substring(1, p.length() - 4), decode(String.join("/", List.of(path).subList(i, path.length))));
                return vars;
            }
            if (i >= path.length) return null;
            if (p.startsWith("{") && p.endsWith("}")) {
                vars.put(p.substring(1, p.length() - 1), decode(path[i]));
            } else if (!p.equals(path[i])) {
                return null;
            }
        }
        return pattern.length == path.length ? vars : null;
    }

    private static int literals(Route r) {
        int n = 0;
        for (String s : r.segments()) if (!s.startsWith("{")) n++;
        return n;
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment, StandardCharsets.UTF_8);
    }
}
