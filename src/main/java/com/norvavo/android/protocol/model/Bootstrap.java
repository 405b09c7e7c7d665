/*
 * Holds the server's bootstrap settings: a permission level, condition filters and update info.
 * They are read from JSON and written back under the same "permissions", "configuration" and
 * "update" keys. getDefault gives full permission, the default filters and an empty update. equals
 * and hashCode both use all three parts.
 */
package com.norvavo.android.protocol.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents data types of the public API.
 */
public class Bootstrap {
    public Permission permission;
    private final Update update;
    private ConditionFilters configuration;

    public boolean hasUpdate(){
        // An update is reported only when the link is non-empty, so the default update, whose link
        // is "", reports none.
        return !TextUtils.isEmpty(update.link);
    }

    public Version getCurrentVersion(){
        return update.version;
    }

    public Update getUpdate() {
        return update;
    }

    public static Bootstrap fromJSONObject(JSONObject j) {

        Permission perm = Permission.fromString(j.optString("permissions"));

        // A missing "configuration" passes null to ConditionFilters.fromJSONObject, which calls
        // optBoolean on it directly.
        ConditionFilters configuration =
                ConditionFilters.fromJSONObject(j.optJSONObject("configuration"));

        // Update.fromJson returns the default update when the "update" object is missing.
        Update update = Update.fromJson(j.optJSONObject("update"));

        return new Bootstrap(perm, configuration, update);
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        // Any JSONException is swallowed, so a failing put leaves that key and every later key out
        // of the result.
        try {
            json.put("permissions", permission.toString());
            json.put("configuration", configuration.toJson());
            json.put("update", update.toJson());
        } catch (JSONException ignored) {
        }
        return json;

    }

    public Bootstrap(Permission permission, ConditionFilters config, Update update) {
        this.permission = permission;
        this.configuration = config;
        this.update = update;
    }

    public ConditionFilters getConfiguration() {
        return configuration;
    }

    public static Bootstrap getDefault() {
        return new Bootstrap(Permission.FULL, ConditionFilters.getDefault(), Update.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bootstrap)) return false;

        Bootstrap bootstrap = (Bootstrap) o;

        if (!configuration.equals(bootstrap.configuration)) return false;
        if (permission != bootstrap.permission) return false;
        if (!update.equals(bootstrap.update)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal objects hash alike.
        int result = update.hashCode();
        result = 31 * result + permission.hashCode();
        result = 31 * result + configuration.hashCode();
        return result;
    }
}
