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

    public WelcomeDialog(Context context) {
        super(context, R.layout.applause_welcome_screen);
    }

    public void setMessage(SplashMessage message) {
        if (message == null || TextUtils.isEmpty(message.message)) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (message.hash.equals(prefs.getString(SHOWN_HASH, null))) {
            return;
        }
        prefs.edit().putString(SHOWN_HASH, message.hash).commit();
        ((TextView) findViewById(R.id.applause_welcome_screen_content)).setText(message.message);
        findViewById(R.id.applause_welcome_screen_confirm_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
