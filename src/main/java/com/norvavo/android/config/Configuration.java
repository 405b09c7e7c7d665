package com.norvavo.android.config;

import com.norvavo.android.Applause;

/**
 * Options of a session: the application key, QA or MARKET mode, the uTest test cycle flow, the
 * e-mail offered in the login dialog and reporting on shake (QA mode only).
 */
public class Configuration {

    public String apiKey;
    public Applause.Mode mode = Applause.Mode.QA;
    public boolean withUTest = false;
    public String defaultUser;
    public boolean reportOnShakeEnabled = true;

    public Configuration(String apiKey) {
        this.apiKey = apiKey;
    }
}
