/*
 * Shows a title and a scrollable long message with a single OK button that dismisses the dialog.
 * The constructor inflates the layout and wires OK. setDialogMode then chooses the title and
 * message from string resources. The message setter is private, so that mode switch is the only
 * way to fill the text.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belvelix.imationlink.R;

public class MyLongTextDialog extends Dialog {

	/**
	 * Values accepted by setDialogMode; any other value makes it throw.
	 */
	public static final int MODE_ABOUT = 0;
	public static final int MODE_HELP = 1;

	TextView mTitle = null;
	TextView mMessage = null;
	Context mContext;
	private Button okButton;

	public MyLongTextDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView();
	}

	private void setView() {
		setContentView(R.layout.dialog_longtext);

		// The decor view is made transparent so that only the layout's own background shows.
		View v = this.getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);

		mTitle = (TextView) findViewById(R.id.dialogTitle);
		mMessage = (TextView) findViewById(R.id.dialogmessage);
		okButton = (Button) findViewById(R.id.OkButton);

		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLongTextDialog.this.dismiss();
			}
		});

	}

	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	/**
	 * Also makes the message view visible and lets it scroll on its own when the text is taller
	 * than the view.
	 */
	private void setMessage(final CharSequence message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/**
	 * 두가지 종류의 다이얼로그가 생성됩니다.
	 * 
	 * @param mode
	 * {@link MyLongTextDialog#MODE_ABOUT} : 통합 프로그램 정보 {@link MyLongTextDialog#MODE_HELP} :
	 * 도움말
	 */
	public void setDialogMode(int mode) {
		// Every case that does not throw overwrites both strings, so these empty defaults are
		// never shown.
		String title = "";
		String message = "";

		switch (mode) {
		case MODE_ABOUT:
			title = mContext.getResources().getString(R.string.ILMessageCodeUILayoutAbout);
			message = mContext.getResources().getString(R.string.ILMessageCodeUILayoutAboutBelvelix);
			break;
		case MODE_HELP:
			title = mContext.getResources().getString(R.string.ILMessageCodeUILayoutHelp);
			// Help reuses the About message resource, so only the title differs between the two
			// modes.
			message = mContext.getResources().getString(R.string.ILMessageCodeUILayoutAboutBelvelix);
			break;
		default:
			// Example: setDialogMode(2) throws here with the mode in the message, and the title
			// and text stay unchanged.
			throw new IllegalArgumentException("Mode should be MODE_ABOUT or MODE_HELP, mode:" + mode);
		}

		setTitle(title);
		setMessage(message);
	}
}
