package com.norvavo.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Files {

    private Files() {
    }

    /**
     * Reads "Key: value" lines, as in /proc/meminfo. Unreadable files give an empty map.
     */
    public static Map<String, String> readMap(File file) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String[] lines = readLines(file);
        if (lines != null) {
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        return map;
    }

    /**
     * Returns the lines of the file, or null when it cannot be read.
     */
    public static String[] readLines(File file) {
        String text = readFile(file, 0L);
        if (text == null) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        for (String line : text.split("\n")) {
            lines.add(line);
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Returns the content of the file, at most maxChars characters when maxChars is above 0, or
     * null when it cannot be read.
     */
    public static String readFile(File file, long maxChars) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
                if (maxChars > 0 && sb.length() >= maxChars) {
                    sb.setLength((int) maxChars);
                    break;
                }
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getRandomName(String prefix, String extension) {
        return prefix + Strings.randomString() + extension;
    }
}
