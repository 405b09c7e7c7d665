/*
 * Shows the tracks of one music genre in a list that loads more pages as the user scrolls, and can
 * switch to a paged search on the same file service. onActivityCreated wires the listeners, then
 * setLoadingData requests the first page. Normal pages arrive in onPagingListCompleteListener and
 * are queued to fileHandler, which appends them to mFileList and mSaveAryList and feeds the
 * adapter. Search pages arrive in searchPagingListCompleteListener and are appended directly to
 * mSearchAryList and mFileList. Scrolling asks for more only while mFileList is shorter than the
 * reported total, and pagingComplete and searchPaging each hold back a new request while one is
 * outstanding.
 */
package com.belvelix.ui.music;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.ILDADbSearchWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tracks of the genre at mPosition in mDetailList. Normal browsing pages by item offset
 * (mStartIndexItem); search pages by page number (mSearchCurrentPage). Both feed mFileList, which
 * the scroll check compares against mSearchTotalFiles in search mode and mTotalNumItems otherwise.
 */
public class FragmentMusicGenreDetail extends Fragment {
    /**
     * Fixed page size for search requests, used as perPage in getPagingInfo; unlike
     * NUMBER_ITEMS_PAGE it stays 10 for local storage.
     */
    private static final int NUMBER_ITEMS_SEARCH = 10;
    /**
     * Chooses which pager the scroll listener drives and which total it compares against;
     * searchFile sets it from the focus flag and setLoadingData resets it to NORMAL.
     */
    private FragmentMusicAlbum.CurretnMode mCurrentMode = FragmentMusicAlbum.CurretnMode.NORMAL;
    private Context mContext;
    private MusicGenreDetailAdapter mGenreDetailAdapter;
    private Handler mHandler;
    private ListView mListView;
    private View mFooterView;
    /**
     * Every entry loaded by normal paging, kept apart from search results so that clearing the
     * search text can restore mFileList.
     */
    private List<ILEntry> mSaveAryList;
    /**
     * Search results gathered across search pages; after each page the whole list is handed to the
     * adapter.
     */
    private List<ILEntry> mSearchAryList;
    private List<ILEntry> mDetailList;
    private ILFileService mFileRoot;
    protected Handler fileHandler;
    private ILFileService.OnPagingListCompleteListener onPagingListCompleteListener;
    private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener;

    private int NUMBER_ITEMS_PAGE = 10;
    /**
     * Offset of the last successful normal page; the next request starts NUMBER_ITEMS_PAGE after
     * it.
     */
    protected int mStartIndexItem;
    protected int mTotalNumItems;
    /**
     * Entries held for the active mode; its size against the total decides whether more data
     * exists.
     */
    protected List<ILEntry> mFileList;
    /**
     * True when no normal page request is outstanding; it starts false and is first set when the
     * request from setLoadingData completes.
     */
    protected boolean pagingComplete;
    /**
     * Set by onScroll and read by onScrollStateChanged to decide whether to request a page and
     * show the footer.
     */
    protected boolean shouldLoadData;
    protected boolean isLoadingData;

    private int mPosition;
    private ILSearchField ILSearchType;
    /**
     * Match count and page number reported by the search service; the next search request asks for
     * mSearchCurrentPage + 1.
     */
    protected int mSearchTotalFiles;
    protected int mSearchCurrentPage;
    /**
     * True when no search request is outstanding; it starts false, so scroll-driven search paging
     * waits until the first search result or error arrives.
     */
    protected boolean searchPaging;

    /**
     * Keeps the genre list and an index rather than the name; every request reads
     * mDetailList.get(mPosition), so that index must stay valid.
     */
    public FragmentMusicGenreDetail(Context context, ILFileService fileRoot, List<ILEntry> detailList, Handler handler, int position) {
        CurrentMode.currentMode = 10;
        mFileList = new ArrayList<ILEntry>();
        mSearchAryList = new ArrayList<ILEntry>();
        mSaveAryList = new ArrayList<ILEntry>();
        mHandler = handler;
        mContext = context;
        mDetailList = detailList;
        mPosition = position;
        mFileRoot = fileRoot;
        // Local storage loads the whole genre in one page
        if(mFileRoot instanceof ILLocalFileService){
            NUMBER_ITEMS_PAGE = 3000;
        }
    }

