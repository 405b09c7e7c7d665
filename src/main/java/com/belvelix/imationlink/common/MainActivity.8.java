package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentDialogServerFilesList;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.ui.files.FragmentListFilesV2;
import com.belvelix.ui.files.FragmentServerListFiles;
import com.belvelix.ui.music.FragmentMusicArtistAlbumDetail;
import com.belvelix.ui.music.FragmentMusicGenreDetail;
import com.belvelix.ui.music.FragmentMusicPlayListDetail;
import com.belvelix.ui.music.TabsPagerAdapter;
import com.belvelix.ui.photo.AnimationWork;
import com.belvelix.ui.photo.FragmentGridPhoto;
import com.belvelix.ui.photo.FragmentListPhoto;
import com.belvelix.ui.photo.FragmentSlidePhoto;
import com.belvelix.ui.photo.FragmentSlideShow;
import com.belvelix.ui.video.FragmentGridVideo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity behind the navigation drawer. Most actions are routed by checking the runtime type of
 * mFragment or the value of CurrentMode.currentMode, and a type that matches no branch is ignored.
 */
public class MainActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActionBar.TabListener {

    // view pager
    private static TabsPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Page of the music pager that the refresh and select-all calls switch back to before they
     * touch the adapter.
     */
    public static int mMusicCurrentPageSelected;

    private static Context mContext;

    private static NavigationDrawerFragment mNavigationDrawerFragment;

    private Fragment mFragment;

    // save the fragment instance
    private ArrayList<Fragment> mFileInstanceAryList;
    /**
     * This list and mFileInstanceAryList are used as stacks: the last element is the list fragment
     * the calls here act on.
     */
    private ArrayList<Fragment> mFilesServerInstanceAryList;
    private ArrayList<FragmentDialogFilesList> mDialogInsList;
    private ArrayList<FragmentDialogServerFilesList> mDialogServerInsList;

    // saves the selected photos for the operations
    private static List<ILEntry> mSrcOperateAryList;

    // search action
    private boolean mSearchFocus;

    /**
     * Written by the question dialog's spinner callback.
     */
    protected int _spinnerSelectPosition;

