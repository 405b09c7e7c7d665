/*
 * Stand-in for the network storage server (NAS) that the app talks to; the real device can't be had.
 * It serves one folder of this machine and does the work for real, on the paths, parameters and
 * bodies that the app's workers build and parse:
 *   /nas/gen/hash, /nas/login        RSA login (the private key is kept here), users and passwords checked
 *   /nas/get/network, /nas/set/hostname, /nas/leave, /nas/add/user, /nas/edit/user, /nas/get/devices
 *   /api/firmware, /api/factory_setting, /api/file_system/search
 *   /webdav/home                     WebDAV with Basic auth (DavHandler)
 *   /dav/home                        GET/PUT/HEAD transfers, thumbnails, with ?session= (DavHandler)
 *   /cgi-bin/IpodCGI.cgi, /movie-api/movie_qry.php   music, photo and movie lists (MediaLibrary)
 * It announces itself with JmDNS as _http._tcp.local. (TXT pid=11860101, p2p_uid=<uid>) and, for P2P
 * mode, publishes its port in system property "mtp2p.tunnel.<uid>", which the MTP2PTunnel stand-in
 * hands out. Every user's home is the served folder. Settings: nas.bind (listen address, default all),
 * nas.mdns.address (address to announce on), nas.mdns=false (no announcement).
 */
package nas.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Holds users, sessions, host name and counters only in memory for the life of one instance, so a
 * new start begins again from the given users and the "NAS" host name.
 */
public class NasServer {

