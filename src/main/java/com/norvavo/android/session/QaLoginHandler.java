/*
 * Runs a session login on a background thread and handles the outcome on the thread that owns this
 * Handler. run performs the login, packs the result into a message and posts it. handleMessage
 * rebuilds the LoginResult and finishes the client on failure. On success it updates notifications
 * and may show an update prompt, then it tells every registered listener that is still reachable.
 * Listeners are held weakly and are pruned once they have been collected.
 */
package com.norvavo.android.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.ui.util.Notifier;
import com.norvavo.android.util.Common;

import ext.com.google.inject.Inject;
import ext.com.google.inject.Provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QaLoginHandler extends Handler implements Runnable {

    public interface OnLoginFinishedListener {
        void onLoginFinished(LoginResult res);
    }

    private static final String TAG = QaLoginHandler.class.getSimpleName();

    /**
     * Weak references let a listener be collected without unregistering; cleared entries are
     * removed during dispatch.
     */
    private List<WeakReference<OnLoginFinishedListener>> loginFinishedListeners = new ArrayList<WeakReference<OnLoginFinishedListener>>();

    @Inject Provider<AbstractClient> client;
    @Inject Context context;
    @Inject Notifier notifier;

    Session session;
    private String email;
    private String password;

    public void addOnLoginFinishedListener(OnLoginFinishedListener lfl) {
        loginFinishedListeners.add(new WeakReference<OnLoginFinishedListener>(lfl));
    }

    public boolean removeOnLoginFinishedListener(OnLoginFinishedListener lfl) {
        boolean res = Common.removeFromReferencesList(loginFinishedListeners, lfl);
        return res;
    }

    /**
     * Only the session is checked; a null email or password goes straight to the session login.
     */
    public void login(Session session, String email, String password) {
        if (session == null) {
            throw new IllegalArgumentException("QaSession must not be null");
        }
        LibLog.v(TAG, "Logging in as " + email);
        this.session = session;
        this.email = email;
        this.password = password;
        Thread loginThread = new Thread(this);
        loginThread.setName("ApplauseLogin");
        loginThread.setPriority(Thread.MIN_PRIORITY);
        loginThread.start();

    }

    @Override
    public void run() {
        LoginResult res = session.login(email, password, Common.getCurrentTimestamp());
        // The result crosses threads as its toString text in a Bundle under "result".
        // handleMessage rebuilds it with LoginResult.valueOf, so that text must be a name valueOf
        // accepts.
        Message msg = obtainMessage();
        Bundle b = new Bundle();
        b.putString("result", res.toString());
        msg.setData(b);
        sendMessage(msg);
    }

    @Override
    public final void handleMessage(Message msg) {
        String resultString = msg.getData().getString("result");
        LoginResult res = LoginResult.valueOf(resultString);
        handleLoginResult(res);
    }

    /**
     * Listeners are notified after the failure or success handling. When the success path reaches
     * killSwitch, the process ends before any listener is called.
     */
    private void handleLoginResult(LoginResult loginResult) {
        if (loginResult.isFailure()) {
            handleLoginFailure();
        } else {
            handleLoginSuccess(loginResult);
        }
       dispatchLoginFinished(loginResult);
    }

    private void dispatchLoginFinished(LoginResult loginResult) {
        // Uses the iterator's remove, so cleared references can be dropped while iterating without
        // a ConcurrentModificationException.
        Iterator<WeakReference<OnLoginFinishedListener>> it = loginFinishedListeners.iterator();
        while (it.hasNext()) {
            WeakReference<OnLoginFinishedListener> ref = it.next();
            OnLoginFinishedListener lfl = ref.get();
            if (lfl != null) {
                lfl.onLoginFinished(loginResult);
            } else {
                it.remove();
            }
        }

    }

    private void handleLoginFailure() {
        client.get().finish();
    }

    private void handleLoginSuccess(LoginResult loginResult) {
        // For CANT_RUN, killSwitch shows the blocked-app toast and then kills this app's own
        // process.
        if (loginResult == LoginResult.CANT_RUN) {
            killSwitch();
        }
        handlePossibleUpdates(loginResult);
    }

    private void killSwitch() {
        Toast.makeText(context, R.string.applause_toast_application_blocked, Toast.LENGTH_LONG)
                .show();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Always resets the login and report notifications first, and adds an update notification
     * whenever the bootstrap has an update. CANT_RUN with an update shows the mandatory-update
     * toast. CANT_RUN without one kills the process. Any other result with an update shows the
     * recommended-update toast. Any other result without an update shows no toast.
     */
    void handlePossibleUpdates(LoginResult loginResult) {
        Bootstrap bs = session.getBootstrap();
        boolean mustUpdate = loginResult == LoginResult.CANT_RUN;
        boolean canUpdate = bs != null && bs.hasUpdate();
        boolean shouldUpdate = canUpdate && !mustUpdate;
        // Slightly different actions for the 2 possible update branches.
        // But don't want to duplicate their common code.
        // Use the following flags to perform branch actions.
        Integer toastMsg = null;
        adjustRegularNotification();
        if (canUpdate) {
            Version updateTarget = bs.getCurrentVersion();
            String updateUrl = bs.getUpdate().link;
            addUpdateNotification(updateTarget, updateUrl);
        }
        if (mustUpdate) {
            if (canUpdate) {
                toastMsg = R.string.applause_toast_mandatory_update;
            } else {
                killSwitch();
            }
        } else if (shouldUpdate) {
            if (canUpdate) {
                toastMsg = R.string.applause_toast_recommended_update;
            } else {
               toastMsg = R.string.applause_toast_unknown_recommended_update;
            }
        }

        if (toastMsg != null) {
            // Show toast
            String toastText = context.getString(toastMsg, AppInjector.getInstance(AppInfo.class).getVersion());
            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
        }
    }

    private void addUpdateNotification(Version updateTarget, String updateUrl) {
        notifier.setUpdateNotification(updateTarget, updateUrl);
    }

    private void adjustRegularNotification() {
        notifier.cancelLoginNotification();
        notifier.setReportNotification();
    }
}
