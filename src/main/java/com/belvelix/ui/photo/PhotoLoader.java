/*
 * Singleton that pages through photo entries from the current file service until a requested count
 * is gathered or the end is reached, then hands them over in one onComplete call. startLoad resets
 * the buffers, reads the sort order and asks for the first page; each page response goes to
 * checkData, which either requests the next page from the advanced index or completes.
 * bFileLoading keeps a second valid startLoad from starting while one is running, and is cleared
 * on completion or failure. The index, total and loaded-data list are static and survive across
 * loads.
 */
package com.belvelix.ui.photo;

import android.content.Context;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PhotoLoader {
	public interface OnPhotoLoaderListener {
		void onComplete(ILItemNumInfo itemInfo, ArrayList<ILEntry> entries, boolean success);
		void finishLoad();
	}
	private static PhotoLoader mPhotoLoader = new PhotoLoader();
	private Context mContext;
	/**
	 * Page size per request; startLoad raises it to 3000 once the root is a local file service.
	 */
	private int MAX_LOAD_COUNT = 10;
	private OnPhotoLoaderListener onPhotoLoaderListener;
	private int requestIndex;
	/**
	 * Number of entries the caller asked for; gathering stops once this many are held.
	 */
	private int requestCount;
	/**
	 * Start of the next page to request, advanced by the number of entries each response returns.
	 */
	private static int currentIndex;
	private static int totalPhotoCount;
	static private ArrayList<ILEntry> fileLoadedDataAryList;
	private ILFileService mFileRoot;
	private ArrayList<ILEntry> fileAryList = null;
	private boolean bFileLoading = false;
	public static PhotoLoader getInstance(){
		return mPhotoLoader;
	}
	public void startLoad( final int startIndex, final int count, OnPhotoLoaderListener listener, Context context) {
		LogUtils.printLog("photoLoad", "startLoad "+MySharedPreferences.getIntData("listClickPosition", 0));
		// A valid request made while a load is running is dropped without any callback.
		if (bFileLoading && startIndex >= 0 && count > 0) return;
		// The sort order comes from the saved list position each time, replacing any value given
		// through setSort.
		_orderby = ILUtil.sortUtil(MySharedPreferences.getIntData("listClickPosition", 0));
		fileAryList = new ArrayList<ILEntry>();
		fileLoadedDataAryList = new ArrayList<ILEntry>();
		this.mContext = context;
		mFileRoot = FileRoot.getFileRoot();
		if(mFileRoot instanceof ILLocalFileService){
			MAX_LOAD_COUNT = 3000;
		}
		if(startIndex >= 0 && count > 0)  {
			if (!bFileLoading) {
				PhotoLoader.currentIndex = startIndex;
				requestIndex = startIndex;
				requestCount = count;
				onPhotoLoaderListener  = listener;
				fileAryList.clear();
				LogUtils.printLog("orderby", "photo orderby " + _orderby);
				setLoad(getItemNumInfo(currentIndex, _orderby));
			}
		}else{
			// A negative start or a count of zero or less fails at once through the listener, with
			// null info and entries.
			if(listener != null){
				listener.onComplete(null, null, false);
			}
		}
	}
	private ILItemNumInfo getItemNumInfo(int index, int sort){
		ILItemNumInfo itemNumberInfo = new ILItemNumInfo();
		itemNumberInfo.request.startIndex = index;
		
		itemNumberInfo.request.numberOfItems = MAX_LOAD_COUNT;
		itemNumberInfo.request.orderBy = sort; 
		return itemNumberInfo;
	}
	/**
	 * Returns true only if root equals the root already held; otherwise, including when none is
	 * held yet, it adopts root and resets the index and total to 0.
	 */
	public boolean setFileRoot(ILFileService root,Context context) {
		this.mContext=context;
		boolean result = false;
		if (mFileRoot == null)
			result = false;
		else if (root instanceof ILLocalFileService) {
			if (((ILLocalFileService) root).equals(mFileRoot))
				result = true;
			else
				result = false;
		} else if (root instanceof ILNetFileService) {
			if (((ILNetFileService) root).equals(mFileRoot))
				result = true;
			else
				result = false;
		}

		if (!result) {
			PhotoLoader.currentIndex = 0;
			PhotoLoader.totalPhotoCount = 0;
			mFileRoot = root;
		}

		return result;
	}
	
	/**
	 * Copies into the existing list; before the first startLoad there is none and the data is
	 * ignored.
	 */
	public void setLoadedData(ArrayList<ILEntry> dataAryList) {
		if (null != fileLoadedDataAryList) {
			fileLoadedDataAryList.clear();
			fileLoadedDataAryList.addAll(dataAryList);
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		PhotoLoader.currentIndex = currentIndex;
	}

	public int getTotalPhotoCount() {
		return totalPhotoCount;
	}
	public  static ArrayList<ILEntry> getLoadedDataList() {
		return fileLoadedDataAryList;
	}
	/**
	 * The flag is set before the request so a response, or a repeat startLoad, sees the load as
	 * running; an invalid argument clears it and reports failure.
	 */
	private void setLoad(ILItemNumInfo itemNum){
		try {
			bFileLoading = true;
			mFileRoot.listPhotoWithPage(itemNum,onPagingListCompleteListener);
		} catch (ILInvalidArgumentException e) {
			bFileLoading = false;
			if (onPhotoLoaderListener != null) {
				onPhotoLoaderListener.onComplete(null, null, false);
			}
		}
	}
	
	/**
	 * Appends the page, then completes if the end or the requested count is reached, otherwise
	 * requests the next page. Example: count 25, page size 10, total 100: after pages at 0, 10 and
	 * 20 the buffer holds 30, so onComplete reports 25 children while the list holds all 30.
	 */
	private void checkData(ILItemNumInfo itemInfo,List<ILEntry> file_list){
		totalPhotoCount = itemInfo.response.totalNumberOfItems;
		LogUtils.printLog("onComplete", "photo "+totalPhotoCount);
		if (totalPhotoCount != 0) {
			for (ILEntry ilEntry : file_list) { 
				fileAryList.add(ilEntry);
			}
			
			currentIndex = currentIndex + itemInfo.response.totalNumberOfChildren;
			if(currentIndex >=  totalPhotoCount){
				if (onPhotoLoaderListener != null) {
					ILItemNumInfo  returnInfo = new ILItemNumInfo();
					returnInfo.request.startIndex = requestIndex;
					returnInfo.request.numberOfItems = requestCount;
					returnInfo.response.startIndexOfChildren = requestIndex;
					returnInfo.response.totalNumberOfChildren = fileAryList.size();
					returnInfo.response.totalNumberOfItems = itemInfo.response.totalNumberOfItems;
					onPhotoLoaderListener.onComplete(returnInfo, fileAryList, true);
				}
				bFileLoading = false;
			}else if(fileAryList.size() >= requestCount){
				if (onPhotoLoaderListener != null) {
					ILItemNumInfo  returnInfo = new ILItemNumInfo();
					returnInfo.request.startIndex = requestIndex;
					returnInfo.request.numberOfItems = requestCount;
					returnInfo.response.startIndexOfChildren = requestIndex;
					returnInfo.response.totalNumberOfChildren = requestCount;
					returnInfo.response.totalNumberOfItems = itemInfo.response.totalNumberOfItems;
					onPhotoLoaderListener.onComplete(returnInfo, fileAryList, true);
				}
				bFileLoading = false;
			}else{
				setLoad(getItemNumInfo(currentIndex, _orderby));
			}
			
			// finishLoad follows every page of a non-empty result, including pages after which
			// another request was issued.
			if (onPhotoLoaderListener != null) {
				onPhotoLoaderListener.finishLoad();
			}
		}else{
			if (onPhotoLoaderListener != null) {
				ILItemNumInfo  returnInfo = new ILItemNumInfo();
				returnInfo.request.startIndex = requestIndex;
				returnInfo.request.numberOfItems = requestCount;
				returnInfo.response.startIndexOfChildren = requestIndex;
				returnInfo.response.totalNumberOfChildren = 0;
				returnInfo.response.totalNumberOfItems = 0;
				onPhotoLoaderListener.onComplete(returnInfo, new ArrayList<ILEntry>(), true);
			}
			bFileLoading = false;
		}
	}
	private ILFileService.OnPagingListCompleteListener onPagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {
        @Override
        public void onComplete(ILItemNumInfo itemInfo, List<ILEntry> file_list,ILIError error) {


            if (error == null) {
                checkData(itemInfo, file_list);
            } else {
                // An ILError also shows a dialog before failure is reported.
                if (error instanceof ILError) {
                    ILError warngMessage = (ILError) error;
                    DialogFactory
                            .showWarningDialog(mContext,warngMessage.toString());
                    bFileLoading = false;
                    if (onPhotoLoaderListener != null) {
                        onPhotoLoaderListener.onComplete(null, null, false);
                    }
                } else {
                    System.out.println("onCC error=" + error);
                    bFileLoading = false;
                    if (onPhotoLoaderListener != null) {
                        onPhotoLoaderListener.onComplete(null, null, false);
                    }
                }
            }
        }
    };
	
	private int _orderby = 0;

	/**
	 * Takes effect only for later page requests of a running load, since startLoad reads the order
	 * again from preferences.
	 */
	public void setSort(int orderby){
		_orderby = orderby;
	}
	private int mPhotoIndex;
	public void setPhotoIndex(int photoIndex) {
		mPhotoIndex = photoIndex;
	}
	public int getPhotoIndex() {
		return mPhotoIndex;
	}
}
