/*
 * Shows the videos of a file service in a paged grid, lets the user multi-select entries to upload
 * or delete them, and runs paged searches. The first page is requested in onActivityCreated. Each
 * page arrives in onVideoLoaderListener, which appends it to entryAryList, the displayed list, and
 * to mSaveFileList, the normal-mode backup. The scroll listener then asks for the next page, or
 * the next search page in search mode. Grid positions index entryAryList, so the selection in
 * mSelectAryList, sendData and the delete path through refreshViewListener all rely on that list
 * not changing while a selection is open.
 */
package com.belvelix.ui.video;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.ILRefreshViewSingleFile;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.OperateFileFactory;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.files.VideoPlayerActivity;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.ILDADbSearchWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public class FragmentGridVideo extends Fragment {
	
	protected static final String TAG = FragmentGridVideo.class.getName();
	/**
	 * Page size for normal loading; mStartIndexItems advances by this amount, e.g. 0, 10, 20.
	 */
	private final int NUM_ITEMS_PAGE = 10;
	/**
	 * Static so the static getPagingInfo can read it as the search page size.
	 */
	protected static int NUMBER_ITEMS_SEARCH = 10;
    /**
     * Total count reported by the loader; it shrinks on delete and is compared with the grid count
     * to decide whether more pages exist.
     */
    private int mTotalNumItems;
    /**
     * Start index of the last page the loader answered, taken from its request info.
     */
    private int mStartIndexItems;
    private GridView mGridView;
    private TextView mTextNoData;
    private VideoGridAdapter mVideoGridAdapter;
    private MenuItem play;
    public MenuItem more;
    public MenuItem search;
    public MenuItem trash;
    private Context mContext;
	private ILFileService mFileRoot;
	private VideoLoader mVideoLoader;
	private ArrayList<ILEntry> entryAryList;
	/**
	 * Entries resolved from the selected positions by sendData; the delete confirmation deletes
	 * exactly this list.
	 */
	private ArrayList<ILEntry> mSelectILEntryAry ;
	/**
	 * True once a search response has arrived; pullMoreSearchData clears it, so only one search
	 * page request is outstanding at a time.
	 */
	protected boolean searchPaging;
	protected int mSearchCurrentPage;
	protected int mSearchTotalFiles;
	protected String searchTypeText;
	/**
	 * Computed in onScroll and read when scrolling goes idle.
	 */
	protected boolean shouldLoadData;
	protected boolean mSelectAll;
	
    private CurretnMode mCurrentMode;
	
	enum CurretnMode{
		SEARCH,
		NORMAL,
	}
	
	/**
	 * Every entry loaded in normal mode; restored into entryAryList when search focus is lost.
	 */
	private ArrayList<ILEntry> mSaveFileList;
	/**
	 * Checked grid positions in the order they were checked.
	 */
	private ArrayList<Integer> mSelectAryList;

	/**
	 * False from the start of a page load until its onComplete; it starts false, so no extra page
	 * is pulled before the first load finishes.
	 */
	private boolean pagingComplete;
	private ActionMode multiChoiceAction;
	private boolean uploadMode;
	private MenuItem upload;
	private boolean mSearchFocus;

	/**
	 * Builds the loader, adapter and lists, but starts no load; the first page is requested in
	 * onActivityCreated, once the views exist.
	 */
	public FragmentGridVideo(Context context, Handler handler, ILFileService root) {
		LogUtils.printLog("refresh", "FragmentGridVideo");
		CurrentMode.currentMode = 6;
		mVideoLoader= new VideoLoader(root,context);
		mContext = context;
		mFileRoot = root;
		mVideoGridAdapter = new VideoGridAdapter(mContext);
		entryAryList = new ArrayList<ILEntry>();
		mSelectAryList = new ArrayList<Integer>();
		mSaveFileList = new ArrayList<ILEntry>();
		mStartIndexItems = 0;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grid_photo, container, false);
        mGridView = (GridView) view.findViewById(R.id.photogridview);
        mTextNoData = (TextView) view.findViewById(R.id.nodata);
        mGridView.setAdapter(mVideoGridAdapter);
        // Must run before the two setters below, because it creates the listeners they install;
        // otherwise both would be set to null.
        setListener();
        mGridView.setOnItemClickListener(onItemClickListener);
        mGridView.setOnScrollListener(onScrollListener);
        LogUtils.printLog(LogUtils.FragmentGridVideo, "FragmentGridVideo");
        return view;
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First page: index 0, 10 items.
        mVideoLoader.startLoad(mStartIndexItems, NUM_ITEMS_PAGE, onVideoLoaderListener);
        
        // A long press starts an action mode that MultiChoiceModeListener drives.
        mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        mGridView.setMultiChoiceModeListener(new MultiChoiceModeListener());
    }
	
	@Override
	public void onResume() {
		super.onResume();
		CurrentMode.currentMode = 6;
		((MainActivity) getActivity()).refreshActionItems();
	}
	
    /**
     * Resets paging to index 0 and empties both lists and the adapter, so the reload does not
     * append to stale entries.
     */
    private void reloadData() {
    	LogUtils.printLog("refresh", "reloaddata "+entryAryList.size());
		mStartIndexItems = 0;
    	entryAryList.clear();
    	mSaveFileList.clear();
    	mVideoGridAdapter.clearData();
    	mVideoLoader.startLoad(mStartIndexItems, NUM_ITEMS_PAGE, onVideoLoaderListener);
    }

    /**
     * Called from onCreateActionMode, because these menu items exist only after the action mode
     * menu is inflated.
     */
    private void setMenuButtonListener(){
    	upload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uploadMode = true;
				// With uploadMode set, sendData also opens the upload popup anchored on this
				// item's action view.
				sendData(item);
				return false;
			}
		});
    	
    	play.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uploadMode = false;
				// Acts as a select-all toggle. If every entry is already selected, it forces
				// unselect, e.g. 3 of 3 selected unchecks all. The list is cleared so that the
				// check calls below can rebuild it through onItemCheckedStateChanged.
				mSelectAll = !mSelectAll;
				if(mSelectAryList.size() == entryAryList.size()) mSelectAll = false;
				mSelectAryList.clear();
				for(int i=0; i<entryAryList.size(); i++){
					mGridView.setItemChecked(i, mSelectAll);
					LogUtils.printLog("VIDEO", "onMenuItemClick "+i+" "+mSelectAll);
				}
				return false;
			}
		});
    	
    	trash.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uploadMode = false;
				// Resolves the selection into mSelectILEntryAry before the dialog, so the confirm
				// handler deletes exactly these entries.
				sendData(item);
				
				MainActivity.setConfirmDialog(mContext.getResources().getString(R.string.ILMessageTipDeleteVideos), onConfirmDeleteListener);
				
				return false;
			}
		});
    }
    
    
    private View.OnClickListener onConfirmDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The operator reports back through refreshViewListener, which removes the deleted
			// entries from the grid and closes the selection.
			OperateFileFactory operatorFactory = new OperateFileFactory(mContext, mFileRoot, refreshViewListener);
	    	OperateFileFactory.FileOperator Operator = operatorFactory.getFileOperator();
	    	Operator.Delete(mSelectILEntryAry);
	    	
	    	LogUtils.printApplauseLog("Videos Delete", "Videos Delete "+mSelectILEntryAry.size());
		}
	};

	private void setListener() {
		// Supported videos open in VideoPlayerActivity with a one-entry list stored under a key
		// taken from a string resource; any other file goes to an outside app through
		// launchSingleFile, which decides between net and local by itself.
		onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ILEntry entry = entryAryList.get(position);
				if (ILUtil.isSupportedVideoFormat(entry)) {
					ToastMessage.showToastMessage(mContext, "name - "+
							entry.getPath());
					LogUtils.printLog(TAG, "name - "+
							entry.getPath());
		    		List<ILEntry> listAryList = new ArrayList<ILEntry>();
		    		listAryList.add(entryAryList.get(position));
		    		
		    		Intent intent = new Intent();
		    		Bundle bundle = new Bundle();
		    		bundle.putParcelableArrayList(mContext.getResources().getString(R.string.video), (ArrayList) listAryList);
		    		intent.putExtras(bundle);
		    		intent.setClass(mContext, VideoPlayerActivity.class);
		    		mContext.startActivity(intent);
		    		
				}else {
					ILEntry mightLocalOrNet = entryAryList.get(position);
					if (mightLocalOrNet.isOnNet())
						launchSingleFile((ILNetFile) mightLocalOrNet);
					else
						launchSingleFile(mightLocalOrNet);
				}
			}
		};
		
		onScrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// onScroll runs far more often and only sets the flag; loading happens once
				// scrolling stops, which limits the number of requests.
				if(!shouldLoadData) return;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if(mCurrentMode == CurretnMode.SEARCH){
							pullMoreSearchData(mSearchCurrentPage +1);
						}else{
							pullMoreData(mStartIndexItems+NUM_ITEMS_PAGE);
						}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mCurrentMode == CurretnMode.SEARCH){
					// Example: page 2 of 10 per page with 35 total gives 20 < 35, so idle
					// scrolling pulls page 3.
					if(mSearchCurrentPage * NUMBER_ITEMS_SEARCH < mSearchTotalFiles){
						shouldLoadData = true;
					}else{
						shouldLoadData = false;
					}
				}else{
					LogUtils.printLog("pullmoredata", "gridcount "+mGridView.getCount()+" total "+mTotalNumItems);
					// Example: 10 items shown of 23 total, so more are loaded; at 23 of 23 loading
					// stops.
					if(mGridView.getCount() < mTotalNumItems){
						shouldLoadData = true;
					}else{
						shouldLoadData = false;
					}
				}
			}
		};
    }
	
    /**
     * Starts a load only if the previous one has completed and the index differs from the last
     * completed start. Repeated idle events then cannot request the same page twice, e.g. after
     * page 10 completes, only index 20 is accepted.
     */
    protected void pullMoreData(int startIndexItems) {
    	//here and below means loading more file as there are more than one page
    	if(mStartIndexItems != startIndexItems && pagingComplete)
    	{
    		mVideoLoader.startLoad(startIndexItems, NUM_ITEMS_PAGE, onVideoLoaderListener);
    		pagingComplete = false;
    	}
	}
    
	/**
	 * Receives each page. pagingComplete is set even on failure, so scrolling can retry later.
	 */
	private VideoLoader.OnVideoLoaderListener onVideoLoaderListener = new VideoLoader.OnVideoLoaderListener() {
		
		@Override
		public void onComplete(ILItemNumInfo itemNumInfo, ArrayList<ILEntry> fileAryList, boolean bSuccess) {
				
			if (bSuccess) {
				// With no item info, the previous total and start index are kept.
				if (itemNumInfo != null) {
					mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
					mStartIndexItems = itemNumInfo.request.startIndex;
				}
				LogUtils.printLog("onComplete", "video "+mTotalNumItems+" "+mStartIndexItems);
				ToastMessage.showToastMessage(mContext, "total video "+mTotalNumItems);
				processFileList(itemNumInfo ,fileAryList);
			}else {
				DialogFactory.showErrorMessage(mContext.getResources()
						.getString(R.string.ILMessageTipLoadingFail), mContext);
			}
			pagingComplete = true;
			if(fileAryList != null){
				// The empty view is updated only for the first page or when no item info came
				// back, so an empty later page cannot hide a grid that already has entries.
				if(itemNumInfo == null){
					setEmptyView(fileAryList.size());
				}
				else if(itemNumInfo.request.startIndex == 0){
					setEmptyView(fileAryList.size());
				}
			}
			MainActivity.removeDialog();
		}

		@Override
		public void getData() {
			if (entryAryList.size() <= NUM_ITEMS_PAGE && entryAryList.size() < mTotalNumItems) {
				pullMoreData(mStartIndexItems+NUM_ITEMS_PAGE);
			}
		}
		
	};
	
	/**
	 * Opens a file with an outside app chosen by the user. The MIME type comes from the
	 * lower-cased extension. Net files use their URL with auth; local files use a file URI from
	 * getAbsolutePath_DA.
	 */
	private void launchSingleFile(ILEntry entry) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		String extensionType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(
						ILEntry.getExtension(entry.getName().toLowerCase(Locale.ROOT)));
		if(entry instanceof ILNetFile){
			intent.setDataAndType(Uri.parse(((ILNetFile) entry).getPathWithAuth()), extensionType);
		}else{
			intent.setDataAndType(Uri.fromFile(new File(entry.getAbsolutePath_DA())),
					extensionType);
		}
		Intent chooser = Intent.createChooser(intent, mContext.getResources()
				.getString(R.string.ILMessageTipChooseIntent));
		// Resolved on the plain intent, not the chooser; if no activity matches, a warning is
		// shown instead of an empty chooser.
		ComponentName cN = intent.resolveActivity(mContext
				.getPackageManager());
		if (cN != null) {
			
			LogUtils.printLog("extensiontype", "name=" + cN.getPackageName()
					+ ",class=" + cN.getClassName());
			mContext.startActivity(chooser);
			LogUtils.printLog("extensiontype", "extensiontype "+extensionType);
		} else {
			DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipNoApp));
		}

	}
	
	/**
	 * Maps the checked positions to entries and hands them to MainActivity as the source files for
	 * the next operation; in upload mode it also opens the upload popup.
	 */
	private void sendData(MenuItem item) {
		mSelectILEntryAry = new ArrayList<ILEntry>();
    	
    	for(int i=0; i< mSelectAryList.size(); i++){
    		int position = (Integer) mSelectAryList.get(i);
			mSelectILEntryAry.add(entryAryList.get(position));
		}

	    if(getActivity() != null)
	    	((MainActivity)getActivity()).resetSrcOperateFiles(mSelectILEntryAry);
        
    	if(uploadMode && getActivity() != null)
    		((MainActivity)getActivity()).onCreatePopupWindows(item.getActionView());
	}
	
	/**
	 * Appends the page to both the shown list and the backup, then gives the adapter the whole
	 * shown list.
	 */
	private void processFileList(ILItemNumInfo itemNumInfo,
			List<ILEntry> fileAryList) {
		for (ILEntry ilEntry : fileAryList) {
			entryAryList.add(ilEntry);
			mSaveFileList.add(ilEntry);
		}

		mVideoGridAdapter.addData(entryAryList);
		mVideoGridAdapter.notifyDataSetChanged();
	}
	
    /**
     * Clears the adapter's selection marks and reloads from the first page.
     */
    public void refreshViews(List<ILEntry> deleteList) {
    	mVideoGridAdapter.setRefreshAdapter(-1, false);
    	reloadData();
    	mVideoGridAdapter.notifyDataSetChanged();
	}

    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
		@Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeTip));
            mode.setSubtitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeSingle));
            // Kept so that clearMutipleSelectStatus can finish this mode.
            multiChoiceAction = mode;

            // Indicate that we are ready for CAB commands
            mode.getMenuInflater().inflate(R.menu.main, menu);

            // Items come from the shared main menu: the action_grid item becomes the delete button
            // and action_play the select-all button.
            upload = (MenuItem) menu.findItem(R.id.action_upload);
			play = (MenuItem) menu.findItem(R.id.action_play);
			trash = (MenuItem) menu.findItem(R.id.action_grid);
			search = (MenuItem) menu.findItem(R.id.action_search);
			more = (MenuItem) menu.findItem(R.id.action_more);
			
			upload.setIcon(R.drawable.upload);
			trash.setIcon(R.drawable.trash);
			play.setIcon(R.drawable.check_all);
			
			// Search and more have no role while selecting.
			search.setVisible(false);
			more.setVisible(false);

			setMenuButtonListener();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        /**
         * Runs however the mode ends, including from clearMutipleSelectStatus. It clears the
         * adapter marks and the selection, restores mode 6 and clears MainActivity's source files.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	LogUtils.printLog("adapter", "onDestroyActionMode");
        	mVideoGridAdapter.setRefreshAdapter(-1, false);
        	mSelectAryList.clear();//clear select
        	CurrentMode.currentMode = 6;
        	if((MainActivity)getActivity() != null)
           		((MainActivity)getActivity()).refreshActionItems();
        	
        	MainActivity.setSrcOperateFiles(null);
        	mSelectAll = false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
        	// Read from the grid, which already includes this change.
        	int selectCount = mGridView.getCheckedItemCount();	
        	mVideoGridAdapter.setRefreshAdapter(position, checked);
        	if(checked){
        		mSelectAryList.add(position);
        	}else{
        		// Removes the unchecked position; the Integer element is unboxed for the
        		// comparison with position.
        		for(int i=0; i<mSelectAryList.size(); i++){
        			if(mSelectAryList.get(i) == position)
        				mSelectAryList.remove(i);
        		}
        	}
        	
        	LogUtils.printLog("VIDEO", "onItemCheckedChanged "+position+" "+checked+" "+mSelectAryList.size());
            // update the subtitle in the CAB with the selection count
        	switch(selectCount){
        	case 1:
        		mode.setSubtitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeSingle));
        		break;
        	default:
	            mode.setSubtitle(selectCount + " "+ mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeMutiple));
        	}
            
            LogUtils.printApplauseLog("Videos Select", "Videos Select "+selectCount);
        }

    }
    
	/**
	 * Callbacks from the file operator; only the warning and refreshAdapter do any work here.
	 */
	private ILRefreshViewSingleFile refreshViewListener = new ILRefreshViewSingleFile() {

		@Override
		public void setScreenOff() {
			
		}

		@Override
		public void setProgress(int progress) {
			
		}

		@Override
		public void setFuture(Future<?> future) {
		}

		// Returns the source entries whose path equals a deleted entry's getAbsolutePath_DA, using
		// the auth URL for net entries. Each pair is compared, so the cost is source size times
		// delete size.
		private List<ILEntry> removeFileList(List<ILEntry> srcList,List<ILEntry> deleteList) {
			
			List<ILEntry> toBeDeleteList = new ArrayList<ILEntry>();
			for(int i=0; i<srcList.size(); i++){
				for(int j=0; j<deleteList.size(); j++){
					String absolutePath ="";
					if(srcList.get(i).isOnNet()){
						absolutePath = ((ILNetFile)srcList.get(i)).getPathWithAuth();
					}else{
						absolutePath = srcList.get(i).getAbsolutePath_DA();
					}
					
                	if(absolutePath.equals( deleteList.get(j).getAbsolutePath_DA()))
                		toBeDeleteList.add(srcList.get(i));
				}
			}
			
			return toBeDeleteList;
		}
		
		@Override
		public void showWarningMessage(String message) {
			DialogFactory.showWarningDialog(mContext, message);
			MainActivity.setConfirmDialogDismiss();
		}

		@Override
		public void showMessage(List<ILEntry> succeedList, String message) {
			
		}

		@Override
		public void refreshAdapter(List<ILEntry> deleteList) {
			// Both the shown list and the backup are filtered, so the deleted entries do not come
			// back when search ends.
			if(entryAryList != null && entryAryList.size()>0){
				entryAryList.removeAll(removeFileList(entryAryList, deleteList));//remove from new grid list
				mSaveFileList.removeAll(removeFileList(mSaveFileList, deleteList));//remove from backup
			}
			
			// Example: 23 total with 2 deleted leaves 21, which keeps the scroll check in step
			// with the grid.
			mTotalNumItems -= deleteList.size();
			
			mVideoGridAdapter.addData(entryAryList);
			setEmptyView(entryAryList.size());

			// Ends the action mode, which also clears the selection lists through
			// onDestroyActionMode.
			clearMutipleSelectStatus();
			MainActivity.setConfirmDialogDismiss();
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Receives each search page. On success it records the total and the current page and appends
	 * the results. An ILError is shown as text; any other error gets the generic load failure.
	 */
	private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener() {
		
		@Override
		public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> fileList,
				ILIError error) {
			
			if(error == null){
				mSearchTotalFiles = pagingInfo.response.totalFiles;
				mSearchCurrentPage = pagingInfo.response.currentPage;
				LogUtils.printLog("search ", "video "+mSearchTotalFiles);
				ToastMessage.showToastMessage(mContext, "search total video "+mSearchTotalFiles);
				for (ILEntry ilEntry : fileList) {
					entryAryList.add(ilEntry);
				}
				mVideoGridAdapter.searchFileList(entryAryList);
			}else{
				if(error instanceof ILError)
					DialogFactory.showWarningDialog(mContext, error.toString());
				else
					DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
			}
			
			// Uses the reported total, not the list size, so an error after earlier pages leaves
			// the grid visible.
			setEmptyView(mSearchTotalFiles);
			// Set on error too, so a later scroll can request the page again.
			searchPaging = true;
			
			MainActivity.removeDialog();
		}
	};

	/**
	 * Without focus it returns to normal mode and shows the saved entries again. With focus it
	 * starts a search for page 1, using the database movie search for local services and a search
	 * from the root folder "/" for net services.
	 */
	public void searchFile(String typeText, boolean searchFoucs) {
		mSearchFocus = searchFoucs;
		searchTypeText = typeText;
		entryAryList.clear();
		
		if(searchFoucs)	mCurrentMode = CurretnMode.SEARCH;
		else mCurrentMode = CurretnMode.NORMAL;
		
		if(!mSearchFocus){
			entryAryList.addAll(mSaveFileList);
			
			if(mVideoGridAdapter != null)
				mVideoGridAdapter.searchFileList(entryAryList);
			
			setEmptyView(entryAryList.size());
		}else{
			LogUtils.printApplauseLog("Videos Search", "Videos Search "+typeText);
			MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipSearching), true);
			
			ILPagingInfo pageInfo = getPagingInfo(1);
			try {
				if(mFileRoot instanceof ILLocalFileService)
					((ILLocalFileService)mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MOVIE, pageInfo, typeText, searchPagingListCompleteListener); 
				else{
					ILNetFolder netFolder = new ILNetFolder(mFileRoot.getCredentail(), "/");
					((ILNetFileService)mFileRoot).searchVideoWithPaging(pageInfo, netFolder, typeText, searchPagingListCompleteListener);
				}
					
			} catch (ILInvalidArgumentException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Requests a new page only when it differs from the current one and the last request has been
	 * answered; searchPaging stays false until the next response.
	 */
	private void pullMoreSearchData(int page) {
		if(mSearchCurrentPage != page && searchPaging)
    	{
			ILPagingInfo pageInfo = getPagingInfo(page);
			try {
				if(mFileRoot instanceof ILLocalFileService)
					((ILLocalFileService)mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MOVIE, pageInfo, searchTypeText, searchPagingListCompleteListener);
				else{
					ILNetFolder netFolder = new ILNetFolder(mFileRoot.getCredentail(), "/");
					((ILNetFileService)mFileRoot).searchVideoWithPaging(pageInfo, netFolder, searchTypeText, searchPagingListCompleteListener);
				}
			} catch (ILInvalidArgumentException e) {
				e.printStackTrace();
			}	
			searchPaging = false;
    	}
	}
		
	/**
	 * Builds a request for the given 1-based page with NUMBER_ITEMS_SEARCH items per page.
	 */
	public static ILPagingInfo getPagingInfo(int page){

		ILPagingInfo pageInfo = new ILPagingInfo();
		pageInfo.request.page = page; 
		pageInfo.request.perPage = NUMBER_ITEMS_SEARCH;
		
		return pageInfo;
	}

	private AbsListView.OnScrollListener onScrollListener;
	
	/**
	 * Finishing the action mode triggers onDestroyActionMode, which clears the checked positions;
	 * the resolved entries are cleared here.
	 */
	public void clearMutipleSelectStatus() {
		if(multiChoiceAction != null) multiChoiceAction.finish();
		if(mSelectILEntryAry != null)	mSelectILEntryAry.clear();
		CurrentMode.currentMode = 6;
		if(getActivity() != null)
			((MainActivity) getActivity()).refreshActionItems();
	}
	
	/**
	 * Zero shows the no-data text in place of the grid; any other size shows the grid.
	 */
	private void setEmptyView(int size){
		LogUtils.printLog("setEmptyView", "video "+size);
		if(size == 0){
			mTextNoData.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
		else{
			mTextNoData.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
	}
	
}
