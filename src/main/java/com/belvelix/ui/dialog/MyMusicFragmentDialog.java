/*
 * Shows a list of songs in a dialog with OK and Cancel buttons, sized from the screen dimensions
 * kept on MainActivity. The caller supplies the adapter and both button listeners, so what OK and
 * Cancel do, including closing the dialog, is decided outside this class. The class itself only
 * enables or greys OK, swaps the adapter, and exposes the ListView to the caller. createDialog
 * repeats the sizing and background steps from the constructor.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.music.FragmentDialogSongAdapter;
import com.belvelix.util.ILUtil;

public class MyMusicFragmentDialog extends Dialog implements OnClickListener {
	TextView mTitle = null;
	TextView mMessage = null;
	View v = null;
	Context mContext;
	Button okButton;
	private Button cancelButton;
	private ListView mListView;
	private TextView mFolderName;
	private LinearLayout mBackLayout;
	private TextView mBackFolder;
	private LinearLayout layout;

	public MyMusicFragmentDialog(Context context, FragmentDialogSongAdapter mFileListAdapter,
			android.view.View.OnClickListener okListener, android.view.View.OnClickListener cancelListener) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_checkbox_listview);

		layout = (LinearLayout) findViewById(R.id.LinearLayout);
		v = this.getWindow().getDecorView();
		// Width and height come from ILUtil helpers applied to MainActivity.mScreenWidth and
		// mScreenHeight as they stand now, so the dialog does not follow later changes unless
		// createDialog is called.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ILUtil.makeProperWidth(MainActivity.mScreenWidth),
				ILUtil.makeProperHeight(MainActivity.mScreenHeight));
		layout.setLayoutParams(layoutParams);

		v.setBackgroundResource(android.R.color.transparent);

		mTitle = (TextView) findViewById(R.id.dialogTitle);

		mListView = (ListView) findViewById(R.id.dialoglistview);
		mListView.setAdapter(mFileListAdapter);
		okButton = (Button) findViewById(R.id.OkButton);
		okButton.setOnClickListener(okListener);
		// OK starts enabled, with white text.
		setOkButtoStatus(true);
		cancelButton = (Button) findViewById(R.id.CancelButton);
		// Cancel uses the caller's listener rather than this dialog's onClick, so whether Cancel
		// dismisses depends on cancelListener.
		cancelButton.setOnClickListener(cancelListener);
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
	 * Attaches the given adapter and calls notifyDataSetChanged on it, so the list redraws from
	 * that adapter's current data.
	 */
	public void setAdapter(FragmentDialogSongAdapter mFileListAdapter) {
		if (mListView != null) {
			mListView.setAdapter(mFileListAdapter);
		}
		mFileListAdapter.notifyDataSetChanged();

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

	public ListView getListView() {
		return mListView;

	}

	/**
	 * Reapplies the size from the current screen values and the transparent background; call it
	 * after those values change to resize the dialog.
	 */
	public void createDialog() {
		v = this.getWindow().getDecorView();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ILUtil.makeProperWidth(MainActivity.mScreenWidth),
				ILUtil.makeProperHeight(MainActivity.mScreenHeight));
		layout.setLayoutParams(layoutParams);
		v.setBackgroundResource(android.R.color.transparent);

	}
}
