/*
 * Reacts to the end of an identify exchange by choosing what to show the user. If the response's
 * bootstrap permission is NONE, it shows a dialog that disables the app. Otherwise it posts a
 * login notification and opens a login dialog: the password dialog when the response lists no
 * users, and the quick-login dialog when it does.
 */
package com.norvavo.android.logic;

import android.content.Context;

import com.norvavo.android.dialog.AlertDialog;
import com.norvavo.android.dialog.DisableAppDialog;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.ui.util.Notifier;

import ext.com.google.inject.Inject;

public class IdentifyFinishedListener implements QaIdentifyHandler.OnIdentifyFinishedListener {

    Context context;

    @Inject
    public IdentifyFinishedListener(Context context) {
        this.context = context;
    }

    @Override
    public void onIdentifyFinished(IdentifyResponse result) {
        // A missing bootstrap is treated like any permission other than NONE and leads to the
        // login path.
        if (result.getBootstrap() != null &&
                result.getBootstrap().permission == Permission.NONE) {
            displayDisableAppDialog(this.context);
        } else {
            addLoginNotification();
            displayLoginActivity(result);
        }
    }

    void displayDisableAppDialog(Context context) {
        AlertDialog alertDialog = new DisableAppDialog(context);
        alertDialog.show();
    }

    void displayLoginActivity(IdentifyResponse result) {
        // An empty user list means there is no one to pick from, so credentials must be entered;
        // any listed user enables the quick-login choice.
        if (result.getUsers().isEmpty()) {
            new PasswordLoginDialog(context, result).show();
        } else {
            new QuickLoginDialog(context, result).show();
        }
    }

    private void addLoginNotification() {
        // Notifier is fetched from the injector on each call rather than held as a field.
        Notifier notifier = AppInjector.getInstance(Notifier.class);
        notifier.setLoginNotification();
    }
}