    /**
     * Restarts normal browsing from offset 0 and drops loaded entries. setListener must already
     * have run, because its listener is passed to the service here; on the first call the adapter
     * is still null, so the refresh is skipped.
     */
    public void setLoadingData() {
        LogUtils.printLog(LogUtils.FragmentMusicGenreDetail, "setLoadingData");
        CurrentMode.currentMode = 10;
        mFileList.clear();
        mSaveAryList.clear();
        mCurrentMode = FragmentMusicAlbum.CurretnMode.NORMAL;
        MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
        ILItemNumInfo info = getItemNumInfo(0);
        ILSearchType = ILSearchField.MUSIC_GENRE;
        this.mFileRoot.listMusicBy(ILSearchType, mDetailList.get(mPosition).getName(), info, this.onPagingListCompleteListener);
        if (mGenreDetailAdapter != null) {
            mGenreDetailAdapter.refresh();
        }
    }

    /**
     * Page-number request; searchFile starts at page 1, and each page holds NUMBER_ITEMS_SEARCH
     * entries.
     */
    public static ILPagingInfo getPagingInfo(int startId) {
        ILPagingInfo pagingInfo = new ILPagingInfo();
        pagingInfo.request.page = startId;
        pagingInfo.request.perPage = NUMBER_ITEMS_SEARCH;
        return pagingInfo;
    }

    /**
     * Offset request: with a page size of 10, a start of 20 asks for items 20 to 29.
     */
    public ILItemNumInfo getItemNumInfo(int startId) {
        ILItemNumInfo info = new ILItemNumInfo();
        info.request.startIndex = startId;
        info.request.numberOfItems = NUMBER_ITEMS_PAGE;
        return info;
    }

    /**
     * Must run after onCreateView, so that mListView and mFooterView exist, and before any request
     * is issued.
     */
    private void setListener(){
        this.onPagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {

            @Override
            public void onComplete(ILItemNumInfo info, List<ILEntry> fileList, ILIError error) {
                if (error == null) {
                    mStartIndexItem = info.request.startIndex;
                    mTotalNumItems = info.response.totalNumberOfItems;
                    LogUtils.printLog("onComplete", "musicGenreDetail " + mTotalNumItems);
                    ToastMessage.showToastMessage(mContext, "total musicGenreDetail " + mTotalNumItems);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = fileList;
                    // The page is appended by fileHandler, not here. pagingComplete is also set on
                    // error, so a later idle scroll can retry the page.
                    fileHandler.sendMessage(message);
                    pagingComplete = true;
                    // Because the append is queued, mFileList may not yet hold this page here.
                    // With 25 items and a page of 10, completing offset 0 while the list is still
                    // empty calls pullMoreData(10), and completing offset 10 with 10 entries shown
                    // calls pullMoreData(20).
                    if (mFileList.size() <= 10 && mFileList.size() < mTotalNumItems) {
                        pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
                    }
                } else {
                    pagingComplete = true;
                    if (error instanceof ILError) {
                        DialogFactory.showWarningDialog(mContext, error.toString());
                    } else {
                        DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
                    }
                }
                // The dialog is closed and the footer hidden whether the page succeeded or failed.
                MainActivity.removeDialog();
                if (mFooterView != null)
                    mFooterView.setVisibility(View.GONE);
            }
        };

        this.searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener() {

            @Override
            public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> fileList, ILIError error) {
                if (error == null) {
                    mSearchTotalFiles = pagingInfo.response.totalFiles;
                    // The page number the service returned is kept, so the next scroll asks for
                    // the page after the one actually delivered.
                    mSearchCurrentPage = pagingInfo.response.currentPage;
                    LogUtils.printLog("search ", "musicGenre " + mSearchTotalFiles);
                    ToastMessage.showToastMessage(mContext, "search total musicGenre " + mSearchTotalFiles);
                    // Unlike normal pages, search pages are appended here without going through
                    // fileHandler.
                    for (ILEntry entry : fileList) {
                        mSearchAryList.add(entry);
                        mFileList.add(entry);
                    }
                    mGenreDetailAdapter.searchFileList(mSearchAryList, searchTypeText);
                } else {
                    if (error instanceof ILError) {
                        DialogFactory.showWarningDialog(mContext, error.toString());
                    } else {
                        DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
                    }
                }
                // Set on success and on error, so a failed search page can be requested again on
                // the next idle scroll.
                searchPaging = true;
                MainActivity.removeDialog();
                if (mFooterView != null)
                    mFooterView.setVisibility(View.GONE);
            }
        };

