/*
 * Backs a file list view: it binds each entry to a recycled row and turns taps into selection
 * toggles, file openings, or a popup of copy, move, share and delete actions. It keeps the shown
 * list, a saved list used for searching, and a per-row selection list aligned with the shown list
 * by index. Selections and popup actions are reported to the owner through Handler messages, whose
 * codes come from the abstract mode methods, and through ListAdapterCallbacks. Deletes go through
 * a file operator whose refresh callback removes the row at the remembered info position.
 */
package com.belvelix.ui.files;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageTask;
import com.belvelix.component.imageview.ILImageView;
import com.belvelix.datamanager.FileWrapper;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFileType;
import com.belvelix.entry.ILFolder;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.ILRefreshViewSingleFile;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.OperateFileFactory;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.util.ILFileExtensionType;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Subclasses supply the Handler message codes, single-file launching for non-media types, and the
 * cannot-share dialog.
 */
public abstract class FilesListAdapterV2 extends BaseAdapter {
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups in getView.
	 */
	public static class ViewHolder {
		public LinearLayout fileLayout;
		public ILImageView fileThumb;
		public ImageView fileThumbBorder; 
		public ImageView photoSelectIcon;
		public LinearLayout leftLayout;
		public LinearLayout rightLayout;
		public LinearLayout infoLayout;
		public TextView fileName;
		public TextView fileDate;
		public TextView fileType;
		public TextView fileSize;
		public ImageView fileInfo;
	}
	
	/**
	 * Receives selection changes, folder navigation, share launches and the return to the
	 * unfiltered list; set it with setListAdapterCallbacks before any row is tapped.
	 */
	public interface ListAdapterCallbacks {
	    void setSelectMode(boolean selectMode, ILEntry file);
	    void finishSelectMode();
	    void onFolderClicked(ILEntry file);
	    void launchOtherApp(String packageName, String displayName,
	            List<ILEntry> files);
	    void showPreviousList();
	}
    
    protected static final String TAG = FilesListAdapterV2.class.getName();
    /**
     * Last selection slot object created; addData, setAdapter, clearCheck and selectAll put this
     * one instance into every slot.
     */
    protected FileWrapper fileWrapper;
    protected MyEditDialog cannotShareDialog;
    /**
     * Parallel to mFileList by index: slot i tells getView whether row i shows the select icon.
     */
    protected List<FileWrapper> mFileSelectedList;
    /**
     * Unfiltered copy of the data that searchFileList filters and restores from.
     */
    private List<ILEntry> mSaveFileList;
    /**
     * Entries currently shown, possibly a search result; positions in the listeners index into
     * this list.
     */
    protected List<ILEntry> mFileList;
    /**
     * Single-entry list reused for popup actions; receivers of its messages get this same object,
     * which the next action clears.
     */
    private List<ILEntry> mInfoOperateList;
    /**
     * Entries selected for a multi-file operation; while it is non-empty, row and info taps toggle
     * selection instead of opening.
     */
    private ArrayList<ILEntry> mSrcOperateAryList;
    /**
     * Each instance keeps its own inflater.
     */
    private LayoutInflater inflater = null;
    private OperateFileFactory.FileOperator mFileOperator;
    private PopupWindowFactory mPopupFactory;
    private BelvelixPopupWindow mPopupWindow;
    
    private MyListDynamicDialog shareDialog;
    private ArrayList<String> shareAryList;
    
    /**
     * Row whose info icon was tapped last; the popup listeners, the delete confirmation and
     * refreshAdapter all act on this index.
     */
    private int mFileInfoPosition;
    protected Context mContext;
    protected Handler mHandler;
    private ILFileService mFileRoot;
    
    private ListAdapterCallbacks mCallback;
    
    /**
     * Runs after the delete confirmation: it clears the row's selection, removes it from select
     * mode, and deletes the entry at mFileInfoPosition.
     */
    private View.OnClickListener deleteConfirmListener =
            new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.printLog(TAG, "deleteConfirmListener");
            fileWrapper.bFileSelected = false;

