package com.belvelix.imationlink.common;

import android.app.Application;
import android.content.Context;

import com.belvelix.imationlink.R;
import com.belvelix.util.ILConfig;
import com.norvavo.android.Applause;
import com.norvavo.android.variant.Variant;

/**
 * The application object. It keeps the application context in a static field, because many
 * classes read it in their static initialisers (ILIError, ILUtil, ILLocalFile, ILLocalFolder,
 * ILFileServiceMgr, ILPlayerMgr). The field is set in onCreate, before any activity, service or
 * receiver of the app is created, so those initialisers must not run earlier.
 */
public class ILApplication extends Application {
    private static Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        if (ILConfig.ApplauseDebug) {
            // The bug-report service; a run on this machine points it at the stand-in server.
            String serverUrl = System.getProperty("norvavo.server.url");
            if (serverUrl != null) {
                Variant.serverUrl = serverUrl;
            }
            Applause.startNewSession(this, getString(R.string.bug_report_app_key));
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    public static String getPkgName() {
        return context.getPackageName();
    }
}
