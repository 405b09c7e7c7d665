/*
 * Shows the songs of one stored playlist in a list and starts their playback. The constructor
 * loads the playlist's song records through the DAO, wraps them in an adapter, and turns each
 * record's path into a local or network file entry, depending on the file service passed in.
 * onCreateView binds the adapter to the list view, and onActivityCreated then attaches the click
 * handlers to views inflated there. refreshAdapter reloads the records and rebuilds both the
 * adapter and the entry list, and shuffle-all hands that entry list to the audio player activity.
 */
package com.belvelix.ui.music;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.dao.ILPlayListSongs;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILNetFile;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.ILCredential;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All inputs arrive through this constructor rather than an arguments Bundle, and the lint
 * suppression silences the warning about that.
 */
@SuppressLint("ValidFragment")
public class FragmentMusicPlayListDetail extends Fragment {
    private ListView mListView;
    private int mPlayListId;
    /**
     * The same list object is handed to every adapter built here, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<ILPlayListSongs> mPlayListSongsAryList;
    private MusicPlayListDetailAdapter mMusicPlayListDetailAdapter;
    private Context mContext;
    private Handler mHandler;
    private boolean mSelectAll;
    private LinearLayout addNewSongs;
    private LinearLayout shuffleAll;
    private ILFileService mFileRoot;
    /**
     * Holds one file entry per song record, in the same order, and is what the player receives.
     */
    protected List<ILEntry> mFileList;

    public FragmentMusicPlayListDetail(Context context, int playListId, Handler handler, ILFileService fileRoot) {
        CurrentMode.currentMode = 36;
        mHandler = handler;
        mContext = context;
        mFileRoot = fileRoot;

        mPlayListId = playListId;

        mFileList = new ArrayList<ILEntry>();
        mPlayListSongsAryList = new ArrayList<ILPlayListSongs>();
        mPlayListSongsAryList.clear();
        // The query runs twice, once for the null test and once for the copy, and a null result
        // leaves the song list empty.
        if (null != ILPlayListInfoDAO.querySongsByPlyId(context, playListId)) {
            mPlayListSongsAryList.addAll(ILPlayListInfoDAO.querySongsByPlyId(context, playListId));
        }
        LogUtils.printLog(LogUtils.FragmentMusicPlayListDetail, "playListId: " + mPlayListId);

        mMusicPlayListDetailAdapter = new MusicPlayListDetailAdapter(context, handler, mPlayListSongsAryList, fileRoot);
        mMusicPlayListDetailAdapter.notifyDataSetChanged();

        if (mPlayListSongsAryList != null) {
            changeToILEntryList(mPlayListSongsAryList);
        }
    }

    // Builds local or network file entries for the playlist songs, depending on the file service type
    private void changeToILEntryList(List<ILPlayListSongs> mPlayListSongsAryList) {
        // Cleared first so that a call from refreshAdapter replaces the old entries instead of
        // appending to them; entry i always matches song record i.
        mFileList.clear();

        ILCredential credential;
        // A local service's own credential is reused as is, while the network branch builds a new
        // credential from the service's ip, port, user name and password.
        if (mFileRoot instanceof ILLocalFileService) {
            credential = mFileRoot.getCredentail();
            LogUtils.printLog("playlist", "changeToILEntryList "+credential.getFileMountPath());
            if (mPlayListSongsAryList != null) {
                for (int i = 0; i < mPlayListSongsAryList.size(); i++) {
                    ILLocalFile item = new ILLocalFile(credential, mPlayListSongsAryList.get(i).song_path);
                    mFileList.add(item);
                    LogUtils.printLog(LogUtils.FragmentMusicPlayListDetail, "song_path " + mPlayListSongsAryList.get(i).song_path);

                }
            }
        } else {
            credential = new ILCredential(mFileRoot.getCredentail().getIp(), mFileRoot.getCredentail()
                    .getPort(), mFileRoot.getCredentail().getUserName(), mFileRoot.getCredentail()
                    .getUserPass());
            // Unlike the local branch, this loop has no null test, and both callers pass the
            // non-null field list.
            for (int i = 0; i < mPlayListSongsAryList.size(); i++) {
                ILNetFile neFile = new ILNetFile(credential, mPlayListSongsAryList.get(i).song_path);
                mFileList.add(neFile);
                LogUtils.printLog(LogUtils.FragmentMusicPlayListDetail, "song_path " + mPlayListSongsAryList.get(i).song_path);
            }
        }
    }

    /**
     * Needs addNewSongs and shuffleAll, which exist only after onCreateView, so it is called from
     * onActivityCreated.
     */
    private void setListener() {
        addNewSongs.setOnClickListener(addNewSongsListener);
        shuffleAll.setOnClickListener(shuffleAllListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.music_playlist_detail, container, false);

        shuffleAll = (LinearLayout) rootView.findViewById(R.id.shuffleallayout);
        mListView = (ListView) rootView.findViewById(R.id.listView1);
        addNewSongs = (LinearLayout) rootView.findViewById(R.id.addsongslayout);
        // Uses the adapter created in the constructor, or by an earlier refreshAdapter call.
        mListView.setAdapter(mMusicPlayListDetailAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    /**
     * Uses getActivity() for the query, so the fragment must be attached, and the new adapter is
     * set on the list only once the view exists.
     */
    public void refreshAdapter() {
        CurrentMode.currentMode = 40;
        mPlayListSongsAryList.clear();
        if (null != ILPlayListInfoDAO.querySongsByPlyId(getActivity(), mPlayListId)) {
            mPlayListSongsAryList.addAll(ILPlayListInfoDAO.querySongsByPlyId(getActivity(), mPlayListId));
        }

        mMusicPlayListDetailAdapter = new MusicPlayListDetailAdapter(mContext, mHandler, mPlayListSongsAryList,
                mFileRoot);
        if (mListView != null) {
            mListView.setAdapter(mMusicPlayListDetailAdapter);
        }
        mMusicPlayListDetailAdapter.notifyDataSetChanged();
        changeToILEntryList(mPlayListSongsAryList);
    }

    private View.OnClickListener addNewSongsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).addPlayListFinish(mPlayListId, "");
        }
    };

    private View.OnClickListener shuffleAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            playSongs(0);
        }

    };

    /**
     * Shows a loading dialog, then sends the entry list, the start index and a shuffle flag to
     * AudioPlayerActivity under keys read from string resources. For example, shuffle-all calls
     * playSongs(0), so playback starts at entry 0 with shuffle set to true.
     */
    private void playSongs(int i) {
        MainActivity.setLoadingDialog(mContext.getResources()
                .getString(R.string.ILMessageTipLoading), false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast holds because mFileList is always created as an ArrayList in the constructor.
        bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath),
                (ArrayList) mFileList);
        bundle.putInt(mContext.getResources().getString(R.string.musicindex), i);
        bundle.putBoolean(mContext.getResources().getString(R.string.musicShuffleAll), true);
        intent.putExtras(bundle);
        intent.setClass(mContext, AudioPlayerActivity.class);
        mContext.startActivity(intent);
    }

    public void selectAll() {
        // Acts on whichever adapter was created most recently, in the constructor or in
        // refreshAdapter.
        mMusicPlayListDetailAdapter.selectAll();
    }

}
