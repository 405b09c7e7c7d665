/*
 * Specialises FilesListAdapter for server files with its own message codes (26, 28, 21, 31 and 32,
 * against the local adapter's 16, 15, 22, 29 and 30). Single-file launch and the folder-sharing
 * notice match the local adapters. Each row bind first asks MainActivity to remove its dialog.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.belvelix.entry.ILLocalFolder;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;

import java.io.File;

public class FilesServerListAdapter extends FilesListAdapter {
	
	protected final static String	TAG = FilesServerListAdapter.class.getName();

	public FilesServerListAdapter(Context context, ILFileService fileRoot,
			Handler handler) {
		super(context, fileRoot, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs on every row bind, recycled rows included, before the base class builds the view.
		MainActivity.removeDialog();
		return super.getView(position, convertView, parent);
	}
	
	@Override
	protected int getFileSelectMode() {
		return 26;
	}

	@Override
	protected int getFileMode() {
		return 28;
	}
	
	@Override
	protected int getFileItemClickMode() {
		return 21;
	}

	@Override
	protected int getCopyFileMode() {
		return 31;
	}

	@Override
	protected int getMoveFileMode() {
		return 32;
	}

	@Override
	protected void launchSingleFile(int position) {
		ILUtil.launchSingleFile(this.mFileList.get(position), mContext);
	}

	@Override
	protected void createCannotShareDialog() {
		// One-button notice whose listener dismisses the dialog held in cannotShareDialog at tap
		// time; it is shown immediately with its edit field hidden.
		cannotShareDialog = new MyEditDialog(mContext, new View.OnClickListener() {
			public void onClick(View v) {
				cannotShareDialog.dismiss();
			}
		});
		cannotShareDialog.setTitle(mContext.getResources().getString(R.string.ILMessageTipInformation));
		cannotShareDialog.setMessage(mContext.getResources().getString(R.string.ILMessageTipFolderCantBeShared),true);
		cannotShareDialog.setOneButton();
		cannotShareDialog.setOneEditVisibility(false);
		cannotShareDialog.show();
	}

	/**
	 * Builds a local folder whose credential is rooted at the external storage directory and whose
	 * directory is the public Downloads folder.
	 */
	private ILLocalFolder makeLocalFolder(){
		File fileMount = Environment.getExternalStorageDirectory();		
		ILCredential mCredential = new ILCredential(fileMount.getAbsolutePath());
		File cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);	
		ILLocalFolder mLocalFolder = new ILLocalFolder(mCredential, cacheDir);
		return mLocalFolder;
	}
}
