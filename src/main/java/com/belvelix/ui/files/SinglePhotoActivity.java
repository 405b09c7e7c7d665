/*
 * Shows one image entry passed in the launching intent. onCreate reads the entry from the extras,
 * sets a custom action bar whose title is the entry name, and loads the file sized to the screen;
 * tapping the image toggles the action bar, and tapping the title or logo closes the screen. While
 * an active network file service is logged in, a connectivity listener closes the activity once a
 * connection drops. getIntentValue must run before setUpActionBar and launchSinglePhoto, because
 * both read entry.
 */
package com.belvelix.ui.files;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageTask;
import com.belvelix.component.imageview.ILImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.LogUtils;

public class SinglePhotoActivity extends Activity {
	private TextView myTitleText;
	private ImageView myTitleLogo;
	private ILImageView myImage;
	private Bitmap myBitmap;
	private ILEntry entry;
	protected ILNetFileService mNetFileRoot;

	private ILNetUtil networkChange;
	/**
	 * Starts false, so the first callback only records the state and cannot close the activity.
	 */
	protected boolean bConnected;

	private ILNetUtil.Listener networkListener = new ILNetUtil.Listener() {
		@Override
		public void onNetworkChange(boolean connected) {

			// Closes only on a change from connected to disconnected; repeated false reports or
			// reconnections leave the screen open.
			if (bConnected && !connected)
				finish();
			bConnected = connected;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.photo_single_layout);

		getIntentValue();

		setUpActionBar();
		launchSinglePhoto();

		mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		networkChange = new ILNetUtil(this);

		// The listener is added only for a logged-in service, yet onDestroy removes it in every
		// case.
		if (mNetFileRoot != null && mNetFileRoot.hasLogin()) {

			networkChange.addListener(networkListener);
		}
	}

	private void setUpActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setCustomView(R.layout.titlebar);
		View mCustomView = mActionBar.getCustomView();

		myTitleText = (TextView) mCustomView.findViewById(R.id.myTitle);
		myTitleLogo = (ImageView) mCustomView.findViewById(R.id.ImageView01);

		if (myTitleText != null) {
			// entry is already filled here, because getIntentValue ran first.
			myTitleText.setText(entry.getName());
			myTitleText.setTextSize(20);
		}

		OnViewClickListener viewListener = new OnViewClickListener();
		myTitleLogo.setOnClickListener(viewListener);
		// myTitleText is used here without the null check above, so the titlebar layout must
		// contain myTitle.
		myTitleText.setOnClickListener(viewListener);
	}

	private void getIntentValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras key comes from a string resource, so the sender must use the same resource.
		// If the intent has no extras, bundle is null and this line throws.
		entry = (ILEntry) bundle.getSerializable(getResources().getString(R.string.photopath));
	}

	private void launchSinglePhoto() {

		LogUtils.printLog("image", "launchSinglePhoto");
		myImage = (ILImageView) findViewById(R.id.imageview);
		// Asks for a decode at the screen size held in MainActivity's static fields; the
		// completion callback only logs whether the load succeeded.
		myImage.setImageFileByResolution(entry, MainActivity.mScreenWidth, MainActivity.mScreenHeight,
				new ILImageTask.OnCompleteListener() {
					@Override
					public void onComplete(boolean isSuccess) {
						LogUtils.printLog("image", "load image complete:" + isSuccess);
					};
				});

		myImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideActionBar();
			}
		});
	}

	private void showOrHideActionBar() {
		if (getActionBar().isShowing()) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		if (myBitmap != null)
			myBitmap.recycle();
		System.gc();
		myImage = null;
	}

	private class OnViewClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Both title views share one listener instance, so the clicked view is told apart by
			// its id.
			int ViewID = v.getId();

			if (ViewID == myTitleLogo.getId() || ViewID == myTitleText.getId()) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs even when onCreate never added the listener.
		networkChange.removeListener(networkListener);
	}
}
