package com.norvavo.android.common;

import com.norvavo.android.protocol.model.Version;

/**
 * Name, version and application key of the host application.
 */
public class AppInfo {

    private final String name;
    private final Version version;
    private final String apiKey;

    public AppInfo(String name, Version version, String apiKey) {
        this.name = name;
        this.version = version;
        this.apiKey = apiKey;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * The name followed by the version name, e.g. "Belvelix 2.1".
     */
    public String getFullName() {
        String versionName = version == null ? null : version.getName();
        return versionName == null || versionName.length() == 0 ? name : name + " " + versionName;
    }
}
