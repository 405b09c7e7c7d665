package com.norvavo.android.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tester account offered by the identify answer for quick login.
 */
public class User {

    private final String name;
    private final String email;
    private final String avatar;

    User(String name, String email, String avatar) {
        this.name = name;
        this.email = email;
        this.avatar = avatar;
    }

    /**
     * Reads the "users" array; null or entries that are not objects give nothing.
     */
    public static List<User> fromJsonArray(JSONArray array) {
        List<User> users = new ArrayList<User>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    users.add(new User(o.optString("name"), o.optString("email"),
                            o.optString("avatar")));
                }
            }
        }
        return users;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }
}