    private void clearMutipleSelectStatus() {
        if (mFragment instanceof FragmentGridPhoto) {
            ((FragmentGridPhoto) mFragment).clearMutipleSelectStatus();
        } else if (mFragment instanceof FragmentListPhoto) {
            ((FragmentListPhoto) mFragment).clearMutipleSelectStatus();
        } else if (mFragment instanceof FragmentGridVideo) {
            ((FragmentGridVideo) mFragment).clearMutipleSelectStatus();
        } else if (mFragment instanceof FragmentListFiles) {
            // The last element is the list fragment that gets cleared; an empty list clears
            // nothing.
            if (mFileInstanceAryList.size() > 0) {
                ((FragmentListFiles) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                        .clearMutipleSelectStatus();
            }
        } else if (mFragment instanceof FragmentListFilesV2) {
            if (mFileInstanceAryList.size() > 0) {
                ((FragmentListFilesV2) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                        .clearMutipleSelectStatus();
            }
        } else if (mFragment instanceof FragmentServerListFiles) {
            // Unlike the local lists, an empty server list falls back to clearing mFragment
            // itself.
            if (mFilesServerInstanceAryList.size() > 0) {
                ((FragmentServerListFiles) mFilesServerInstanceAryList
                        .get(mFilesServerInstanceAryList.size() - 1)).clearMutipleSelectStatus();
            } else {
                ((FragmentServerListFiles) mFragment).clearMutipleSelectStatus();
            }
        }
    }

    private MyListDynamicDialog localDeviceSelect;
    private ArrayList<ILEntry> photoEntryAryList;

    public void doNegativeClick() {
        // Every dialog is dismissed before the lists are emptied, so none is dropped while still
        // showing.
        for (int i = 0; i < mDialogServerInsList.size(); i++) {
            mDialogServerInsList.get(i).dismiss();
        }
        for (int i = 0; i < mDialogInsList.size(); i++) {
            mDialogInsList.get(i).dismiss();
        }
        if (mDialogInsList.size() > 0) {
            // Removing the list from itself empties it.
            mDialogInsList.removeAll(mDialogInsList);
        }
        if (mDialogServerInsList.size() > 0) {
            mDialogServerInsList.removeAll(mDialogServerInsList);
        }
        if (localDeviceSelect != null) {
            localDeviceSelect.dismiss();
        }
    }

    @Override
    public void refreshMusicViews(List<ILEntry> selectEntryAryList) {
        // Switch back to the saved music page before refreshing, so the refresh hits that page.
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);

        if (mFragment instanceof FragmentMusicArtistAlbumDetail) {
            ((FragmentMusicArtistAlbumDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicGenreDetail) {
            ((FragmentMusicGenreDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicPlayListDetail) {
            // A play-list detail is refreshed through refreshPlayListDetail and then still goes
            // through updateMusicAdapter.
            refreshPlayListDetail();
        }
        updateMusicAdapter();
    }

    // select all button by music & music detail
    public void selectAllMusic() {
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);

        if (mFragment instanceof FragmentMusicArtistAlbumDetail) {
            ((FragmentMusicArtistAlbumDetail) mFragment).selectAll();
        } else if (mFragment instanceof FragmentMusicGenreDetail) {
            ((FragmentMusicGenreDetail) mFragment).selectAll();
        } else if (mFragment instanceof FragmentMusicPlayListDetail) {
            ((FragmentMusicPlayListDetail) mFragment).selectAll();
        } else {
            // An ILInvalidArgumentException from selectAll is logged and otherwise ignored; the
            // pager is then not notified.
            try {
                if (mViewPagerAdapter != null) {
                    mViewPagerAdapter.selectAll(mMusicCurrentPageSelected);
                    mViewPagerAdapter.notifyDataSetChanged();
                }
            } catch (ILInvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateMusicAdapter() {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.refreshAdapter(mMusicCurrentPageSelected);
            mViewPagerAdapter.notifyDataSetChanged();
        }

        // stay in mode 13, otherwise fall back to the music mode (9)
        if (CurrentMode.currentMode != 13) {
            CurrentMode.currentMode = 9;
        }

        // refresh the action bar menu icon
        mNavigationDrawerFragment.updateActionBarMenuIcon();
    }

    /***
     * Sends the given files by e-mail through a chooser.
     *
     * @param context
     */
    public static void sendEmail(Context context, List<String> selectAryList) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        File fileIn;
        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : selectAryList) {
            fileIn = new File(file);
            // Each path becomes a file URI. An empty list still opens the chooser, with no
            // attachments.
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    private MyEditDialog passwordDialog;
    private ArrayList<String> confirmPasswordLabel;

    public void showConfirmPassWordDialog() {
        passwordDialog = new MyEditDialog(mContext, null);
        passwordDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPassWord));
        // Set the encrypt file tip wording
        confirmPasswordLabel = new ArrayList<>();
        confirmPasswordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPwd));
        confirmPasswordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIConfirmPassword));
        passwordDialog.setMessageLayout(confirmPasswordLabel, true);
        passwordDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                confirmPasswordListener);
        // Fields 0 and 1 match the two labels added above, and both get the same setting.
        passwordDialog.setInputTypePassword(0, 20);
        passwordDialog.setInputTypePassword(1, 20);
        passwordDialog.show();
    }

    protected MyEditDialog showQuestionDialog;
    private ArrayList<String> questionLabel;
    private MyEditDialog questionDialog;

    private void showQuestionDialog() {
        questionDialog = new MyEditDialog(mContext, null);
        questionDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSecurityquestion));
        // Set up the edit dialog
        questionLabel = new ArrayList<>();
        questionDialog.setMessage(getResources().getString(R.string.ILMessageTipSecurityQuestionMessage), false);

        questionLabel.add(getResources().getString(R.string.ILMessageCodeUIQuestion));
        questionLabel.add(getResources().getString(R.string.ILMessageCodeUIAnswer));
        questionDialog.setMessageLayout(questionLabel, false);

        // The question field is replaced by the spinner at index 0, whose choice goes into
        // _spinnerSelectPosition.
        questionDialog.setOneEditVisibility(false);

        questionDialog.setSpinnerLayout(0, new QuestionAdapter.ILQuestionChoose() {
            @Override
            public void select(int position) {
                LogUtils.printLog("spinner", "select - " + position);
                _spinnerSelectPosition = position;
            }
        });
        questionDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                questionOKListener);
        questionDialog.show();
    }

    // ****************Security folder********************//
    /**
     * Check if there is any encrypted files in Security folder.
     *
     * @return true - if there are files in security folder
     */
    private boolean hasEncFileInSecureFolder() {
        // True whenever a header is found, even if the folder holds nothing else.
        return ILUtil.getCHeaderInSecureFolder() != null;
    }

    private ArrayList<String> passwordLabel;

    public void showPassWordDialog() {
        passwordDialog = new MyEditDialog(mContext, null);
        // Set the encrypt file tip wording
        passwordLabel = new ArrayList<>();
        passwordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPwd));
        passwordDialog.setMessageLayout(passwordLabel, true);

        passwordDialog.setInputTypePassword(0, 20);
        passwordDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                securityPassWordListener);
        passwordDialog.addThirdButton(getResources().getString(R.string.ILMessageCodeUILayoutRecover),
                forgetPasswordListener);
        passwordDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPassWord));
        passwordDialog.show();
    }

    @Override
    public void refreshLocalFileViews(ILFolder currentFolder) {
        if (mFileInstanceAryList.size() > 0) {
            Fragment fragmentFile = mFileInstanceAryList.get(mFileInstanceAryList.size() - 1);
            // Any entry that is not a FragmentListFiles is cast to FragmentListFilesV2, so the
            // stack may hold only these two types.
            if (fragmentFile instanceof FragmentListFiles) {
                ((FragmentListFiles) fragmentFile).setAdapter(currentFolder);
            } else {
                ((FragmentListFilesV2) fragmentFile).setAdapter(currentFolder);
            }
        }
    }

    protected void refreshVideoViews(List<ILEntry> currentAryList) {
        if (mFragment instanceof FragmentGridVideo) {
            ((FragmentGridVideo) mFragment).refreshViews(currentAryList);
        }
    }

    @Override
    public void refreshNetFileViews(ILNetFolder currentNetFolder) {
        if (mFilesServerInstanceAryList.size() > 0) {
            try {
                ((FragmentServerListFiles) mFilesServerInstanceAryList.get(mFilesServerInstanceAryList.size() - 1))
                        .setAdapter(currentNetFolder);
            } catch (ILInvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // In mode 4, mFragment must be a FragmentGridPhoto or the cast throws.
        if (CurrentMode.currentMode == 4) {
            ((FragmentGridPhoto) mFragment).setRefreshAdapter();
        }
    }

    public void sortFileList(int resId) {
        // Sorting depends on the file service. A root that is neither local nor net sorts nothing.
        if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
            if (mFragment instanceof FragmentListFiles) {
                if (mFileInstanceAryList.size() > 0) {
                    ((FragmentListFiles) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                            .sortFileList(resId);
                }
            } else if (mFragment instanceof FragmentListFilesV2) {
                if (mFileInstanceAryList.size() > 0) {
                    ((FragmentListFilesV2) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                            .sortFileList(resId);
                }
            } else if (mFragment instanceof FragmentListPhoto) {
                ((FragmentListPhoto) mFragment).sortPhotos(resId);
            } else if (mFragment instanceof FragmentGridPhoto) {
                ((FragmentGridPhoto) mFragment).sortPhotos(resId);
            }
        } else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
            LogUtils.printLog("sortFileList", "Main");

            if (mFragment instanceof FragmentServerListFiles) {
                if (mFilesServerInstanceAryList.size() > 0) {
                    LogUtils.printLog("sortFileList",
                            "Main " + mFilesServerInstanceAryList.size());
                    ((FragmentServerListFiles) mFilesServerInstanceAryList
                            .get(mFilesServerInstanceAryList.size() - 1)).sortFileList(resId);
                }
            } else if (mFragment instanceof FragmentListPhoto) {
                ((FragmentListPhoto) mFragment).sortPhotos(resId);
            } else if (mFragment instanceof FragmentGridPhoto) {
                ((FragmentGridPhoto) mFragment).sortPhotos(resId);
            }
        }
    }

    @Override
    public void searchFileList(String newText, boolean focus) {
        LogUtils.printLog("actionbar", "searchFocus " + focus);
        mSearchFocus = focus;

        // local file
        if (CurrentMode.currentMode == 15) {
            // In mode 15 the local stack must not be empty, since get(size - 1) throws on an empty
            // list. Mode 28 below needs the same for the server stack.
            Fragment fragmentFile = mFileInstanceAryList.get(mFileInstanceAryList.size() - 1);
            if (fragmentFile instanceof FragmentListFiles) {
                ((FragmentListFiles) fragmentFile).searchFileList(newText, focus);
            } else {
                ((FragmentListFilesV2) fragmentFile).searchFileList(newText, focus);
            }
            // net file
        } else if (CurrentMode.currentMode == 28) {
            ((FragmentServerListFiles) mFilesServerInstanceAryList.get(mFilesServerInstanceAryList.size() - 1))
                    .searchFileList(newText, focus);

            // music
        } else if (CurrentMode.currentMode == 9
                || CurrentMode.currentMode == 13) {
            // The music pager adapter may not exist yet, and a search before then is dropped.
            if (mViewPagerAdapter != null) {
                mViewPagerAdapter.searchFile(newText, focus);
            }
        } else if (CurrentMode.currentMode == 43) {
            // Each mode below only searches when mFragment has the matching type; on a mismatch
            // nothing happens.
            if (mFragment instanceof FragmentMusicGenreDetail) {
                ((FragmentMusicGenreDetail) mFragment).searchFile(newText,
                        focus);
            }

            // photo
        } else if (CurrentMode.currentMode == 1
                || CurrentMode.currentMode == 2) {
            if (mFragment instanceof FragmentListPhoto) {
                ((FragmentListPhoto) mFragment).searchFile(newText, focus);
            }
        } else if (CurrentMode.currentMode == 3
                || CurrentMode.currentMode == 4) {
            if (mFragment instanceof FragmentGridPhoto) {
                ((FragmentGridPhoto) mFragment).searchFile(newText, focus);
            }
            // video
        } else if (CurrentMode.currentMode == 6) {
            if (mFragment instanceof FragmentGridVideo) {
                ((FragmentGridVideo) mFragment).searchFile(newText, focus);
            }
        }
        LogUtils.printLog(LogUtils.DRAWER,
                "onQueryTextChange - MAIN " + newText + " CurrentMode - " + CurrentMode.currentMode);
    }

    public void setSelectPhoto(ILEntry entry) {
        // The operation source always ends up holding just this one entry.
        mSrcOperateAryList.clear();
        mSrcOperateAryList.add(entry);
        mNavigationDrawerFragment.setSelectedPhoto(mSrcOperateAryList);
    }

    // ****************PHOTOS********************//
    public void setSlidePhoto(ILFileService fileRoot, ArrayList<ILEntry> photoAryList, int position,
            int firstVisibleItem, String from) {

        // The entries are copied into the activity's own list. That list is reused, not replaced,
        // so a slide fragment holding it sees the contents of the next call too.
        photoEntryAryList.clear();
        photoEntryAryList.addAll(photoAryList);
        mNavigationDrawerFragment.updateActionBarMenuIcon();

        // initial the index source data
        mNavigationDrawerFragment.setSrcOperateAryList(position, photoAryList.get(position));

        mSrcOperateAryList.clear();
        mSrcOperateAryList.add(photoAryList.get(position));

        slideFragment = new FragmentSlidePhoto(this, mHandler, fileRoot,
                photoEntryAryList,
                position, firstVisibleItem);

        ((FragmentSlidePhoto) slideFragment).setPhotoEntryList(photoEntryAryList, mSearchFocus);

        replaceFragment(slideFragment);

        // Read after the replace: with one or more back-stack entries the home button changes to
        // its non-root form.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            changeActionBarHomeButton(false);
        } else {
            changeActionBarHomeButton(true);
        }
        LogUtils.printApplauseLog("Photos One Photo View", "Photos One Photo View");
    }

    private FragmentSlideShow setPhotoShow;
    private Fragment slideFragment;

    public void setPhotoShow(AnimationWork.Type type, int slidePhotoInterval) {
        // The slideshow mode is set before the action bar icons are refreshed.
        CurrentMode.currentMode = 44;

        mNavigationDrawerFragment.updateActionBarMenuIcon();

        FragmentManager manager = getFragmentManager();

        boolean popupBack = false;

        // Pop until one back-stack entry remains. popupBack only records the last pop; if there
        // were one or no entries, nothing is popped and no slide fragment is created below. For
        // example, 3 entries mean two pops.
        while (manager.getBackStackEntryCount() > 1) {
            popupBack = manager.popBackStackImmediate();
        }

        if (popupBack) {

            // An existing slideFragment is kept as it is, so the type and interval passed in only
            // apply when one is built here.
            if (slideFragment == null) {
                slideFragment = new FragmentSlidePhoto(this, mHandler, FileRoot.getFileRoot(), type,
                        slidePhotoInterval);
                // With an empty photo list, the new fragment gets no entry list.
                if (photoEntryAryList.size() > 0) {
                    ((FragmentSlidePhoto) slideFragment).setPhotoEntryList(photoEntryAryList, mSearchFocus);
                }
                replaceFragment(slideFragment);
            }
        }

        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            changeActionBarHomeButton(false);
        } else {
            changeActionBarHomeButton(true);
        }
    }

    @Override
    public void refreshMusicAdapter() {
        LogUtils.printLog("changeMusicPageViews",
                "changeMusicPageViews - refreshMusicAdapter " + mMusicCurrentPageSelected + " "
                        + mFragment);
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);
        if (mFragment instanceof FragmentMusicArtistAlbumDetail) {
            ((FragmentMusicArtistAlbumDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicGenreDetail) {
            ((FragmentMusicGenreDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicPlayListDetail) {
            // A play-list detail skips updateMusicAdapter here, so neither the mode reset nor the
            // menu icon refresh runs.
            return;
        }
        updateMusicAdapter();
    }

}
