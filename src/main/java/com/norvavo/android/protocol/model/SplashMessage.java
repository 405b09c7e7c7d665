/*
 * Reads the splash "content" and "hash" fields. A null object or a missing key leaves the value as
 * an empty string.
 */
package com.norvavo.android.protocol.model;

import org.json.JSONObject;

public class SplashMessage {
    public String message = "";
    public String hash = "";

    public static SplashMessage fromJson(JSONObject jsonObject) {
        SplashMessage splashMessage = new SplashMessage();
        if (jsonObject != null) {
            splashMessage.message = jsonObject.optString("content");
            splashMessage.hash = jsonObject.optString("hash");
        }
        return splashMessage;
    }
}
