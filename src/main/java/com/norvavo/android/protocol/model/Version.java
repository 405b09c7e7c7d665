/*
 * Pairs a version name with a number, parsed from JSON, built from the library's version string,
 * or empty by default, and turns it back into a tree. Equality and hashing both use the name and
 * the number.
 */
package com.norvavo.android.protocol.model;

import android.content.Context;

import com.norvavo.android.R;
import com.norvavo.android.common.Tree;

import ext.com.google.inject.Inject;

import org.json.JSONObject;

/**
 * A version as name (versionName) and number (versionCode). Injected, it is the library's own
 * version.
 */
public class Version {

    private final String name;
    private final int number;

    public Version(String name, int number) {
        // A null name becomes "", so equals, hashCode and toString never dereference null.
        this.name = name == null ? "" : name;
        this.number = number;
    }

    @Inject
    public Version(Context context) {
        // The injected version has number 0; only the name comes from the resource.
        this(context.getString(R.string.applause_library_version), 0);
    }

    public static Version getDefault() {
        return new Version("", 0);
    }

    /**
     * Reads "name" and "number"; null gives the default version.
     */
    public static Version fromJSONObject(JSONObject json) {
        if (json == null) {
            return getDefault();
        }
        // Missing keys give "" and 0, which equals getDefault.
        return new Version(json.optString("name"), json.optInt("number"));
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public Tree toTree() {
        Tree tree = new Tree();
        tree.setValue("name", name);
        tree.setValue("number", number);
        return tree;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;
        Version v = (Version) o;
        return number == v.number && name.equals(v.name);
    }

    @Override
    public int hashCode() {
        // For name "" (hash 0) and number 5 the hash is 5.
        return 31 * name.hashCode() + number;
    }

    @Override
    public String toString() {
        return name + " (" + number + ")";
    }
}
