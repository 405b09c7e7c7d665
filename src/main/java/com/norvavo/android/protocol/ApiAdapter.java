/*
 * Sends the identify request body to the "device/identify" endpoint through Network and returns
 * the JSON response. Any IOException is wrapped in ApiException. The three logging hooks have
 * empty bodies, so nothing is logged.
 */
package com.norvavo.android.protocol;

import com.norvavo.android.util.Network;

import java.io.IOException;

import org.json.JSONObject;

public class ApiAdapter implements ApiInterface {
    static final String API = "APPLAUSE_API";
    static final boolean LOG_API = false;

    @Override
    public JSONObject identify(String requestBody) throws ApiException {
        try {
            logRequest("device/identify", requestBody);
            JSONObject response = Network.sendRequest("device/identify", requestBody);
            // String.valueOf turns a null response into "null" rather than throwing.
            logResponse("device/identify", String.valueOf(response));
            return response;
        } catch (IOException e) {
            logError("device/identify", e);
            throw new ApiException(e);
        }
    }

    void logRequest(String mAPI, String request) {
    }

    void logResponse(String mAPI, String response) {
    }

    void logError(String mAPI, Exception e) {
    }
}
