/*
 * Builds a one-button message dialog from resource ids kept in fields. Each setter stores its id
 * and calls apply, which writes all the fields into the current views. show calls apply again
 * before showing, so views rebuilt after a rotation get the same texts and listener.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.R;

/**
 * A full-screen message with a title, a text and one button. What is set is applied again when
 * the views are rebuilt after a rotation.
 */
@SuppressLint("ViewConstructor")
public class AlertDialog extends ApplauseDialog {

    /**
     * Zero means not set, because 0 is not a valid resource id; the layout's own text then stays.
     */
    private int titleResId;
    private int bodyResId;
    private int buttonResId;
    private View.OnClickListener buttonListener;

    public AlertDialog(Context context) {
        super(context, R.layout.applause_dialog_generic);
        apply();
    }

    public void setTitleText(int resId) {
        titleResId = resId;
        apply();
    }

    public void setBodyText(int resId) {
        bodyResId = resId;
        apply();
    }

    public void setPositiveButton(int textResId, View.OnClickListener listener) {
        buttonResId = textResId;
        buttonListener = listener;
        apply();
    }

    @Override
    public void show() {
        apply();
        super.show();
    }

    private void apply() {
        // The negative button is hidden on every apply, so rebuilt views never show it.
        findViewById(R.id.applause_generic_dialog_negative_btn).setVisibility(View.GONE);
        if (titleResId != 0) {
            ((TextView) findViewById(R.id.applause_generic_dialog_title)).setText(titleResId);
        }
        if (bodyResId != 0) {
            ((TextView) findViewById(R.id.applause_generic_dialog_body)).setText(bodyResId);
        }
        Button button = (Button) findViewById(R.id.applause_generic_dialog_positive_btn);
        if (buttonResId != 0) {
            button.setText(buttonResId);
        }
        // This is set even when null, which leaves the button without a listener until
        // setPositiveButton is called.
        button.setOnClickListener(buttonListener);
    }
}
