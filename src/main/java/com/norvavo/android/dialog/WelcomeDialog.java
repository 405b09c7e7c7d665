/*
 * Decides whether a welcome message is new by comparing its hash with the last hash kept in
 * private shared preferences, and shows the message only then. setMessage records the hash before
 * showing, and it keeps the text in a field so that show can fill the text and the button again
 * each time it runs.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.protocol.model.SplashMessage;

/**
 * Shows the welcome message of the identify answer once: a message whose hash was shown before is
 * not shown again.
 */
@SuppressLint("ViewConstructor")
public class WelcomeDialog extends ApplauseDialog {

    static final String PREFS = "applause_welcome";
    static final String SHOWN_HASH = "shown_hash";

    private String message;

    public WelcomeDialog(Context context) {
        super(context, R.layout.applause_welcome_screen);
    }

    public void setMessage(SplashMessage splash) {
        // An empty message returns before the preferences are touched, so it does not use up a
        // hash.
        if (splash == null || TextUtils.isEmpty(splash.message)) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (splash.hash.equals(prefs.getString(SHOWN_HASH, null))) {
            return;
        }
        // commit writes synchronously, so the hash is stored before the dialog appears.
        prefs.edit().putString(SHOWN_HASH, splash.hash).commit();
        message = splash.message;
        show();
    }

    /**
     * Also runs when the views are rebuilt after a rotation.
     */
    @Override
    public void show() {
        ((TextView) findViewById(R.id.applause_welcome_screen_content)).setText(message);
        findViewById(R.id.applause_welcome_screen_confirm_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.show();
    }
}
