/*
 * Supplies the five music tabs to a view pager and routes tab commands (load, select all, search,
 * list refresh) to the fragment for that tab. In every switch, index 0 is FragmentMusicArtist, 1
 * FragmentMusicAlbum, 2 FragmentMusicSongs, 3 FragmentMusicPlayList and 4 FragmentMusicGenre.
 * Fragments are created lazily and cached in fields, so later calls reach the same instance. Most
 * commands skip a tab whose fragment is not built yet. startLoadingData records the current tab in
 * mPosition, and searchFile uses it to pick its target.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILFileService;
import com.belvelix.util.LogUtils;

import java.util.List;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private FragmentMusicPlayList mMusicPlayListFragment;
    private FragmentMusicArtist mMusicArtistFragment;
    private FragmentMusicAlbum mMusicAlbumFragment;
    private FragmentMusicSongs mMusicSongsFragment;
    private FragmentMusicGenre mMusicGenreFragment;

    /**
     * The constructor replaces this handler with its handler argument, and that argument is what
     * every fragment receives.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mHandler.sendMessage(msg);
            notifyDataSetChanged();
        }
    };
    private ILFileService mFileRoot;
    /**
     * Tab last passed to startLoadingData or setPosition. Until then it is -1, so the first
     * startLoadingData call always loads and searchFile does nothing.
     */
    private int mPosition = -1;

    public TabsPagerAdapter(Context context ,FragmentManager fm, Handler handler, ILFileService fileRoot) {
        super(fm);

        mHandler = handler;
        mContext = context;
        this.mFileRoot = fileRoot;
    }

    /**
     * Returns the cached fragment for the index, built on first request with the shared context,
     * handler and file service. The album, songs and genre constructors can throw
     * ILInvalidArgumentException, whose stack trace is printed. Any index outside 0..4 is recorded
     * as the music tab, logged, and answered with null.
     */
    @Override
    public Fragment getItem(int index) {

        LogUtils.printLog("MainActivity", "TabsPagerAdapter - " + index);

        switch (index) {
            case 0:
                if (mMusicArtistFragment == null) {
                    mMusicArtistFragment = new FragmentMusicArtist(mContext, mHandler,mFileRoot);
                }
                return mMusicArtistFragment;
            case 1:

                try {
                    if (mMusicAlbumFragment == null) {
                        mMusicAlbumFragment = new FragmentMusicAlbum(mContext, mHandler,mFileRoot);
                    }
                    return mMusicAlbumFragment;
                } catch (ILInvalidArgumentException e) {
                    e.printStackTrace();
                }

            case 2:
                try {
                    if (mMusicSongsFragment == null) {
                        mMusicSongsFragment = new FragmentMusicSongs(mContext, mHandler,mFileRoot);
                    }
                    return mMusicSongsFragment;

                } catch (ILInvalidArgumentException e) {
                    e.printStackTrace();
                }

            case 3:
                if (mMusicPlayListFragment == null) {
                    mMusicPlayListFragment = new FragmentMusicPlayList(mContext, mHandler,mFileRoot);
                }
                return mMusicPlayListFragment;

            case 4:
                try {
                    if (mMusicGenreFragment == null) {
                        mMusicGenreFragment = new FragmentMusicGenre(mContext, mHandler,mFileRoot);
                    }

                } catch (ILInvalidArgumentException e) {
                    e.printStackTrace();
                }
                return mMusicGenreFragment;
            default:
                FileRoot.setMusicTab(index);
                LogUtils.printApplauseLog(FileRoot.getMusicPage().toString(), FileRoot.getMusicPage().toString());
                break;
        }

        return null;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 5;
    }

    /**
     * Asks the fragment for tabPosition to reload. The play list tab refreshes its adapter
     * instead. Unbuilt fragments and unknown positions are ignored.
     */
    public void refreshAdapter(int tabPosition) throws ILInvalidArgumentException {
        switch (tabPosition) {
            case 0:
                if (mMusicArtistFragment != null) {
                    mMusicArtistFragment.setLoadingData();
                }
                break;
            case 1:
                if (mMusicAlbumFragment != null) {
                    mMusicAlbumFragment.setLoadingData();
                }
                break;
            case 2:
                if (mMusicSongsFragment != null) {
                    mMusicSongsFragment.setLoadingData();
                }
                break;
            case 3:
                if (mMusicPlayListFragment != null) {
                    mMusicPlayListFragment.refreshAdapter();
                }
                break;

            case 4:
                if (mMusicGenreFragment != null) {
                    mMusicGenreFragment.setLoadingData();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Toggles select-all on the given tab's fragment, if that fragment has been built.
     */
    public void selectAll(int tabPosition) throws ILInvalidArgumentException {
        switch (tabPosition) {
            case 0:
                if (mMusicArtistFragment != null) {
                    mMusicArtistFragment.selectAll();
                }
                break;
            case 1:
                if (mMusicAlbumFragment != null) {
                    mMusicAlbumFragment.selectAll();
                }
                break;
            case 2:
                if (mMusicSongsFragment != null) {
                    mMusicSongsFragment.selectAll();
                }
                break;
            case 3:
                if (mMusicPlayListFragment != null) {
                    mMusicPlayListFragment.selectAll();
                }
                break;

            case 4:
                if (mMusicGenreFragment != null) {
                    mMusicGenreFragment.selectAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads only when the tab changes, so calling twice with 2 loads once. Songs and genre
     * fragments are created here if missing. Artist and album load only if getItem already built
     * them, and tab 3 loads nothing. On a change the tab is also recorded in FileRoot and logged.
     */
    public void startLoadingData(int position) throws ILInvalidArgumentException {

        if (mPosition != position) {
            LogUtils.printLog(LogUtils.FragmentMusicArtist, "startLoadingData" + position + " " + mPosition);
            switch (position) {
                case 0:

                    if (mMusicArtistFragment != null) {
                        mMusicArtistFragment.setLoadingData();
                    }
                    break;
                case 1:
                    if (mMusicAlbumFragment != null) {
                        mMusicAlbumFragment.setLoadingData();
                    }
                    break;
                case 2:
                    if (mMusicSongsFragment == null) {
                        mMusicSongsFragment = new FragmentMusicSongs(mContext, mHandler,mFileRoot);
                    }
                    mMusicSongsFragment.setLoadingData();
                    break;


                case 4:
                    if (mMusicGenreFragment == null) {
                        mMusicGenreFragment = new FragmentMusicGenre(mContext, mHandler,mFileRoot);
                    }
                    mMusicGenreFragment.setLoadingData();
                    break;

                default:
                    break;
            }

            FileRoot.setMusicTab(position);
            LogUtils.printApplauseLog(FileRoot.getMusicPage().toString(), FileRoot.getMusicPage().toString());
        }
        // Stored even when unchanged, so the position becomes the current tab that searchFile
        // targets.
        mPosition = position;
    }

    /**
     * Sets the current tab without loading, so a later startLoadingData call with the same
     * position does nothing.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Passes the search text and focus flag only to the fragment of the current tab.
     */
    public void searchFile(String typeText, boolean searchFocus) {

        switch (mPosition) {
            case 0:
                if (mMusicArtistFragment != null) {
                    mMusicArtistFragment.searchFileList(typeText, searchFocus);
                }
                break;
            case 1:
                if (mMusicAlbumFragment != null) {
                    mMusicAlbumFragment.searchFileList(typeText, searchFocus);
                }
                break;
            case 2:
                if (mMusicSongsFragment != null) {
                    mMusicSongsFragment.searchFileList(typeText, searchFocus);
                }
                break;
            case 3:
                if (mMusicPlayListFragment != null) {
                    mMusicPlayListFragment.searchFileList(typeText, searchFocus);
                }
                break;

            case 4:
                if (mMusicGenreFragment != null) {
                    mMusicGenreFragment.searchFileList(typeText, searchFocus);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the per-tab refreshAdapter, this updates every built fragment with the new list. The
     * play list fragment refreshes without receiving the list.
     */
    public void refreshAdapter(List<ILEntry> list) {

        if (mMusicPlayListFragment != null) {
            mMusicPlayListFragment.refreshAdapter();
        }

        if (mMusicArtistFragment != null) {
            mMusicArtistFragment.refreshAdapter(list);
        }

        if (mMusicAlbumFragment != null) {

            mMusicAlbumFragment.refreshAdapter(list);
        }

        if (mMusicSongsFragment != null) {
            mMusicSongsFragment.refreshAdapter(list);
        }

        if (mMusicGenreFragment != null) {

            mMusicGenreFragment.refreshAdapter(list);
        }
    }
}
