/*
 * Watches the login fields and checks both of them on every edit, so the same watcher can be added
 * to the e-mail field and to the password field.
 */
package com.norvavo.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Enables the login button only while both e-mail and password are filled in.
 */
public class LoginDialogTextWatcher implements TextWatcher {

    private final EditText email;
    private final EditText password;
    private final Button login;

    public LoginDialogTextWatcher(EditText email, EditText password, Button login) {
        this.email = email;
        this.password = password;
        this.login = login;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The changed text s is ignored and both fields are read. TextUtils.isEmpty only checks
        // for no text, so a single space counts as filled.
        login.setEnabled(!TextUtils.isEmpty(email.getText()) && !TextUtils.isEmpty(password.getText()));
    }
}
