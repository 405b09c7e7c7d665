/*
 * Shows a folder-picker dialog: a list backed by a FilesDialogListAdapter, a header with the
 * current folder name that runs the caller's back-folder listener on tap, and OK and cancel
 * buttons wired to caller listeners. OK starts disabled and grey until setOkButtoStatus(true), and
 * setFolderText redraws the header with a back icon whenever the caller moves to another folder.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.entry.ILFolder;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.ui.files.FilesDialogListAdapter;

public class MyFragmentDialog extends Dialog implements android.view.View.OnClickListener {
	TextView mTitle = null;
    TextView mMessage = null;
	private ListView mListView;
	private TextView mFolderName;
	View v = null;
	Button okButton;
	Context mContext;
	/**
	 * Cancel is wired to cancleListener rather than to onClick, so dismissing on cancel is left to
	 * that listener.
	 */
	public MyFragmentDialog(Context context,FilesDialogListAdapter mFileListAdapter,View.OnClickListener backFolderListener,View.OnClickListener okButtonListener,View.OnClickListener cancleListener) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.r_okcanceldialog);
		v = getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView)findViewById(R.id.dialogTitle);
		mFolderName = (TextView)findViewById(R.id.foldername);
		mFolderName.setOnClickListener(backFolderListener);
		mListView = (ListView)findViewById(R.id.dialoglistview);
		mListView.setAdapter(mFileListAdapter);
		okButton = (Button)findViewById(R.id.OkButton);
		okButton.setOnClickListener(okButtonListener);
		okButton.setText(mContext.getResources().getString(R.string.ILMessageButtonOK));
		setOkButtoStatus(false);
		cancelButton = (Button)findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancleListener);
		cancelButton.setText(mContext.getResources().getString(R.string.ILMessageButtonCancel));
		setCanceledOnTouchOutside(false);
	}
	private Button cancelButton;
	@Override
	public void onClick(View v) {
		// Only reached if this dialog is itself registered as a click listener; it dismisses for
		// the cancel button alone.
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
     public void setMessage(CharSequence message) {
    	 
    	}
    	/**
    	 * Returns without change while mMessage is null.
    	 */
    	public void setMessage(int resId) {
    		if (mMessage == null) {
    			return;
    		}
    		mMessage.setText(mContext.getResources().getString(resId));
    		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    	}
     
    /**
     * notifyDataSetChanged runs even when the list view is missing, so a null adapter throws
     * NullPointerException.
     */
    public void setAdapter(FilesDialogListAdapter mFileListAdapter){
    	if (mListView != null) {
    		mListView.setAdapter(mFileListAdapter);
		}   	
    	mFileListAdapter.notifyDataSetChanged();
    }
    
	/**
	 * For a null folder the header shows the select-drive prompt; otherwise it shows the folder
	 * name, both in red.
	 */
	public void setFolderText(ILFileService fileRoot,ILFolder mCurrentFolder){
		ImageSpan is = new ImageSpan(mContext,R.drawable.back);
		SpannableString text;
		if(mCurrentFolder == null){
			text = new SpannableString(" "+mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectDrive));
		}else{
			text = new SpannableString(" "+mCurrentFolder.getName());
		}
		mFolderName.setTextColor(Color.RED);
		// The second local file service is the app's private files folder
		if (ILFileServiceMgr.getLocalFileServices().size()>1 && fileRoot.getName().equals(
				((ILLocalFileService) ILFileServiceMgr.getLocalFileServices().get(1)).getName())) {
			// Overrides the folder name as well, so every folder under that root shows this fixed
			// path.
			text = new SpannableString(" com.belvelix.imationlink/files");
		}
		// The leading space is replaced by the back icon
		text.setSpan(is, 0, 1, 0);
		mFolderName.setText(text);
	}
	
	/**
	 * Grey text marks the disabled state; enabled uses white.
	 */
	public void setOkButtoStatus(boolean isEnable){
		if(isEnable){
			okButton.setEnabled(true);
			okButton.setTextColor(Color.WHITE);
		}else{
			okButton.setEnabled(false);
			okButton.setTextColor(Color.GRAY);
		}
	}
}
