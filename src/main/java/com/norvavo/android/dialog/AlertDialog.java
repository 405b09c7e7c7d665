package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.R;

/**
 * A full-screen message with a title, a text and one button.
 */
@SuppressLint("ViewConstructor")
public class AlertDialog extends ApplauseDialog {

    public AlertDialog(Context context) {
        super(context, R.layout.applause_dialog_generic);
        findViewById(R.id.applause_generic_dialog_negative_btn).setVisibility(View.GONE);
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(R.id.applause_generic_dialog_title)).setText(resId);
    }

    public void setBodyText(int resId) {
        ((TextView) findViewById(R.id.applause_generic_dialog_body)).setText(resId);
    }

    public void setPositiveButton(int textResId, View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.applause_generic_dialog_positive_btn);
        button.setText(textResId);
        button.setOnClickListener(listener);
    }
}
