/*
 * Confirmation dialog for deleting a screenshot, built on the shared generic dialog layout with
 * its title hidden. The negative button only closes the dialog. The positive button runs whatever
 * listener was supplied through setPositiveButtonListener, and the dialog itself adds no dismiss
 * to that button.
 */
package com.norvavo.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.R;

public class DeleteScreenshotDialog extends Dialog implements View.OnClickListener {

    Button negativeButton;
    Button positiveButton;
    /**
     * Read in onCreate, so it must be set before the dialog is first shown. Setting it later does
     * not reach the button.
     */
    View.OnClickListener listener;

    public DeleteScreenshotDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.applause_dialog_generic);
        findViewById(R.id.applause_generic_dialog_title).setVisibility(View.GONE);
        TextView txvBody = (TextView) findViewById(R.id.applause_generic_dialog_body);
        txvBody.setText(R.string.applause_delete_screenshot_title);
        negativeButton = (Button) findViewById(R.id.applause_generic_dialog_negative_btn);
        negativeButton.setText(R.string.applause_delete_screenshot_negative);
        // This class is the negative button's listener, and its onClick just dismisses.
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.applause_generic_dialog_positive_btn);
        positiveButton.setText(R.string.applause_delete_screenshot_positive);
        // If no listener was set, the positive button has no click action and does nothing.
        positiveButton.setOnClickListener(listener);
        setCancelable(true);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
