package com.norvavo.server;

import com.belvelix.ijson.JsonArray;
import com.belvelix.ijson.JsonElement;
import com.belvelix.ijson.JsonObject;
import com.belvelix.ijson.JsonParser;
import com.belvelix.ijson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the bug-report service the bundled SDK (com.norvavo.android) talks to, which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the SDK's protocol from what it receives: POST device/identify,
 * device/login and device/messages with JSON bodies, and PUT or POST of screenshots to the upload URLs it hands out.
 * It opens sessions for the users and passwords it knows, stores the messages and attachments it is sent, and serves
 * the permissions, logging configuration, update notice, test cycles and welcome message that tests set.
 * {@link #start(int)} binds it and points the SDK at it through system property "norvavo.server.url".
 */
public final class ReportServer {
    public static final String URL_PROPERTY = "norvavo.server.url";
    static final Set<String> GROUPS = new HashSet<>(Arrays.asList("ISSUE", "LOG", "CONDITION", "FEEDBACK"));

    private static HttpServer server;
    private static int port;

    // Settings (reset() restores the defaults).
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, JsonObject> listedUsers = new LinkedHashMap<>();
    private static final Set<String> applicationKeys = new HashSet<>();
    private static String permissions;
    private static String loggingLevel;
    private static List<String> conditionFilters;
    private static JsonObject update;
    private static final List<JsonObject> testCycles = new ArrayList<>();
    private static String welcome;

    // What it received.
    private static final List<JsonObject> identifies = new ArrayList<>();
    private static final List<JsonObject> logins = new ArrayList<>();
    private static final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private static final List<JsonObject> packets = new ArrayList<>();
    private static final Map<String, List<byte[]>> attachments = new LinkedHashMap<>();
    private static final Map<String, Integer> expectedAttachments = new HashMap<>();

    static {
        reset();
    }

    private ReportServer() {
    }

    /** Binds 127.0.0.1:port (0 = any free port), sets "norvavo.server.url" and returns the bound port. */
    public static synchronized int start(int wanted) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        server.createContext("/", ReportServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ReportServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        port = server.getAddress().getPort();
        System.setProperty(URL_PROPERTY, url());
        return port;
    }

    /** Stops answering; what it stored and its settings stay until {@link #reset()}. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Forgets everything received and restores the default settings. */
    public static synchronized void reset() {
        passwords.clear();
        listedUsers.clear();
        applicationKeys.clear();
        permissions = "FULL";
        loggingLevel = "VERBOSE";
        conditionFilters = Arrays.asList("screen", "networking");
        update = null;
        testCycles.clear();
        welcome = "";
        identifies.clear();
        logins.clear();
        sessions.clear();
        packets.clear();
        attachments.clear();
        expectedAttachments.clear();
    }

    // ---- settings ----

    /** An account that logs in with e-mail and password. */
    public static synchronized void addUser(String email, String password) {
        passwords.put(email, password);
    }

    /** A user of this device: identify lists it, and it logs in by its e-mail alone. */
    public static synchronized void addListedUser(String email, String name, String avatar) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("avatar", avatar);
        listedUsers.put(email, user);
    }

    /** The application keys it serves; none set means any key is served. */
    public static synchronized void setApplicationKeys(String... keys) {
        applicationKeys.clear();
        applicationKeys.addAll(Arrays.asList(keys));
    }

    /** FULL, DONT_LOG or NONE (the kill switch). */
    public static synchronized void setPermissions(String value) {
        permissions = value;
    }

    /** FATAL, ERROR, WARNING, INFO or VERBOSE. */
    public static synchronized void setLoggingLevel(String level) {
        loggingLevel = level;
    }

    /** The condition filters turned on: screen, power, location, networking, telephony, system, custom. */
    public static synchronized void setConditionFilters(String... keys) {
        conditionFilters = Arrays.asList(keys);
    }

    /** Offers an update to the given version; a null link withdraws it. */
    public static synchronized void setUpdate(String versionName, int versionNumber, String link, String changelog) {
        if (link == null) {
            update = null;
            return;
        }
        JsonObject version = new JsonObject();
        version.addProperty("name", versionName);
        version.addProperty("number", versionNumber);
        update = new JsonObject();
        update.add("current_version", version);
        update.addProperty("link", link);
        update.addProperty("changelong", changelog);
    }

    public static synchronized void addTestCycle(int id, String name) {
        JsonObject cycle = new JsonObject();
        cycle.addProperty("id", id);
        cycle.addProperty("name", name);
        testCycles.add(cycle);
    }

    /** The welcome message sent with identify; empty for none. */
    public static synchronized void setWelcomeMessage(String content) {
        welcome = content == null ? "" : content;
    }

    // ---- what it received ----

    public static synchronized List<JsonObject> identifies() {
        return new ArrayList<>(identifies);
    }

    /** Every login request, with the "email" it came with and the "status" it was answered. */
    public static synchronized List<JsonObject> logins() {
        return new ArrayList<>(logins);
    }

    /** Open sessions: session key to the login request that opened it. */
    public static synchronized Map<String, JsonObject> sessions() {
        return new LinkedHashMap<>(sessions);
    }

    /** Accepted message packets (session_key, packet_id, ut_test_cycle_id, messages), each once. */
    public static synchronized List<JsonObject> packets() {
        return new ArrayList<>(packets);
    }

    /** Stored messages of a group and type (null matches any), in arrival order. */
    public static synchronized List<JsonObject> messages(String group, String type) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject packet : packets) {
            for (JsonElement e : packet.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if ((group == null || group.equals(string(m, "group")))
                        && (type == null || type.equals(string(m, "type")))) {
                    res.add(m);
                }
            }
        }
        return res;
    }

    /** Uploaded files of an issue, in upload-URL order. */
    public static synchronized List<byte[]> attachments(String issueId) {
        List<byte[]> files = attachments.get(issueId);
        return files == null ? new ArrayList<>() : new ArrayList<>(files);
    }

    // ---- protocol ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String method = ex.getRequestMethod();
            byte[] body = readBody(ex);
            if (path.startsWith("/attachment/") && ("PUT".equals(method) || "POST".equals(method))) {
                respond(ex, upload(path.substring("/attachment/".length()), body,
                        ex.getRequestHeaders().getFirst("Content-Type")));
                return;
            }
            if (!"POST".equals(method) || !path.startsWith("/device/")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            JsonObject req;
            try {
                req = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                respond(ex, status("BAD_REQUEST"));
                return;
            }
            String[] auth = credentials(ex, req);
            JsonObject rsp;
            switch (path) {
                case "/device/identify":
                    rsp = identify(req);
                    break;
                case "/device/login":
                    rsp = login(req, auth);
                    break;
                case "/device/messages":
                    rsp = messages(req, auth);
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    return;
            }
            respond(ex, rsp);
        } finally {
            ex.close();
        }
    }

    private static synchronized JsonObject identify(JsonObject req) {
        identifies.add(req);
        String bad = checkApplication(req);
        if (bad != null) {
            return status(bad);
        }
        if (!"QA_MODE".equals(string(req, "mode"))) {
            return status("BAD_MODE");
        }
        JsonObject rsp = status("OK");
        rsp.add("bootstrap", bootstrap());
        JsonArray users = new JsonArray();
        for (JsonObject u : listedUsers.values()) {
            users.add(u);
        }
        rsp.add("users", users);
        if (!welcome.isEmpty()) {
            JsonObject message = new JsonObject();
            message.addProperty("content", welcome);
            message.addProperty("hash", Integer.toHexString(welcome.hashCode()));
            rsp.add("message", message);
        }
        return rsp;
    }

    private static synchronized JsonObject login(JsonObject req, String[] auth) {
        String status = checkApplication(req);
        if (status == null) {
            if (!req.has("timestamp") || !req.get("timestamp").isJsonPrimitive()) {
                status = "BAD_TIMESTAMP";
            } else if (!req.has("initial_condition") || !req.get("initial_condition").isJsonObject()) {
                status = "BAD_CONDITION";
            } else if (!knows(auth[0], auth[1])) {
                status = "BAD_CREDENTIALS";
            } else {
                status = "OK";
            }
        }
        JsonObject record = copy(req);
        record.addProperty("email", auth[0]);
        record.addProperty("status", status);
        logins.add(record);
        if (!"OK".equals(status)) {
            return status(status);
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, record);
        JsonObject rsp = status("OK");
        rsp.addProperty("session_key", key);
        rsp.add("bootstrap", bootstrap());
        JsonArray cycles = new JsonArray();
        for (JsonObject c : testCycles) {
            cycles.add(c);
        }
        rsp.add("ut_test_cycles", cycles);
        return rsp;
    }

    private static synchronized JsonObject messages(JsonObject req, String[] auth) {
        String key = string(req, "session_key");
        if (key == null || !sessions.containsKey(key)) {
            return status("BAD_SESSION");
        }
        if (!req.has("messages") || !req.get("messages").isJsonArray()) {
            return status("BAD_REQUEST");
        }
        for (JsonElement e : req.getAsJsonArray("messages")) {
            if (!e.isJsonObject() || !GROUPS.contains(string(e.getAsJsonObject(), "group"))
                    || !e.getAsJsonObject().has("data")) {
                return status("BAD_REQUEST");
            }
        }
        JsonObject rsp = status("OK");
        String packetId = string(req, "packet_id");
        boolean seen = false; // a packet sent again after a lost answer is stored once
        for (JsonObject p : packets) {
            seen |= key.equals(string(p, "session_key")) && packetId != null && packetId.equals(string(p, "packet_id"));
        }
        if (!seen) {
            JsonObject packet = copy(req);
            packet.addProperty("email", auth[0]);
            packets.add(packet);
        }
        JsonObject urls = new JsonObject();
        for (JsonElement e : req.getAsJsonArray("messages")) {
            JsonObject data = e.getAsJsonObject().getAsJsonObject("data");
            String issueId = data == null ? null : string(data, "issue_id");
            if (issueId != null && data.has("num_attachments")) {
                int n = data.get("num_attachments").getAsInt();
                expectedAttachments.put(issueId, n);
                JsonArray list = new JsonArray();
                for (int i = 0; i < n; i++) {
                    list.add(new JsonPrimitive(url() + "/attachment/" + issueId + "/" + i));
                }
                urls.add(issueId, list);
            }
        }
        if (urls.entrySet().size() > 0) {
            rsp.add("upload_urls", urls);
        }
        return rsp;
    }

    /** Stores an uploaded file under "issueId/index", raw or as the first part of a multipart body. */
    private static synchronized JsonObject upload(String target, byte[] body, String contentType) {
        String[] parts = target.split("/");
        Integer expected = parts.length == 2 ? expectedAttachments.get(parts[0]) : null;
        int index;
        try {
            index = Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            return status("BAD_REQUEST");
        }
        if (expected == null || index < 0 || index >= expected) {
            return status("BAD_REQUEST");
        }
        if (contentType != null && contentType.startsWith("multipart/")) {
            body = firstPart(body, contentType);
        }
        List<byte[]> files = attachments.computeIfAbsent(parts[0], k -> new ArrayList<>());
        while (files.size() <= index) {
            files.add(null);
        }
        files.set(index, body);
        return status("OK");
    }

    private static byte[] firstPart(byte[] body, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("--" + boundary));
        int end = text.indexOf("\r\n--" + boundary, start);
        if (start < 0 || end < 0) {
            return body;
        }
        return Arrays.copyOfRange(body, start + 4, end);
    }

    private static String checkApplication(JsonObject req) {
        String key = string(req, "application_key");
        if (key == null || !req.has("mode") || !req.has("application_version") || !req.has("library_version")) {
            return "BAD_REQUEST";
        }
        if (!applicationKeys.isEmpty() && !applicationKeys.contains(key)) {
            return "BAD_APPLICATION";
        }
        return null;
    }

    /** Anonymous accounts and listed users log in without a password; others need theirs. */
    private static boolean knows(String email, String password) {
        if (email == null || email.isEmpty()) {
            return false;
        }
        if (email.startsWith("anonymous@") || listedUsers.containsKey(email)) {
            return true;
        }
        String known = passwords.get(email);
        return known != null && known.equals(password);
    }

    private static JsonObject bootstrap() {
        JsonObject filters = new JsonObject();
        for (String f : conditionFilters) {
            filters.addProperty(f, true);
        }
        JsonObject configuration = new JsonObject();
        configuration.addProperty("log_emulator", true);
        configuration.addProperty("logging_level", loggingLevel);
        configuration.add("condition_filter", filters);
        JsonObject bootstrap = new JsonObject();
        bootstrap.addProperty("permissions", permissions);
        bootstrap.add("configuration", configuration);
        if (update != null) {
            bootstrap.add("update", copy(update));
        }
        return bootstrap;
    }

    /** E-mail and password from HTTP Basic authorization, else from the body's "email" and "password". */
    private static String[] credentials(HttpExchange ex, JsonObject req) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon >= 0) {
                    return new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
                }
            } catch (IllegalArgumentException ignored) {
                // not Base64: fall back to the body
            }
        }
        return new String[] {string(req, "email"), string(req, "password")};
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange ex, JsonObject rsp) throws IOException {
        byte[] bytes = rsp.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends JsonElement> T copy(T e) {
        return (T) new JsonParser().parse(e.toString());
    }
}