            mFileSelectedList.set(mFileInfoPosition, fileWrapper);
            mCallback.setSelectMode(false, mFileList.get(mFileInfoPosition));
            mInfoOperateList.clear();
            mInfoOperateList.add(mFileList.get(mFileInfoPosition));
            mFileOperator.Delete(mInfoOperateList);
            // Re-sorts with the sort choice stored under "listClickPosition", defaulting to index
            // 0.
            int sortType = MySharedPreferences.getIntData(
                    "listClickPosition", 0);
            sortFileList(sortType);
        }
    };

    /**
     * Field initializers, including mFileOperatorCallBack, run before this body, so the callback
     * is already set when passed to OperateFileFactory.
     */
    public FilesListAdapterV2(Context c, ILFileService fromDir, Handler h) {
        mHandler = h;
        mContext = c;
        mFileRoot = fromDir;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mFileList = new ArrayList<ILEntry>();
        mSrcOperateAryList = new ArrayList<ILEntry>();
        mInfoOperateList = new ArrayList<ILEntry>();
        mFileSelectedList = new ArrayList<FileWrapper>();
        mSaveFileList = new ArrayList<ILEntry>();
        shareAryList = new ArrayList<String>();

        mPopupFactory = new PopupWindowFactory(mContext);

        OperateFileFactory operatorFactory = new OperateFileFactory(mContext,
                mFileRoot, mFileOperatorCallBack);
        mFileOperator = operatorFactory.getFileOperator();
    }
    
    @Override
    public int getCount() {        
        return mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // Only a fresh row needs inflating and a holder; a recycled row carries its holder as the
        // tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.files_listview_item, null);
            holder = new ViewHolder();
            holder.fileLayout = (LinearLayout) vi.findViewById(R.id.filelist);
            holder.fileThumb = (ILImageView) vi.findViewById(R.id.filethumb);
            holder.fileThumbBorder = (ImageView) vi.findViewById(R.id.imageBorder);
            holder.photoSelectIcon = (ImageView) vi.findViewById(R.id.selecticon);
            holder.leftLayout = (LinearLayout) vi.findViewById(R.id.leftlayout);
            holder.rightLayout = (LinearLayout) vi.findViewById(R.id.rightlayout);
            holder.infoLayout = (LinearLayout) vi.findViewById(R.id.infolayout);
            holder.fileName = (TextView) vi.findViewById(R.id.filename);
            holder.fileDate = (TextView) vi.findViewById(R.id.filedate);
            holder.fileType = (TextView) vi.findViewById(R.id.filetype);
            holder.fileSize = (TextView) vi.findViewById(R.id.filesize);
            holder.fileInfo = (ImageView) vi.findViewById(R.id.fileinfo);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final ILEntry fileEntryWrapper = mFileList.get(position);
        final ImageView fileThumbBorder = holder.fileThumbBorder;
        int drawableResId = 0;
        // Picks a placeholder drawable by media type; other types keep 0.
        if (ILUtil.getFileType(mFileList.get(position)).equals(ILFileExtensionType.PHOTOS)) {
            drawableResId = R.drawable.photo_list_default;
        } else if (ILUtil.getFileType(mFileList.get(position)).equals(ILFileExtensionType.VIDEOS)) {
            drawableResId = R.drawable.video_list_default;
        } else if (ILUtil.getFileType(mFileList.get(position)).equals(ILFileExtensionType.MUSIC)) {
            drawableResId = R.drawable.music_list_default;
        }

        // Loads a 200x200 thumbnail, showing the loading icon meanwhile; the completion callback
        // shows the border only for an image that came from the load task.
        holder.fileThumb.setImageFileByResolution(fileEntryWrapper, 200, 200,
                R.drawable.icon_loading, drawableResId, new ILImageTask.OnCompleteListener() {
                    @Override
                    public void onComplete(boolean fromTask) {
                        if (fromTask) {
                            fileThumbBorder.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Hides the border on every bind so a recycled row doesn't keep the previous entry's
        // border.
        holder.fileThumbBorder.setVisibility(View.GONE);

        if (position < mFileList.size()) {
            // With no selection slot for this position the select icon keeps whatever visibility
            // the recycled view had.
            if (position < mFileSelectedList.size()) {
                FileWrapper fileSelectWrapper = mFileSelectedList.get(position);

                if (fileSelectWrapper.bFileSelected) {
                    holder.photoSelectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.photoSelectIcon.setVisibility(View.GONE);
                }
            }

            holder.fileName.setText(fileEntryWrapper.getName());
            holder.fileDate.setText(convertDateFormat(fileEntryWrapper.getCreated()));
            holder.fileType.setText(fileEntryWrapper.getType().toString());

            // Folders have no meaningful size, so "---" replaces the byte count.
            if (fileEntryWrapper.getType().toString()
                    .equals(ILFileType.FOLDER.toString())) {
                holder.fileSize.setText("---");
            } else {
                holder.fileSize.setText(ILUtil.bytesToKMGUnit(
                        fileEntryWrapper.getSize(), true));
            }

            holder.fileName.setSingleLine();
            holder.fileDate.setSingleLine();
            holder.fileType.setSingleLine();
            holder.fileSize.setSingleLine();

            holder.fileName.setEllipsize(TextUtils.TruncateAt.END);
            holder.fileDate.setEllipsize(TextUtils.TruncateAt.END);
            holder.fileType.setEllipsize(TextUtils.TruncateAt.END);
            holder.fileSize.setEllipsize(TextUtils.TruncateAt.END);

            // Clears listeners left by earlier binds; taps are handled by the whole row, the
            // thumbnail and the info icon instead.
            holder.leftLayout.setOnClickListener(null);
            holder.infoLayout.setOnClickListener(null);
            // New listeners capture this position, so a recycled row always acts on the entry it
            // currently shows.
            vi.setOnClickListener(new OnItemClickListener(position));
            holder.fileThumb.setOnClickListener(new onFileThumbClick(position));
            holder.fileInfo.setOnClickListener(new onFileInfoClick(position));
       }
       return vi;
    }
    
    @SuppressLint("SimpleDateFormat")
    private String convertDateFormat(Date getDate) {
        SimpleDateFormat dateifn = new SimpleDateFormat("M/d/yyyy h:mm a");
        return new StringBuilder().append(dateifn.format(getDate).toString())
                .append(" ").toString();
    }
    
    /**
     * Each returns the Message.what code the Handler receives for that state or action.
     */
    protected abstract int getFileMode();
    protected abstract int getFileItemClickMode();
    protected abstract int getFileSelectMode();
    protected abstract int getCopyFileMode();
    protected abstract int getMoveFileMode();
    
    /**
     * Replaces the shown entries but appends them to mSaveFileList, and appends one unselected
     * slot per entry to mFileSelectedList.
     */
    public void addData(List<ILEntry> fileList) {
    	mFileList.clear();
    	mFileList.addAll(fileList);
        mSaveFileList.addAll(mFileList);
        
        fileWrapper = new FileWrapper();
        fileWrapper.bFileSelected = false;

        for (int i = 0; i < mFileList.size(); i++) {
            mFileSelectedList.add(fileWrapper);
        }
    }
    
    /**
     * Sends the folder to the Handler under the item-click code, then tells the callback to
     * navigate into it.
     */
    protected void onFolderClick(int mPosition) {
        Message m = new Message();
        m.what = getFileItemClickMode();
        m.obj = mFileList.get(mPosition);
        mHandler.sendMessage(m);

        mCallback.onFolderClicked(mFileList.get(mPosition));
    }
    
    /**
     * Opens entries that are not folders, photos, music or videos.
     */
    protected abstract void launchSingleFile(int position);

    /**
     * Passes the single photo entry as a Serializable extra keyed by the photopath string
     * resource.
     */
    protected void onPhotoClick(int mPosition) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(mContext.getResources().getString(R.string.photopath),
        		mFileList.get(mPosition));
        intent.putExtras(bundle);
        intent.setClass(mContext, SinglePhotoActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Gives the player the whole shown list plus the tapped index, so it can move through
     * neighbouring entries.
     */
    protected void onMusicClick(int mPosition) {
        AudioPlayerActivity.showForReButton = false;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast holds because mFileList is always created as an ArrayList in the constructor.
        bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath),
                (ArrayList) mFileList);
        bundle.putInt(mContext.getResources().getString(R.string.musicindex), mPosition);
        intent.putExtras(bundle);
        intent.setClass(mContext, FileSingleAudioPlayer.class);
        mContext.startActivity(intent);
    }

    /**
     * Wraps the one video in a new list so the player receives only that entry.
     */
    protected void onVideoClick(int mPosition) {
        List<ILEntry> listAryList = new ArrayList<ILEntry>();
        listAryList.add(mFileList.get(mPosition));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(mContext.getResources().getString(R.string.video),
                (ArrayList) listAryList);
        intent.putExtras(bundle);
        intent.setClass(mContext, VideoPlayerActivity.class);
        mContext.startActivity(intent);
    }
    
    /**
     * Row tap: toggles selection while a selection exists, otherwise ends select mode and opens
     * the entry by kind.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        private OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (mSrcOperateAryList.size() > 0) {
                selectFile(mPosition);
            } else {
                mCallback.finishSelectMode();
                ILEntry entry = mFileList.get(mPosition);
                ILFileExtensionType fileType = ILUtil.getFileType(entry);

                // A non-folder entry whose parent path contains "securefolder" shows a warning
                // instead of opening.
                if (!entry.isFolder() && entry.getParentPathname().contains("securefolder")) {
                    DialogFactory.showWarningDialog(mContext, mContext.getResources()
                    		.getString(R.string.ILMessageTipEncryFileCannotBeOpened));
                } else {
                    if (entry != null) {
                        if (entry.isFolder()) {
                            onFolderClick(mPosition);
                            mCallback.finishSelectMode();
                        } else if (fileType.equals(ILFileExtensionType.PHOTOS)) {
                            onPhotoClick(mPosition);
                        } else if (fileType.equals(ILFileExtensionType.MUSIC)) {
                            onMusicClick(mPosition);
                        } else if (fileType.equals(ILFileExtensionType.VIDEOS)) {
                            onVideoClick(mPosition);
                        } else {
                            launchSingleFile(mPosition);
                        }
                    }
                }
            }
        }
    }
    
    public void dismissPopupWindows() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
    
    /**
     * Info-icon tap: toggles selection while a selection exists, otherwise remembers the row and
     * opens the action popup.
     */
    private class onFileInfoClick implements View.OnClickListener {
        private int mPosition;

        public onFileInfoClick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (mSrcOperateAryList.size() > 0) {
                selectFile(mPosition);
            } else {
                mInfoOperateList.clear();
                mInfoOperateList.add(mFileList.get(mPosition));

                // Stored before the popup opens, since its copy, move, share and delete listeners
                // read only this index.
                mFileInfoPosition = mPosition;

                LogUtils.printLog(LogUtils.FilesListAdapter, "FileInfoClick - " + mFileInfoPosition);

                mPopupWindow = mPopupFactory.showFileActionWindow(v, 
                        FileCopyListener, FileMoveListener, FileShareListener, FileDeleteListener);

                LogUtils.printApplauseLog("Files Info Click", "Files Info Click");
            }
        }
    }
    
    /**
     * Delete action: refuses a non-empty "/securefolder" folder lying under the USB mount path,
     * otherwise asks for confirmation.
     */
    private View.OnClickListener FileDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            
            LogUtils.printLog(TAG, 
                    "DELETE " + mFileList.get(mFileInfoPosition).getName());

            // For an entry that is not an ILFolder the cast throws and is caught, so the check is
            // skipped and the confirmation still appears.
            try {
                if (!ILUtil.isFolderEmpty(
                        (ILFolder) mFileList.get(mFileInfoPosition))) {
                    if (mFileList.get(mFileInfoPosition).getPath().equals("/securefolder") &&
                            mFileList.get(mFileInfoPosition).getParentPathname().startsWith(
                                    ILFileServiceMgr.getUsbFileService().
                                        getMountPath())) {
                        DialogFactory.showWarningDialog(mContext,
                                    mContext.getResources().getString(
                                    		R.string.ILMessageTipSecurityFolderDelete));
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Confirming runs deleteConfirmListener.
            MainActivity.setConfirmDialog(
                    mContext.getResources().getString(R.string.ILMessageTipDeleteFiles),
                    deleteConfirmListener);
        }
    };
    
    /**
     * Share action: builds the share dialog from the string array and enables items by the entry's
     * type.
     */
    private View.OnClickListener FileShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ILEntry file = mFileList.get(mFileInfoPosition);
            String[] mAryList = mContext.getResources().getStringArray(R.array.ILMessageCodeUILayoutShareItems);
            shareAryList.clear();

            for (int i = 0; i < mAryList.length; i++) {
                shareAryList.add(mAryList[i]);
            }

            shareDialog = new MyListDynamicDialog(mContext, shareListener, shareAryList);
            shareDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutShare));
            shareDialog.setButtonInVisible();

            // Photos keep every item; folders get the cannot-share dialog and nothing is sent;
            // videos lose item 2; other files lose items 1 and 2.
            if (!ILUtil.getFileType(file).equals(ILFileExtensionType.PHOTOS)) {
                if (file.getType().equals(ILFileType.FOLDER)) {
                    createCannotShareDialog();
                    mPopupWindow.dismiss();
                    shareDialog.dismiss();
                    return;
                } else if (ILUtil.getFileType(file).equals(ILFileExtensionType.VIDEOS)) {
                    shareDialog.setItemDisable(2);
                } else {
                    shareDialog.setItemDisable(1);
                    shareDialog.setItemDisable(2);
                } 
            }
            
            mInfoOperateList.clear();
            mInfoOperateList.add(mFileList.get(mFileInfoPosition));
            
            // Sends the single-entry list under code 49 before showing the dialog; shareListener
            // later passes the same list on.
            Message msg = new Message();
            msg.what = 49;
            msg.obj = mInfoOperateList;
            mHandler.sendMessage(msg);
            
            shareDialog.show();
            mPopupWindow.dismiss();
        }
    };
    
    protected abstract void createCannotShareDialog();

    /**
     * Copy action: sends the one entry under the copy code and closes the popup.
     */
    private View.OnClickListener FileCopyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mInfoOperateList.clear();
            mInfoOperateList.add(mFileList.get(mFileInfoPosition));
            
            Message m = new Message();
            m.what = getCopyFileMode();
            m.obj = mInfoOperateList;
            mHandler.sendMessage(m);
            mPopupWindow.dismiss();
        }
    };
    
    /**
     * Move action: sends the one entry under the move code and closes the popup.
     */
    private View.OnClickListener FileMoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mInfoOperateList.clear();
            mInfoOperateList.add(mFileList.get(mFileInfoPosition));
            
            Message m = new Message();
            m.what = getMoveFileMode();
            m.obj = mInfoOperateList;
            mHandler.sendMessage(m);
            mPopupWindow.dismiss();
        }
    };
    
    /**
     * Receives results from the file operator built in the constructor; only refreshAdapter and
     * showWarningMessage act.
     */
    private ILRefreshViewSingleFile mFileOperatorCallBack =
            new ILRefreshViewSingleFile() {
        
        // Removes exactly one row, at mFileInfoPosition, however many entries were reported.
        // The same entry is also removed from mSaveFileList. mFileSelectedList is not adjusted here.
        @Override
        public void refreshAdapter(List<ILEntry> entryList) {
            if (mFileList != null && mFileList.size() > 0
                    && entryList != null && entryList.size() > 0) {
                mSaveFileList.remove(mFileList.remove(mFileInfoPosition));
            }

            mPopupWindow.dismiss();
            notifyDataSetChanged();
        }

        @Override
        public void setScreenOff() {
        }

        // Shows the error and closes the pending delete confirmation dialog.
        @Override
        public void showWarningMessage(String errorMessage) {
            DialogFactory.showWarningDialog(mContext, errorMessage);
            MainActivity.setConfirmDialogDismiss();
        }

        @Override
        public void showMessage(List<ILEntry> entryLists, String link) {
        }

        @Override
        public void setFuture(Future<?> future) {
        }

        @Override
        public void setProgress(int speed) {
        }
    };
    
    /**
     * Maps the tapped share item to a target package and display name, then dismisses the dialog.
     */
    private AdapterView.OnItemClickListener shareListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// Item 0 passes empty package and display strings; items 1 to 5 each pass a fixed
        	// package name and its string resource; any other position launches nothing.
        	switch (position) {
        	case 0:
        		mCallback.launchOtherApp("", "", mInfoOperateList);
        		break;
        	case 1:
        		mCallback.launchOtherApp(
                        "com.facebook.katana",
                        mContext.getResources().getString(
                                R.string.ILMessageTipFacebook),
                        mInfoOperateList);
        		break;
        	case 2:
        		mCallback.launchOtherApp(
                        "com.twitter.android",
                        mContext.getResources().getString(
                                R.string.ILMessageTipTwitter),
                        mInfoOperateList);
        		break;
        	case 3:
        		mCallback.launchOtherApp(
                        "com.dropbox.android",
                        mContext.getResources().getString(
                                R.string.ILMessageTipDropbox),
                        mInfoOperateList);
        		break;
        	case 4:
        		mCallback.launchOtherApp(
                        "com.google.android.apps.docs",
                        mContext.getResources().getString(
                                R.string.ILMessageTipGoogleDrive),
                        mInfoOperateList);
        		break;
        	case 5:
        		mCallback.launchOtherApp(
                        "com.microsoft.skydrive",
                        mContext.getResources().getString(
                                R.string.ILMessageTipOneDrive),
                        mInfoOperateList);
        		break;
            default:
                break;
            }
            
            shareDialog.dismiss();
        }
    };
    
    /**
     * Thumbnail tap always toggles selection, even when no selection exists yet.
     */
    private class onFileThumbClick implements View.OnClickListener {
        private int mPosition;

        public onFileThumbClick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            selectFile(mPosition);
        }
    }

    /**
     * Sorts the shown list, then rebuilds the selection slots by path so each selected entry stays
     * marked after moving.
     */
    public void sortFileList(int type) {
        // The stored int indexes SortType.values(); for example 0 picks the first constant, and a
        // value past the last constant throws.
        OperateFileFactory.SortType sortType = OperateFileFactory.SortType.values()[type];
        mFileOperator.Sort(mFileList, sortType);
        // Fresh slot objects per row, unlike the shared instance used elsewhere, so each row's
        // flag is independent.
        mFileSelectedList.clear();
        for (int i = 0; i < mFileList.size(); i++) {
            FileWrapper slot = new FileWrapper();
            slot.bFileSelected = isOperateSelected(mFileList.get(i));
            mFileSelectedList.add(slot);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares paths against every selected entry; e.g. with A selected and sorted from row 0 to
     * row 2, slot 2 becomes true.
     */
    private boolean isOperateSelected(ILEntry entry) {
        for (ILEntry selected : mSrcOperateAryList) {
            if (selected.getPath().equals(entry.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets every row to unselected without touching mSrcOperateAryList, then redraws.
     */
    public void setAdapter() {
        fileWrapper = new FileWrapper();
        fileWrapper.bFileSelected = false;

        mFileSelectedList.clear();
        for (int i = 0; i < mFileList.size(); i++) {
            mFileSelectedList.add(fileWrapper);
        }

        notifyDataSetChanged();
    }
    
    /**
     * Filters the saved list through the operator's search, shows the result or restores the full
     * list, re-sorts, and returns the shown count.
     */
    public int searchFileList(String fileType, boolean isSearch) {
        List<ILEntry> listAdapter = mFileOperator.Search(mSaveFileList, fileType);

        // Only a non-empty term with isSearch true shows the result; e.g. 10 saved entries
        // matching 3 return 3. Otherwise the full list returns and the callback is told.
        if (!fileType.equals("") && isSearch) {
        	mFileList.clear();
        	mFileList.addAll(listAdapter);
            
        } else {
        	mFileList.clear();
        	mFileList.addAll(mSaveFileList);
            mCallback.showPreviousList();
        }

        // Re-sorting also rebuilds the selection slots for the new rows.
        int sortType = MySharedPreferences.getIntData(
                "listClickPosition", 0);
        sortFileList(sortType);
        notifyDataSetChanged();
        return mFileList.size();
    }

    /**
     * Removes the given entries from both lists by the entries' equals, then clears every
     * selection.
     */
    public void deleteAryList(List<ILEntry> val) {
    	mFileList.removeAll(val);
    	mSaveFileList.removeAll(val);
        notifyDataSetChanged();
        clearCheck();
    }

    /**
     * Resets each slot to unselected and empties the multi-selection, so later taps open entries
     * again.
     */
    public void clearCheck() {
        fileWrapper = new FileWrapper();
        fileWrapper.bFileSelected = false;

        mFileSelectedList.clear();

        for (int i = 0; i < mFileList.size(); i++) {
            mFileSelectedList.add(fileWrapper);
        }

        notifyDataSetChanged();
        mSrcOperateAryList.clear();
    }

    public void clearSelectAryList() {
        mSrcOperateAryList.clear();
    }

    /**
     * Toggles the row's selection, updates mSrcOperateAryList, and sends the selection to the
     * Handler.
     */
    private void selectFile(int mPosition) {
        fileWrapper = new FileWrapper();
        Message msg = new Message();
        msg.what = getFileSelectMode();
        
        // Pads with unselected slots when the slot list is shorter, e.g. size 0 and position 2
        // adds slots 0 to 2.
        while (mFileSelectedList.size() <= mPosition) {
            FileWrapper unselected = new FileWrapper();
            unselected.bFileSelected = false;
            mFileSelectedList.add(unselected);
        }
        // An unselected row becomes selected and its entry joins mSrcOperateAryList; a selected
        // row is unselected and every entry with its path is removed.
        if (!mFileSelectedList.get(mPosition).bFileSelected) {
        	fileWrapper.bFileSelected = true;
            mSrcOperateAryList.add(mFileList.get(mPosition));
            mFileSelectedList.set(mPosition, fileWrapper);
            mCallback.setSelectMode(true, mFileList.get(mPosition));
        } else {
            mCallback.setSelectMode(false, mFileList.get(mPosition));
            fileWrapper.bFileSelected = false;

            mFileSelectedList.set(mPosition, fileWrapper);

            for (int i = 0; i < mSrcOperateAryList.size(); i++) {
                if (mSrcOperateAryList.get(i).getPath().equals(
                		mFileList.get(mPosition).getPath())) {
                    mSrcOperateAryList.remove(i);
                }
            }
        }

        // Once nothing is selected, the message carries the plain file-mode code instead of the
        // select code.
        if (mSrcOperateAryList.size() == 0) {
        	msg.what = getFileMode();
        }

        notifyDataSetChanged();
        
        // The Handler receives the live selection list, so later toggles change what it holds.
        msg.obj = mSrcOperateAryList;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Selects or clears every row at once; with isSelect true every shown entry joins
     * mSrcOperateAryList.
     */
    public void selectAll(boolean isSelect) {
        fileWrapper = new FileWrapper();
        
        if (isSelect) {
            fileWrapper.bFileSelected = true;
        } else {
            fileWrapper.bFileSelected = false;
        }
        mFileSelectedList.clear();
        mSrcOperateAryList.clear();

        Message msg = new Message();
        msg.what = getFileSelectMode();

        // All slots share one wrapper, and the selection holds entries in display order.
        for (int i = 0; i < mFileList.size(); i++) {
            mFileSelectedList.add(fileWrapper);
            if (isSelect) {
                mSrcOperateAryList.add(mFileList.get(i));
            }
        }

        if (mSrcOperateAryList.size() == 0) {
            msg.what = getFileMode();
        }

        notifyDataSetChanged();
        msg.obj = mSrcOperateAryList;
        mHandler.sendMessage(msg);
    }

    /**
     * Needed before any tap, delete or search reset, since those call mCallback without a null
     * check.
     */
    public void setListAdapterCallbacks(ListAdapterCallbacks callbacks) {
        mCallback = callbacks;
    }
}
