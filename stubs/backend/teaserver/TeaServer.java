// Replacement of the app's own backend, which is not in this repository: a small in-memory HTTP server.
package teaserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's own backend, which is not in this repository: a small HTTP server on 127.0.0.1:8084 that
 * keeps what the app sends in memory and answers from it, scoped to the account of the request's jwtToken.
 * The app's fixed host names reach it through stubs/hosts (-Djdk.net.hosts.file). Start: TeaServer.main.
 */
public class TeaServer {

    public interface Api {
        Object handle(Req req) throws Exception;
    }

    /** One request: its form (or query) fields and the session of its jwtToken, if any. */
    public static class Req {
        public final String path;
        public final Map<String, String> form;
        public final Store.Session session;

        Req(String path, Map<String, String> form, Store.Session session) {
            this.path = path;
            this.form = form;
            this.session = session;
        }

        public String f(String name) {
            return form.get(name);
        }

        public JsonObject obj(String name) {
            return JsonParser.parseString(form.get(name)).getAsJsonObject();
        }

        public JsonArray arr(String name) {
            return JsonParser.parseString(form.get(name)).getAsJsonArray();
        }

        public long account() {
            if (session == null) throw new IllegalStateException("no session");
            return session.accountId;
        }
    }

    public static final int PORT = 8084;
    public static final Store store = new Store();
    static final Gson gson = new Gson();
    static final Map<String, Api> routes = new HashMap<>();
    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        if (!start()) throw new IllegalStateException("port " + PORT + " is taken");
        System.out.println("backend replacement listening on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    /** Starts the server once in this JVM; returns false when something already listens on the port. */
    public static synchronized boolean start() throws IOException {
        if (server != null) return true;
        AccountApi.register(routes);
        PersonalApi.register(routes);
        ProductionApi.register(routes);
        UnmakeApi.register(routes);
        TradeApi.register(routes);
        StatsApi.register(routes);
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        } catch (java.net.BindException e) {
            return false;
        }
        s.createContext("/", TeaServer::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "teaserver");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return true;
    }

    /** Stops the server, so that requests fail as with no network, until start() runs again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        try {
            Map<String, String> form = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), form);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            String token = ex.getRequestHeaders().getFirst("jwtToken");
            if (token == null) token = form.get("jwtToken");
            Api api = routes.get(ex.getRequestURI().getPath());
            Object reply;
            synchronized (store) {
                Req req = new Req(ex.getRequestURI().getPath(), form, store.sessions.get(token));
                reply = api == null ? null : api.handle(req);
            }
            if (api == null) {
                code = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
            } else {
                out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A reply the app reads as Map&lt;String,String&gt;: every value a JSON string, objects and lists as JSON text. */
    public static JsonObject envelope(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.addProperty((String) keyValues[i], v instanceof String ? (String) v : gson.toJson(v));
        }
        return o;
    }

    /** A Spring page of the records, page number from the form field pageNum (0 when absent). */
    public static JsonObject page(List<JsonObject> all, Req req) {
        int size = 10;
        int number = req.f("pageNum") == null ? 0 : Integer.parseInt(req.f("pageNum"));
        int totalPages = (all.size() + size - 1) / size;
        JsonArray content = new JsonArray();
        for (int i = number * size; i < Math.min(all.size(), (number + 1) * size); i++) content.add(all.get(i));
        JsonObject pageable = new JsonObject();
        pageable.addProperty("pageNumber", number);
        pageable.addProperty("pageSize", size);
        JsonObject p = new JsonObject();
        p.add("content", content);
        p.add("pageable", pageable);
        p.addProperty("totalPages", totalPages);
        p.addProperty("totalElements", all.size());
        p.addProperty("number", number);
        p.addProperty("size", size);
        p.addProperty("last", number + 1 >= totalPages);
        return p;
    }

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    /** Now, written as the app's TimestampTypeAdapter writes timestamps. */
    public static String now() {
        return OffsetDateTime.now().format(ISO);
    }

    /** A timestamp as the app sends it (ISO-8601 with offset, perhaps still in JSON quotes), in epoch millis. */
    public static long millis(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        return OffsetDateTime.parse(e.getAsString().replace("\"", "")).toInstant().toEpochMilli();
    }

    public static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }
}
