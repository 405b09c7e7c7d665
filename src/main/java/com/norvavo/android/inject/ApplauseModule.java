/*
 * Dependency-injection bindings for the SDK. configure() maps interfaces to implementations and
 * marks the shared services as singletons. Unscoped bindings yield a fresh instance on each
 * injection. The @Provides methods build objects that need the stored application context or the
 * configuration. They form a chain: the singleton client supplies the exception interface and the
 * active session, and the session supplies its storage, so a Session or Storage injected later
 * reflects whatever session is active at that moment.
 */
package com.norvavo.android.inject;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.norvavo.android.Applause;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.WelcomeDialog;
import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.log.Logger;
import com.norvavo.android.log.LoggerInterface;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.logic.MarketClient;
import com.norvavo.android.logic.QaClient;
import com.norvavo.android.messages.Report;
import com.norvavo.android.protocol.ApiAdapter;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.report.ReportImpl;
import com.norvavo.android.report.ReportInterface;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.Storage;
import com.norvavo.android.ui.font.FontAwesome;
import com.norvavo.android.ui.font.FontMontserrat;
import com.norvavo.android.ui.util.Notifier;
import com.norvavo.android.ui.util.SmallBitmapCache;
import com.norvavo.android.util.ShakeDetector;

import ext.com.google.inject.AbstractModule;
import ext.com.google.inject.Provides;
import ext.com.google.inject.Singleton;

public class ApplauseModule extends AbstractModule {

    public static final String AWESOME = "awesome";

    private final Context context;
    private final Configuration configuration;

    public ApplauseModule(Context context, Configuration configuration) {
        // Holding the application context rather than the context passed in means every provided
        // object keeps a context that lives as long as the app.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        // Singleton scope gives one shared ShakeDetector, so the dialogs that disable and enable
        // it all act on the same instance.
        bind(ShakeDetector.class).in(Singleton.class);
        bind(Report.class).in(Singleton.class);
        // These interface bindings are unscoped, so each injection gets a new implementation
        // object.
        bind(LoggerInterface.class).to(Logger.class);
        bind(FontAwesome.class).in(Singleton.class);
        bind(FontMontserrat.class).in(Singleton.class);
        bind(ReportInterface.class).to(ReportImpl.class);
        bind(Notifier.class).in(Singleton.class);
        bind(ApiInterface.class).to(ApiAdapter.class);
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    Configuration provideConfiguration() {
        return configuration;
    }

    @Provides
    AssetManager provideAssetManager(){
        return context.getAssets();
    }

    @Provides
    @Singleton
    AbstractClient provideClient(SdkProperties sdkProperties) {
        // A "MARKET" SDK variant always yields MarketClient whatever the configuration says. Any
        // other variant picks QaClient only when the configured mode is QA.
        if("MARKET".equals(sdkProperties.getVariant())){
            return new MarketClient();
        } else {
            // check the configuration if in market mode or qa mode
            return configuration.mode == Applause.Mode.QA ? new QaClient() : new MarketClient();
        }
    }

    @Provides
    CaughtExceptionInterface provideExceptionInterface(AbstractClient client) {
        // Returns the client itself, so exception reporting goes through the same singleton that
        // owns the sessions.
        return client;
    }

    @Provides
    Session provideSession(AbstractClient client) {
        // Not scoped, so each injection asks the client for its active session at that moment
        // rather than caching one.
        return client.getActiveSession();
    }

    @Provides
    Storage provideSessionStorage(Session session) { return session.getStorage(); }

    @Provides
    AppInfo provideAppInfo(Context context, Configuration configuration) {
        // Version and app name are read from the package each time AppInfo is injected; the API
        // key comes from the configuration.
        Version version = com.norvavo.android.util.System.getApplicationVersion(context);
        String name = com.norvavo.android.util.System.getApplicationName(context, context.getPackageName());
        return new AppInfo(name, version, configuration.apiKey);
    }

    @Provides
    @Singleton
    SmallBitmapCache provideBitmapCache(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = am.getMemoryClass();
        // The memory class is in megabytes, so this is one twenty-fourth of it in bytes. A memory
        // class of 48 gives 1024 * 1024 * 48 / 24 = 2,097,152.
        final int size = (1024 * 1024 * memClass) / 24;
        return new SmallBitmapCache(size);
    }

    @Provides
    WelcomeDialog provideWelcomeDialog(Context context) {
        return new WelcomeDialog(context);
    }

    @Provides
    ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    Handler provideHandler() {
        // The handler is bound to the main looper, so anything posted through it runs on the UI
        // thread whichever thread injected it.
        return new Handler(Looper.getMainLooper());
    }

}
