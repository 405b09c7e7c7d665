/*
 * Backs a list view of storage entries, keeping the shown rows in mFileList, a search snapshot in
 * mSaveFileList, per-row selection flags in mFileSelectedList and the chosen entries in
 * mSrcOperateAryList. getView binds each row and attaches listeners that either toggle selection
 * or open the entry by type. While any entry is chosen, a tap toggles selection instead of
 * opening. The info icon opens a popup whose copy, move, share and delete actions work on the
 * single entry at mFileInfoPosition. Results go out as Handler messages whose codes come from
 * subclasses, and through ListAdapterCallbacks, which must be set before any tap because mCallback
 * is used without a null check.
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

	public abstract class FilesListAdapter extends BaseAdapter{
	/**
	 * Log tag, taken from the fully qualified class name.
	 */
	protected static final String TAG = FilesListAdapter.class.getName();
	
	private LayoutInflater inflater = null;
	protected Context mContext;
	/**
	 * Holds whichever wrapper was last created; addData, setAdapter, clearCheck and selectAll put
	 * this single object into every slot of mFileSelectedList.
	 */
	protected FileWrapper fileWrapper;
	/**
	 * Rows currently shown, possibly narrowed by search; getCount, getView and every
	 * position-based listener index into it.
	 */
	protected List<ILEntry> mFileList;	
	/**
	 * Selection flags kept index-parallel to mFileList, so flag i belongs to row i; sortFileList
	 * rebuilds it after reordering.
	 */
	protected List<FileWrapper> mFileSelectedList;
	private BelvelixPopupWindow mPopupWindow;
	protected MyEditDialog cannotShareDialog;
	/**
	 * Row whose info popup was opened last; the popup listeners, deleteConfirmListener and
	 * refreshAdapter all act on this index.
	 */
	private int mFileInfoPosition;	
	private MyListDynamicDialog shareDialog;
	/**
	 * Entries currently chosen for a batch operation; any non-empty state makes row taps toggle
	 * selection instead of opening.
	 */
	private ArrayList<ILEntry> mSrcOperateAryList;
	/**
	 * One-entry list for the entry behind the info popup, reused by copy, move, share and delete
	 * and handed out by reference.
	 */
	private List<ILEntry> mInfoOperateList;
	/**
	 * Full list as last loaded by addData, which search filters from and restores to;
	 * deleteAryList removes from it too.
	 */
	private List<ILEntry> mSaveFileList;
	/**
	 * Item labels for the share dialog, refilled from a string array each time sharing starts.
	 */
	private ArrayList<String> shareAryList;	



	private PopupWindowFactory mPopupFactory;
	private OperateFileFactory.FileOperator mFileOperator;
	/**
	 * Receives every outgoing Message; the what codes come from the abstract mode getters.
	 */
	protected Handler mHandler;
	
	private ListAdapterCallbacks mCallback;

	/**
	 * Host hooks for selection mode, external sharing, the empty view and restoring the list after
	 * search.
	 */
	public interface ListAdapterCallbacks {
		public void setSelectMode(boolean selectOn, ILEntry file);
		public void finishSelectMode();
		public void launchOtherApp(String activity, String title , List<ILEntry> files);
		public void showEmptyView(int size);
		public void showPreviousList();
	}
	
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder{	    
	    public LinearLayout fileLayout;
	    
	    public ImageView fileThumbBorder; 
	    public ILImageView fileThumb;
	    public TextView fileName;
		public LinearLayout leftLayout;
		public LinearLayout rightLayout;
		public LinearLayout infoLayout;
	    public ImageView photoSelectIcon;
	    public TextView fileDate;
	    public TextView fileType;
	    public TextView fileSize;
	    public ImageView fileInfo;
	}
	
       /**
        * mFileRoot must be set before the operator factory is built from it. refreshView already
        * exists here because field initializers run before the constructor body. Each instance
        * keeps its own inflater.
        */
       public FilesListAdapter(Context context, ILFileService fileRoot, Handler handler){                      
                // The handler and context are stored first because the operator factory and popup
                // factory below are built from them.
                mHandler = handler;
                mContext = context;
                mFileRoot = fileRoot;
                // One inflater is fetched here and reused for every new row in getView.
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                mFileList = new ArrayList<ILEntry>();
                mSrcOperateAryList = new ArrayList<ILEntry>();
                mInfoOperateList = new ArrayList<ILEntry>();;
                mFileSelectedList = new ArrayList<FileWrapper>();
                mSaveFileList = new ArrayList<ILEntry>();
                shareAryList = new ArrayList<String>();
                // Builds the copy/move/share/delete popup that the info click shows.
                mPopupFactory = new PopupWindowFactory(mContext);
                
                OperateFileFactory operatorFactory = new OperateFileFactory(mContext, mFileRoot, refreshView);
                // The operator does sorting, searching and deleting, and reports results back
                // through refreshView.
                mFileOperator = operatorFactory.getFileOperator();
                
        }
        /**
         * Row count follows the shown list, so search and deletes change it.
         */
        public int getCount(){
                return mFileList.size();
        }
        
        /**
         * Returns the position itself, boxed, rather than the entry; callers needing the entry
         * must read mFileList.
         */
        public Object getItem(int position){
                return position;
        }
        
        public long getItemId(int position){
                return position;
        } 
        
        public View getView(int position, View convertView, ViewGroup parent){
                View vi=convertView;
                final ViewHolder holder;
                
                if(convertView == null){
                        // A new row is built only when there is no view to recycle; the holder is
                        // then stored in its tag.
                        vi = inflater.inflate(R.layout.files_listview_item, null);
                        holder=new ViewHolder();
                        	holder.fileLayout = (LinearLayout) vi.findViewById(R.id.filelist);	
                        	holder.fileThumb = (ILImageView) vi.findViewById(R.id.filethumb);
                        	holder.fileThumbBorder = (ImageView) vi.findViewById(R.id.imageBorder);
                        	holder.photoSelectIcon = (ImageView) vi.findViewById(R.id.selecticon); 
                        	holder.leftLayout = (LinearLayout) vi.findViewById(R.id.leftlayout);
                        	holder.rightLayout = (LinearLayout) vi.findViewById(R.id.rightlayout);
                        	holder.infoLayout = (LinearLayout) vi.findViewById(R.id.infolayout); 
                        	holder.fileName=(TextView)vi.findViewById(R.id.filename); // file name
                        	holder.fileDate=(TextView)vi.findViewById(R.id.filedate); // file date
                        	holder.fileType=(TextView)vi.findViewById(R.id.filetype); // file type
                        	holder.fileSize=(TextView)vi.findViewById(R.id.filesize); // file size
                        	holder.fileInfo = (ImageView)vi.findViewById(R.id.fileinfo); 
                        vi.setTag(holder);
                }else{
                        holder=(ViewHolder)vi.getTag();
                }
                // Entry for this row; the listeners below capture the position, not this
                // reference.
                final ILEntry fileEntryWrapper = mFileList.get(position);
                final ImageView fileThumbBorder = holder.fileThumbBorder;
                // Stays 0 for types other than photos, videos and music, so those rows get no
                // type-specific fallback image.
                int bitmapDefault = 0;
                if (ILUtil.getFileType(mFileList.get(position)).equals(ILFileExtensionType.PHOTOS)) {
                	bitmapDefault = R.drawable.photo_list_default;
                } else if (ILUtil.getFileType(mFileList.get(position)).equals(ILFileExtensionType.VIDEOS)) {
                	bitmapDefault = R.drawable.video_list_default;
                } else if (ILUtil.getFileType(mFileList.get(position)).equals(ILFileExtensionType.MUSIC)) {
                	bitmapDefault = R.drawable.music_list_default;
                } 
                
                // Requests a 200 by 200 thumbnail, showing the loading icon meanwhile and
                // bitmapDefault on failure; the border appears only when the callback reports a
                // real bitmap.
                holder.fileThumb.setImageFileByResolution(fileEntryWrapper, 200, 200, 
            			R.drawable.icon_loading,bitmapDefault,
            			new ILImageTask.OnCompleteListener() {
							@Override
							public void onComplete(boolean gotBitmap) {
								if(gotBitmap) {
									fileThumbBorder.setVisibility(View.VISIBLE);
								}
							}
				});
                
                // Border starts hidden on every bind so a recycled row does not keep the border of
                // its earlier file.
                holder.fileThumbBorder.setVisibility(View.GONE);
                if (position < mFileList.size()) {
                	// The selection icon is set only when a flag exists for this position, as
                	// mFileSelectedList can be shorter than mFileList.
                	if (position < mFileSelectedList.size()) {
	         	   		FileWrapper fileSelectWrapper = mFileSelectedList.get(position);                               
	         	   		if(fileSelectWrapper.bFileSelected == true){
	         	   			holder.photoSelectIcon.setVisibility(View.VISIBLE);
	         	   		}else{
	         	   			holder.photoSelectIcon.setVisibility(View.GONE);
	         	   		}
                	}
  	                holder.fileName.setText(fileEntryWrapper.getName()); 
	                holder.fileDate.setText(convertDateFormat(fileEntryWrapper.getCreated()));
	                holder.fileType.setText(fileEntryWrapper.getType().toString());
	                // Folders are compared by the string form of their type and show "---" instead
	                // of a byte size.
	                if(fileEntryWrapper.getType().toString().equals(ILFileType.FOLDER.toString())){
	                	holder.fileSize.setText("---");
	                }else{
	                	// Converts the byte size to a unit string, for example 2048 bytes to a
	                	// kilobyte figure.
	                	holder.fileSize.setText(ILUtil.bytesToKMGUnit(fileEntryWrapper.getSize(), true));
	                }
	                
	                holder.fileName.setSingleLine();
	                holder.fileDate.setSingleLine();
	                holder.fileType.setSingleLine();
	                holder.fileSize.setSingleLine();
	                
	                holder.fileName.setEllipsize(TextUtils.TruncateAt.END);
	                holder.fileDate.setEllipsize(TextUtils.TruncateAt.END);
	                holder.fileType.setEllipsize(TextUtils.TruncateAt.END);
	                holder.fileSize.setEllipsize(TextUtils.TruncateAt.END);
	                
	                // Clears listeners a recycled row may hold from elsewhere; taps on those areas
	                // then fall to the row listener.
	                holder.leftLayout.setOnClickListener(null);
	        
			 holder.infoLayout.setOnClickListener(null);
	                
			 // New listeners are made on every bind because recycled views change position, and
			 // each listener keeps the index it was made with.
			 vi.setOnClickListener(new OnItemClickListener(position));
			 holder.fileThumb.setOnClickListener(new onFileThumbClick(position));
	                
	                holder.fileInfo.setOnClickListener(new onFileInfoClick(position));                        
                }
                
                return vi;
        }
        
