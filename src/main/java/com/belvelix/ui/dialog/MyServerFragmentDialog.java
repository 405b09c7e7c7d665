/*
 * Lets the user browse server folders in a dialog and confirm a choice, with a folder-name header
 * that acts as a back control. The caller supplies the file adapter and the back, OK and Cancel
 * listeners, so navigation and closing happen outside this class. The class only labels the
 * buttons, shows the current folder through setFolderText, and switches OK between enabled and
 * disabled. OK starts disabled, and touches outside the window do not close the dialog.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.entry.ILNetFolder;
import com.belvelix.imationlink.R;
import com.belvelix.ui.files.FilesDialogListAdapter;

public class MyServerFragmentDialog extends Dialog implements OnClickListener {
	TextView mTitle = null;
	TextView mMessage = null;
	View v = null;
	Context mContext;
	Button okButton;
	private Button cancelButton;
	private ListView mListView;
	private TextView mFolderName;

	public MyServerFragmentDialog(Context context, FilesDialogListAdapter mFileListAdapter,
			android.view.View.OnClickListener backListener, android.view.View.OnClickListener okListener,
			android.view.View.OnClickListener cancelListener) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.r_okcanceldialog);

		v = this.getWindow().getDecorView();

		v.setBackgroundResource(android.R.color.transparent);

		mTitle = (TextView) findViewById(R.id.dialogTitle);

		mFolderName = (TextView) findViewById(R.id.foldername);
		// Tapping the folder-name header runs the caller's backListener.
		mFolderName.setOnClickListener(backListener);

		mListView = (ListView) findViewById(R.id.dialoglistview);
		mListView.setAdapter(mFileListAdapter);

		okButton = (Button) findViewById(R.id.OkButton);
		okButton.setOnClickListener(okListener);
		// Button labels are set here from string resources, replacing any text given in the
		// layout.
		okButton.setText(mContext.getResources().getString(R.string.ILMessageButtonOK));
		// OK stays disabled until the caller calls setOkButtoStatus(true).
		setOkButtoStatus(false);
		cancelButton = (Button) findViewById(R.id.CancelButton);
		cancelButton.setText(mContext.getResources().getString(R.string.ILMessageButtonCancel));
		cancelButton.setOnClickListener(cancelListener);

		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		}
	}

	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	public void setTitle(final int id) {
		super.setTitle(id);
		mTitle.setText(mContext.getResources().getString(id));
	}

	public void setMessage(CharSequence message) {

	}

	public void setMessage(final int id) {
		mMessage.setText(mContext.getResources().getString(id));
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	/**
	 * Replaces the list's adapter and notifies it so that the rows redraw.
	 */
	public void setAdapter(FilesDialogListAdapter mFileListAdapter) {
		if (mListView != null) {
			mListView.setAdapter(mFileListAdapter);
		}
		mFileListAdapter.notifyDataSetChanged();

	}

	public void setFolderText(ILNetFolder mCurrentFolder) {
		ImageSpan is = new ImageSpan(mContext, R.drawable.back);
		SpannableString text;
		// A null folder shows the select-drive prompt instead of a folder name.
		if (mCurrentFolder == null) {
			text = new SpannableString(
					" " + mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectDrive));
		} else {
			// The leading space is the placeholder character that the back icon is drawn over.
			text = new SpannableString(" " + mCurrentFolder.getName());
		}
		// The ImageSpan covers index 0 up to 1, which is the added space. For a folder named Docs,
		// the text " Docs" is drawn as the back icon followed by Docs.
		text.setSpan(is, 0, 1, 0);
		mFolderName.setText(text);
		// The header text is drawn red, whatever the folder.
		mFolderName.setTextColor(Color.RED);
	}

	/**
	 * true gives an enabled OK with white text; false gives a disabled OK with grey text.
	 */
	public void setOkButtoStatus(boolean enableStatus) {
		if (enableStatus) {
			okButton.setEnabled(true);
			okButton.setTextColor(Color.WHITE);
		} else {
			okButton.setEnabled(false);
			okButton.setTextColor(Color.GRAY);

		}
	}

}
