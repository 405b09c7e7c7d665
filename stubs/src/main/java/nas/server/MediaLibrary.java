/*
 * Part of the network storage server stand-in (see NasServer): the media library built from the served
 * folder. Songs carry their tags (jaudiotagger), photos their EXIF date (metadata-extractor) and size,
 * movies their length (jcodec). It answers the iPod CGI item lists (songs, artists, albums, genres,
 * songs of one, photos), the movie list, the file search, and makes thumbnails (a scaled photo, a
 * song's cover, a movie's frame). Names starting with "." are left out.
 */
package nas.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;
import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Rebuilds every list by walking the served folder again on each request, reading tags, photo
 * sizes and dates and MP4 lengths through the item cache, which reuses an entry only while the
 * file's size and whole-second modification time are unchanged.
 */
class MediaLibrary {

    static final Set<String> AUDIO = Set.of("mp3", "m4a", "aac", "flac", "ogg", "wav", "wma");
    static final Set<String> PHOTO = Set.of("jpg", "jpeg", "png", "gif", "bmp");
    static final Set<String> VIDEO = Set.of("mp4", "m4v", "mov", "3gp", "avi", "mkv", "wmv");
    private static final Set<String> MP4 = Set.of("mp4", "m4v", "mov", "3gp");
    private static final String UNKNOWN = "Unknown";
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        String[] pairs = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "flac", "audio/flac", "ogg", "audio/ogg",
                "wav", "audio/wav", "wma", "audio/x-ms-wma", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
                "gif", "image/gif", "bmp", "image/bmp", "mp4", "video/mp4", "m4v", "video/mp4", "mov", "video/quicktime",
                "3gp", "video/3gpp", "avi", "video/x-msvideo", "mkv", "video/x-matroska", "wmv", "video/x-ms-wmv",
                "txt", "text/plain", "pdf", "application/pdf", "vcf", "text/x-vcard", "html", "text/html"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** One media file and what was read from it; kept while its size and date stay. */
    static class Item {
        File file;
        String rel;
        String ext;
        long size;
        long mtime;
        long ctime;
        String title;
        String artist = UNKNOWN;
        String album = UNKNOWN;
        String genre = UNKNOWN;
        String year = "";
        long duration = -1;
        long exifDate;
        String resolution = "0x0";
    }

    private final File root;
    private final Map<String, Item> cache = new ConcurrentHashMap<String, Item>();

