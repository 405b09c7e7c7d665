/*
 * Shows a dialog listing music files in pages so the user can pick which songs belong to a
 * playlist. The constructor loads the playlist's saved songs from the database and marks them
 * checked in the adapter, then requests the first page of 20 entries from the file service.
 * pagingCompleteListener stores the paging state and hands each page to fileHandler, which feeds
 * the adapter. Scrolling to the last row while fewer rows are shown than the reported total
 * requests the next page. The OK button compares the checked songs with the database by path,
 * deletes and inserts rows, and refreshes MainActivity.
 */
package com.belvelix.ui.music;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelix.dao.ILPlayListInfo;
import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.dao.ILPlayListSongs;
import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyMusicFragmentDialog;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentDialogSongs extends DialogFragment {

    public static final String ITEM_NAME = "itemName";

    public static final String IMAGE_RESOURCE_ID = "iconResourceID";

    /**
     * Static, so one progress dialog is shared by every instance; setLoadingDialog dismisses the
     * current one before replacing it.
     */
    private static ProgressDialog pLoadingDialog;

    private MyMusicFragmentDialog customizeDialog;

    /**
     * Static and overwritten by each constructor call, so the static dialog methods and all
     * listeners use the most recently supplied context.
     */
    private static Context mContext;

    /**
     * Static start index for the next page request, written only by pagingCompleteListener as
     * request start plus returned child count, e.g. start 0 with 20 children gives 20.
     */
    private static int mStartIndexItem;

    /**
     * Total reported by the latest page response; onScroll compares it with the list's row count
     * to decide whether more pages exist.
     */
    private int mTotalNumItems;

    private static final int NUMBER_ITEMS_PAGE = 20;

    private List<ILEntry> mFileList;

    private List<ILPlayListSongs> mPlayListSongs;

    /**
     * Set by onScroll when the last row is visible and items remain, and read by
     * onScrollStateChanged to trigger pullMoreData.
     */
    private boolean shouldLoadData = false;

    private String mTitle;

    /**
     * -1 marks a playlist with no database id yet, as isNewPlaylist checks.
     */
    private int mPlayListId;

    private ILFileService mFileRoot;

    private Handler mHandler;

    private FragmentDialogSongAdapter mMusicDialogSongsAdapter = null;

    private ILDialog mCallback;

    @SuppressLint("ValidFragment")
    public FragmentDialogSongs(Context context, Handler handler, int PlayListId, String playListName, String title,
            ILFileService fileRoot) throws ILInvalidArgumentException {
        mHandler = handler;
        mFileRoot = fileRoot;
        mContext = context;
        mFileList = new ArrayList<ILEntry>();
        mPlayListSongs = new ArrayList<ILPlayListSongs>();
        mTitle = title;
        mPlayListId = PlayListId;
        // The field starts out null, so the adapter is always built here, before
        // loadSongsFromDBPlaylist uses it to mark saved songs as checked.
        if (mMusicDialogSongsAdapter == null) {
            mMusicDialogSongsAdapter = new FragmentDialogSongAdapter(mContext, mHandler);
        }
        if (!isNewPlaylist()) {
            loadSongsFromDBPlaylist();
        }
        // The first page is requested from the constructor, so the service call starts before the
        // dialog is shown.
        setLoadingData();
    }

    /**
     * isNewPlaylist: check playlist is new, no songs.
     * 
     * @return boolean
     */

    private boolean isNewPlaylist() {
        if (mPlayListId == -1) {
            return true;
        }
        return false;
    }

    /**
     * loadSongsFromDBPlaylist: load songs in playList from DB and mark them as checked.
     */

    private void loadSongsFromDBPlaylist() {
        // A null result leaves mPlayListSongs empty and nothing checked.
        List<ILPlayListSongs> originList = ILPlayListInfoDAO.querySongsByPlyId(mContext, mPlayListId);
        if (originList != null) {
            mPlayListSongs.addAll(originList);
            for (ILPlayListSongs song : mPlayListSongs) {
                mMusicDialogSongsAdapter.setCheckedData(song);
            }
        }
    }

    /**
     * ComplementSongs: find out the item in the first set but not in the second set
     * 
     * @return List<ILPlayListSongs>
     */

    private List<ILPlayListSongs> ComplementSongs(List<ILPlayListSongs> originList, List<ILPlayListSongs> compareList) {
        // Compares every pair by song_path only, keeping the order of originList; for origin {a,
        // b} and compare {b, c} the result is {a}, and duplicates in originList are all kept.
        boolean containSameSong;
        List<ILPlayListSongs> diffList = new ArrayList<ILPlayListSongs>();
        for (ILPlayListSongs origin : originList) {
            containSameSong = false;
            for (ILPlayListSongs compare : compareList) {
                if (origin.song_path.equals(compare.song_path)) {
                    containSameSong = true;
                    break;
                }
            }
            // not contain the same song, add to diff list.
            if (!containSameSong) {
                diffList.add(origin);
            }
        }
        return diffList;
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.printLog(LogUtils.FragmentDialogFilesList, "onCreateDialog");
        // setListener reads customizeDialog, so this dialog must already exist when onCreateView
        // runs.
        customizeDialog = new MyMusicFragmentDialog(getActivity(), mMusicDialogSongsAdapter, addNewSongsOkListener,
                cancelListener);
        customizeDialog.setTitle(mTitle);
        customizeDialog.setOkButtoStatus(true);
        customizeDialog.setCanceledOnTouchOutside(false);
        customizeDialog.setAdapter(mMusicDialogSongsAdapter);
        return customizeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new scroll listener is attached each time the view is created.
        setListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setListener() {
        customizeDialog.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is fetched only once scrolling stops and onScroll has flagged the end of
                // the list.
                if (shouldLoadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    try {
                        pullMoreData();
                    } catch (ILInvalidArgumentException e) {
                        Log.e(LogUtils.FragmentDialogSongs, "ILInvalidArgumentException", e);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Cleared on every scroll callback, so the flag stays true only while the last row
                // is visible.
                shouldLoadData = false;
                LogUtils.printLog(LogUtils.FragmentMusicSongs, "firstVisibleItem - " + firstVisibleItem
                        + " visibleItemCount - " + visibleItemCount + " totalItemCount - " + totalItemCount);
                // For example, first visible 15 plus 5 visible equals 20 total rows, so the end is
                // reached; with 57 total items, 20 < 57 flags another page.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (customizeDialog.getListView().getCount() < mTotalNumItems) {
                        shouldLoadData = true;
                    } else {
                        shouldLoadData = false;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Delete given songs from DB.
     */

    private void deleteDBSongs(List<ILPlayListSongs> deleteSongs) {
        for (ILPlayListSongs song : deleteSongs) {
            ILPlayListInfoDAO.deletePlayListSongs(getActivity(), song);
        }
    }

    /**
     * insert received songs information to local DB
     */

    private void insertDBSongs(List<ILPlayListSongs> addSongs, int playlist_id) {
        for (int i = 0; i < addSongs.size(); i++) {
            // Create the new play list entry to write in DB.
            ILPlayListSongs playListSongsInfo = new ILPlayListSongs();
            playListSongsInfo.playlist_id = playlist_id;
            playListSongsInfo.song_title = addSongs.get(i).song_title;
            playListSongsInfo.song_path = addSongs.get(i).song_path;
            ILPlayListInfoDAO.insertPlayListSongs(getActivity(), playListSongsInfo);
        }
    }

    /**
     * Builds the progress dialog from the static mContext, so it needs a constructor to have run
     * first.
     */
    public static void setLoadingDialog(String message, boolean cancelable) {
        removeDialog();
        pLoadingDialog = new ProgressDialog(mContext);
        pLoadingDialog.setCancelable(cancelable);
        pLoadingDialog.setMessage(message);
        pLoadingDialog.show();
    }

    public static void removeDialog() {
        if (pLoadingDialog != null) {
            pLoadingDialog.dismiss();
        }
    }

    public interface ILDialog {
        public void setOkListener();

        public void dismissListener();
    }

    /**
     * Ok button action
     */

    private View.OnClickListener addNewSongsOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int playlist_id;
            // The selection includes the songs that loadSongsFromDBPlaylist pre-checked, so songs
            // left checked are not re-inserted.
            List<ILPlayListSongs> SelectSongsList = mMusicDialogSongsAdapter.getSecletedSongList();
            List<ILPlayListInfo> AllPlayListInfo = ILPlayListInfoDAO.queryAllPlayListInfo(getActivity());
            // A new playlist takes the id of the first entry returned by queryAllPlayListInfo.
            if (isNewPlaylist()) {
                mPlayListId = AllPlayListInfo.get(0).playlist_id;
            }
            if (AllPlayListInfo.size() > 0) {
                List<ILPlayListSongs> originList = ILPlayListInfoDAO.querySongsByPlyId(getActivity(), mPlayListId);
                if (originList == null) {
                    originList = new ArrayList<ILPlayListSongs>();
                }
                // Songs saved for the playlist but now unchecked are deleted; checked songs not
                // yet saved are added, e.g. saved {a, b} and checked {b, c} delete a and insert c.
                List<ILPlayListSongs> deleteSongs = ComplementSongs(originList, SelectSongsList);
                List<ILPlayListSongs> addSongs = ComplementSongs(SelectSongsList, originList);
                // The playlist id of the songs loaded at construction is preferred; without any,
                // the current mPlayListId is used.
                if (mPlayListSongs.size() == 0) {
                    playlist_id = mPlayListId;
                } else {
                    playlist_id = mPlayListSongs.get(0).playlist_id;
                }
                if (originList != null) {
                    deleteDBSongs(deleteSongs);
                }
                insertDBSongs(addSongs, playlist_id);
                // The activity's music list and playlist detail are refreshed only while the
                // fragment is still attached.
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).refreshMusicAdapter();
                    ((MainActivity) getActivity()).refreshPlayListDetail();
                }
            }
            // The dialog is dismissed and the callback notified even when no playlist exists and
            // nothing was written.
            customizeDialog.dismiss();
            if (mCallback != null) {
                mCallback.dismissListener();
            }
            LogUtils.printApplauseLog("Music Add Songs in playlist ", "Music Add Songs in playlist ");
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((MainActivity) mContext).doNegativeClick();
            // The owner is notified after MainActivity handles the negative click and before the
            // dialog closes.
            if (mCallback != null) {
                mCallback.dismissListener();
            }
            customizeDialog.dismiss();
        }
    };

    /**
     * Requests the next 20 items from mStartIndexItem; the results arrive in
     * pagingCompleteListener.
     */
    private void pullMoreData() throws ILInvalidArgumentException {
        ILItemNumInfo itemNumInfo = new ILItemNumInfo();
        itemNumInfo.request.startIndex = mStartIndexItem;
        itemNumInfo.request.numberOfItems = NUMBER_ITEMS_PAGE;
        mFileRoot.listMusicWithPage(itemNumInfo, pagingCompleteListener);
    }

    ILFileService.OnPagingListCompleteListener pagingCompleteListener = new ILFileService.OnPagingListCompleteListener() {
        @Override
        public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {
            if (error == null) {
                // The next request starts after the items just returned, which pullMoreData reads.
                mStartIndexItem = itemNumInfo.request.startIndex + itemNumInfo.response.totalNumberOfChildren;
                mTotalNumItems = itemNumInfo.response.totalNumberOfItems;
                LogUtils.printLog("onComplete", "dialogsong " + mTotalNumItems);
                ToastMessage.showToastMessage(mContext, "total dialogsong " + mTotalNumItems);

                // The page is posted to fileHandler rather than given to the adapter directly, so
                // the adapter is changed on the thread whose looper fileHandler uses.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = (List<ILEntry>) fileList;
                fileHandler.sendMessage(msg);

            } else {
                if (error instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, error.toString());
                } else {
                    DialogFactory.showErrorMessage(
                            mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
                }
            }
            // MainActivity's loading dialog, shown by setLoadingData, is removed whether the
            // request succeeded or failed.
            MainActivity.removeDialog();
        }
    };

    private Handler fileHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // mFileList is cleared so it holds only the newest page when it is passed to
                    // the adapter.
                    List<ILEntry> fileList = new ArrayList<ILEntry>();
                    fileList.addAll((List<ILEntry>) msg.obj);

                    mFileList.clear();
                    for (int i = 0; i < fileList.size(); i++) {
                        mFileList.add((ILEntry) fileList.get(i));
                    }

                    for (ILEntry file : mFileList) {
                        LogUtils.printLog(LogUtils.FragmentDialogSongs, file.getPath());
                    }

                    mMusicDialogSongsAdapter.addData(mFileList);
                    LogUtils.printLog(LogUtils.FragmentDialogSongs, "new Adapter");
                    // The list redraws only after notifyDataSetChanged, once the page is in the
                    // adapter.
                    mMusicDialogSongsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Shows MainActivity's non-cancelable loading dialog and requests the first page from index 0;
     * pagingCompleteListener removes the dialog when the response arrives.
     */
    public void setLoadingData() {

        mFileList.clear();

        MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
        ILItemNumInfo itemNumInfo = new ILItemNumInfo();
        itemNumInfo.request.startIndex = 0;
        itemNumInfo.request.numberOfItems = NUMBER_ITEMS_PAGE;
        mFileRoot.listMusicWithPage(itemNumInfo, pagingCompleteListener);
    }

    TextView tvItemName;
    ImageView ivIcon;

    /**
     * The callback must be set before OK or Cancel is pressed for dismissListener to be called.
     */
    public void init(ILDialog listAdapterCallbacks) {
        mCallback = listAdapterCallbacks;
    }

    /**
     * Dismisses and re-shows the dialog built in onCreateDialog, so it must run after that method
     * has created customizeDialog.
     */
    public void createDialog() {
        ToastMessage.showToastMessage(mContext, "create");
        customizeDialog.dismiss();
        customizeDialog.show();
        customizeDialog.createDialog();
    }
}
