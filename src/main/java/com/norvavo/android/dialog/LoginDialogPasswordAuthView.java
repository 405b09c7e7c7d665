/*
 * Email and password panel inside the login dialog. After inflation it looks up its child views
 * and pre-fills the fields from the configured default user and from AuthStorage. Button clicks
 * call the LoginDialogInterface set by the owning dialog and show a loading overlay.
 * processAuthResult later swaps that overlay for an error message. saveState and restoreState
 * carry the typed text across the dialog's rebuild.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.session.LoginResult;

/**
 * View handling e-mail and password authorization inside the login dialog.
 */
public class LoginDialogPasswordAuthView extends FrameLayout implements View.OnClickListener {

    public static final String EMAIL_KEY = "email";
    public static final String PASSWORD_KEY = "password";

    EditText emailEditText;
    EditText passwordEditText;
    Button loginBtn;
    Button anonymousBtn;
    View loadingPage;
    Animation animationFadeIn;
    Animation animationFadeOut;
    /**
     * Holds a non-null default until setLoginInterface is called, so the click handler can call it
     * without a null check.
     */
    LoginDialogInterface loginInterface = LoginDialogInterface.EMPTY;
    TextView errorText;
    View errorContainer;

    public LoginDialogPasswordAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginDialogPasswordAuthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emailEditText = (EditText) findViewById(R.id.applause_login_email_edit);
        passwordEditText = (EditText) findViewById(R.id.applause_login_password_edit);
        loginBtn = (Button) findViewById(R.id.applause_login_btn_login);
        anonymousBtn = (Button) findViewById(R.id.applause_login_btn_anon_login);
        loadingPage = findViewById(R.id.applause_login_loading_page);
        errorText = (TextView) findViewById(R.id.applause_login_error_text);
        errorContainer = findViewById(R.id.applause_login_error_container);

        // In the layout editor, the injector and the stored credentials are skipped. Only the view
        // lookups above run.
        if (isInEditMode()) return;
        init();
    }

    void init() {
        // Starts disabled. The text watcher attached to both fields and the button takes over its
        // enabled state from here.
        loginBtn.setEnabled(false);
        LoginDialogTextWatcher loginDialogTextWatcher = new LoginDialogTextWatcher(emailEditText, passwordEditText, loginBtn);
        emailEditText.addTextChangedListener(loginDialogTextWatcher);
        passwordEditText.addTextChangedListener(loginDialogTextWatcher);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.applause_login_fadeout);
        animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.applause_login_fadein);

        Configuration configuration = AppInjector.getInstance(Configuration.class);
        if (!TextUtils.isEmpty(configuration.defaultUser)) {
            emailEditText.setText(configuration.defaultUser);
        }
        loginBtn.setOnClickListener(this);
        anonymousBtn.setOnClickListener(this);

        AuthStorage authStorage = AppInjector.getInstance(AuthStorage.class);

        // Applied after the configured default user, so a stored username replaces it.
        if (!TextUtils.isEmpty(authStorage.getUsername())) {
            emailEditText.setText(authStorage.getUsername());
        }

        if (!TextUtils.isEmpty(authStorage.getPassword())) {
            passwordEditText.setText(authStorage.getPassword());
        }
    }

    @Override
    public void onClick(View view) {
        // Reads the live Editable text at click time.
        if (view == loginBtn) {
            loginInterface.login(emailEditText.getText(), passwordEditText.getText());
        }
        if (view == anonymousBtn) {
            loginInterface.login("anonymous@company.example", null);
        }
        // Shown for any click on this view's registered buttons, whichever one was pressed.
        loadingPage.setVisibility(VISIBLE);
        loadingPage.startAnimation(animationFadeIn);
    }

    public void setLoginInterface(LoginDialogInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    public void processAuthResult(LoginResult loginResult) {
        int errorTextId;
        // Picks a message for each known failure. Every other result falls to the bad-environment
        // message. The error box is shown and the loading overlay hidden in all cases.
        switch (loginResult) {
            case BAD_CREDENTIALS:
                errorTextId = R.string.applause_login_error_BAD_CREDENTIALS;
                break;
            case BAD_APPLICATION:
                errorTextId = R.string.applause_login_error_BAD_APPLICATION;
                break;
            case TOO_MANY_DEVICES:
                errorTextId = R.string.applause_login_error_TOO_MANY_DEVICES;
                break;
            case APPLICATION_INACTIVE:
                errorTextId = R.string.applause_login_error_APPLICATION_INACTIVE;
                break;
            default:
                errorTextId = R.string.applause_login_error_BAD_ENVIRONMENT;
                break;

        }
        errorContainer.setVisibility(VISIBLE);
        errorText.setText(errorTextId);

        loadingPage.setVisibility(GONE);
        loadingPage.startAnimation(animationFadeOut);

    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        // String.valueOf turns each field's Editable into a plain string stored under the public
        // keys that restoreState reads back.
        bundle.putString(EMAIL_KEY, String.valueOf(emailEditText.getText()));
        bundle.putString(PASSWORD_KEY, String.valueOf(passwordEditText.getText()));
        return bundle;
    }

    public void restoreState(Bundle bundle) {
        emailEditText.setText(bundle.getString(EMAIL_KEY));
        passwordEditText.setText(bundle.getString(PASSWORD_KEY));

    }
}
