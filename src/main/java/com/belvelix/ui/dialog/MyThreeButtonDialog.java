/*
 * A title-less dialog inflated from dialog_threebutton, with its own title view in the layout. The
 * first two buttons go straight to the caller's listeners. Only Cancel is routed to this dialog's
 * onClick, so the dialog closes itself only for Cancel and leaves any closing after the other two
 * buttons to their listeners.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belvelix.imationlink.R;

/**
 * Chooser with three buttons: the first two go to their own listeners, Cancel dismisses.
 */
public class MyThreeButtonDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView mTitle = null;
	private Button cancelButton;
	private Context mContext;

	public MyThreeButtonDialog(Context context, View.OnClickListener firstListener,
			View.OnClickListener secondListener) {
		super(context);
		mContext = context;
		// Must come before setContentView, because the platform refuses window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_threebutton);
		// A transparent decor lets only the layout's own background show around the dialog.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialogTitle);
		((Button) findViewById(R.id.FirstButton)).setOnClickListener(firstListener);
		((Button) findViewById(R.id.SecondButton)).setOnClickListener(secondListener);
		cancelButton = (Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		}
	}

	/**
	 * The window title bar is hidden, so each setTitle also copies the text into the layout's
	 * title view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		// The id is resolved through the context given to the constructor.
		mTitle.setText(mContext.getResources().getString(titleId));
	}
}
