/*
 * Loads the video list page by page from an ILFileService and reports the collected entries once
 * through OnVideoLoaderListener. startLoad resets state and calls setLoad, which asks
 * listMovieWithPage for a page; each page arrives in the callback, where checkData appends it and
 * either reports or calls setLoad for the next page. bFileLoading is set for the whole run, so a
 * startLoad made meanwhile is ignored. Pages hold 10 entries, or 3000 for the local file service.
 * The loading dialog is shown at startLoad and removed after each page callback.
 */
package com.belvelix.ui.video;

import android.content.Context;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoLoader {
	/**
	 * requestIndex and requestCount keep the caller's request; currentIndex is the next start
	 * index and advances by the child count each response reports; totalCount is the total from
	 * the latest response.
	 */
	private int requestIndex,requestCount,currentIndex,totalCount;
	private boolean bFileLoading = false;
	private int MAX_LOAD_COUNT = 10;
	private ILFileService mFileRoot;
	private ArrayList<ILEntry> fileAryList;
	private OnVideoLoaderListener onVideoLoaderListener;
	private Context mContext;

	public VideoLoader(ILFileService fileRoot,Context context) {
		mFileRoot = fileRoot;
		fileAryList = new ArrayList<ILEntry>();
		mContext = context;

		if (mFileRoot instanceof ILLocalFileService) {
			MAX_LOAD_COUNT = 3000;
		}
	}
	
	public void startLoad(int startIndex,int count,OnVideoLoaderListener onVideoLoader) {
		LogUtils.printLog("testvideo", "startload");
		MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
		if(startIndex < 0 || count <=0) {
			if(onVideoLoader != null) {
				onVideoLoader.onComplete(null, null, false);
			}
			return;
		}
		// While a load is running the call is dropped and the new listener is never told.
		if(!bFileLoading) {
			currentIndex = startIndex;
			requestIndex = startIndex;
			requestCount = count;
			onVideoLoaderListener = onVideoLoader;
			// The listener receives this same list object, so the next startLoad clears whatever a
			// listener kept without copying.
			fileAryList.clear();

			setLoad(currentIndex);
		}
	}
	
	private void setLoad(int loadPageIndex) {
		ILItemNumInfo itemNumInfo = new ILItemNumInfo();
		itemNumInfo.request.startIndex = loadPageIndex;
		itemNumInfo.request.numberOfItems = MAX_LOAD_COUNT;
		try {
			bFileLoading = true;
			if (mFileRoot instanceof ILNetFileService) {
				mFileRoot.listMovieWithPage(itemNumInfo, onPagingListCompleteListener);
			} else {
				mFileRoot.listMovieWithPage(itemNumInfo, onPagingListCompleteListener);
			}
		} catch (ILInvalidArgumentException e) {
			bFileLoading = false;
			if(onVideoLoaderListener != null) {
				onVideoLoaderListener.onComplete(null, null, false);
			}
		}
	}
	
	private ILFileService.OnPagingListCompleteListener onPagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {

		@Override
		public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> itemList, ILIError error) {
			if (error == null) {
				// A response without item info is treated as the whole result: the items are
				// reported at once with no paging and a null info.
				if(itemNumInfo == null) {
					bFileLoading = false;
					for (ILEntry item : itemList) {
						fileAryList.add(item);
					}
					onVideoLoaderListener.onComplete(null, fileAryList, true);
				} else {
					LogUtils.printLog("onComplete", "start " + itemNumInfo.request.startIndex + " total "
							+ itemNumInfo.response.totalNumberOfItems
							+ " children "+itemNumInfo.response.totalNumberOfChildren
							+" size "+itemList.size());
					checkData(itemNumInfo, itemList);
				}
			} else {
				// For ILError a warning dialog is shown as well; either way the load ends and the
				// listener is told it failed.
				if (error instanceof ILError) {
					DialogFactory.showWarningDialog(mContext, error.toString());
					bFileLoading = false;
					if(onVideoLoaderListener != null) {
						onVideoLoaderListener.onComplete(null, null, false);
					}
				} else {
					System.out.println("onCC error=" + error);
					bFileLoading = false;
					if(onVideoLoaderListener != null) {
						onVideoLoaderListener.onComplete(null, null, false);
					}
				}
			}
			// Runs after every callback, including pages that only lead to another request.
			MainActivity.removeDialog();
		}
	};
	
	/**
	 * Example with start 0, count 25, page size 10 and total 40: after pages one and two
	 * currentIndex is 10 then 20 with 20 entries, below 25, so loading goes on; after page three
	 * it is 30 with 30 entries, and the report says 25 children while the list holds 30. With a
	 * total of 18 the second page brings currentIndex to 18, and the report says 18.
	 */
	private void checkData(ILItemNumInfo itemNumInfo,List<ILEntry> itemList) {
		totalCount = itemNumInfo.response.totalNumberOfItems;
		if(totalCount == 0) {
			if (onVideoLoaderListener != null) {
				ILItemNumInfo returnItemNumInfo = new ILItemNumInfo();
				returnItemNumInfo.request.startIndex = requestIndex;
				returnItemNumInfo.request.numberOfItems = requestCount;
				returnItemNumInfo.response.startIndexOfChildren = requestIndex;
				returnItemNumInfo.response.totalNumberOfChildren = 0;
				returnItemNumInfo.response.totalNumberOfItems = 0;
				onVideoLoaderListener.onComplete(returnItemNumInfo, new ArrayList<ILEntry>(), true);
			}
			bFileLoading = false;
			return;
		}
		
		for (ILEntry temp : itemList) {
			fileAryList.add(temp);
		}

		// Advances by the child count the service reports rather than by itemList.size().
		currentIndex += itemNumInfo.response.totalNumberOfChildren;
		
		if(currentIndex >= totalCount) {
			if (onVideoLoaderListener != null) {
				ILItemNumInfo returnItemNumInfo = new ILItemNumInfo();
				returnItemNumInfo.request.startIndex = requestIndex;
				returnItemNumInfo.request.numberOfItems = requestCount;
				returnItemNumInfo.response.startIndexOfChildren = requestIndex;
				returnItemNumInfo.response.totalNumberOfChildren = fileAryList.size();
				returnItemNumInfo.response.totalNumberOfItems = itemNumInfo.response.totalNumberOfItems;
				onVideoLoaderListener.onComplete(returnItemNumInfo, fileAryList, true);
			}
			bFileLoading = false;
		}else {
			if(fileAryList.size() >= requestCount) {
				if (onVideoLoaderListener != null) {
					ILItemNumInfo returnItemNumInfo = new ILItemNumInfo();
					returnItemNumInfo.request.startIndex = requestIndex;
					returnItemNumInfo.request.numberOfItems = requestCount;
					returnItemNumInfo.response.startIndexOfChildren = requestIndex;
					returnItemNumInfo.response.totalNumberOfChildren = requestCount;
					returnItemNumInfo.response.totalNumberOfItems = itemNumInfo.response.totalNumberOfItems;
					onVideoLoaderListener.onComplete(returnItemNumInfo, fileAryList, true);
				}
				bFileLoading = false;
			}else {
				setLoad(currentIndex);
			}
		}

		// Called after every non-empty page, whether the result was just reported or another page
		// was just requested; the totalCount == 0 path returns before reaching it.
		onVideoLoaderListener.getData();
	}

	/**
	 * onComplete receives the summary info, the entries and a success flag; nulls with false mean
	 * the load failed or was rejected.
	 */
	public interface OnVideoLoaderListener{
		public void onComplete(ILItemNumInfo currentILItemNumInfo,ArrayList<ILEntry> fileList, boolean result);
		public void getData();
	}
}
