/*
 * Stand-in for the app's own server (HttpRequestHelper.URL), which can't be had: a small in-memory
 * HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver and Gson. Success is HTTP 200
 * with the payload the app parses; failure is HTTP 4xx with {"message": "..."}. The area classes
 * (Accounts, ...) register their endpoints here and keep their state in this object.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Backend {

    /** The system property the app reads for its server address. */
    public static final String SERVER_PROPERTY = "chamahushi.server";

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    final Random random = new Random();
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    public final String base;

    final List<User> users = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    /** Contacts (mutual, kept on both sides) and the users each viewer has hidden, by user id. */
    final Map<Integer, Set<Integer>> friends = new HashMap<>();
    final Map<Integer, Set<Integer>> hidden = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsChecked = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** What conf/version_android offers. */
    final JsonObject version = new JsonObject();
    /** Test answers, by path, each for the next request only: status and body. */
    private final Map<String, Object[]> nextAnswers = new HashMap<>();

    interface Route {
        Object handle(Req r) throws IOException;
    }

    /** A failure the app shows as a message. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its parameters (query, form or multipart fields) and an uploaded file. */
    class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName;

        String s(String key) {
            String v = p.get(key);
            return v == null || v.equals("null") ? "" : v;
        }

        String need(String key, String message) {
            String v = s(key);
            if (v.isEmpty()) throw new Fail(422, message);
            return v;
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        User user() {
            String token = s("token");
            for (User u : users) if (!token.isEmpty() && token.equals(u.token)) return u;
            throw new Fail(401, "登录已失效，请重新登录");
        }
    }

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Accounts.register(this);
        Profiles.register(this);
        Contacts.register(this);
        Posts.register(this);
        Articles.register(this);
        Messages.register(this);
        Groups.register(this);
        Orders.register(this);
        Money.register(this);
    }

    /** Starts a server and points the app at it. */
    public static Backend start() throws IOException {
        Backend b = new Backend();
        b.server.start();
        System.setProperty(SERVER_PROPERTY, b.base + "v1/");
        return b;
    }

    public void stop() {
        server.stop(0);
    }

    void route(String method, String path, Route route) {
        routes.put(method + " /v1/" + path, route);
    }

    /** The SMS code last sent to this mobile for this type (the server prints it too). */
    public String smsCode(String mobile, String type) {
        return smsCodes.get(mobile + "/" + type);
    }

    String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Adds a user as if registered and reviewed; returns what log in answers (tests start from it). */
    public synchronized String addUser(String mobile, String password, String name, int state) {
        User u = newUser(mobile, password);
        u.name = name;
        u.state = state;
        return gson.toJson(Accounts.self(u));
    }

    User newUser(String mobile, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.password = password;
        u.created_at = now();
        users.add(u);
        return u;
    }

    /** Test only: plays the bank's notify that the order's newest payment ticket (order/pay, order/payPart) is paid. */
    public synchronized void payNotify(String orderNo) {
        Orders.paid(this, orderNo);
    }

    /** Writes a system message to a user (my/messages); jumpId names what its link opens. */
    void message(int userId, int type, String title, String content, long jumpId) {
        Msg m = new Msg();
        m.id = messages.size() + 1;
        m.user_id = userId;
        m.type = type;
        m.title = title;
        m.content = content;
        m.jump_id = jumpId;
        m.created_at = m.updated_at = now();
        messages.add(m);
    }

    /** Test entry: writes a system message to the user with this mobile, as the areas do on their events. */
    public synchronized void addMessage(String mobile, int type, String title, String content, long jumpId) {
        message(userByMobile(mobile).id, type, title, content, jumpId);
    }

    /** Test entry: the next request to this route (e.g. "sms/send") gets this status and body instead. */
    public synchronized void answerNext(String route, int status, String body) {
        nextAnswers.put("/v1/" + route, new Object[]{status, body});
    }

    /** Test entry: conf/version_android offers this version, its file served from the uploads. */
    public synchronized void offerVersion(String number, String changeLog, byte[] apk) {
        String name = "chamahushi-" + number + ".apk";
        uploads.put(name, apk);
        version.addProperty("version_number", number);
        version.addProperty("version_url", base + "uploads/" + name);
        version.addProperty("change_log", changeLog);
    }

    /** Page n (1-based; below 1 counts as 1) of a list, 10 a page. */
    static <T> List<T> page(List<T> all, int n) {
        int from = Math.min((Math.max(n, 1) - 1) * 10, all.size());
        return all.subList(from, Math.min(from + 10, all.size()));
    }

    Set<Integer> set(Map<Integer, Set<Integer>> map, int userId) {
        return map.computeIfAbsent(userId, k -> new HashSet<>());
    }

    User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        throw new Fail(404, "用户不存在");
    }

    User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/uploads/")) {
                byte[] data = uploads.get(path.substring("/uploads/".length()));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/jpeg");
                return;
            }
            Route route = routes.get(ex.getRequestMethod() + " " + path);
            if (route == null) throw new Fail(404, "接口不存在: " + path);
            Req r = new Req();
            parse(r, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] in = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(r, in, type.substring(type.indexOf("boundary=") + 9));
            } else {
                parse(r, new String(in, StandardCharsets.UTF_8));
            }
            Object result;
            synchronized (this) {
                Object[] next = nextAnswers.remove(path);
                status = next == null ? 200 : (Integer) next[0];
                result = next == null ? route.handle(r) : next[1];
            }
            body = result instanceof String ? (String) result : gson.toJson(result);
        } catch (Fail f) {
            status = f.status;
            body = "{\"message\":" + gson.toJson(f.getMessage()) + "}";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"message\":" + gson.toJson(String.valueOf(e)) + "}";
        }
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(Req r, String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                r.p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                r.p.put(k, v);
            }
        }
    }

    /** Splits a multipart body into its text fields and its one file part. */
    private static void multipart(Req r, byte[] in, String boundary) {
        String text = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = between(headers, "name=\"", "\"");
            String file = between(headers, "filename=\"", "\"");
            if (file != null) {
                r.fileName = file;
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                r.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String from, String to) {
        int a = s.indexOf(from);
        if (a < 0) return null;
        int b = s.indexOf(to, a + from.length());
        return b < 0 ? null : s.substring(a + from.length(), b);
    }
}
