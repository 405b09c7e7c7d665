/*
 * A nested map of string keys. setValue, attachTree and replaceTree share node(), which walks
 * every path segment except the last, creating subtrees on the way; the last segment names the
 * slot that gets written. toFlat and toMinifiedJSON walk the same structure recursively. Because
 * the maps are LinkedHashMaps, flat keys and JSON members come out in the order their keys were
 * first set.
 */
package com.norvavo.android.common;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered tree of named values addressed by "/"-separated paths. A value is a JSON scalar, null,
 * a subtree or an array of subtrees.
 */
public class Tree {

    /**
     * LinkedHashMap keeps insertion order, and putting a value under an existing key keeps that
     * key's place.
     */
    private final Map<String, Object> items = new LinkedHashMap<String, Object>();

    public Tree() {
    }

    /**
     * Sets the value at path, creating the intermediate subtrees. A null value is kept.
     */
    public void setValue(String path, Object value) {
        // split drops trailing empty parts, so "a/" acts as "a", while "a//b" gives a subtree
        // named "" between "a" and "b".
        String[] parts = path.split("/");
        node(parts).items.put(parts[parts.length - 1], value);
    }

    /**
     * Grafts the entries of tree into the subtree at path, creating it when absent.
     */
    public void attachTree(String path, Tree tree) {
        String[] parts = path.split("/");
        Tree parent = node(parts);
        String key = parts[parts.length - 1];
        Object existing = parent.items.get(key);
        // Merging is one level deep: attaching {y:3} where {x:1,y:2} is stored gives {x:1,y:3}. A
        // non-tree slot, or a null tree, is simply replaced, so a null tree stores null.
        if (existing instanceof Tree && tree != null) {
            ((Tree) existing).items.putAll(tree.items);
        } else {
            parent.items.put(key, tree);
        }
    }

    /**
     * Puts tree at path in place of whatever was there.
     */
    public void replaceTree(String path, Tree tree) {
        String[] parts = path.split("/");
        node(parts).items.put(parts[parts.length - 1], tree);
    }

    /**
     * The direct entries of this tree.
     */
    public Map<String, Object> getItems() {
        // This is the live map, so changes made through it change the tree.
        return items;
    }

    /**
     * Every leaf as its full path and value. Arrays of subtrees are leaves.
     */
    public Map<String, Object> toFlat() {
        Map<String, Object> flat = new LinkedHashMap<String, Object>();
        flatten("", flat);
        return flat;
    }

    private void flatten(String prefix, Map<String, Object> flat) {
        for (Map.Entry<String, Object> e : items.entrySet()) {
            // Paths join keys with "/", e.g. {a:{b:1}} flattens to "a/b" = 1. An empty subtree
            // adds no entry.
            String path = prefix + e.getKey();
            if (e.getValue() instanceof Tree) {
                ((Tree) e.getValue()).flatten(path + "/", flat);
            } else {
                // Null values and Tree[] arrays land here as leaves.
                flat.put(path, e.getValue());
            }
        }
    }

    public String toMinifiedJSON() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toMinifiedJSON();
    }

    private Tree node(String[] parts) {
        Tree node = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.items.get(parts[i]);
            // A non-tree value at an intermediate segment is overwritten: setValue("a",1) followed
            // by setValue("a/b",2) leaves a as {b:2}.
            if (!(child instanceof Tree)) {
                child = new Tree();
                node.items.put(parts[i], child);
            }
            node = (Tree) child;
        }
        return node;
    }

    private void write(StringBuilder sb) {
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : items.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            // quote escapes the key and wraps it in double quotes.
            sb.append(JSONObject.quote(e.getKey())).append(':');
            writeValue(sb, e.getValue());
        }
        sb.append('}');
    }

    private static void writeValue(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Tree) {
            ((Tree) value).write(sb);
        } else if (value instanceof Tree[]) {
            sb.append('[');
            Tree[] trees = (Tree[]) value;
            for (int i = 0; i < trees.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // Each element is written recursively, and a null element becomes null.
                writeValue(sb, trees[i]);
            }
            sb.append(']');
        } else if (value instanceof Boolean) {
            sb.append(value.toString());
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // JSON has no NaN or Infinity literal, so these are written as null.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                sb.append("null");
            } else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                // Whole values below 1e15 are written without a fraction: 3.0 gives "3". A Long of
                // 10^16 fails this test and falls through to toString, which keeps its exact
                // digits.
                sb.append(Long.toString((long) d));
            } else if (value instanceof Float) {
                // Fractions keep the boxed type's own text: 2.5f gives "2.5", and a Double of 1e20
                // gives "1.0E20".
                sb.append(Float.toString((Float) value));
            } else if (value instanceof Double) {
                sb.append(Double.toString(d));
            } else {
                sb.append(value.toString());
            }
        } else {
            // Any other object, a String for example, is written as a quoted string of its
            // toString text.
            sb.append(JSONObject.quote(value.toString()));
        }
    }
}
