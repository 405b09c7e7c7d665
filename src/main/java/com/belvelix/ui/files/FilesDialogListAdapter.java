/*
 * Shows a list of file entries inside a dialog and keeps a per-row selection flag in
 * mFileSelectedList, which runs parallel by index to mFileList. Row and thumbnail taps go through
 * OnItemClickListener. It clears the highlights, posts a Message to the supplied Handler and then
 * reports the tapped entry through DialogListAdapterCallbacks. The message codes come from
 * setMode, and init must supply the callback before the first tap, because onClick calls it
 * without a null check. setAdapter rebuilds the flags and redraws the list.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.datamanager.FileWrapper;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FilesDialogListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Static, so the count is shared by every instance of this adapter, not kept per dialog.
	 */
	private static int mSelectCount = 0;

	private Handler mHandler;
	private int itemClickMode = 0;
	private int fileSelectMode = 0;
	private Context mContext;
	/**
	 * Index of the last entry chosen through onFileThumbClick; that listener clears this slot when
	 * another entry is chosen.
	 */
	public int bPreviousSelectedPosition;
	private DialogListAdapterCallbacks mCallback;
	private List<ILEntry> mFileList;
	/**
	 * Entries currently chosen through onFileThumbClick; this same list object is sent as the
	 * Message payload.
	 */
	public ArrayList<ILEntry> mOperateFileList;
	public List<FileWrapper> mFileSelectedList;
	public FileWrapper fileWrapper;
		
	/**
	 * The dialog's owner receives the tapped entry and the OK-button state through these.
	 */
	public interface DialogListAdapterCallbacks {
		/** called when an item of the list is clicked */
		public abstract void setOperateFilelist(ILEntry filewapper);
		public abstract void onChangeOkButtonStatus(boolean setListener);
	}
	
	public FilesDialogListAdapter(Context context, List<ILEntry> fileList, Handler handler) {
		mHandler = handler;
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFileList = new ArrayList<ILEntry>();	
		mOperateFileList = new ArrayList<ILEntry>();
		mFileSelectedList = new ArrayList<FileWrapper>();
		fileWrapper = new FileWrapper();
		fileWrapper.bFileSelected = false;
		// Copies the caller's entries into the adapter's own list, so later changes to that list
		// do not change the rows.
		mFileList.addAll(fileList);
		
		// Every slot points to the one shared fileWrapper, so a flag is changed by replacing its
		// slot with a new FileWrapper; setting bFileSelected on the shared one would hit all rows
		// at once.
		for (int i=0;i<mFileList.size();i++) {
			mFileSelectedList.add(fileWrapper);
		}
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ILEntry; callers that need the entry must read
		// mFileList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// Child views are inflated and cached in a ViewHolder only for new rows; recycled rows
		// reuse the holder stored in the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.file_dialog_listview, null);
			holder = new ViewHolder();
			holder.fileLayout = (LinearLayout) vi.findViewById(R.id.filelist);
			holder.fileThumb = (ILImageView) vi.findViewById(R.id.filethumb);
			holder.fileSelection = (ImageView) vi.findViewById(R.id.selecticon);
			holder.fileName = (TextView) vi.findViewById(R.id.filename);
			vi.setTag(holder);
		}
		else {
			holder = (ViewHolder) vi.getTag();
		}

		final ILEntry fileEntryWrapper = mFileList.get(position);
		if (position < mFileList.size()) {
			holder.fileSelection.setVisibility(View.GONE);
			// Loads a 200 by 200 thumbnail, showing icon_loading meanwhile and photo_list_default
			// as the fallback.
			holder.fileThumb.setImageFileByResolution(fileEntryWrapper, 200, 200,  R.drawable.icon_loading, 
					 R.drawable.photo_list_default, null);
			
			holder.fileName.setText(fileEntryWrapper.getName());
			holder.fileName.setTextColor(mContext.getResources().getColor(R.color.dialog_textcolor));
			holder.fileLayout.setBackgroundColor((mContext.getResources().getColor(R.color.dialog_listview)));
			holder.fileName.setSingleLine();
			holder.fileName.setEllipsize(TextUtils.TruncateAt.END);

			// A selected row is drawn black; otherwise the dialog background is set again, which
			// recycled rows need.
			if (mFileSelectedList.get(position).bFileSelected) {
				vi.setBackgroundColor(Color.BLACK);
			}
			else {
				vi.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_listview));
			}
			// Listeners are set again on each bind so a recycled row reports its current position,
			// not the one it was first built for; the thumbnail gets the same listener so both
			// taps behave alike.
			vi.setOnClickListener(new OnItemClickListener(position));
			holder.fileThumb.setOnClickListener(new OnItemClickListener(position));
		}
		return vi;
	}
	
	public void setMode(int itemClickMode, int fileSelectMode) {
		this.itemClickMode = itemClickMode;
		this.fileSelectMode = fileSelectMode;
	}

	public void init(DialogListAdapterCallbacks dialoglistadaptercallbacks){
		this.mCallback =  dialoglistadaptercallbacks;
	}	

	/**
	 * Puts one new shared wrapper into every slot and redraws; mOperateFileList and mSelectCount
	 * are left as they are.
	 */
	public void setAdapter() {
		fileWrapper = new FileWrapper();
		fileWrapper.bFileSelected = false;
		mFileSelectedList.clear();
		for (int i=0; i<mFileList.size(); i++) {
			mFileSelectedList.add(fileWrapper);
		}
		notifyDataSetChanged();
	}
	
	private class OnItemClickListener implements OnClickListener {
		private int mPosition;
		
		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Replaces each slot with a fresh FileWrapper before the tapped row's highlight is
			// decided below.
			for (int i=0; i<mFileSelectedList.size(); i++) {
				FileWrapper mFileWrapper = new FileWrapper();
				fileWrapper.bFileSelected = false;
				mFileSelectedList.set(i, mFileWrapper); 
			}
			
			// Folders are forwarded with the itemClickMode code. Files are highlighted and
			// forwarded with code 23 only when the current list item is the contact layout and the
			// path ends in "vcf", for example "a.vcf" but not "a.VCF".
			if (mFileList.get(mPosition).isFolder()) {
				Message msg = new Message();
				msg.what = itemClickMode;
				msg.obj = mFileList.get(mPosition);
				mHandler.sendMessage(msg);
			}
			else {
				if ((MainActivity.getListViewClickItem().equals(mContext.getResources().getString(R.string.ILMessageCodeUILayoutContact)))
						&& mFileList.get(mPosition).getPath().endsWith("vcf")) {
					FileWrapper fileWrapper = new FileWrapper();
					fileWrapper.bFileSelected = true;
					mFileSelectedList.set(mPosition, fileWrapper);
					Message msg = new Message();
					msg.what = 23;
					msg.obj = mFileList.get(mPosition);
					mHandler.sendMessage(msg);				
				}
			}
			// Runs for folders and files alike, so every tap reaches the callback.
			mCallback.setOperateFilelist(mFileList.get(mPosition));			
			notifyDataSetChanged();
		}	
	}
	
	/**
	 * Toggles a single selection. Choosing entry 2 and then entry 5 raises mSelectCount to 2.
	 * Since 5 differs from bPreviousSelectedPosition 2, slot 2 is cleared, entry 2 is removed from
	 * mOperateFileList and the count drops back to 1. Tapping 5 again unselects it and leaves the
	 * count at 0.
	 */
	private class onFileThumbClick implements OnClickListener {
		private int mPosition;
		
		public onFileThumbClick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			fileWrapper = new FileWrapper();
			Message msg = new Message();
			msg.what = fileSelectMode;
			// The OK button is enabled only when a folder is tapped; unselecting disables it again
			// below.
			if (mFileList.get(mPosition) instanceof ILFolder) {
				mCallback.onChangeOkButtonStatus(true);		
			}
			else {
				mCallback.onChangeOkButtonStatus(false);
			}
			
			if (!mFileSelectedList.get(mPosition).bFileSelected) {
				mSelectCount += 1;
				fileWrapper.bFileSelected = true;
				mOperateFileList.add(mFileList.get(mPosition));				
				mFileSelectedList.set(mPosition, fileWrapper);				
				
				// only one entry may stay selected: unselect the previous one
				if (mSelectCount > 1 && mPosition != bPreviousSelectedPosition) {
					mSelectCount -= 1;
					fileWrapper = new FileWrapper();
					fileWrapper.bFileSelected = false;
					mFileSelectedList.set(bPreviousSelectedPosition, fileWrapper);
					mOperateFileList.remove(mFileList.get(bPreviousSelectedPosition));
				}
				bPreviousSelectedPosition = mPosition;

			}
			else {
				mCallback.onChangeOkButtonStatus(false);
				mSelectCount -= 1;
				fileWrapper.bFileSelected = false;
				mFileSelectedList.set(mPosition, fileWrapper);
				mOperateFileList.remove(mFileList.get(mPosition));
			}
			notifyDataSetChanged();
			// Sends the live mOperateFileList reference, so the receiver sees any later change to
			// it.
			msg.obj = mOperateFileList;
			if (msg.obj != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
	


	public static class ViewHolder {
		public LinearLayout fileLayout;
		public ILImageView fileThumb;
		public ImageView fileSelection;
		public TextView fileName;
	}

}