    MediaLibrary(File root) {
        this.root = root;
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    static String contentType(String name) {
        String type = TYPES.get(ext(name));
        return type == null ? "application/octet-stream" : type;
    }

    private String rel(File f) {
        return f.getPath().substring(root.getPath().length()).replace(File.separatorChar, '/');
    }

    // ------------------------------------------------------------------ scanning

    List<Item> scan(Set<String> kinds) {
        List<Item> items = new ArrayList<Item>();
        walk(root, kinds, items);
        return items;
    }

    private void walk(File dir, Set<String> kinds, List<Item> items) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                walk(f, kinds, items);
            } else if (kinds.contains(ext(f.getName()))) {
                items.add(item(f));
            }
        }
    }

    private Item item(File f) {
        Item known = cache.get(f.getPath());
        if (known != null && known.size == f.length() && known.mtime == f.lastModified() / 1000) {
            return known;
        }
        Item item = new Item();
        item.file = f;
        item.rel = rel(f);
        item.ext = ext(f.getName());
        item.size = f.length();
        item.mtime = f.lastModified() / 1000;
        item.ctime = item.mtime;
        item.title = f.getName().substring(0, f.getName().length() - item.ext.length() - (item.ext.isEmpty() ? 0 : 1));
        try {
            item.ctime = Files.readAttributes(f.toPath(), BasicFileAttributes.class).creationTime().toMillis() / 1000;
        } catch (IOException ignored) {
        }
        if (AUDIO.contains(item.ext)) {
            readTags(item);
        } else if (PHOTO.contains(item.ext)) {
            readPhoto(item);
        } else if (MP4.contains(item.ext)) {
            try {
                MovieBox movie = MP4Util.parseMovie(f);
                item.duration = movie.getDuration() / Math.max(1, movie.getTimescale());
            } catch (Exception ignored) {
            }
        }
        cache.put(f.getPath(), item);
        return item;
    }

    private static void readTags(Item item) {
        try {
            AudioFile audio = AudioFileIO.read(item.file);
            item.duration = audio.getAudioHeader().getTrackLength();
            Tag tag = audio.getTag();
            if (tag != null) {
                item.title = orElse(tag.getFirst(FieldKey.TITLE), item.title);
                item.artist = orElse(tag.getFirst(FieldKey.ARTIST), UNKNOWN);
                item.album = orElse(tag.getFirst(FieldKey.ALBUM), UNKNOWN);
                item.genre = genreName(orElse(tag.getFirst(FieldKey.GENRE), UNKNOWN));
                item.year = tag.getFirst(FieldKey.YEAR);
            }
        } catch (Exception ignored) {
            // not readable as tagged audio: file name and unknown fields stay
        }
    }

    private static final Pattern GENRE_ID = Pattern.compile("\\(?(\\d+)\\)?");

    private static String genreName(String genre) {
        Matcher m = GENRE_ID.matcher(genre.trim());
        if (m.matches()) {
            String name = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(m.group(1)));
            return name == null ? UNKNOWN : name;
        }
        return genre;
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private static void readPhoto(Item item) {
        try (ImageInputStream in = ImageIO.createImageInputStream(item.file)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                item.resolution = reader.getWidth(0) + "x" + reader.getHeight(0);
                reader.dispose();
            }
        } catch (Exception ignored) {
        }
        try {
            ExifSubIFDDirectory exif = ImageMetadataReader.readMetadata(item.file).getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            Date taken = exif == null ? null : exif.getDateOriginal(TimeZone.getTimeZone("UTC"));
            if (taken != null) {
                item.exifDate = taken.getTime() / 1000;
            }
        } catch (Exception ignored) {
        }
    }

    // ------------------------------------------------------------------ iPod CGI item lists

    /** Answers {"request":{startIndex, numberOfItems, requestType, id, username, order}}. */
    JsonObject ipodList(JsonObject body) {
        JsonObject req = body.has("request") && body.get("request").isJsonObject() ? body.getAsJsonObject("request") : new JsonObject();
        String id = string(req, "id", "");
        int start = Math.max(0, parseInt(string(req, "startIndex", "0")));
        int count = parseInt(string(req, "numberOfItems", "0"));
        boolean desc = "DESC".equalsIgnoreCase(string(req, "order", "ASC"));
        String[] seg = id.split("[|]", 4);
        String kind = seg.length > 1 ? seg[1] : "";
        String scope = seg.length > 2 ? seg[2] : "all";
        boolean byDate = "new".equals(scope);
        List<JsonObject> all = new ArrayList<JsonObject>();
        if ("audf".equals(kind)) {
            List<Item> songs = scan(AUDIO);
            if (seg.length == 4) {
                Function<Item, String> field = "art".equals(scope) ? i -> i.artist : "alb".equals(scope) ? i -> i.album : i -> i.genre;
                songs.removeIf(i -> !field.apply(i).equals(seg[3]));
            }
            sort(songs, byDate, i -> i.title, desc);
            for (Item song : songs) {
                JsonObject child = file("audio", song.title + "$" + song.artist + "$" + song.album + "$" + song.year + "$" + song.ext, song);
                child.addProperty("duration", String.valueOf(Math.max(0, song.duration)));
                all.add(child);
            }
        } else if ("audart".equals(kind) || "audalb".equals(kind) || "audgenr".equals(kind)) {
            String tag = "audart".equals(kind) ? "art" : "audalb".equals(kind) ? "alb" : "genr";
            Function<Item, String> field = "art".equals(tag) ? i -> i.artist : "alb".equals(tag) ? i -> i.album : i -> i.genre;
            Map<String, Long> groups = new LinkedHashMap<String, Long>();
            for (Item song : scan(AUDIO)) {
                groups.merge(field.apply(song), song.mtime, Math::max);
            }
            List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(groups.entrySet());
            Comparator<Map.Entry<String, Long>> order = byDate ? Map.Entry.comparingByValue()
                    : Comparator.comparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER);
            entries.sort(desc ? order.reversed() : order);
            for (Map.Entry<String, Long> group : entries) {
                JsonObject child = new JsonObject();
                child.addProperty("thumbtype", "folder");
                child.addProperty("name", group.getKey());
                child.addProperty("id", "hdds|audf|" + tag + "|" + group.getKey());
                child.addProperty("ctime", group.getValue());
                child.addProperty("mtime", group.getValue());
                child.addProperty("filesize", 0);
                child.addProperty("type", "folder");
                all.add(child);
            }
        } else if ("picf".equals(kind)) {
            List<Item> photos = scan(PHOTO);
            sort(photos, byDate, i -> i.file.getName(), desc);
            for (Item photo : photos) {
                long taken = photo.exifDate > 0 ? photo.exifDate : photo.ctime;
                JsonObject child = file("photo", DavHandler.format("yyyy:MM:dd HH:mm:ss", taken * 1000) + "-" + photo.resolution
                        + "-" + photo.size, photo);
                child.addProperty("exif_date", photo.exifDate);
                all.add(child);
            }
        }
        List<JsonObject> page = all.subList(Math.min(start, all.size()), count <= 0 ? all.size() : Math.min(all.size(), start + count));
        JsonObject resp = new JsonObject();
        resp.addProperty("responseType", "itemList");
        resp.add("parent", node(seg.length == 2 ? id + "|all" : id));
        resp.add("self", node(id));
        resp.addProperty("totalNumberOfItems", all.size());
        resp.addProperty("totalNumberOfChildren", page.size());
        resp.addProperty("startIndexOfChildren", start);
        JsonArray children = new JsonArray();
        for (int i = 0; i < page.size(); i++) {
            JsonObject child = page.get(i);
            if (child.get("id").getAsString().startsWith("-1|")) {
                child.addProperty("id", child.get("id").getAsString() + (start + i));
            }
            children.add(child);
        }
        resp.add("children", children);
        return resp;
    }

    private static void sort(List<Item> items, boolean byDate, Function<Item, String> name, boolean desc) {
        Comparator<Item> order = byDate ? Comparator.comparingLong((Item i) -> i.mtime)
                : Comparator.comparing(name, String.CASE_INSENSITIVE_ORDER);
        items.sort(desc ? order.reversed() : order);
    }

    /** A file child; its id is "-1|kind|/webdav/home<path>|" with the index added by the caller. */
    private static JsonObject file(String thumbtype, String name, Item item) {
        JsonObject child = new JsonObject();
        child.addProperty("thumbtype", thumbtype);
        child.addProperty("name", name);
        child.addProperty("id", "-1|" + thumbtype + "|" + DavHandler.WEBDAV + item.rel + "|");
        child.addProperty("ctime", item.ctime);
        child.addProperty("mtime", item.mtime);
        child.addProperty("filesize", item.size);
        child.addProperty("type", "file");
        return child;
    }

    private static JsonObject node(String id) {
        JsonObject node = new JsonObject();
        String[] seg = id.split("[|]");
        node.addProperty("thumbtype", "folder");
        node.addProperty("name", seg[seg.length - 1]);
        node.addProperty("id", id);
        node.addProperty("type", "folder");
        return node;
    }

    // ------------------------------------------------------------------ movies

    JsonObject movies(String op, String user) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        if ("all".equals(op)) {
            List<Item> videos = scan(VIDEO);
            videos.sort(Comparator.comparing((Item i) -> i.file.getName(), String.CASE_INSENSITIVE_ORDER));
            for (Item video : videos) {
                JsonObject movie = new JsonObject();
                movie.addProperty("filename", video.file.getName());
                String dir = video.rel.substring(0, video.rel.lastIndexOf('/'));
                movie.addProperty("path", "/hdds/" + (user == null ? "" : user) + dir);
                movie.addProperty("duration", video.duration);
                movie.addProperty("ctime", video.ctime);
                movie.addProperty("filesize", video.size);
                list.add(movie);
            }
        }
        data.addProperty("total", list.size());
        data.addProperty("length", list.size());
        data.add("movies", list);
        JsonObject resp = new JsonObject();
        resp.addProperty("success", "all".equals(op) ? "true" : "false");
        resp.add("data", data);
        return resp;
    }

    // ------------------------------------------------------------------ search

    /** Answers {"request":{"action":"get","data":[{mode, path:"/home/<user><folder>", pattern, page, per_page}]}}. */
    JsonObject search(JsonObject body) {
        JsonObject response = new JsonObject();
        response.addProperty("api version", "1");
        response.addProperty("action", "get");
        response.addProperty("resource", "file_system");
        JsonObject resp = new JsonObject();
        resp.add("response", response);
        JsonObject q;
        try {
            q = body.getAsJsonObject("request").getAsJsonArray("data").get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            return status(resp, 400, "Bad request");
        }
        String path = string(q, "path", "/");
        String[] comp = path.substring(path.startsWith("/") ? 1 : 0).split("/", -1);
        String prefix = comp.length >= 2 ? "/" + comp[0] + "/" + comp[1] : "";
        File folder = new File(root, path.substring(Math.min(path.length(), prefix.length())));
        try {
            folder = folder.getCanonicalFile();
        } catch (IOException e) {
            return status(resp, 404, "No such folder");
        }
        if (!folder.isDirectory() || !(folder.equals(root) || folder.getPath().startsWith(root.getPath() + File.separator))) {
            return status(resp, 404, "No such folder");
        }
        String mode = string(q, "mode", "all");
        Set<String> kinds = "photo".equals(mode) ? PHOTO : "video".equals(mode) ? VIDEO : "music".equals(mode) ? AUDIO : null;
        String pattern = string(q, "pattern", "").toLowerCase(Locale.ROOT);
        List<File> found = new ArrayList<File>();
        find(folder, kinds, pattern, found);
        found.sort(Comparator.comparing(this::rel, String.CASE_INSENSITIVE_ORDER));
        int perPage = parseInt(string(q, "per_page", "0"));
        int pageNo = Math.max(1, parseInt(string(q, "page", "1")));
        if (perPage <= 0) {
            perPage = Math.max(1, found.size());
        }
        int from = Math.min(found.size(), (pageNo - 1) * perPage);
        JsonArray files = new JsonArray();
        for (File f : found.subList(from, Math.min(found.size(), from + perPage))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("fq_path", prefix + rel(f));
            entry.addProperty("is_dir", f.isDirectory() ? "true" : "false");
            entry.addProperty("modified", DavHandler.format("MMMM dd yyyy HH:mm:ss", f.lastModified()));
            entry.addProperty("size", String.valueOf(f.isDirectory() ? 0 : f.length()));
            files.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("file_list", files);
        data.addProperty("current_page", String.valueOf(pageNo));
        data.addProperty("total_files", found.size());
        data.addProperty("last_page", Math.max(1, (found.size() + perPage - 1) / perPage));
        data.addProperty("per_page", String.valueOf(perPage));
        JsonArray array = new JsonArray();
        array.add(data);
        response.add("data", array);
        return status(resp, 0, "OK");
    }

    private void find(File dir, Set<String> kinds, String pattern, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            boolean kindOk = kinds == null || (f.isFile() && kinds.contains(ext(f.getName())));
            if (kindOk && f.getName().toLowerCase(Locale.ROOT).contains(pattern)) {
                found.add(f);
            }
            if (f.isDirectory()) {
                find(f, kinds, pattern, found);
            }
        }
    }

    private static JsonObject status(JsonObject resp, int code, String message) {
        resp.getAsJsonObject("response").addProperty("status code", code);
        resp.getAsJsonObject("response").addProperty("status message", message);
        return resp;
    }

    // ------------------------------------------------------------------ thumbnails

    /** A JPEG at most max pixels wide and high: the photo, the song's cover or a movie frame; null if none. */
    byte[] thumbnail(File f, int max) {
        String ext = ext(f.getName());
        try {
            BufferedImage image = null;
            if (PHOTO.contains(ext)) {
                image = ImageIO.read(f);
            } else if (AUDIO.contains(ext)) {
                Tag tag = AudioFileIO.read(f).getTag();
                Artwork art = tag == null ? null : tag.getFirstArtwork();
                image = art == null ? null : ImageIO.read(new ByteArrayInputStream(art.getBinaryData()));
            } else if (MP4.contains(ext)) {
                long length = item(f).duration;
                image = AWTFrameGrab.getFrame(f, length > 2 ? 1.0 : 0.0);
            }
            if (image == null) {
                return null;
            }
            double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String string(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
