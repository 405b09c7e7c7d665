package com.norvavo.android.dialog;

/**
 * What the password view calls when the user logs in.
 */
public interface LoginDialogInterface {

    LoginDialogInterface EMPTY = new LoginDialogInterface() {
        @Override
        public void login(CharSequence username, CharSequence password) {
        }
    };

    void login(CharSequence username, CharSequence password);
}
