package com.norvavo.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

import ext.com.google.inject.Inject;

/**
 * The e-mail and password of the last successful login, kept in shared preferences so that every
 * instance sees the same values.
 */
public class AuthStorage {

    static final String PREFS = "applause_auth";
    static final String USERNAME = "username";
    static final String PASSWORD = "password";

    private final SharedPreferences prefs;

    @Inject
    public AuthStorage(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return prefs.getString(USERNAME, null);
    }

    public String getPassword() {
        return prefs.getString(PASSWORD, null);
    }

    public void setAuth(String username, String password) {
        prefs.edit().putString(USERNAME, username).putString(PASSWORD, password).commit();
    }

    public void clean() {
        prefs.edit().remove(USERNAME).remove(PASSWORD).commit();
    }
}
