/*
 * Base class for the client that owns sessions, injected services and a ConditionWatcher.
 * Subclasses supply the active session, log storage, the login steps, condition-change handling
 * and network-connection handling; ConditionWatcher calls back into reportConditionChange and
 * onNetworkConnection. reportCrash is the shared path that turns a throwable into a crash message
 * on the active session.
 */
package com.norvavo.android.logic;

import android.content.Context;
import android.util.Log;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.common.Tree;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.messages.CrashMessage;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.SessionCleaner;

import ext.com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractClient implements CaughtExceptionInterface {

    public static final String TAG = "Client";

    @Inject Context context;
    @Inject Configuration configuration;
    @Inject SessionCleaner sessionCleaner;
    @Inject AppInfo appInfo;

    ConditionWatcher conditionWatcher;
    List<Session> sessions;

    public AbstractClient() {
        // Injection must run first, because the ConditionWatcher built two lines later reads
        // getContext() in its constructor and would fail on a null context. The session list
        // starts empty.
        AppInjector.injectMembers(this);
        this.sessions = new ArrayList<Session>();
        this.conditionWatcher = new ConditionWatcher(this);
    }

    public Context getContext() {
        return this.context;
    }

    public abstract Session getActiveSession();

    public abstract void putLog(double timestamp, String level, String message, String tag,
            DebugInfo debugInfo);

    public ConditionWatcher getConditionWatcher() {
        return this.conditionWatcher;
    }

    public SessionCleaner getSessionCleaner() {
        return sessionCleaner;
    }

    public abstract void scheduleLogin(String bundleId, Version version, long holdSeconds);

    public abstract void finalizeLogin();

    /**
     * Called by ConditionWatcher with only the changed keys of a condition report, together with
     * the filter that produced them.
     */
    abstract void reportConditionChange(Tree conditionTree, ConditionFilters.Filter filter);

    /**
     * ConditionWatcher invokes this on a newly started thread each time a connectivity broadcast
     * reports a connected network.
     */
    abstract void onNetworkConnection();

    public abstract void finish();

    /**
     * Report an exception to Applause through the active session.
     */
    @Override
    public void reportCrash(Throwable ex) {
        // A null throwable is rejected outright, but a missing or uninitialised session makes the
        // crash report a silent no-op.
        if (ex == null) throw new IllegalArgumentException("Exception object must not be null");
        Session session = getActiveSession();
        if (session == null || !session.isInitialized()) return;

        Log.i(TAG, "Reporting crash to Applause.");

        CrashMessage crash = new CrashMessage();
        crash.setMessage(ex);
        crash.setDebugInfo(DebugInfo.fromThrowable(ex));
        // The storage crash flag is set before the message is queued on the session.
        session.getStorage().setCrashFlag(true);
        session.putMessage(crash);
    }
}
