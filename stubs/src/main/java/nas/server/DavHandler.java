/*
 * Part of the network storage server stand-in (see NasServer): WebDAV on /webdav/home with Basic auth
 * (PROPFIND Depth 0/1 with paging and the paging properties, GET, HEAD, PUT, MKCOL, COPY, MOVE, DELETE)
 * and plain transfers on /dav/home with ?session= (GET with Range, HEAD, PUT, and thumbnails with the
 * thumbnail or webview flag). Both map their paths onto the served folder.
 */
package nas.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class DavHandler {

    static final String WEBDAV = "/webdav/home";
    static final String TRANSFER = "/dav/home";
    private static final String PAGING_NS = "urn:nas:paging";

    private final NasServer server;
    private final MediaLibrary media;

    DavHandler(NasServer server, MediaLibrary media) {
        this.server = server;
        this.media = media;
    }

    // ------------------------------------------------------------------ /webdav/home

    void handleWebdav(HttpExchange ex) throws IOException {
        try {
            if (!authorized(ex)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"NAS\"");
                status(ex, 401);
                return;
            }
            File file = resolve(ex.getRequestURI().getPath(), WEBDAV);
            if (file == null) {
                status(ex, 404);
                return;
            }
            switch (ex.getRequestMethod()) {
                case "OPTIONS":
                    ex.getResponseHeaders().set("DAV", "1");
                    ex.getResponseHeaders().set("Allow", "OPTIONS, PROPFIND, GET, HEAD, PUT, MKCOL, COPY, MOVE, DELETE");
                    status(ex, 200);
                    break;
                case "PROPFIND":
                    NasServer.readBody(ex);
                    propfind(ex, file);
                    break;
                case "GET":
                case "HEAD":
                    if (!file.exists()) {
                        status(ex, 404);
                    } else if (file.isDirectory()) {
                        String[] names = file.list();
                        Arrays.sort(names);
                        NasServer.sendText(ex, 200, "text/plain; charset=utf-8", String.join("\n", names));
                    } else {
                        sendFile(ex, file);
                    }
                    break;
                case "PUT":
                    put(ex, file);
                    break;
                case "MKCOL":
                    NasServer.readBody(ex);
                    status(ex, file.exists() ? 405 : !file.getParentFile().isDirectory() ? 409 : file.mkdir() ? 201 : 500);
                    break;
                case "DELETE":
                    status(ex, !file.exists() ? 404 : file.equals(server.getRoot()) ? 403 : delete(file) ? 204 : 500);
                    break;
                case "COPY":
                case "MOVE":
                    copyOrMove(ex, file, "MOVE".equals(ex.getRequestMethod()));
                    break;
                default:
                    status(ex, 405);
            }
        } finally {
            ex.close();
        }
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon > 0 && server.checkPassword(pair.substring(0, colon), pair.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A decoded request path under prefix -> the file in the served folder, or null outside it. */
    File resolve(String path, String prefix) throws IOException {
        if (path == null || !path.startsWith(prefix)) {
            return null;
        }
        String rel = path.substring(prefix.length());
        if (!rel.isEmpty() && !rel.startsWith("/")) {
            return null;
        }
        File root = server.getRoot();
        File file = new File(root, rel).getCanonicalFile();
        return file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    private String href(File file, String prefix) {
        String rel = file.getPath().substring(server.getRoot().getPath().length()).replace(File.separatorChar, '/');
        StringBuilder sb = new StringBuilder(prefix);
        for (String segment : rel.split("/")) {
            if (!segment.isEmpty()) {
                sb.append('/').append(encodeSegment(segment));
            }
        }
        return sb.toString();
    }

    private static String encodeSegment(String segment) {
        StringBuilder sb = new StringBuilder();
        for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }

    private void propfind(HttpExchange ex, File file) throws IOException {
        if (!file.exists()) {
            status(ex, 404);
            return;
        }
        Map<String, String> q = NasServer.query(ex);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\" xmlns:P=\""
                + PAGING_NS + "\">");
        List<File> children = new ArrayList<File>();
        if (file.isDirectory() && !"0".equals(ex.getRequestHeaders().getFirst("Depth"))) {
            children.addAll(Arrays.asList(file.listFiles()));
        }
        sortChildren(children, "date".equals(q.get("key")), "dec".equals(q.get("order")));
        int total = children.size();
        int perPage = parseInt(q.get("per_page"), 0);
        int page = Math.max(1, parseInt(q.get("page"), 1));
        if (perPage <= 0) {
            perPage = Math.max(total, 1);
        }
        int lastPage = Math.max(1, (total + perPage - 1) / perPage);
        int from = Math.min(total, (page - 1) * perPage);
        List<File> shown = children.subList(from, Math.min(total, from + perPage));
        String paging = file.isDirectory() ? "<P:total_files>" + total + "</P:total_files><P:per_page>" + perPage
                + "</P:per_page><P:current_page>" + page + "</P:current_page><P:last_page>" + lastPage + "</P:last_page>" : "";
        appendResponse(xml, file, href(file, WEBDAV) + (file.isDirectory() ? "/" : ""), paging);
        for (File child : shown) {
            appendResponse(xml, child, href(child, WEBDAV), "");
        }
        xml.append("</D:multistatus>");
        NasServer.sendText(ex, 207, "application/xml; charset=utf-8", xml.toString());
    }

    private static void sortChildren(List<File> files, boolean byDate, boolean descending) {
        Comparator<File> order = byDate ? Comparator.comparingLong(File::lastModified)
                : Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
        if (descending) {
            order = order.reversed();
        }
        files.sort(Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(order));
    }

    private void appendResponse(StringBuilder xml, File file, String href, String extra) throws IOException {
        BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop>")
                .append("<D:displayname>").append(NasServer.xml(file.getName())).append("</D:displayname>")
                .append("<D:creationdate>").append(format("yyyy-MM-dd'T'HH:mm:ss'Z'", attrs.creationTime().toMillis()))
                .append("</D:creationdate><D:getlastmodified>")
                .append(format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", file.lastModified())).append("</D:getlastmodified>");
        if (file.isDirectory()) {
            xml.append("<D:resourcetype><D:collection/></D:resourcetype>");
        } else {
            xml.append("<D:resourcetype/><D:getcontentlength>").append(file.length())
                    .append("</D:getcontentlength><D:getcontenttype>").append(MediaLibrary.contentType(file.getName()))
                    .append("</D:getcontenttype>");
        }
        xml.append(extra).append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }

    private void copyOrMove(HttpExchange ex, File src, boolean move) throws IOException {
        File dst = resolve(destinationPath(ex.getRequestHeaders().getFirst("Destination")), WEBDAV);
        if (!src.exists()) {
            status(ex, 404);
            return;
        }
        if (dst == null || src.equals(server.getRoot()) || dst.equals(server.getRoot())
                || dst.getPath().startsWith(src.getPath() + File.separator)) {
            status(ex, 403);
            return;
        }
        if (dst.equals(src)) {
            status(ex, 204);
            return;
        }
        if (!dst.getParentFile().isDirectory()) {
            status(ex, 409);
            return;
        }
        boolean existed = dst.exists();
        if (existed) {
            if ("F".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Overwrite"))) {
                status(ex, 412);
                return;
            }
            delete(dst);
        }
        if (move) {
            Files.move(src.toPath(), dst.toPath());
        } else {
            copy(src, dst);
        }
        status(ex, existed ? 204 : 201);
    }

    /** Path part of a Destination URL, decoded; lenient about characters left unencoded. */
    private static String destinationPath(String destination) {
        if (destination == null) {
            return null;
        }
        try {
            return URI.create(destination).getPath();
        } catch (IllegalArgumentException e) {
            int start = destination.indexOf(WEBDAV);
            return start < 0 ? null : destination.substring(start);
        }
    }

    private static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.mkdir()) {
                throw new IOException("cannot create " + dst);
            }
            for (File child : src.listFiles()) {
                copy(child, new File(dst, child.getName()));
            }
        } else {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static boolean delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private void put(HttpExchange ex, File file) throws IOException {
        if (file.isDirectory()) {
            NasServer.readBody(ex);
            status(ex, 405);
            return;
        }
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            status(ex, 409);
            return;
        }
        boolean existed = file.exists();
        File part = new File(parent, "." + file.getName() + ".part");
        try (InputStream in = ex.getRequestBody()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        status(ex, existed ? 204 : 201);
    }

    // ------------------------------------------------------------------ /dav/home

    void handleTransfer(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = NasServer.query(ex);
            if (server.getSessionUser(q.get("session")) == null) {
                NasServer.sendText(ex, 401, "text/xml; charset=utf-8", NasServer.error("Invalid session"));
                return;
            }
            File file = resolve(ex.getRequestURI().getPath(), TRANSFER);
            if (file == null) {
                status(ex, 404);
                return;
            }
            switch (ex.getRequestMethod()) {
                case "GET":
                case "HEAD":
                    if (!file.isFile()) {
                        status(ex, 404);
                    } else if (q.containsKey("thumbnail") || q.containsKey("webview")) {
                        byte[] jpeg = media.thumbnail(file, q.containsKey("webview") ? 1024 : 256);
                        if (jpeg == null) {
                            status(ex, 404);
                        } else {
                            boolean head = "HEAD".equals(ex.getRequestMethod());
                            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                            ex.sendResponseHeaders(200, head ? -1 : jpeg.length);
                            if (!head) {
                                ex.getResponseBody().write(jpeg);
                            }
                        }
                    } else {
                        sendFile(ex, file);
                    }
                    break;
                case "PUT":
                    put(ex, file);
                    break;
                default:
                    status(ex, 405);
            }
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Sends a file, or the one byte range asked for. */
    private static void sendFile(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] parts = range.substring(6).trim().split("-", -1);
            try {
                if (parts[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(parts[1]));
                } else {
                    start = Long.parseLong(parts[0]);
                    if (!parts[1].isEmpty()) {
                        end = Math.min(end, Long.parseLong(parts[1]));
                    }
                }
            } catch (NumberFormatException e) {
                start = length;
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                status(ex, 416);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", MediaLibrary.contentType(file.getName()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Last-Modified", format("EEE, dd MMM yyyy HH:mm:ss Z", file.lastModified()));
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[32768];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void status(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, -1);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