    public static final String SERVICE_TYPE = "_http._tcp.local.";
    public static final String PRODUCT_ID = "11860101";
    public static final String TUNNEL_PROPERTY = "mtp2p.tunnel.";
    static final String ADMIN = "admin";
    /** kept, so that its level stays set */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private final File root;
    private final String uid;
    private final Map<String, String> initialUsers;
    private final Map<String, String> users = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** hashes handed out by /nas/gen/hash that have not logged in yet */
    private final Map<String, Boolean> issuedHashes = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > 1000;
        }
    });
    /** session (a hash that logged in) -> user name */
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final MediaLibrary media;
    private final HttpServer http;
    private final ExecutorService pool;
    private final ScheduledExecutorService timer;
    private final InetAddress announceAddress;

    private volatile String hostName;
    private final String initialHostName;
    private volatile String firmwareVersion = "1.0.0";
    private volatile long capacity;
    private volatile String pendingLeave;
    private volatile int reboots;
    private volatile int factoryResets;
    private volatile boolean running;
    private ScheduledFuture<?> leaveTask;
    private final Object mdnsLock = new Object();
    private JmDNS jmdns;
    private ServiceInfo serviceInfo;

    /**
     * Starts a server on the given port of the listen address (80 for Wi-Fi mode, 0 for any free port)
     * serving root, with uid as its P2P id and users as user name -> password.
     */
    public static NasServer start(File root, int port, String uid, Map<String, String> users) throws IOException {
        NasServer server = new NasServer(root, port, uid, users, "NAS");
        server.running = true;
        server.http.start();
        System.setProperty(TUNNEL_PROPERTY + server.uid, String.valueOf(server.getPort()));
        if (!"false".equals(System.getProperty("nas.mdns"))) {
            // Announced before start returns, as a device on the network has announced itself
            // before anyone browses: a browser then gets all of its records in one answer.
            server.announce();
        }
        return server;
    }

    /** Starts with the single user admin/admin. */
    public static NasServer start(File root, int port, String uid) throws IOException {
        return start(root, port, uid, Collections.singletonMap(ADMIN, ADMIN));
    }

    private NasServer(File root, int port, String uid, Map<String, String> users, String hostName) throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("not a folder: " + root);
        }
        System.setProperty("java.awt.headless", "true");
        TAGGER_LOG.setLevel(Level.OFF);
        this.root = root.getCanonicalFile();
        this.uid = (uid == null || uid.isEmpty()) ? "NAS" + Long.toHexString(random.nextLong() & 0xffffffffL).toUpperCase() : uid;
        this.initialUsers = new LinkedHashMap<String, String>(users);
        this.users.putAll(users);
        this.hostName = hostName;
        this.initialHostName = hostName;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024, random);
            keyPair = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        media = new MediaLibrary(this.root);
        announceAddress = pickAnnounceAddress();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nas-server");
            t.setDaemon(true);
            return t;
        });
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "nas-timer");
            t.setDaemon(true);
            return t;
        });
        String bind = System.getProperty("nas.bind");
        InetSocketAddress address = (bind == null || bind.isEmpty())
                ? new InetSocketAddress(port) : new InetSocketAddress(InetAddress.getByName(bind), port);
        http = HttpServer.create(address, 50);
        http.setExecutor(pool);
        DavHandler dav = new DavHandler(this, media);
        http.createContext("/webdav/home", dav::handleWebdav);
        http.createContext("/dav/home", dav::handleTransfer);
        http.createContext("/cgi-bin/IpodCGI.cgi", ex -> sendJson(ex, 200, media.ipodList(readJson(ex))));
        http.createContext("/movie-api/movie_qry.php", ex -> sendJson(ex, 200, media.movies(query(ex).get("op"), query(ex).get("username"))));
        http.createContext("/api/file_system/search", ex -> sendJson(ex, 200, media.search(readJson(ex))));
        http.createContext("/api/firmware", this::handleFirmware);
        http.createContext("/api/factory_setting", this::handleFactoryReset);
        http.createContext("/nas/", this::handleNas);
    }

    /** Stops listening, withdraws the announcement and the P2P port. */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (leaveTask != null) {
            leaveTask.cancel(false);
        }
        String key = TUNNEL_PROPERTY + uid;
        if (String.valueOf(getPort()).equals(System.getProperty(key))) {
            System.clearProperty(key);
        }
        http.stop(0);
        Thread closer = new Thread(() -> {
            synchronized (mdnsLock) {
                try {
                    if (jmdns != null) {
                        jmdns.unregisterAllServices();
                        jmdns.close();
                    }
                } catch (IOException ignored) {
                }
                jmdns = null;
            }
        }, "nas-mdns-close");
        closer.setDaemon(true);
        closer.start();
        timer.shutdownNow();
        pool.shutdown();
    }

    // ------------------------------------------------------------------ state

    public boolean isRunning() {
        return running;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public File getRoot() {
        return root;
    }

    public String getUid() {
        return uid;
    }

    public String getHostName() {
        return hostName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    /** Users as name -> password. */
    public Map<String, String> getUsers() {
        synchronized (users) {
            return new LinkedHashMap<String, String>(users);
        }
    }

    /** User name of a session that logged in, or null. */
    public String getSessionUser(String session) {
        return session == null ? null : sessions.get(session);
    }

    /** "poweroff" or "reboot" while one is scheduled, else null. */
    public String getPendingLeave() {
        return pendingLeave;
    }

    public int getReboots() {
        return reboots;
    }

    public int getFactoryResets() {
        return factoryResets;
    }

    /** Limits the storage to this many bytes (0 = the disk's own size). */
    public void setCapacity(long bytes) {
        capacity = bytes;
    }

    /** Bytes used by the served folder (with a capacity) or on its disk. */
    public long getUsedSpace() {
        return capacity > 0 ? sizeOf(root) : root.getTotalSpace() - root.getUsableSpace();
    }

    public long getAvailableSpace() {
        return capacity > 0 ? Math.max(0, capacity - sizeOf(root)) : root.getUsableSpace();
    }

    public long getTotalSpace() {
        return capacity > 0 ? capacity : root.getTotalSpace();
    }

    /** The address announced over mDNS and reported as ipaddr. */
    public InetAddress getAnnounceAddress() {
        return announceAddress;
    }

    boolean checkPassword(String user, String pass) {
        String known = user == null ? null : users.get(user);
        return known != null && known.equals(pass);
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += sizeOf(c);
            }
        }
        return size;
    }

    // ------------------------------------------------------------------ /nas/*

    private void handleNas(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        String body;
        switch (path) {
            case "/nas/gen/hash":
                body = genHash();
                break;
            case "/nas/login":
                body = login(q.get("user"), q.get("pass"), q.get("hash"));
                break;
            case "/nas/get/network":
                body = isAdmin(q.get("session")) ? "<nas><network>" + networkXml() + "</network></nas>" : error("Permission denied");
                break;
            case "/nas/set/hostname":
                body = setHostName(q.get("session"), q.get("hostname"));
                break;
            case "/nas/leave":
                body = leave(q.get("session"), q.get("action"), q.get("time"));
                break;
            case "/nas/add/user":
                body = addUser(q.get("hash"), q.get("username"), q.get("password"));
                break;
            case "/nas/edit/user":
                body = editUser(q.get("hash"), q.get("username"), q.get("password"), q.get("newpassword"));
                break;
            case "/nas/get/devices":
                body = sessions.containsKey(q.get("session")) ? devicesXml() : error("Invalid session");
                break;
            default:
                sendText(ex, 404, "text/xml; charset=utf-8", error("Not found"));
                return;
        }
        sendText(ex, 200, "text/xml; charset=utf-8", body);
    }

    private String genHash() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String hash = String.format("%032x", new BigInteger(1, bytes));
        issuedHashes.put(hash, Boolean.TRUE);
        RSAPublicKey pub = (RSAPublicKey) keyPair.getPublic();
        return "<nas><modulus>" + pub.getModulus().toString(16) + "</modulus><public>"
                + pub.getPublicExponent().toString(16) + "</public><hash>" + hash + "</hash></nas>";
    }

    private String login(String user, String encPass, String hash) {
        if (hash == null || issuedHashes.remove(hash) == null) {
            return error("Invalid hash");
        }
        String pass = decrypt(encPass);
        if (pass == null || !checkPassword(user, pass)) {
            return error("Wrong user name or password");
        }
        sessions.put(hash, user);
        return "<nas><info>" + networkXml() + "<p2p_uid>" + xml(uid) + "</p2p_uid><storage><used>" + getUsedSpace()
                + "</used><available>" + getAvailableSpace() + "</available></storage></info></nas>";
    }

    /** RSA/PKCS#1 hex ciphertext -> password, or null. */
    String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isAdmin(String session) {
        String user = getSessionUser(session);
        return user != null && user.equalsIgnoreCase(ADMIN);
    }

    private String setHostName(String session, String name) {
        if (!isAdmin(session)) {
            return error("Permission denied");
        }
        if (name == null || name.trim().isEmpty() || name.length() > 63) {
            return error("Invalid host name");
        }
        hostName = name.trim();
        pool.execute(this::reannounce);
        return "<nas><hostname>" + xml(hostName) + "</hostname></nas>";
    }

    private synchronized String leave(String session, String action, String time) {
        if (!isAdmin(session)) {
            return error("Permission denied");
        }
        final boolean powerOff = "poweroff".equals(action);
        if (!powerOff && !"reboot".equals(action)) {
            return error("Invalid action");
        }
        long minutes;
        try {
            minutes = time == null ? 0 : Long.parseLong(time);
        } catch (NumberFormatException e) {
            return error("Invalid time");
        }
        if (leaveTask != null) {
            leaveTask.cancel(false);
        }
        pendingLeave = action;
        leaveTask = timer.schedule(() -> {
            pendingLeave = null;
            if (powerOff) {
                // Power-off here stops this server's listener and announcement only; the machine
                // and any other server instance keep running.
                stop();
            } else {
                // A reboot here only drops every session and counts it; the server keeps
                // listening, and its users, host name and announcement stay, unlike a device that
                // really restarts.
                sessions.clear();
                reboots++;
            }
        }, Math.max(0, minutes) * 60, TimeUnit.SECONDS);
        return "<nas><leave><action>" + action + "</action><time>" + minutes + "</time></leave></nas>";
    }

    private String addUser(String session, String name, String encPass) {
        if (!isAdmin(session)) {
            return error("Permission denied");
        }
        String pass = decrypt(encPass);
        if (name == null || name.isEmpty() || pass == null || pass.isEmpty()) {
            return error("Invalid user name or password");
        }
        synchronized (users) {
            for (String known : users.keySet()) {
                if (known.equalsIgnoreCase(name)) {
                    return error("User already exists");
                }
            }
            users.put(name, pass);
        }
        return "<nas><user><name>" + xml(name) + "</name></user></nas>";
    }

    private String editUser(String session, String name, String encOld, String encNew) {
        String sessionUser = getSessionUser(session);
        if (sessionUser == null || !(sessionUser.equals(name) || isAdmin(session))) {
            return error("Permission denied");
        }
        String oldPass = decrypt(encOld);
        String newPass = decrypt(encNew);
        if (!checkPassword(name, oldPass)) {
            return error("Wrong password");
        }
        if (newPass == null || newPass.isEmpty()) {
            return error("Invalid password");
        }
        users.put(name, newPass);
        return "<nas><user><name>" + xml(name) + "</name></user></nas>";
    }

    private String networkXml() {
        return "<ipaddr>" + announceAddress.getHostAddress() + "</ipaddr><hwaddr>" + macAddress()
                + "</hwaddr><hostname>" + xml(hostName) + "</hostname>";
    }

    private String devicesXml() {
        long total = getTotalSpace();
        long available = getAvailableSpace();
        long sectors = total / 512;
        // Sectors and cylinders are computed from the folder's total space with fixed 512-byte
        // sectors and a fixed 255 × 63 geometry, and "ext4" is a fixed name, none of them read
        // from a real disk.
        return "<nas><device><sector>" + sectors + "</sector><cylinder>" + sectors / (255 * 63)
                + "</cylinder><sectorsize>512</sectorsize><partition><fs>ext4</fs><blocks>" + total
                + "</blocks><available>" + available + "</available><usedpercent>"
                + (total == 0 ? 0 : (total - available) * 100 / total) + "</usedpercent></partition></device></nas>";
    }

    private String macAddress() {
        try {
            NetworkInterface nif = NetworkInterface.getByInetAddress(announceAddress);
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac != null && mac.length == 6) {
                return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
            }
        } catch (IOException ignored) {
        }
        // Without a 6-byte hardware address on the announce interface, the address is made up from
        // the uid's hash with a 02:00 prefix, so it stays the same for one uid but belongs to no
        // real interface, unlike a device that reports its own.
        int h = uid.hashCode();
        return String.format("02:00:%02x:%02x:%02x:%02x", (h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
    }

    static String error(String reason) {
        return "<error><reason>" + xml(reason) + "</reason></error>";
    }

    // ------------------------------------------------------------------ /api/*

    private void handleFirmware(HttpExchange ex) throws IOException {
        String action = action(readJson(ex));
        JsonObject resp = apiResponse(action, "firmware", "get".equals(action));
        if ("get".equals(action)) {
            JsonArray data = new JsonArray();
            JsonObject version = new JsonObject();
            version.addProperty("version", firmwareVersion);
            data.add(version);
            resp.getAsJsonObject("response").add("data", data);
        }
        sendJson(ex, 200, resp);
    }

    private void handleFactoryReset(HttpExchange ex) throws IOException {
        String action = action(readJson(ex));
        boolean ok = "reset".equals(action);
        if (ok) {
            synchronized (users) {
                users.clear();
                users.putAll(initialUsers);
            }
            sessions.clear();
            issuedHashes.clear();
            hostName = initialHostName;
            factoryResets++;
            pool.execute(this::reannounce);
        }
        sendJson(ex, 200, apiResponse(action, "factory_setting", ok));
    }

    private static String action(JsonObject body) {
        try {
            return body.getAsJsonObject("request").get("action").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject apiResponse(String action, String resource, boolean ok) {
        JsonObject response = new JsonObject();
        response.addProperty("action", action);
        response.addProperty("resource", resource);
        response.addProperty("api version", "1");
        response.addProperty("status code", ok ? 0 : 1);
        response.addProperty("status message", ok ? "OK" : "Unsupported action");
        JsonObject resp = new JsonObject();
        resp.add("response", response);
        return resp;
    }

    // ------------------------------------------------------------------ announcement

    private static InetAddress pickAnnounceAddress() throws IOException {
        String configured = System.getProperty("nas.mdns.address");
        if (configured != null && !configured.isEmpty()) {
            return InetAddress.getByName(configured);
        }
        Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
        while (nifs != null && nifs.hasMoreElements()) {
            NetworkInterface nif = nifs.nextElement();
            if (!nif.isUp() || nif.isLoopback() || !nif.supportsMulticast()) {
                continue;
            }
            for (Enumeration<InetAddress> addrs = nif.getInetAddresses(); addrs.hasMoreElements(); ) {
                InetAddress a = addrs.nextElement();
                if (a.getAddress().length == 4) {
                    return a;
                }
            }
        }
        return InetAddress.getLoopbackAddress();
    }

    private void announce() {
        synchronized (mdnsLock) {
            announceLocked();
        }
    }

    private void announceLocked() {
        try {
            if (!running) {
                return;
            }
            if (jmdns == null) {
                jmdns = JmDNS.create(announceAddress, hostName);
            }
            Map<String, String> txt = new HashMap<String, String>();
            txt.put("pid", PRODUCT_ID);
            txt.put("p2p_uid", uid);
            serviceInfo = ServiceInfo.create(SERVICE_TYPE, hostName, getPort(), 0, 0, txt);
            jmdns.registerService(serviceInfo);
        } catch (IOException e) {
            Logger.getLogger("nas.server").log(Level.WARNING, "mDNS announcement failed", e);
        }
    }

    private void reannounce() {
        synchronized (mdnsLock) {
            if (jmdns != null && serviceInfo != null) {
                jmdns.unregisterService(serviceInfo);
                announceLocked();
            }
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    /** Query parameters, decoded as form values; flags without a value map to "". */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The JSON request body, or an empty object when it is not JSON. */
    static JsonObject readJson(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(new String(readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static void sendJson(HttpExchange ex, int code, JsonObject json) throws IOException {
        sendText(ex, code, "application/json; charset=utf-8", json.toString());
    }

    static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Runs a server alone: NasServer FOLDER [PORT [UID [USER:PASSWORD ...]]]; defaults: port 80, a
     * generated uid, user admin:admin.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: NasServer FOLDER [PORT [UID [USER:PASSWORD ...]]]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        String uid = args.length > 2 ? args[2] : null;
        Map<String, String> users = new LinkedHashMap<String, String>();
        for (int i = 3; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            users.put(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        if (users.isEmpty()) {
            users.put(ADMIN, ADMIN);
        }
        NasServer server = start(new File(args[0]), port, uid, users);
        System.out.println("NAS serving " + server.getRoot() + " on port " + server.getPort() + ", uid "
                + server.getUid() + ", announced on " + server.getAnnounceAddress().getHostAddress());
    }
}
