/*
 * Shows music playlists through a MusicPlayListAdapter built from the context, handler and file
 * service passed to the constructor. onCreateView builds the adapter and shows the no-data text if
 * it is empty. refreshAdapter reloads by replacing the adapter and then shows or hides that text.
 * Search text goes to the adapter's own filter.
 */
package com.belvelix.ui.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.util.LogUtils;

@SuppressLint("ValidFragment")
public class FragmentMusicPlayList extends Fragment {
    private MusicPlayListAdapter mMusicPlaylistAdapter;
    private Context mContext;
    private ILFileService mFileRoot;
    private Handler mHandler;
    private ListView mListView;
    private TextView noData;
    private boolean mSelectAll;

    /**
     * With this constructor the context, handler and service stay null and are passed on as null
     * to the adapter.
     */
    public FragmentMusicPlayList() {
    }

    public FragmentMusicPlayList(Context context, Handler handler, ILFileService root) {
        CurrentMode.currentMode = 13;
        mContext = context;
        this.mFileRoot = root;
        this.mHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMusicPlaylistAdapter = new MusicPlayListAdapter(mContext, mHandler, mFileRoot);
        View rootView = inflater.inflate(R.layout.music_artist_album_genre, container, false);
        noData = (TextView) rootView.findViewById(R.id.nodata);
        mListView = (ListView) rootView.findViewById(R.id.musiclistview);
        mListView.setAdapter(mMusicPlaylistAdapter);
        // Only shown here; refreshAdapter hides it again once playlists exist.
        if (mMusicPlaylistAdapter.getCount() == 0) {
            noData.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Must be called after onCreateView, because noData is set there and used without a check.
     */
    public void refreshAdapter() {
        mMusicPlaylistAdapter = new MusicPlayListAdapter(mContext, mHandler, mFileRoot);
        if (mListView != null) {
            mListView.setAdapter(mMusicPlaylistAdapter);
        }
        if (mMusicPlaylistAdapter.getCount() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Filtering happens entirely inside the adapter.
     */
    public void searchFileList(String typeText, boolean searchFocus) {
        if (mMusicPlaylistAdapter != null)
            mMusicPlaylistAdapter.searchFileList(typeText);
        LogUtils.printApplauseLog("Music Search", FileRoot.getMusicPage() + " Music Search " + typeText);
    }

    /**
     * Unlike the genre detail view, this shows the action bar home button and sets the music
     * title.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.printLog(LogUtils.FragmentMusicPlayList, "onResume");
        ((MainActivity) getActivity()).changeActionBarHomeButton(true);
        ((MainActivity) getActivity()).setActionBarTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutMusic));
    }

    /**
     * Requires the adapter from onCreateView.
     */
    public void selectAll() {
        mMusicPlaylistAdapter.selectAll();
    }
}
