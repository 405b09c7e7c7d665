/*
 * Starts a login on its own low-priority thread and, if the session reports a failure, tells the
 * client to finish. login checks its inputs and stores the session and credentials in fields. run
 * then reads those fields back on the new thread, so each login call stores them before it starts
 * that thread.
 */
package com.norvavo.android.session;

import com.norvavo.android.log.LibLog;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.util.Common;

public class LoginHandler implements Runnable {

    private static final String TAG = LoginHandler.class.getSimpleName();

    private AbstractClient client;
    private Session session;
    private String email;
    private String password;

    public LoginHandler(AbstractClient applauseClient) {
        client = applauseClient;
    }

    /**
     * Throws IllegalArgumentException when the session is null, the app key is null or empty, or
     * the version is null. Email and password are not checked and are passed on as given.
     */
    public void login(Session session,
               String email,
               String password,
               String appKey,
               Version appVersion) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null");
        }
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("App key must not be empty");
        }
        if (appVersion == null) {
            throw new IllegalArgumentException("App version must be supplied");
        }
        LibLog.v(TAG, "Logging in as " + email);
        this.session = session;
        this.email = email;
        this.password = password;
        // The handler itself is the Runnable, so the new thread reads the session, email and
        // password fields that were just assigned above.
        Thread loginThread = new Thread(this);
        loginThread.setName("ApplauseLogin");
        loginThread.setPriority(Thread.MIN_PRIORITY);
        loginThread.start();

    }

    @Override
    public void run() {
        LoginResult res = session.login(email, password, Common.getCurrentTimestamp());
        handleLoginResult(res);
    }

    /**
     * Only a failed result does anything; a successful result needs no action here.
     */
    private void handleLoginResult(LoginResult loginResult) {
        if (loginResult.isFailure()) {
            handleLoginFailure();
        }
    }

    private void handleLoginFailure() {
        client.finish();
    }
}
