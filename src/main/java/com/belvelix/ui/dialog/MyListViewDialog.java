/*
 * Shows a list of LINKHome entries in a one-button dialog, backed by a LINKHomeAdminAdapter that
 * the constructor creates with the given file service. Callers pass rows through setData and row
 * callbacks through setCallBack, and both forward to that adapter. The Cancel button dismisses the
 * dialog.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.datamanager.LinkHomeWrapper;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.settings.LINKHomeAdminAdapter;
import com.belvelix.ui.settings.LINKHomeAdminAdapter.LinkHomeAdminAdapterCallbacks;
import com.belvelix.util.ILUtil;

import java.util.List;

public class MyListViewDialog extends Dialog implements OnClickListener {
	TextView mTitle = null;
	TextView mMessage = null;
	View v = null;
	Context mContext;

	Button cancelButton;
	private LinearLayout layout;
	private ListView mListView;

	private LinearLayout mListViewLayout;
	private ILNetFileService mFileRoot;
	private LINKHomeAdminAdapter mLinkHomeAdminAdapter;
	private LinkHomeAdminAdapterCallbacks mCallback;
	private Button mLoginButton;

	public MyListViewDialog(Context context, ILNetFileService fileRoot) {
		super(context);
		mContext = context;
		mFileRoot = fileRoot;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_listview_onebutton);
		v = this.getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialogTitle);
		mListViewLayout = (LinearLayout) findViewById(R.id.listviewlayout);
		mListView = (ListView) findViewById(R.id.listview);

		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				ILUtil.makeProperHeight(MainActivity.mScreenHeight));

		cancelButton = (Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this);
		// The adapter exists once the constructor returns, so setData and setCallBack can then be
		// called in either order.
		initViews();

	}

	private void initViews() {
		mLinkHomeAdminAdapter = new LINKHomeAdminAdapter(mContext, mFileRoot);
	}

	public void setData(List<LinkHomeWrapper> linkHomeAryList) {
		mLinkHomeAdminAdapter.addData(linkHomeAryList);
		// The adapter is attached to the ListView only here, so the list stays empty until setData
		// has been called.
		mListView.setAdapter(mLinkHomeAdminAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton)
			dismiss();
	}

	/**
	 * Also updates the custom dialogTitle view, since FEATURE_NO_TITLE hides the framework title.
	 */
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

	public void setCallBack(LinkHomeAdminAdapterCallbacks linkHomeAdminAdapterCallbacks) {
		// The callback is kept in a field and also handed to the adapter, which is where row
		// actions are delivered.
		mCallback = linkHomeAdminAdapterCallbacks;
		mLinkHomeAdminAdapter.setCallback(mCallback);

	}

}
