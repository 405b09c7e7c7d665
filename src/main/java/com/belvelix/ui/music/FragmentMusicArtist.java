/*
 * Lists music artists in a fragment by loading them page by page from a file service, and can
 * switch the list to paged search results. setLoadingData clears the lists, builds the callbacks
 * and handler in setListener, and then requests the first page. Each completed page is appended to
 * mFileList and mSaveAryList, and each artist gets its own song query for counts and an icon. A
 * message to fileHandler then pushes the list to the adapter. Scrolling to idle pulls the next
 * artist or search page, and the pagingComplete and searchPaging flags allow one outstanding
 * request at a time. The scroll listener is attached only if setLoadingData runs after
 * onCreateView has set mListView.
 */
package com.belvelix.ui.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentMusicArtist extends Fragment {
    public interface MusicArtistFragmentListener {
        void changeStatus();
    }

    /**
     * SEARCH makes scroll paging use page-numbered search requests, and NORMAL uses start-index
     * paging over the full artist list; the adapter receives the name through toString.
     */
    private enum CurretnMode {
        SEARCH,NORMAL,
    }

    /**
     * Entries currently shown: the loaded artists in normal mode, or the accumulated search
     * results in search mode.
     */
    private List<ILEntry> mFileList;
    private ArrayList<ILEntry> mSearchAryList;
    private ListView mListView;
    private Context mContext;
    private ILFileService mFileRoot;
    private Handler mHandler;
    /**
     * Start index of the last completed artist page; the next page is requested at this value plus
     * NUMBER_ITEMS_PAGE.
     */
    private int mStartIndexItem;
    /**
     * Total reported by the service, compared with mFileList.size() to decide whether more pages
     * remain.
     */
    private int mTotalNumItems;
    private Handler fileHandler;
    private MusicArtistAdapter mMusicArtistAdapter;
    /**
     * True while no search page request is outstanding; the search listener sets it and
     * pullMoreSearchData clears it, so search scrolling pulls nothing until the first search has
     * answered.
     */
    protected boolean searchPaging;
    private ILSearchField ILSearchType = null;
    /**
     * Every artist loaded in normal mode, kept so that clearing the search text can restore the
     * full list.
     */
    private List<ILEntry> mSaveAryList;
    private CurretnMode mCurrentMode = CurretnMode.NORMAL;
    private TextView mTVNoData;
    private int mSongsCountOfArtist;
    /**
     * Distinct album names from one artist's song list; its size is reported as that artist's
     * album count.
     */
    private HashSet<String> albumHashSet;
    /**
     * Maps an artist name to the first song entry returned for it, and is handed to the adapter
     * for album icons; insertion order is kept.
     */
    protected LinkedHashMap<String, ILEntry> artistAlbumHashMap;

    private int mSearchCurrentPage;
    private int mSearchTotalFiles;
    /**
     * Written in onScroll and read in onScrollStateChanged, which runs after at least one onScroll
     * has computed it.
     */
    private boolean shouldLoadData;
    /**
     * Page size for artist listing: 10 by default, raised to 3000 for a local file service.
     */
    private int NUMBER_ITEMS_PAGE = 10;
    /**
     * Page size for search requests, also used as the fill threshold after the first artist page.
     */
    private static final int NUMBER_ITEMS_SEARCH = 10;
    private String searchTypeText;
    private ILFileService.OnPagingListCompleteListener onPagingListCompleteListener;
    private ILFileService.OnPagingListCompleteListener listMusicCompleteListener;
    private ILFileService.OnPagingListCompleteListener onListArtistListener;
    /**
     * Starts false, so a scroll before the first page arrives requests nothing.
     */
    protected boolean pagingComplete;
    private View mFooterView;
    private ILFileService.OnDavPagingListCompleteListener searchPagingListCompleteListener;

    public FragmentMusicArtist(Context context, Handler mainHandler, ILFileService fileRoot) {
        // Writes a global mode value that is shared with other screens through CurrentMode.
        CurrentMode.currentMode = 9;
        LogUtils.printLog("actionbar", "constructor "+ CurrentMode.currentMode);
        mHandler = mainHandler;
        mFileRoot = fileRoot;
        mContext = context;
        // The lists are created here, so setLoadingData can clear them even before the view
        // exists.
        mFileList = new ArrayList<ILEntry>();
        mSearchAryList = new ArrayList<ILEntry>();
        mSaveAryList = new ArrayList<ILEntry>();
        albumHashSet = new HashSet<String>();
        artistAlbumHashMap = new LinkedHashMap<String, ILEntry>();
        // Field used by listSingleMusicInfo to query songs by artist.
        ILSearchType = ILSearchField.MUSIC_ARTIST;
        // local storage is listed in one large page
        if (mFileRoot instanceof com.belvelix.manager.ILLocalFileService) {
            NUMBER_ITEMS_PAGE = 3000;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.music_artist_album_genre,
                container, false);
        mListView = (ListView) rootView.findViewById(R.id.musiclistview);
        // The footer is inflated without a parent and starts hidden; it is attached to the list
        // only when a page request is issued.
        mFooterView = inflater.inflate(R.layout.footview, null);
        mTVNoData = (TextView) rootView.findViewById(R.id.nodata);
        mFooterView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mMusicArtistAdapter) {
            mMusicArtistAdapter.setActionBarIcon();
        }
        // The cast requires the host to be MainActivity, or a ClassCastException is thrown.
        MainActivity activity = (MainActivity) getActivity();
        activity.changeActionBarHomeButton(true);
        LogUtils.printLog("actionbar", "onResume "+CurrentMode.currentMode);
    }

    /**
     * Called from onActivityCreated, after onCreateView has set mListView; an existing adapter is
     * reused when the view is recreated.
     */
    private void initAdapter() {
        if (mMusicArtistAdapter == null) {
            mMusicArtistAdapter = new MusicArtistAdapter(mContext, mHandler, mFileRoot);
        }
        if (mListView != null) {
            mListView.setAdapter(mMusicArtistAdapter);
        }
    }

    public void setLoadingData() {
        LogUtils.printLog("setLoadingData", "musicArtist ");

        mFileList.clear();
        mSaveAryList.clear();
        mCurrentMode = CurretnMode.NORMAL;

        String i = mContext.getResources().getString(R.string.ILMessageTipLoading);
        MainActivity.setLoadingDialog(i, false);
        // Callbacks must be rebuilt before the request below, which passes
        // onPagingListCompleteListener to the service.
        setListener();
        ILItemNumInfo itemNumInfo = getItemNumInfo(0);
        try {
            if (mFileRoot != null)
                mFileRoot.listMusicArtistWithPage(itemNumInfo, onPagingListCompleteListener);
        } catch (ILInvalidArgumentException e) {
            e.printStackTrace();
        }
        if (mMusicArtistAdapter != null) {
            mMusicArtistAdapter.refresh();
        }
    }

    private void setListener() {

        onPagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {

            // Worked case with a page size of 10 and a total of 25: the first page brings
            // mFileList to 10, and since 10 <= 10 and 10 < 25, it pulls from index 10. The second
            // page brings it to 20, which is over 10, so further pages come only from scrolling.
            // Locally a 3000-item page fills past 10 at once.
            @Override
            public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList,
                                   ILIError error) {
                if (error == null) {
                    mStartIndexItem = itemNumInfo.request.startIndex;
                    mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
                    LogUtils.printLog("onComplete", "musicArtist " + mTotalNumItems + " requestStart " +
                            itemNumInfo.request.startIndex
                            + " file " + fileList.size());

                    ToastMessage.showToastMessage(mContext, "total musicArtist " + mTotalNumItems);

                    // Each artist starts two listMusicBy requests, so the number of per-artist
                    // queries grows with the page size.
                    for (int i = 0; i < fileList.size(); i++) {
                        mFileList.add(fileList.get(i));
                        mSaveAryList.add(fileList.get(i));
                        listSingleMusicInfo(fileList.get(i).getName());
                    }
                    // The adapter update goes through fileHandler, so it runs on the looper that
                    // handler was bound to.
                    Message msg = new Message();
                    msg.what = 0;
                    fileHandler.sendMessage(msg);
                    // Set before pullMoreData because that method only issues a request while
                    // pagingComplete is true.
                    pagingComplete = true;
                    // keep loading while the first screen is not yet filled
                    if (mFileList.size() <= NUMBER_ITEMS_SEARCH && mFileList.size() < mTotalNumItems) {
                        pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
                    }
                } else {
                    // Resetting the flag on error lets a later scroll retry the page.
                    pagingComplete = true;
                    if (error instanceof ILError) {
                        DialogFactory.showWarningDialog(mContext, error.toString());
                    } else {
                        String text = mContext.getResources().getString(R.string.ILMessageTipLoadingFail);
                        DialogFactory.showErrorMessage(text, mContext);
                    }
                }

                // The dialog is dismissed and the footer hidden on both success and error.
                MainActivity.removeDialog();
                if (mFooterView != null)
                    mFooterView.setVisibility(View.GONE);
            }
        };

        // Only the first returned song is used; a later result for the same artist name overwrites
        // the earlier entry, and the whole map is passed to the adapter each time.
        onListArtistListener = new ILFileService.OnPagingListCompleteListener() {

            @Override
            public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> images, ILIError error) {

                if (images != null && images.size() > 0) {
                    artistAlbumHashMap.put(images.get(0).getMetaInfo().music_artist, images.get(0));
                    mMusicArtistAdapter.setAlbumIcon(artistAlbumHashMap);
                }
            }
        };

        // Created without a Looper argument, so it binds to the looper of the thread that calls
        // setListener.
        fileHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    setEmptyView(mTotalNumItems);
                    mMusicArtistAdapter.addData(mFileList);
                    mMusicArtistAdapter.notifyDataSetChanged();
                }
            }

            ;
        };

        if (mListView != null) {
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                              @Override
                                              public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                  // Requests are made only when the list settles to
                                                  // idle; a repeated idle event is absorbed by the
                                                  // guards in pullMoreData and pullMoreSearchData.
                                                  if (shouldLoadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                                      if (mCurrentMode == CurretnMode.SEARCH) {
                                                          pullMoreSearchData(mSearchCurrentPage + 1);
                                                      } else {
                                                          pullMoreData(mStartIndexItem + NUMBER_ITEMS_PAGE);
                                                      }
                                                  }
                                                  // The footer is shown whenever more data remains,
                                                  // even if the guard skips a request because one is
                                                  // already in flight.
                                                  if (shouldLoadData) {
                                                      mFooterView.setVisibility(View.VISIBLE);
                                                  } else {
                                                      mFooterView.setVisibility(View.GONE);
                                                  }
                                              }

                                              @Override
                                              public void onScroll(AbsListView view, int firstVisibleItem,
                                                                   int visibleItemCount, int totalItemCount) {
                                                  shouldLoadData = false;
                                                  LogUtils.printLog("onScroll", "musicArtist " + String.valueOf(mCurrentMode));
                                                  if (mCurrentMode == CurretnMode.SEARCH) {
                                                      // For example, page 2 with 10 per page covers 20
                                                      // items; with 25 in total, 20 < 25, so loading
                                                      // continues.
                                                      if (mSearchCurrentPage * NUMBER_ITEMS_SEARCH < mSearchTotalFiles) {
                                                          shouldLoadData = true;
                                                      } else {
                                                          shouldLoadData = false;
                                                      }
                                                  } else {
                                                      if (mFileList.size() < mTotalNumItems) {
                                                          shouldLoadData = true;
                                                      } else {
                                                          shouldLoadData = false;
                                                      }
                                                  }
                                              }
                                          }
            );
        }

        // The song count is the total the service reports, while the album count comes only from
        // the first NUMBER_ITEMS_PAGE songs returned. For example, 14 songs with a page of 10
        // gives a song count of 14 and albums counted from 10 songs.
        listMusicCompleteListener = new ILFileService.OnPagingListCompleteListener() {
            @Override
            public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
                if (error == null) {
                    mSongsCountOfArtist = itemNumInfo.response.totalNumberOfItems;
                    albumHashSet.clear();
                    for (int i = 0; i < fileList.size(); i++) {
                        albumHashSet.add(fileList.get(i).getMetaInfo().music_album_name);
                    }
                    // The artist key is read from the first song's metadata; an empty result
                    // leaves the adapter unchanged.
                    if (fileList.size() > 0) {
                        mMusicArtistAdapter.setSongAlbumsCountData(fileList.get(0).getMetaInfo().music_artist,
                                mSongsCountOfArtist, albumHashSet.size());
                    }
                } else {
                    if (error instanceof ILError) {
                        DialogFactory.showWarningDialog(mContext, error.toString());
                    }
                }

            }
        };

        // Results are appended, not replaced: each page adds to mSearchAryList and mFileList, and
        // the adapter receives the whole accumulated list with the current search text.
        searchPagingListCompleteListener = new ILFileService.OnDavPagingListCompleteListener() {

            @Override
            public void onComplete(ILPagingInfo pagingInfo, List<ILEntry> fileList,
                                   ILIError error) {
                if (error == null) {
                    mSearchTotalFiles = pagingInfo.response.totalFiles;
                    mSearchCurrentPage = pagingInfo.response.currentPage;
                    LogUtils.printLog("search ", "musicArtist " + mSearchTotalFiles);
                    ToastMessage.showToastMessage(mContext, "search total musicArtist " + mSearchTotalFiles);
                    for (ILEntry entry : fileList) {
                        mSearchAryList.add(entry);
                        mFileList.add(entry);
                        listSingleMusicInfo(entry.getName());
                    }
                    mMusicArtistAdapter.searchFileList(mSearchAryList, searchTypeText);
                } else {
                    if (error instanceof ILError) {
                        DialogFactory.showWarningDialog(mContext, error.toString());
                    } else {
                        String text = mContext.getResources().getString(R.string.ILMessageTipLoadingFail);
                        DialogFactory.showErrorMessage(text, mContext);
                    }
                }
                // Set on both success and error, so scrolling can request the next search page
                // again.
                searchPaging = true;
                MainActivity.removeDialog();
                if (mFooterView != null)
                    mFooterView.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Skips a page equal to the current page and skips while a search request is outstanding. A
     * non-local service is cast to ILNetFileService and searched from the root folder with its
     * credentials.
     */
    protected void pullMoreSearchData(int page) {
        if (mSearchCurrentPage != page && searchPaging) {
            ILPagingInfo pageInfo = getPagingInfo(page);

            try {
                if (mFileRoot instanceof ILLocalFileService) {
                    ((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_ARTIST, pageInfo, searchTypeText, searchPagingListCompleteListener);
                } else {
                    ILNetFolder folders = new ILNetFolder(mFileRoot.getCredentail(), "/");
                    ((ILNetFileService) mFileRoot).searchMusicWithPaging(pageInfo, folders, searchTypeText, searchPagingListCompleteListener);
                }


            } catch (ILInvalidArgumentException e) {
                e.printStackTrace();
            }
            // The footer count check keeps the footer from being added more than once.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooterView);
            }
            searchPaging = false;
        }
    }

    private void pullMoreData(int startIndexItem) throws ILInvalidArgumentException {
        // Guarded so the same start index is never requested twice and only one page request is in
        // flight; pagingComplete goes back to true when onPagingListCompleteListener runs.
        if (mStartIndexItem != startIndexItem && pagingComplete) {
            ILItemNumInfo itemNumInfo = getItemNumInfo(startIndexItem);
            mFileRoot.listMusicArtistWithPage(itemNumInfo, onPagingListCompleteListener);
            // The footer is attached once, the first time a further page is requested.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooterView);
            }
            pagingComplete = false;
        }
    }

    /**
     * Both queries use the same search field, artist name and first-page window; one result feeds
     * song and album counts, the other feeds the album icon.
     */
    private void listSingleMusicInfo(String music_artist) {

        ILItemNumInfo info = getItemNumInfo(0);

        try {
            mFileRoot.listMusicBy(ILSearchType, music_artist, info, listMusicCompleteListener);
            mFileRoot.listMusicBy(ILSearchType, music_artist, info, onListArtistListener);
        } catch (ILInvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * searchFocus picks the mode even when the text is empty. Empty text restores the saved
     * artists, passes null to the adapter and returns without a request. A null typeText throws a
     * NullPointerException at the equals call.
     */
    public void searchFileList(String typeText, boolean searchFocus) {
        mSearchAryList.clear();
        mFileList.clear();
        if (searchFocus) {
            mCurrentMode = CurretnMode.SEARCH;
            mMusicArtistAdapter.setCurrentMode(mCurrentMode.toString());
        } else {
            mCurrentMode = CurretnMode.NORMAL;
            mMusicArtistAdapter.setCurrentMode(mCurrentMode.toString());
        }
        searchTypeText = typeText;
        if (typeText.equals("")) {
            mFileList.addAll(mSaveAryList);
            if (mMusicArtistAdapter != null) {
                mMusicArtistAdapter.searchFileList(null, typeText);
            }
            return;
        } else {
            String i = mContext.getResources().getString(R.string.ILMessageTipSearching);
            MainActivity.setLoadingDialog(i, true);
            LogUtils.printApplauseLog("Music Search", FileRoot.getMusicPage() + " Music Search " + typeText);

            // Search pages start at 1; later pages come from scrolling as mSearchCurrentPage + 1.
            ILPagingInfo pageInfo = getPagingInfo(1);
            try {
                if (mFileRoot instanceof ILLocalFileService) {
                    ((ILLocalFileService) mFileRoot).searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType.DBSEARCHTYPE_MUSIC_ARTIST, pageInfo, typeText, searchPagingListCompleteListener);
                } else {
                    ILNetFolder folders = new ILNetFolder(mFileRoot.getCredentail(), "/");
                    ((ILNetFileService) mFileRoot).searchMusicWithPaging(pageInfo, folders, searchTypeText, searchPagingListCompleteListener);
                }
            } catch (ILInvalidArgumentException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * A null or empty list of deleted entries does nothing. Otherwise the entries are removed, by
     * equals, from both the shown and the saved lists before the adapter is refilled.
     */
    public void refreshAdapter(List<ILEntry> deleted) {
        if (mMusicArtistAdapter == null || mFileList == null)
            return;

        if (deleted != null && deleted.size() > 0) {
            mFileList.removeAll(deleted);
            mSaveAryList.removeAll(deleted);
            mMusicArtistAdapter.addData(mFileList);
            mMusicArtistAdapter.refresh();
            mMusicArtistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the service's reported total rather than the list size, so the no-data text reflects
     * what the service holds.
     */
    private void setEmptyView(int size) {
        if (size == 0) {
            mTVNoData.setVisibility(View.VISIBLE);
        } else {
            mTVNoData.setVisibility(View.GONE);
        }
    }

    /**
     * The window is index to index + NUMBER_ITEMS_PAGE - 1; for example, index 10 with a page of
     * 10 asks for items 10 through 19.
     */
    public ILItemNumInfo getItemNumInfo(int index) {
        ILItemNumInfo info = new ILItemNumInfo();
        info.request.startIndex = index;
        info.request.numberOfItems = NUMBER_ITEMS_PAGE;
        return info;
    }

    /**
     * Static because it uses only the constant page size; pages are numbered from 1, as
     * searchFileList shows.
     */
    public static ILPagingInfo getPagingInfo(int page) {
        ILPagingInfo pageInfo = new ILPagingInfo();
        pageInfo.request.page = page;
        pageInfo.request.perPage = NUMBER_ITEMS_SEARCH;
        return pageInfo;
    }

    /**
     * The adapter exists only after onActivityCreated; before that, this call throws a
     * NullPointerException.
     */
    public void selectAll() {
        mMusicArtistAdapter.selectAll();
    }
}
