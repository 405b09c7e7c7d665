/*
 * Login dialog whose content is the password authorization view. show links that view to this
 * dialog so its buttons call login. Each login result is first handled by LoginDialog, which may
 * close the dialog, and is then passed to the view to show an error. The view's state is also
 * saved and restored across the rotation rebuild.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.norvavo.android.R;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.session.LoginResult;

/**
 * Login dialog wrapping a password authorization view.
 */
@SuppressLint("ViewConstructor")
public class PasswordLoginDialog extends LoginDialog {

    LoginDialogPasswordAuthView loginDialogPasswordAuthView;


    public PasswordLoginDialog(Context context, IdentifyResponse identifyResponse) {
        super(context, R.layout.applause_login_normal, identifyResponse);
    }

    @Override
    public void show() {
        super.show();
        // Looked up again on every show. During a rotation rebuild this picks up the freshly
        // inflated view before restoreState writes into it.
        loginDialogPasswordAuthView = (LoginDialogPasswordAuthView) findViewById(R.id.applause_login_dialog_password_auth_view);
        loginDialogPasswordAuthView.setLoginInterface(this);
    }

    @Override
    public void onLoginFinished(LoginResult loginResult) {
        // The base class may already have dismissed the dialog. The view is still updated
        // afterwards.
        super.onLoginFinished(loginResult);
        loginDialogPasswordAuthView.processAuthResult(loginResult);
    }

    @Override
    protected Bundle saveState() {
        // Depends on show having assigned the view. Rotation only happens after show, so the field
        // is set by then.
        return loginDialogPasswordAuthView.saveState();
    }

    @Override
    protected void restoreState(Bundle bundle) {
        loginDialogPasswordAuthView.restoreState(bundle);
    }
}
