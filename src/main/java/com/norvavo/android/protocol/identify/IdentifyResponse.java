/*
 * Turns the identify response JSON into a status result, bootstrap settings, a user list and a
 * splash message, which the getters then expose. fromJson reads each part with an opt call, so a
 * missing key becomes null and is handed as null to that type's own parser. The four parses are
 * independent of each other.
 */
package com.norvavo.android.protocol.identify;

import com.norvavo.android.common.User;
import com.norvavo.android.logic.IdentifyResult;
import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.protocol.model.SplashMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyResponse {
    public static final String TAG = IdentifyResponse.class.getSimpleName();

    private Bootstrap bootstrap;
    private IdentifyResult result;
    private List<User> users;
    private SplashMessage splashMessage;

    public IdentifyResult getResult() {
        return result;
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    /**
     * Delegates to the bootstrap, so this needs a non-null bootstrap.
     */
    public ConditionFilters getConfiguration() {
        return bootstrap.getConfiguration();
    }

    public List<User> getUsers() {
        return users;
    }

    public SplashMessage getSplashMessage() {
        return splashMessage;
    }

    public IdentifyResponse(IdentifyResult result, Bootstrap bootstrap, List<User> users, SplashMessage splashMessage) {
        this.result = result;
        this.bootstrap = bootstrap;
        this.users = users;
        this.splashMessage = splashMessage;
    }

    public static IdentifyResponse fromJson(JSONObject json) {
        String statusStr = json.optString("status");
        // Bootstrap.fromJSONObject calls optString on its argument directly, so a response without
        // a "bootstrap" object throws NullPointerException there.
        JSONObject jsonBootstrap = json.optJSONObject("bootstrap");
        JSONArray jsonUsers = json.optJSONArray("users");
        // The splash text is read from the "message" key; SplashMessage.fromJson turns a null
        // object into empty strings.
        JSONObject jsonSplashMessage = json.optJSONObject("message");

        IdentifyResult result;
        Bootstrap bootstrap;
        List<User> users;
        SplashMessage splashMessage;

        result = IdentifyResult.fromString(statusStr);
        bootstrap = Bootstrap.fromJSONObject(jsonBootstrap);
        users = User.fromJsonArray(jsonUsers);
        splashMessage = SplashMessage.fromJson(jsonSplashMessage);

        return new IdentifyResponse(result, bootstrap, users, splashMessage);
    }
}
