/*
 * Mirrors FilesLocalListAdapter but builds on FilesListAdapterV2. It uses item-click code 99
 * instead of 22. Every other code, the single-file launch and the one-button folder-sharing notice
 * match.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.ILUtil;

public class FilesLocalListAdapterV2 extends FilesListAdapterV2 {

	public FilesLocalListAdapterV2(Context context, ILFileService fileRoot,
			Handler handler) {
		super(context, fileRoot, handler);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	protected int getFileSelectMode() {
		return 16;
	}

	@Override
	protected int getFileMode() {
		return 15;
	}

	@Override
	protected int getFileItemClickMode() {
		// The only value that differs from FilesLocalListAdapter, which returns 22.
		return 99;
	}

	@Override
	protected int getCopyFileMode() {
		return 29;
	}

	@Override
	protected int getMoveFileMode() {
		return 30;
	}

	@Override
	protected void launchSingleFile(int position) {
		ILUtil.launchSingleFile(this.mFileList.get(position), mContext);
	}

	@Override
	protected void createCannotShareDialog() {
		// Assigned to the inherited field so the button's listener can dismiss it when tapped;
		// shown immediately with the edit field hidden.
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
}
