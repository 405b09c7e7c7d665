/*
 * Defines the identify call, with ApiException wrapping transport failures as an IOException.
 */
package com.norvavo.android.protocol;

import java.io.IOException;

import org.json.JSONObject;

public interface ApiInterface {
    public static class ApiException extends IOException{
        public ApiException(Exception ex) {
            super(ex);
        }

    }

    public JSONObject identify(String request) throws ApiException;

}