@SuppressLint("SimpleDateFormat")
private String convertDateFormat(Date date) {
    // Formats with the default locale, so 14:05 prints as "2:05 PM" in an English locale; a new
    // formatter is built per call.
    SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yyyy h:mm a");
    // A trailing space is appended to the formatted text.
    return dateFormatter.format(date).toString()+" ";
}

       /**
        * Replaces the shown rows, then makes them the search snapshot. One unselected wrapper is
        * appended per row.
        */
       public void addData(List<ILEntry> arrList){
               // The shown list and the snapshot both get the new rows, so later searches filter
               // this set.
               mFileList.clear();
               mFileList.addAll(arrList);
               mSaveFileList.clear();
               mSaveFileList.addAll(mFileList);
           	fileWrapper = new FileWrapper();
                fileWrapper.bFileSelected = false;
		// Appends without clearing first, so any flags already present stay in front of the new
		// ones.
		for(int i=0; i<mFileList.size(); i++){
                        mFileSelectedList.add(fileWrapper);
                }
       }
        
        /**
         * Hands the folder entry to the handler with a subclass-chosen code, leaving navigation to
         * the receiver.
         */
        protected void onFolderClick(int mPosition){
                Message message = new Message();
                message.what = getFileItemClickMode();
                message.obj = mFileList.get(mPosition);
                mHandler.sendMessage(message);
        }
        
        /**
         * Message code used when a folder row is opened.
         */
        protected abstract int getFileItemClickMode();
        
        protected void onPhotoClick(int mPosition){
			Intent showOnePhotoIntent = new Intent();                               
			Bundle bundle = new Bundle();
			// Passes the single entry as a Serializable extra under the key read from a string
			// resource.
			bundle.putSerializable(mContext.getResources().getString(R.string.photopath), mFileList.get(mPosition));  
			showOnePhotoIntent.putExtras(bundle);                              
			showOnePhotoIntent.setClass(mContext, SinglePhotoActivity.class);
			mContext.startActivity(showOnePhotoIntent);     
        }
        
        protected void onMusicClick(int mPosition) {
    		// Static flag on the player class, cleared before every launch from this list.
    		AudioPlayerActivity.showForReButton  = false;
            Intent showMusicIntent = new Intent();
            Bundle bundleMusic = new Bundle();
            // Sends the whole shown list plus the tapped index, so the player can step through
            // neighbours; the cast holds because mFileList is created as an ArrayList.
            bundleMusic.putParcelableArrayList((mContext.getResources().getString(R.string.audiopath)), 
                            (ArrayList) mFileList);
            bundleMusic.putInt((mContext.getResources().getString(R.string.musicindex)), mPosition);
            showMusicIntent.putExtras(bundleMusic);                                 
            showMusicIntent.setClass(mContext, FileSingleAudioPlayer.class);
            mContext.startActivity(showMusicIntent);       
        }
        
        protected void onVideoClick(int mPosition) {
                // Wraps just the tapped entry in a one-item list, so the video player gets no
                // neighbours.
                List<ILEntry> listAryList = new ArrayList<ILEntry>();
                listAryList.add(mFileList.get(mPosition));
                Intent showVideoIntent = new Intent();                                      
                Bundle bundleVideo = new Bundle();
                bundleVideo.putParcelableArrayList((mContext.getResources().getString(R.string.video)), 
                                (ArrayList) listAryList);
                showVideoIntent.putExtras(bundleVideo);
                showVideoIntent.setClass(mContext, VideoPlayerActivity.class);
                mContext.startActivity(showVideoIntent); 
        }
    /**
     * Opens entries that are not folders, photos, music or videos.
     */
    protected abstract void launchSingleFile(int position) ;
        public void dismissPopupWindows() {
        	// Null until the first info click creates a popup.
        	if(mPopupWindow != null) {
        		mPopupWindow.dismiss();
        	}
        }
        
        public void setListAdapterCallbacks(ListAdapterCallbacks listAdapterCallbacks) {
        	mCallback = listAdapterCallbacks;
        }

        /**
         * Handles the info icon: during selection it toggles like a row tap, otherwise it opens
         * the action popup for that row.
         */
        private class onFileInfoClick implements View.OnClickListener {
            	private int mPosition;
            	
            	public onFileInfoClick(int position){
                    mPosition = position;
            	}
            	
        		@Override
        		public void onClick(View view) {
        			if(mSrcOperateAryList.size()>0){
        				selectFile(mPosition);
        			}else{
        				mInfoOperateList.clear();
        				mInfoOperateList.add(mFileList.get(mPosition));
        				// Recorded before the popup opens, because its listeners read this index
        				// when an action is chosen.
        				mFileInfoPosition = mPosition;
        				LogUtils.printLog(LogUtils.FilesListAdapter, "FileInfoClick - "+mFileInfoPosition);
        				mPopupWindow = mPopupFactory.showFileActionWindow(view, FileCopyListener, FileMoveListener, FileShareListener, FileDeleteListener);
        				LogUtils.printApplauseLog("Files Info Click", "Files Info Click");
        			}

        		}
            }
        
        
	 /**
	  * Handles a tap on the whole row, toggling selection during a batch selection or otherwise
	  * opening the entry.
	  */
	 private class OnItemClickListener implements View.OnClickListener {
		        
	                private int mPosition;
	                
	                private OnItemClickListener(int position) {
	                        mPosition = position;
	                }

			@Override
			public void onClick(View v) {
                                if(mSrcOperateAryList.size()>0){
                                        selectFile(mPosition);
                                	}else{
                                            // Ends select mode on the host before opening
                                            // anything.
                                            mCallback.finishSelectMode();
                                            
					    ILEntry entry = mFileList.get(mPosition);
					    ILFileExtensionType fileType = ILUtil.getFileType(entry);
					    
					    // A non-folder whose parent path contains "securefolder" is never opened;
					    // a warning dialog is shown instead.
					    if(!entry.isFolder() && entry.getParentPathname().contains("securefolder")) {
							// show error message, cant open this file directly
							DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipEncryFileCannotBeOpened));
					    } else if (entry!=null){
                                		// Order decides the route: folders first, then photos,
                                		// music, videos, and anything else goes to
                                		// launchSingleFile.
                                		if(entry.isFolder()){
                                                onFolderClick(mPosition);// go to the folder
                                                mCallback.finishSelectMode();
                                            } else if(fileType.equals(ILFileExtensionType.PHOTOS)){
                                                onPhotoClick(mPosition);
                                            } else if(fileType.equals(ILFileExtensionType.MUSIC)){
                                                onMusicClick(mPosition);
                                            } else if(fileType.equals(ILFileExtensionType.VIDEOS)){
                                            	onVideoClick(mPosition);
                                            }else{
                                                launchSingleFile(mPosition);
                                            }
                                	}
                                }
                                               
			}
                        
	}	 
        
        /**
         * A thumbnail tap always toggles selection, even when nothing is selected yet, making it
         * the way to enter select mode.
         */
        private class onFileThumbClick implements View.OnClickListener {
                private int mPosition;
                
                public onFileThumbClick(int position) {
                        mPosition = position;
                }

                @Override                              
                public void onClick(View view) {        
                	selectFile(mPosition);
                                
                }
                
        }
	 public void sortFileList(int position) {
		 // Maps the index onto the SortType constants in declaration order; an index past the last
		 // constant throws ArrayIndexOutOfBoundsException.
		 OperateFileFactory.SortType sortType = OperateFileFactory.SortType.values()[position];
		mFileOperator.Sort(mFileList, sortType);
		// Flags are rebuilt by path after the reorder, so a chosen entry keeps its tick at its new
		// index; for A, B, C with B chosen, sorting to C, B, A marks index 1.
		mFileSelectedList.clear();
		for(int i=0; i<mFileList.size(); i++){
		    FileWrapper slot = new FileWrapper();
		    slot.bFileSelected = isOperateSelected(mFileList.get(i));
		    mFileSelectedList.add(slot);
		}
               notifyDataSetChanged();
	}

	/**
	 * Linear scan that matches by path, so equal paths count as the same entry even when the
	 * objects differ.
	 */
	private boolean isOperateSelected(ILEntry entry){
		for(ILEntry selected : mSrcOperateAryList){
			if(selected.getPath().equals(entry.getPath())){
				return true;
			}
		}
		return false;
	}
       /**
        * Message code sent while at least one entry is selected.
        */
       protected abstract int getFileSelectMode();
       /**
        * Message code sent once the selection becomes empty.
        */
       protected abstract int getFileMode();
       
       /**
        * Resets every flag to unselected but leaves mSrcOperateAryList as it is, unlike
        * clearCheck.
        */
       public void setAdapter(){
    	   fileWrapper = new FileWrapper();
		fileWrapper.bFileSelected = false;
		mFileSelectedList.clear();
		for(int i=0; i<mFileList.size(); i++){
		    mFileSelectedList.add(fileWrapper);
		}
		notifyDataSetChanged();	
       }
	 
    /**
     * Always filters the full snapshot rather than the current rows, so narrowing the text does
     * not compound earlier results.
     */
    public int searchFileList(String typeText,boolean searchFocus){

	 List<ILEntry> searchFileList = mFileOperator.Search(mSaveFileList, typeText);
	 // Only non-empty text with focus shows matches; empty text or lost focus restores the
	 // snapshot and asks the host to show the previous list.
	 if(!typeText.equals("") && searchFocus==true){
	     mFileList.clear();
	     mFileList.addAll(searchFileList);

	 }else{
	     mFileList.clear();
	     mFileList.addAll(mSaveFileList);
			mCallback.showPreviousList();
	 }
        // Applies the sort saved under "listClickPosition", defaulting to 0, so results keep the
        // user's order; this also rebuilds selection flags.
        int sortPosition = MySharedPreferences.getIntData("listClickPosition", 0);
        sortFileList(sortPosition);
	 notifyDataSetChanged();
	 // Returns the number of rows now shown, for example 0 when nothing matched.
	 return mFileList.size();
    }
    
    
    public void deleteAryList(List<ILEntry> fileArr){
        // Removed from both lists so the entries do not return when search restores the snapshot.
        mFileList.removeAll(fileArr);
        mSaveFileList.removeAll(fileArr);
        notifyDataSetChanged();
        // Afterwards all flags are reset and the batch selection is emptied.
        clearCheck();
    }
    
    
    /**
     * Fully leaves selection: every row unselected and the chosen list emptied, after the views
     * are refreshed.
     */
    public void clearCheck(){
    	fileWrapper = new FileWrapper();
		fileWrapper.bFileSelected = false;
		mFileSelectedList.clear();
		for(int i=0; i<mFileList.size(); i++){
		    mFileSelectedList.add(fileWrapper);
		}
		notifyDataSetChanged();	
		mSrcOperateAryList.clear();
    }
    
    
    /**
     * Empties only the chosen list; per-row flags and the shown ticks stay until the next rebuild.
     */
    public void clearSelectAryList(){
        mSrcOperateAryList.clear();
    }

    /**
     * Toggles one row; a fresh wrapper is used because slots may share one object, and setting a
     * field on it would change every row.
     */
    private void selectFile(int position){
      fileWrapper = new FileWrapper();
      Message msg = new Message();
      msg.what = getFileSelectMode();
      // Selecting adds the entry to the chosen list and tells the host select mode is on for it.
      if(mFileSelectedList.get(position).bFileSelected == false){
	     fileWrapper.bFileSelected = true;
              mSrcOperateAryList.add(mFileList.get(position));
              mFileSelectedList.set(position, fileWrapper);
              mCallback.setSelectMode(true, mFileList.get(position));
      }else{
      	 mCallback.setSelectMode(false, mFileList.get(position));
             fileWrapper.bFileSelected = false;
             mFileSelectedList.set(position, fileWrapper);                                                                                                                       
              // Deselecting removes the chosen entries whose path equals this row's path.
              for(int j=0; j< mSrcOperateAryList.size(); j++){
                      if(mSrcOperateAryList.get(j).getPath().equals(mFileList.get(position).getPath())){
                              mSrcOperateAryList.remove(j);
                      }
              }
      }                                                                                                                                                           
      // Once nothing is chosen, the message switches to the plain file-mode code so the receiver
      // can leave select mode.
      if(mSrcOperateAryList.size() == 0){
              msg.what = getFileMode();
      }                                                                                                                                                           
      notifyDataSetChanged();
      // The live chosen list is sent, not a copy, so the receiver sees later changes to it.
      msg.obj = mSrcOperateAryList;                                                                                                                               
      mHandler.sendMessage(msg);
   }

    /**
     * Every slot gets the same wrapper object, checked or not; when checked every shown row is
     * chosen, and for an empty list the file-mode code is sent.
     */
    public void selectAll(boolean checked) {
             fileWrapper = new FileWrapper();
            if(checked){
              fileWrapper.bFileSelected = true;
            }else{
              fileWrapper.bFileSelected = false;
            }
            mFileSelectedList.clear();
            mSrcOperateAryList.clear();
            Message msg = new Message();
            msg.what = getFileSelectMode();
            for(int i=0; i<mFileList.size(); i++){
                    mFileSelectedList.add(fileWrapper);
                    if(checked){
                      mSrcOperateAryList.add(mFileList.get(i));
                    }
            }
            if(mSrcOperateAryList.size() == 0){
              msg.what = getFileMode();
            }
            notifyDataSetChanged();
            msg.obj = mSrcOperateAryList;
            mHandler.sendMessage(msg);
    }
    
    /**
     * Runs after the user confirms deletion from the info popup: marks the row unselected, tells
     * the host, deletes that one entry through the operator and re-sorts.
     */
    private View.OnClickListener deleteConfirmListener = new View.OnClickListener(){    
        public void onClick(View v) {
        	LogUtils.printLog(TAG, "deleteConfirmListener");
              fileWrapper.bFileSelected = false;
              mFileSelectedList.set(mFileInfoPosition, fileWrapper);   
              mCallback.setSelectMode(false, mFileList.get(mFileInfoPosition));
                mInfoOperateList.clear();
                mInfoOperateList.add(mFileList.get(mFileInfoPosition));
                mFileOperator.Delete(mInfoOperateList);
            int sortPosition = MySharedPreferences.getIntData("listClickPosition", 0);
            // Re-sorting rebuilds all flags from mSrcOperateAryList, replacing the single flag set
            // above.
            sortFileList(sortPosition);
        }
    };
    
    /**
     * Maps the share dialog row to a target: row 0 passes empty strings and rows 1 to 5 pass a
     * package name and display title; other rows only close the dialog.
     */
    private AdapterView.OnItemClickListener shareListener = new AdapterView.OnItemClickListener()  {
        
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 switch(position){
                         case 0:
                         	mCallback.launchOtherApp("", "", mInfoOperateList);
                         	break;
                         case 1:
                         	mCallback.launchOtherApp("com.facebook.katana", mContext.getResources().getString(R.string.ILMessageTipFacebook), mInfoOperateList);
                         	break;
                         case 2:
                         	mCallback.launchOtherApp("com.twitter.android", mContext.getResources().getString(R.string.ILMessageTipTwitter), mInfoOperateList);
                         	break;
                         case 3:
                         	mCallback.launchOtherApp("com.dropbox.android", mContext.getResources().getString(R.string.ILMessageTipDropbox), mInfoOperateList);
                         	break;
                         case 4:
                         	mCallback.launchOtherApp("com.google.android.apps.docs", mContext.getResources().getString(R.string.ILMessageTipGoogleDrive), mInfoOperateList);
                         	break;
                         case 5:
                         	mCallback.launchOtherApp("com.microsoft.skydrive", mContext.getResources().getString(R.string.ILMessageTipOneDrive), mInfoOperateList);
                         	break;
                 }
                 shareDialog.dismiss();
         }
    };
    
	/**
	 * Sends the info entry with the subclass copy code; the receiver picks the destination.
	 */
	private View.OnClickListener FileCopyListener = new View.OnClickListener(){      
        public void onClick(View v) {
                mInfoOperateList.clear();
    			mInfoOperateList.add(mFileList.get(mFileInfoPosition));
    			Message message = new Message();
    			message.what = getCopyFileMode();
    			message.obj = mInfoOperateList;			
    			mHandler.sendMessage(message);			
    			mPopupWindow.dismiss();
        }                                                                                                                                                   
	};

	/**
	 * Message code for a copy request from the info popup.
	 */
	protected abstract int getCopyFileMode();
	/**
	 * Message code for a move request from the info popup.
	 */
	protected abstract int getMoveFileMode();
    
	/**
	 * Same flow as copy, but with the move code.
	 */
	private View.OnClickListener FileMoveListener = new View.OnClickListener(){      
		public void onClick(View v) {
			mInfoOperateList.clear();
			mInfoOperateList.add(mFileList.get(mFileInfoPosition));
			Message message = new Message();
			message.what = getMoveFileMode();
			message.obj = mInfoOperateList;			
			mHandler.sendMessage(message);			
			mPopupWindow.dismiss();
		}                                                                                                                                                             
	};
	
	private View.OnClickListener FileShareListener = new View.OnClickListener(){      
        public void onClick(View v) {
        	ILEntry file = mFileList.get(mFileInfoPosition);
                // Builds the dialog items fresh from the string array each time, then disables
                // targets that do not suit the entry type.
                String shareArray[] =  mContext.getResources().getStringArray(R.array.ILMessageCodeUILayoutShareItems);
                shareAryList.clear();
                for(int i = 0; i <shareArray.length; i++)
                	shareAryList.add(shareArray[i]);
                
                 shareDialog = new MyListDynamicDialog(mContext,shareListener,shareAryList);
                shareDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutShare));
                shareDialog.setButtonInVisible();
                // Photos keep every target; folders cannot be shared at all and end the flow
                // before any message is sent.
                if(ILUtil.getFileType(file).equals(ILFileExtensionType.PHOTOS)){
                        //do nothing
                }else if(file.getType().equals(ILFileType.FOLDER)){
			createCannotShareDialog();
                        mPopupWindow.dismiss();
                        shareDialog.dismiss();
                        return;
                }else if(ILUtil.getFileType(file).equals(ILFileExtensionType.VIDEOS)){
                        shareDialog.setItemDisable(2);                //2 is twitter
                }else {
                        shareDialog.setItemDisable(1);                //1 is facebook
                    	shareDialog.setItemDisable(2);                //2 is twitter
                }
                mInfoOperateList.clear();
               
				mInfoOperateList.add(mFileList.get(mFileInfoPosition));
				Message message = new Message();
				// Sends code 49 with the info entry to the handler before the dialog is shown.
				message.what = 49;
				message.obj = mInfoOperateList;				
				mHandler.sendMessage(message);
				
                shareDialog.show();
                mPopupWindow.dismiss();
        }                                                                                              
	};
	
	/**
	 * Shows whatever notice a subclass uses for entries that cannot be shared.
	 */
	protected abstract void createCannotShareDialog();
	
	private View.OnClickListener FileDeleteListener = new View.OnClickListener(){
	    public void onClick(View v) {
	            // The popup is dismissed first, so a warning or confirmation appears without it.
	            mPopupWindow.dismiss();
	            LogUtils.printLog(TAG, "DELETE "+mFileList.get(mFileInfoPosition).getName());
	            
                    try {
	            		// show error message if the non-empty secure folder on the USB drive is deleted
	            		if(!ILUtil.isFolderEmpty((ILFolder)mFileList.get(mFileInfoPosition)) && mFileList.get(mFileInfoPosition).getPath().equals("/securefolder")) {
	            			if(mFileList.get(mFileInfoPosition).getParentPathname().startsWith(ILFileServiceMgr.getUsbFileService().getMountPath())) {
	                        DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipSecurityFolderDelete));
	            				return;
	            			}
	            		}
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                    
	            // Deletion itself waits for the confirm dialog, which runs deleteConfirmListener.
	            MainActivity.setConfirmDialog(mContext.getResources().getString(R.string.ILMessageTipDeleteFiles), deleteConfirmListener);
	    }       
	};

	/**
	 * Receives operator results; created during field initialisation so the constructor can pass
	 * it to OperateFileFactory.
	 */
	private ILRefreshViewSingleFile refreshView = new ILRefreshViewSingleFile() {

		@Override
		public void showMessage(List<ILEntry> fileAryList,String message) {
			
		}
		
		
		@Override
		public void showWarningMessage(String message) {
			// Shows the operator's warning and closes any open confirm dialog.
			DialogFactory.showWarningDialog(mContext, message);
			MainActivity.setConfirmDialogDismiss();
		}

		@Override
		public void refreshAdapter(List<ILEntry> deleteList) {
			// After a delete that reported entries, removes the one row at mFileInfoPosition,
			// since info-popup deletes cover a single entry.
			if(mFileList!=null && mFileList.size()>0) {
				if(deleteList!=null && deleteList.size()>0) {
					mFileList.remove(mFileInfoPosition);
				}
			}

			mPopupWindow.dismiss();
			notifyDataSetChanged();
			// Lets the host show its empty view when the removal left no rows.
			mCallback.showEmptyView(mFileList.size());
		}

		@Override
		public void setProgress(int current) {}

		@Override
		public void setFuture(Future<?> future) {}

		@Override
		public void setScreenOff() {
			
		}
	};

	/**
	 * Storage service given to the constructor and used to build the file operator.
	 */
	private ILFileService mFileRoot;}
