package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.config.Configuration;

import ext.com.google.inject.Guice;
import ext.com.google.inject.Injector;
import ext.com.google.inject.Module;
import ext.com.google.inject.Stage;
import ext.com.google.inject.util.Modules;

/**
 * Holds the one injector of the process, built from ApplauseModule and, when given, a module
 * whose bindings override it.
 */
public final class AppInjector {

    private static volatile Injector injector;

    private AppInjector() {
    }

    public static synchronized void init(Context context, Configuration configuration,
            Module externalModule) {
        Module module = new ApplauseModule(context, configuration);
        if (externalModule != null) {
            module = Modules.override(module).with(externalModule);
        }
        // Development stage: singletons such as the client are built when first asked for.
        injector = Guice.createInjector(Stage.DEVELOPMENT, module);
    }

    public static <T> T getInstance(Class<T> type) {
        return get().getInstance(type);
    }

    /**
     * Fills the @Inject fields of the object's own class and its superclasses.
     */
    public static void injectMembers(Object object) {
        get().injectMembers(object);
    }

    private static Injector get() {
        Injector current = injector;
        if (current == null) {
            throw new IllegalStateException("Applause has not been started");
        }
        return current;
    }
}
