/*
 * Stand-in for the app's backend server, which can't be had.
 * A small in-memory HTTPS server on port 18888 of maternity.server.ip (default 127.0.0.1) that answers the app's /v1/... calls (the contract is
 * ../shared/api.md) and the Easemob stand-in's /chat/... calls, starting from the seed data in
 * stubs/server/seed/ and computing every answer from its state and the request.
 * Tests start it in-process (start(), reset()); alone it runs through main().
 * Its certificate is the self-signed one in seed/stubserver.p12 (for 127.0.0.1, password "stubserver"); the tests' JVM
 * trusts it through javax.net.ssl.trustStore (pom.xml).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final int PORT = 18888;
    /** Where served files live, as the app reaches them (the same setting as the app's ApiUriUtils.IP). */
    static final String HOST = System.getProperty("maternity.server.ip", "127.0.0.1");
    static final String BASE = "https://" + HOST + ":" + PORT + "/";

    /** A 16x16 teal PNG, served for every image the seed names. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFUlEQVR42mNgOHyVNDSqYVTD8NUAABKgmBCmakglAAAAAElFTkSuQmCC");
    /** An empty MP4 (ftyp + moov without tracks), served for every video the seed names. */
    private static final byte[] MP4 = Base64.getDecoder().decode(
            "AAAAHGZ0eXBpc29tAAACAGlzb21pc28ybXA0MQAAAHRtb292AAAAbG12aGQAAAAAAAAAAAAAAAAAAAPoAAAAAAABAAABAAAAAAAAAAAAAAAA"
                    + "AQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAB");

    // ---- the state, rebuilt from the seed by reset() ----
    static List<JSONObject> users, departments, hospitalTypes, hospitalLevels, hospitals, groups, points, appointments;
    static List<JSONObject> posts, ads, collects, metas, commodities, carts, addresses, orders;
    static List<JSONObject> applications, messages;
    static JSONArray provinces;
    static final Map<String, String> sessions = new HashMap<>();      // auth_key -> uid
    static final Map<String, String> signupCodes = new HashMap<>();   // mobile -> code
    static final Map<String, String> resetCodes = new HashMap<>();
    static final Map<String, String> lastCodes = new HashMap<>();
    static final Map<String, Upload> uploads = new HashMap<>();       // file name -> avatar

    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static final Map<String, String> SEED_TEXT = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer http;
    private static ExecutorService pool;

    static {
        Accounts.register(ROUTES);
        Content.register(ROUTES);
        Store.register(ROUTES);
        Chat.register(ROUTES);
    }

    /** Starts the server once, with the seed state; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        reset();
        for (int i = 0; http == null; i++) {
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, PORT), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                http = https;
            } catch (BindException e) {
                // the port may be held by this class under another class loader (a second Robolectric sandbox)
                if (i == 0) {
                    askToStop();
                } else if (i > 50) {
                    throw new IllegalStateException("port " + PORT + " is in use by another program", e);
                }
                pause(100);
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", StubServer::handle);
        // the server's dispatcher thread takes the daemon flag of the thread that starts it
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The server's TLS context, with the key and certificate of seed/stubserver.p12. */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "stubserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("seed/stubserver.p12")) {
            keys.load(in != null ? in : Files.newInputStream(Path.of("stubs", "server", "seed", "stubserver.p12")), password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Puts every piece of state back to the seed. */
    public static synchronized void reset() {
        try {
            JSONObject a = seed("accounts.json"), c = seed("content.json"), s = seed("store.json");
            users = list(a, "users");
            departments = list(a, "department");
            hospitalTypes = list(a, "hospitalType");
            hospitalLevels = list(a, "hospitalLevel");
            hospitals = list(a, "hospitals");
            groups = list(a, "groups");
            points = list(a, "points");
            appointments = list(a, "appointments");
            posts = list(c, "posts");
            ads = list(c, "ads");
            collects = list(c, "collects");
            metas = list(s, "metas");
            commodities = list(s, "commodities");
            carts = list(s, "carts");
            addresses = list(s, "addresses");
            orders = list(s, "orders");
            provinces = seed("areas.json").getJSONArray("provinces");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the seed data", e);
        }
        applications = new ArrayList<>();
        messages = new ArrayList<>();
        sessions.clear();
        signupCodes.clear();
        resetCodes.clear();
        lastCodes.clear();
        uploads.clear();
    }

    /** The last verification code made for that mobile (signup or reset), or null. */
    public static synchronized String captcha(String mobile) {
        return lastCodes.get(mobile);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server listening on " + BASE);
        Thread.currentThread().join();
    }

    // ---- seed ----

    /** Reads a seed file from the class path (stubserver/seed/) or from stubs/server/seed/ under the working directory. */
    private static JSONObject seed(String name) throws IOException, JSONException {
        String text = SEED_TEXT.get(name);
        if (text == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("seed/" + name)) {
                text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        : Files.readString(Path.of("stubs", "server", "seed", name));
            }
            text = text.replace("{server}", BASE);
            SEED_TEXT.put(name, text);
        }
        return new JSONObject(text);
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        JSONArray array = seed.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    // ---- requests and answers ----

    /** One endpoint: reads the request, changes the state, returns the whole answer. */
    interface Endpoint {
        JSONObject answer(Req r) throws Exception;
    }

    /** An uploaded file part. */
    static final class Upload {
        final String name, type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An error answer: the HTTP code, the JSON status and the info text. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final String status;

        Fail(int http, String status, String info) {
            super(info);
            this.http = http;
            this.status = status;
        }
    }

    /** A logical error: HTTP 200 with status "400". */
    static Fail fail(String info) {
        return new Fail(200, "400", info);
    }

    static JSONObject ok(String info, Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("status", "200").put("info", info);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    /** The form fields and file parts of one call. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        /** The field, or "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** The trimmed field; a missing or empty one is an error. */
        String need(String key) {
            String v = p(key).trim();
            if (v.isEmpty()) {
                throw fail("缺少参数：" + key);
            }
            return v;
        }

        /** The user of the session user_id/auth_key; none is HTTP 401. */
        JSONObject user() {
            if (p("auth_key").isEmpty()) {
                throw new Fail(401, "401", "请先登录");
            }
            JSONObject u = sessionUser();
            if (u == null) {
                throw new Fail(401, "401", "登录已失效，请重新登录");
            }
            return u;
        }

        /** The user of a valid session, or null. */
        JSONObject sessionUser() {
            String uid = sessions.get(p("auth_key"));
            return uid != null && uid.equals(p("user_id")) ? find(users, "uid", uid) : null;
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/v1/") || path.startsWith("/chat/")) {
                Req r = parse(ex, body);
                int code = 200;
                byte[] bytes;
                synchronized (StubServer.class) {
                    JSONObject answer;
                    try {
                        Endpoint e = ROUTES.get(path);
                        if (e == null) {
                            throw new Fail(404, "404", "接口不存在：" + path);
                        }
                        answer = e.answer(r);
                    } catch (Fail f) {
                        code = f.http;
                        answer = new JSONObject().put("status", f.status).put("info", f.getMessage());
                    }
                    bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
                send(ex, code, "application/json; charset=utf-8", bytes);
            } else if (path.equals("/stub/stop")) {
                stopFor(ex);
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String answer = new JSONObject().put("status", "500").put("info", "服务器错误：" + e).toString();
                send(ex, 500, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            ex.getResponseBody().write(bytes);
        }
    }

    /** GET of served files: placeholder images, uploaded avatars, post pages, placeholder videos. */
    private static void serveFile(HttpExchange ex, String path) throws Exception {
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", PNG);
            return;
        }
        if (path.startsWith("/video/") && path.endsWith(".mp4")) {
            send(ex, 200, "video/mp4", MP4);
            return;
        }
        String type = null;
        byte[] bytes = null;
        synchronized (StubServer.class) {
            if (path.startsWith("/uploads/")) {
                Upload u = uploads.get(path.substring("/uploads/".length()));
                if (u != null) {
                    type = u.type;
                    bytes = u.bytes;
                }
            } else if (path.startsWith("/post/") && path.endsWith(".html")) {
                JSONObject p = find(posts, "id", path.substring("/post/".length(), path.length() - 5));
                if (p != null) {
                    type = "text/html; charset=utf-8";
                    bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.optString("title")
                            + "</title></head><body><h3>" + p.optString("title") + "</h3><p>" + p.optString("created_at")
                            + "</p>" + p.optString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    // ---- parsing ----

    private static Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, r.params);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;          // past the delimiter and its CRLF (or the closing "--")
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = PART_NAME.matcher(head), file = PART_FILE.matcher(head), type = PART_TYPE.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), new Upload(file.group(1),
                            type.find() ? type.group(1).trim() : "application/octet-stream", content));
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- helpers for the endpoint files ----

    static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The next free number id under that key. */
    static String nextId(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject o : list) {
            max = Math.max(max, o.optInt(key));
        }
        return String.valueOf(max + 1);
    }

    /** A new object with those fields as text ("" for absent ones). */
    static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String k : keys) {
            to.put(k, from.optString(k));
        }
        return to;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A session key for a login. */
    static String newSession(String uid) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, uid);
        return key;
    }

    /** A random six-digit verification code; printed so that a person testing by hand knows it. */
    static String newCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        lastCodes.put(mobile, code);
        System.out.println("captcha for " + mobile + ": " + code);
        return code;
    }

    /** Numbers in text ("" and junk count as the fallback). */
    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- handing the port over between class loaders of one process ----

    private static void askToStop() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "stub/stop?pid="
                    + ProcessHandle.current().pid()).openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // not ours to stop
        }
    }

    /** Stops this server when the caller runs in the same process (a new sandbox takes the port over). */
    private static void stopFor(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        boolean same = ("pid=" + ProcessHandle.current().pid()).equals(query);
        send(ex, same ? 200 : 403, "text/plain", (same ? "stopping" : "refused").getBytes(StandardCharsets.UTF_8));
        if (same) {
            new Thread(StubServer::stop).start();
        }
    }

    /** Stops the server, as a network outage would for the app; start() starts it again. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdown();
            http = null;
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
