/*
 * Holds update info (version, download link, changelog) read from the "update" JSON object and
 * written back under the same keys. A null object gives the default: the default version with an
 * empty link and changelog.
 */
package com.norvavo.android.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {
    public Version version;
    public String link;
    public String changelog;

    public Update(Version version, String link, String changelog) {
        this.version = version;
        this.link = link;
        this.changelog = changelog;
    }

    public static Update getDefault() {
        return new Update(Version.getDefault(), "", "");
    }

    public static Update fromJson(JSONObject j) {
        if(j == null){
            return getDefault();
        }

        Version version = Version.fromJSONObject(j.optJSONObject("current_version"));
        String link = j.optString("link");
        // "changelog" is read first; the "changelong" key is the fallback, and "" is used when
        // neither is present.
        String changelog = j.optString("changelog", j.optString("changelong"));
        return new Update(version, link, changelog);
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("link", link);
            json.put("changelog", changelog);
            // The version is written as a nested object whose "name" and "number" come from its
            // getters.
            json.put("current_version", new JSONObject().put("name", version.getName()).put("number", version.getNumber()));
        } catch (JSONException ignored) {
        }
        return json;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Update)) return false;

        Update update = (Update) o;

        if (!changelog.equals(update.changelog)) return false;
        if (!link.equals(update.link)) return false;
        if (!version.equals(update.version)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        int result = version.hashCode();
        result = 31 * result + link.hashCode();
        result = 31 * result + changelog.hashCode();
        return result;
    }
}
