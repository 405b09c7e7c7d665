/*
 * Offers a storage-location chooser with rows for local storage, the link center and two USB
 * entries, each a clickable LinearLayout bound to a caller listener; the plain USB row gets its
 * listener only through setUsbClick. The link-center row is hidden at construction.
 * setLocalDisable, setUSBConnected and setButtonStatus pair each enable change with a background
 * colour, dialog_listview when usable and server_disable when not, and the cancel button dismisses
 * through onClick.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.ui.files.FilesDialogListAdapter;
import com.belvelix.util.ToastMessage;

public class MyListDialog extends Dialog implements android.view.View.OnClickListener {
	TextView mTitle = null;
    TextView mMessage = null;
	private ListView mListView;
	private LinearLayout mLocal;
	private LinearLayout mLinkCenter;
	private LinearLayout mLinkUSBSecurity;
	private LinearLayout mLinkUSB;
	View v = null;
	Context mContext;
	public MyListDialog(Context context,android.view.View.OnClickListener localClickListener,android.view.View.OnClickListener linkCenterClickListener,
			android.view.View.OnClickListener linkUsbClickListener) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list_onebutton);
		v = getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView)findViewById(R.id.dialogTitle);
		mLocal = (LinearLayout)findViewById(R.id.locallayout);
		mLinkCenter = (LinearLayout)findViewById(R.id.linkhomelayout);
		mLinkUSBSecurity = (LinearLayout)findViewById(R.id.linkusblayout);
		mLinkUSB = (LinearLayout) findViewById(R.id.usbLayout);
		
		
		mLocal.setOnClickListener(localClickListener);
		mLinkCenter.setOnClickListener(linkCenterClickListener);
		mLinkUSBSecurity.setOnClickListener(linkUsbClickListener);
		
		cancelButton = (Button)findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this);
		// Hidden from the start; setButtonStatus changes colour and enabled state but never
		// visibility.
		mLinkCenter.setVisibility(View.GONE);
	}
	/**
	 * The plain USB row has no click listener until this is called.
	 */
	public void setUsbClick(android.view.View.OnClickListener usbListener) {
		mLinkUSB.setOnClickListener(usbListener);
	}
	/**
	 * Shows the flag as a toast, then enables the link-center row on true; false only recolours it
	 * and leaves its enabled state as it was.
	 */
	public void setButtonStatus(boolean defaultPass) {
		ToastMessage.showToastMessage(mContext, defaultPass+"");
		if(defaultPass){
			mLinkCenter.setEnabled(true);
			mLinkCenter.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_listview));
		}else{
			mLinkCenter.setBackgroundColor(mContext.getResources().getColor(R.color.server_disable));
		}
	}
	
	/**
	 * Disables both the local and USB-security rows; setUSBConnected(true) re-enables the
	 * USB-security row, but nothing here re-enables local.
	 */
	public void setLocalDisable(){
		mLocal.setEnabled(false);
		mLocal.setBackgroundColor(mContext.getResources().getColor(R.color.server_disable));
		mLinkUSBSecurity.setEnabled(false);
		mLinkUSBSecurity.setBackgroundColor(mContext.getResources().getColor(R.color.server_disable));
	}
	
	Button cancelButton ;
	@Override
	public void onClick(View v) {
		if(v == cancelButton){
			dismiss();
		}
	}
	
     @Override
     public void setTitle(CharSequence title) {
         super.setTitle(title);
         mTitle.setText(title);
     }

     @Override
     public void setTitle(int titleId) {
         super.setTitle(titleId);
         mTitle.setText(mContext.getResources().getString(titleId));
     }
     
    	public void setMessage(int resId) {
    		mMessage.setText(mContext.getResources().getString(resId));
    		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    	}
     
    /**
     * Notifies the adapter even when no list view is attached; a null adapter throws
     * NullPointerException.
     */
    public void setAdapter(FilesDialogListAdapter mFileListAdapter){
    	if (mListView != null) {
    		mListView.setAdapter(mFileListAdapter);
		}   	
    	mFileListAdapter.notifyDataSetChanged();
    }
	/**
	 * Both USB rows always change together, so one cannot be usable while the other is not.
	 */
	public void setUSBConnected(boolean bConnect) {
    	if(bConnect){
			mLinkUSBSecurity.setEnabled(true);
			mLinkUSBSecurity.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_listview));
			mLinkUSB.setEnabled(true);
			mLinkUSB.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_listview));
		}else{
			mLinkUSBSecurity.setEnabled(false);
			mLinkUSBSecurity.setBackgroundColor(mContext.getResources().getColor(R.color.server_disable));
			mLinkUSB.setEnabled(false);
			mLinkUSB.setBackgroundColor(mContext.getResources().getColor(R.color.server_disable));
		}
		
	}
}
