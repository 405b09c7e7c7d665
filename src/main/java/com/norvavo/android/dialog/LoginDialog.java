/*
 * Base login overlay that sends credentials through the injected QaLoginHandler and closes once a
 * terminal login result arrives. Showing it disables shake detection, and dismissing it re-enables
 * shake detection and sets the welcome message from the identify response. A back press, or a
 * background tap reported through the dismiss listener, falls back to the anonymous login.
 * Subclasses supply the content layout and call login through LoginDialogInterface.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.User;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.session.LoginResult;
import com.norvavo.android.session.QaLoginHandler;
import com.norvavo.android.session.Session;
import com.norvavo.android.util.ShakeDetector;

import ext.com.google.inject.Inject;

/**
 * Base login dialog. Falls back to an "anonymous" login when the user
 * presses the back key or dismisses the dialog by tapping outside of it.
 */
@SuppressLint("ViewConstructor")
public class LoginDialog extends ApplauseDialog implements LoginDialogInterface, QaLoginHandler.OnLoginFinishedListener, PopupWindow.OnDismissListener {

    @Inject
    Session activeSession;
    @Inject
    QaLoginHandler loginHandler;
    @Inject
    WelcomeDialog welcomeDialog;

    private final IdentifyResponse identifyResponse;

    CharSequence username;
    CharSequence password;
    Version appVersion;
    TextView txvAppVersion;
    @Inject
    ShakeDetector shakeDetector;

    public LoginDialog(Context context, int resId, IdentifyResponse identifyResponse) {
        super(context, resId);
        this.identifyResponse = identifyResponse;
        // Read from the injector before injectMembers. It is used in show to fill the version
        // label.
        appVersion = AppInjector.getInstance(AppInfo.class).getVersion();
        AppInjector.injectMembers(this);
    }

    @Override
    public void show() {
        super.show();
        // Registered after super.show, so a background tap from now on triggers the anonymous
        // login before the base class removes the dialog.
        setOnDismissListener(this);
        txvAppVersion = (TextView) findViewById(R.id.applause_login_app_version);
        String appVersionString = getContext().getString(R.string.applause_login_app_version, appVersion.getName(), appVersion.getNumber());
        txvAppVersion.setText(appVersionString);
        // Shake detection stays off while the login overlay is visible. dismiss turns it back on.
        shakeDetector.disable();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The anonymous login starts first. The base class then consumes the back key and
            // dismisses the dialog, because dismissOnBack is left true.
            performAnonymousLogin();
        }
        return super.dispatchKeyEvent(event);
    }

    void performAnonymousLogin() {
        login("anonymous@company.example", null);
    }

    void performQuickLogin(User user) {
        login(user.getEmail(), null);
    }

    @Override
    public void login(CharSequence username, CharSequence password) {
        this.username = username;
        this.password = password;
        // The dialog registers itself for the result, so onLoginFinished decides whether to close.
        // The credentials are also kept in the fields.
        loginHandler.addOnLoginFinishedListener(this);
        loginHandler.login(activeSession, String.valueOf(username), String.valueOf(password));
    }

    @Override
    public void dismiss() {
        shakeDetector.enable();
        super.dismiss();
        // Runs on every dismiss path, including the one triggered by onLoginFinished.
        welcomeDialog.setMessage(identifyResponse.getSplashMessage());
    }

    @Override
    public void onLoginFinished(LoginResult loginResult) {
        // Only these three results close the dialog. Any other result, such as bad credentials,
        // leaves it open so a subclass can show an error.
        if (loginResult == LoginResult.OK || loginResult == LoginResult.OFFLINE || loginResult == LoginResult.CANT_LOG) {
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        performAnonymousLogin();
    }
}