        // Messages are handled from the queue of the thread that built this handler. When
        // onActivityCreated builds it on the main thread, each append therefore runs after the
        // adapter has been created below.
        this.fileHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        List<ILEntry> fileList = new ArrayList<ILEntry>();
                        fileList.addAll((List<ILEntry>) msg.obj);
                        for (ILEntry entry : fileList) {
                            mFileList.add(entry);
                            mSaveAryList.add(entry);
                        }
                        mGenreDetailAdapter.addData(mFileList);
                        mGenreDetailAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // onCreateView runs before onActivityCreated, so the list normally exists here; without
        // the listener no scroll-driven paging happens.
        if (mListView != null)
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    LogUtils.printLog(LogUtils.FragmentMusicGenreDetail, "shouldLoadData - " + shouldLoadData + " isLoadingData - " + isLoadingData);
                    // A page is requested only when the list comes to rest and the last onScroll
                    // found fewer entries than the total.
                    if (shouldLoadData) {
                        switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                // Search pages go by number and normal browsing by offset: with a
                                // page of 10 and mStartIndexItem 20, the next request starts at
                                // 30.
                                if(mCurrentMode == FragmentMusicAlbum.CurretnMode.SEARCH){
                                    pullMoreSearchData(mSearchCurrentPage + 1);
                                }else{
                                    pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
                                }
                                break;
                        }
                    }
                    // The footer serves as a loading indicator. It is attached once, shown while
                    // more data exists, and hidden again by either completion listener.
                    if (shouldLoadData) {
                        if (mListView.getFooterViewsCount() == 0) {
                            mListView.addFooterView(mFooterView);
                        }
                        mFooterView.setVisibility(View.VISIBLE);
                    } else {
                        mFooterView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    shouldLoadData = false;
                    LogUtils.printLog(LogUtils.FragmentMusicGenreDetail, "firstVisibleItem - " + firstVisibleItem + " visibleItemCount - " + visibleItemCount +
                            " totalItemCount - " + totalItemCount);
                    LogUtils.printLog(LogUtils.FragmentMusicGenreDetail, firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
                    // Recomputed on every scroll event; for example, 30 entries held out of 45
                    // search matches means more data exists.
                    if ((mFileList.size() < (mCurrentMode == FragmentMusicAlbum.CurretnMode.SEARCH ? mSearchTotalFiles : mTotalNumItems))) {
                        shouldLoadData = true;
                    } else {
                        shouldLoadData = false;
                    }
                }
            });
    }

    private void pullMoreData(int startIndex) throws ILInvalidArgumentException {
        // Returns without a request while a page is still outstanding, so idle scrolls and the
        // auto-request in onComplete cannot stack requests.
        if (mStartIndexItem == startIndex || !pagingComplete) {
            return;
        }
        ILItemNumInfo info = getItemNumInfo(startIndex);
        mFileRoot.listMusicBy(ILSearchType, mDetailList.get(mPosition).getName(), info, onPagingListCompleteListener);
        // Cleared after the request is issued; the completion listener sets it back on success or
        // error.
        pagingComplete = false;
    }

    protected void pullMoreSearchData(int startId) {
        // Same guard for search: nothing is sent while a search page is outstanding.
        if (mSearchCurrentPage == startId || !searchPaging) {
            return;
        }
        ILPagingInfo info = getPagingInfo(startId);
        // Local storage searches its database by genre. Any other service is cast to the network
        // service and searched from the root folder "/".
        if(mFileRoot instanceof ILLocalFileService) {
            ((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_GENRE, info,
                    searchTypeText, searchPagingListCompleteListener);
        }else{
            ILNetFolder netFolder = new ILNetFolder(mFileRoot.getCredentail(),"/");
            ((ILNetFileService) mFileRoot).searchMusicWithPaging(info, netFolder, searchTypeText, searchPagingListCompleteListener );
        }
        // The footer is attached here so it can be shown while the page loads.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterView);
        }
        searchPaging = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.music_artist_album_genre, container, false);
        mListView = (ListView) rootView.findViewById(R.id.musiclistview);
        // On first creation the adapter is still null; onActivityCreated builds it and attaches it
        // again.
        mListView.setAdapter(mGenreDetailAdapter);
        // Inflated without a parent and attached only when paging needs it.
        mFooterView = inflater.inflate(R.layout.footview, null);
        mFooterView.setVisibility(View.GONE);
        LogUtils.printLog(LogUtils.FragmentMusicGenreDetail, "onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.printLog(LogUtils.FragmentMusicGenreDetail, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // setListener must come before setLoadingData, which passes on the listener that
        // setListener creates.
        setListener();
        setLoadingData();
        mGenreDetailAdapter = new MusicGenreDetailAdapter(mContext, mHandler);
        if (mListView != null) {
            mListView.setAdapter(mGenreDetailAdapter);
        }
        mGenreDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).changeActionBarHomeButton(false);
    }

    private String searchTypeText;
    /**
     * searchFocus alone picks the mode, and so which total onScroll compares against. Empty text
     * restores the normal list from mSaveAryList and clears the adapter's search; any other text
     * starts a new search.
     */
    public void searchFile(String typeText, boolean searchFocus) {
        mSearchAryList.clear();
        mFileList.clear();
        if(searchFocus)
            mCurrentMode = FragmentMusicAlbum.CurretnMode.SEARCH;
        else
            mCurrentMode = FragmentMusicAlbum.CurretnMode.NORMAL;
        searchTypeText = typeText;
        if (typeText.equals("")) {
            mFileList.addAll(mSaveAryList);
            if (mGenreDetailAdapter != null)
                mGenreDetailAdapter.searchFileList(null, typeText);
        } else {
            MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipSearching), true);
            LogUtils.printApplauseLog("Music Search", FileRoot.getMusicPage() + " Music Search " + typeText);
            // Page 1 is sent directly rather than through pullMoreSearchData, so searchPaging is
            // not cleared for it.
            ILPagingInfo  info= getPagingInfo(1);
            if(mFileRoot instanceof ILLocalFileService) {
                ((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_GENRE, info, typeText, searchPagingListCompleteListener);
            }else{
                ILNetFolder netFolder = new ILNetFolder(mFileRoot.getCredentail(),"/");
                ((ILNetFileService) mFileRoot).searchMusicWithPaging(info, netFolder, searchTypeText, searchPagingListCompleteListener );
            }
        }
    }

    /**
     * Deleted entries are also removed from mSaveAryList, so they do not return when a search is
     * cleared. Nothing happens before the adapter exists or when nothing was deleted; removal
     * relies on ILEntry equality.
     */
    public void refreshAdapter(List<ILEntry> deleted) {
        if (mGenreDetailAdapter != null) {
            if(mFileList != null && deleted != null && deleted.size() > 0){
                mFileList.removeAll(deleted);
                mSaveAryList.removeAll(deleted);
                mGenreDetailAdapter.addData(mFileList);
                mGenreDetailAdapter.refresh();
                mGenreDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requires the adapter that onActivityCreated builds.
     */
    public void selectAll() {
        mGenreDetailAdapter.selectAll();
    }
}
