package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import com.belvelix.dao.ILPlayListInfo;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentDialogServerFilesList;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.ui.files.FragmentListFilesV2;
import com.belvelix.ui.files.FragmentServerListFiles;
import com.belvelix.ui.music.FragmentMusicArtistAlbumDetail;
import com.belvelix.ui.music.FragmentMusicGenreDetail;
import com.belvelix.ui.music.FragmentMusicPlayListDetail;
import com.belvelix.ui.music.TabsPagerAdapter;
import com.belvelix.ui.video.FragmentVideoDetail;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        ActionBar.TabListener {

    private static NavigationDrawerFragment mNavigationDrawerFragment;
    private static ActionBar mActionBar;
    /**
     * Static and shared by every instance. The handler clears and refills it in place rather than
     * replacing it, so anyone holding this reference sees the latest selection.
     */
    private static List<ILEntry> mSrcOperateAryList;
    private static Context mContext;
    /**
     * Holds the current copy or move destination; the handler keeps it at zero or one entry.
     */
    private List<ILEntry> mDesOperateAryList;
    private static TabsPagerAdapter mViewPagerAdapter;

    // Files and dialog Fragment
    private Fragment mFragment;
    private FragmentDialogFilesList mDialogFragment;
    private FragmentDialogServerFilesList mDialogServerFragment;
    private ArrayList<FragmentDialogFilesList> mDialogInsList;
    private ArrayList<FragmentDialogServerFilesList> mDialogServerInsList;

    // Files and dialog name
    private static String mListViewItem;
    private String mDialogServerBackName;
    /**
     * Static, so the server dialog numbering is shared by every instance of this activity and
     * continues across them.
     */
    private static int dialogServerSN = 0;

    // Files and dialog Fragment CurrentFolder and AllFolder
    private ILFolder mCurrentFolder;
    private ILNetFolder mCurrentNetFolder;
    private ILLocalFolder mToLocalFolder; // dialog
    private ILNetFolder mToNetFolder; // dialog

    // Files AllFolder
    private ArrayList<ILFolder> mCurrentFolderAryList;
    private ArrayList<ILNetFolder> mCurrentServerFolderAryList;
    private ArrayList<Fragment> mFileInstanceAryList;
    private ArrayList<Fragment> mFilesServerInstanceAryList;

    // Files and dialog ActionBar
    private ArrayList<String> mActionBarTitleAryLsit;

    // Music and video ViewPage
    private ViewPager mViewPager;

    private int detailPosition;
    private ArrayList<ILEntry> mDetailList;

    // Files Operator
    private FileOperateHelper.ILOperateMode operateMode;

    // for local device list
    protected ArrayList<ILLocalFileService> localDevice;
    /**
     * Index into localDevice for the drive whose dialog is being browsed.
     */
    private int mLocalDeviceItemClickPosition;

    // Reacts to UI events sent by the fragments, keyed by message code
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.printLog("actionbar",
                    "handler " + msg.what + " " + CurrentMode.currentMode);
            // Codes 1, 2, 4, 6, 7, 15, 16, 26, 28 and 43 record themselves in
            // CurrentMode.currentMode. Codes that return early never reach the shared menu and
            // home button update at the end.
            if (msg.what == 1) {
                CurrentMode.currentMode = 1;
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;
            } else if (msg.what == 2) {
                CurrentMode.currentMode = 2;
                mSrcOperateAryList.clear();
                // For this and the other selection codes msg.obj must be a List; a null obj makes
                // addAll throw.
                mSrcOperateAryList.addAll((List) msg.obj);
                mNavigationDrawerFragment
                        .setSelectedPhoto(mSrcOperateAryList);
                // must come after setSelectedPhoto so the menu matches the mode
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;
            } else if (msg.what == 4) {
                CurrentMode.currentMode = 4;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                return;

            } else if (msg.what == 7) {
                CurrentMode.currentMode = 7;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                return;

            } else if (msg.what == 6) {
                CurrentMode.currentMode = 6;
                mSrcOperateAryList.clear();
                return;

            } else if (msg.what == 10) {

                // Leaving the tabbed music view: the adapter position is reset to -1, the pager is
                // detached and the tabs removed before switching to standard navigation. Only then
                // is the detail fragment put in place of the popped one.
                mViewPagerAdapter.setPosition(-1);
                if (mViewPager != null)
                    mViewPager.setAdapter(null);
                mActionBar.removeAllTabs();
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

                mDetailList = new ArrayList<ILEntry>();
                mDetailList.addAll((List) msg.obj);
                detailPosition = msg.arg2;
                getFragmentManager().popBackStackImmediate();
                mFragment = new FragmentMusicArtistAlbumDetail(MainActivity.this,
                        FileRoot.getFileRoot(), mDetailList, mHandler,
                        detailPosition);
                mNavigationDrawerFragment.setSearchViewCollapse();

                replaceFragment(mFragment);

            } else if (msg.what == 43) {

                mViewPagerAdapter.setPosition(-1);
                CurrentMode.currentMode = 43;
                mViewPager.setAdapter(null);
                mActionBar.removeAllTabs();

                List<ILEntry> detailList = new ArrayList<ILEntry>();
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

                detailList.addAll((List) msg.obj);
                int position = msg.arg2;
                getFragmentManager().popBackStackImmediate();
                mFragment = new FragmentMusicGenreDetail(MainActivity.this,
                        FileRoot.getFileRoot(), detailList, mHandler, position);

                replaceFragment(mFragment);

            } else if (msg.what == 36) {
                mViewPagerAdapter.setPosition(-1);
                mViewPager.setAdapter(null);
                mActionBar.removeAllTabs();
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                int position = msg.arg1;
                String title = (String) msg.obj;
                getFragmentManager().popBackStackImmediate();
                mFragment = new FragmentMusicPlayListDetail(MainActivity.this,
                        position, mHandler, FileRoot.getFileRoot());

                replaceFragment(mFragment);

                setActionBarTitle(title);

                // Pushed so that back navigation can restore this title.
                mActionBarTitleAryLsit.add(title); // for actionbar back
                changeActionBarHomeButton(false);

            } else if (msg
                    .what == 39) {

                // The playlist rows are converted to ILEntry items for the file operations. The
                // drawer receives both the converted list and the raw playlist rows.
                List<ILPlayListInfo> mSelectedMusicItems = new ArrayList<ILPlayListInfo>();
                mSelectedMusicItems.addAll((List) msg.obj);

                mSrcOperateAryList.clear();
                mSrcOperateAryList
                        .addAll(ILUtil.musicPlayListchangeToILEntryList(
                                mContext, mSelectedMusicItems,
                                FileRoot.getFileRoot()));
                mNavigationDrawerFragment
                        .setSelectedMusicToOperate(mSrcOperateAryList);
                mNavigationDrawerFragment
                        .setSelectedPlayList(mSelectedMusicItems);

            } else if (msg.what == 48) {
                // The drawer gets its own copy. Clearing mSrcOperateAryList later does not empty
                // the list it was handed.
                List<ILEntry> mSelectedMusicItems = new ArrayList<ILEntry>();
                mSelectedMusicItems.addAll((List) msg.obj);
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll(mSelectedMusicItems);
                mNavigationDrawerFragment
                        .setSelectedMusicToOperate(mSelectedMusicItems);
            } else if (msg
                    .what == 38) {
                List<ILEntry> mSelectedMusicItems = new ArrayList<ILEntry>();
                for (int i = 0; i < ((List<ILEntry>) msg.obj).size(); i++) {
                    mSelectedMusicItems.add(((List<ILEntry>) msg.obj).get(i));
                }
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll(mSelectedMusicItems);
                LogUtils.printLog("musicselect", "MUSIC_SELECTED "
                        + mSrcOperateAryList.size());
                mNavigationDrawerFragment
                        .setSelectedMusicToOperate(mSrcOperateAryList);

            } else if (msg.what == 8) {

                Fragment videoFragment = new FragmentVideoDetail(
                        getApplicationContext(), mHandler);

                replaceFragment(videoFragment);
            } else if (msg.what == 21) {
                // Opening a server folder pushes onto three stacks together: the folder, its title
                // and its fragment. Back navigation relies on them staying the same depth.
                mCurrentNetFolder = (ILNetFolder) msg.obj;
                mCurrentServerFolderAryList.add(mCurrentNetFolder);

                mNavigationDrawerFragment
                        .setCurrentNetFolder(mCurrentNetFolder);

                setActionBarTitle(mCurrentNetFolder.getName());

                mActionBarTitleAryLsit.add(mCurrentNetFolder.getName()); // for actionbar back

                try {
                    mFragment = new FragmentServerListFiles(MainActivity.this,
                            mHandler, mCurrentNetFolder,
                            ILFileServiceMgr.getActiveNetFileService());

                    mFilesServerInstanceAryList.add(mFragment);
                    replaceFragment(mFragment);
                } catch (ILInvalidArgumentException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 22) {
                // Same three-stack push as for server folders, here for local folders.
                mCurrentFolder = (ILFolder) msg.obj;
                mCurrentFolderAryList.add(mCurrentFolder);
                mNavigationDrawerFragment.setCurrentLocalFolder(mCurrentFolder);

                setActionBarTitle(mCurrentFolder.getName());

                mActionBarTitleAryLsit.add(mCurrentFolder.getName()); // for actionbar back

                mFragment = new FragmentListFiles(MainActivity.this, mHandler,
                        mCurrentFolder, FileRoot.getFileRoot());
                mFileInstanceAryList.add(mFragment);
                replaceFragment(mFragment);

            } else if (msg.what == 99) {

                // Only the folder and title stacks grow here; no fragment is created or replaced.
                // The bar shows the folder name when the list has a parent folder and the SD card
                // label when it has none. Either way the folder name is pushed.
                mCurrentFolder = (ILFolder) msg.obj;
                mCurrentFolderAryList.add(mCurrentFolder);
                mNavigationDrawerFragment.setCurrentLocalFolder(mCurrentFolder);

                if (mFragment instanceof FragmentListFilesV2) {

                    if (((FragmentListFilesV2) mFragment).hasParentFolder()) {
                        setActionBarTitle(mCurrentFolder.getName());
                    } else {
                        setActionBarTitle(getResources()
                                .getString(
                                        R.string.ILMessageCodeUILayoutSDCard));
                    }
                }


                mActionBarTitleAryLsit.add(mCurrentFolder.getName()); // for actionbar back

            } else if (msg.what == 25) {

                // The topmost local dialog is refreshed before the click is handled, even when the
                // click closes it.
                if (mDialogInsList.size() > 0) {
                    mDialogInsList.get(mDialogInsList.size() - 1)
                            .setRefreshAdapter();
                }

                checkIfContactFile();

                if (msg.obj instanceof ILFolder) {

                    ILFolder currentFolder = (ILFolder) msg.obj;
                    // A secure folder opens a password flow instead of a nested dialog. The
                    // password dialog is chosen when the secure folder is empty. The confirm
                    // dialog is chosen when it holds encrypted files. Any other case shows an
                    // error. The return skips the destination update below, so the previous
                    // destination stays.
                    if (ILUtil.checkIfSecureFolderToShowPassWord(currentFolder)) {

                        try {

                            if (ILUtil.isSecureFolderEmpty()) {
                                showConfirmPassWordDialog();
                            } else if (hasEncFileInSecureFolder()) {
                                showPassWordDialog();
                            } else {
                                DialogFactory.showErrorMessage(getString(R.string.ILMessageTipContainsUnencFile), MainActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    } else {
                        try {

                            // Only the log is guarded by the size check; the device lookup below
                            // uses the same index directly.
                            if (localDevice.size() > mLocalDeviceItemClickPosition)
                                LogUtils.printLog("localDevice", localDevice
                                        .size()
                                        + " "
                                        + localDevice
                                        .get(mLocalDeviceItemClickPosition)
                                        .getName());

                            mDialogFragment = new FragmentDialogFilesList(
                                    MainActivity.this, mHandler, currentFolder,
                                    getResources()
                                            .getString(
                                                    R.string.ILMessageCodeUILayoutSelectDrive),
                                    localDevice
                                            .get(mLocalDeviceItemClickPosition));

                            FragmentTransaction ft = getFragmentManager()
                                    .beginTransaction();
                            FragmentDialogFilesList prev = (FragmentDialogFilesList) getFragmentManager()
                                    .findFragmentByTag("dialog");
                            if (prev != null) {
                                ft.remove(prev);
                            }

                            ft.addToBackStack(null);

                            launchDialogFiles();

                        } catch (ILInvalidArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                } else {

                    if (getFragmentManager().getBackStackEntryCount() >= 1) {
                        mDialogInsList.get(mDialogInsList.size() - 1)
                                .dismiss();
                        mDialogInsList.remove(mDialogInsList.size() - 1);
                    }
                }

                // The destination list is rebuilt here and always ends with at most one entry: the
                // clicked item if there is one, otherwise the current folder of the topmost
                // dialog, and that folder only when more than one dialog is open.
                if (msg.obj != null) {
                    mDesOperateAryList.clear();
                    mDesOperateAryList.add((ILEntry) msg.obj);
                } else {
                    mDesOperateAryList.clear();
                    if (mDialogInsList.size() > 1) {
                        mDesOperateAryList.add(mDialogInsList
                                .get(mDialogInsList.size() - 1)
                                .getmCurrentFolder());
                    }

                }

                if (mDesOperateAryList.size() > 0
                        && mDesOperateAryList != null
                        && mDesOperateAryList.get(mDesOperateAryList.size() - 1) != null) {

                    // mToLocalFolder changes only when the last destination is a local folder;
                    // after a file click or an empty destination it keeps the folder chosen
                    // before.
                    if (mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                            .isFolder()
                            && mDesOperateAryList
                            .get(mDesOperateAryList.size() - 1) instanceof ILLocalFolder) {
                        mToLocalFolder = (ILLocalFolder) mDesOperateAryList
                                .get(mDesOperateAryList.size() - 1);
                    }
                }

                LogUtils.printLog("setfolder", "localfolder "
                        + mToLocalFolder);
                ToastMessage.showToastMessage(mContext,
                        "DIALOG_FILE_LOCAL_ITEM_CLICK ");
                return;

            } else if (msg.what == 24) {
                if (mDialogServerInsList.size() > 0) {
                    mDialogServerInsList.get(mDialogServerInsList.size() - 1)
                            .setRefreshAdapter();

                }

                checkIfContactFile();

                if (msg.obj instanceof ILNetFolder) {

                    try {

                        ILNetFolder currentFolder = (ILNetFolder) msg.obj;

                        Bundle bundleArgs = new Bundle();
                        // The counter is static and never reset here, so every server dialog gets
                        // a new number, used both as the DIALOGSTACKNAME argument and as the show
                        // tag. For example, the third server folder opened gets the tag "3".
                        dialogServerSN++;
                        bundleArgs.putInt(
                                "DIALOGSTACKNAME",
                                dialogServerSN);
                        mDialogServerBackName = String.valueOf(dialogServerSN);

                        mDialogServerFragment = new FragmentDialogServerFilesList(
                                MainActivity.this, mHandler, currentFolder,
                                getResources()
                                        .getString(
                                                R.string.ILMessageCodeUILayoutSelectDrive));
                        mDialogServerFragment.setArguments(bundleArgs);
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        Fragment prev = getFragmentManager()
                                .findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }

                        ft.addToBackStack(null);
                        mDialogServerFragment.show(ft, mDialogServerBackName);
                        mDialogServerInsList.add(mDialogServerFragment);

                    } catch (ILInvalidArgumentException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (getFragmentManager().getBackStackEntryCount() >= 1) {
                        mDialogServerInsList.get(
                                mDialogServerInsList.size() - 1).dismiss();
                        mDialogServerInsList
                                .remove(mDialogServerInsList.size() - 1);
                    }
                }
                // Same destination rule as for local dialogs: the clicked entry, otherwise the
                // topmost server dialog's folder when more than one is open, otherwise nothing.
                if (msg.obj != null) {
                    mDesOperateAryList.clear();
                    mDesOperateAryList.add((ILEntry) msg.obj);
                } else {
                    mDesOperateAryList.clear();
                    if (mDialogServerInsList.size() > 1) {
                        mDesOperateAryList.add(mDialogServerInsList
                                .get(mDialogServerInsList.size() - 1)
                                .getmCurrentFolder());
                    }

                }

                if (mDesOperateAryList.size() > 0
                        && mDesOperateAryList
                        .get(mDesOperateAryList.size() - 1) != null) {

                    // mToNetFolder changes only for a net folder destination; otherwise the
                    // earlier choice stays.
                    if (mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                            .isFolder()
                            && mDesOperateAryList
                            .get(mDesOperateAryList.size() - 1) instanceof ILNetFolder) {
                        mToNetFolder = (ILNetFolder) mDesOperateAryList
                                .get(mDesOperateAryList.size() - 1);
                    }
                }

                LogUtils.printLog("setfolder", "netfolder "
                        + mToNetFolder);
                return;

            } else if (msg.what == 15) {
                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;
            } else if (msg.what == 16) {
                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;

            } else if (msg.what == 28) {


                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;


            } else if (msg.what == 26) {
                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;

            } else if (msg.what == 23) {

                // A destination picked outside the dialogs replaces any earlier one.
                mDesOperateAryList.clear();
                mDesOperateAryList.add((ILEntry) msg.obj);
                checkIfContactFile();
            } else if (msg.what == 27) {

                mDesOperateAryList.clear();
                mDesOperateAryList.add((ILEntry) msg.obj);
                checkIfContactFile();

            } else if (msg
                    .what == 29) {

                // Copy and move record the mode and the selected sources before the drive
                // selection dialog opens, so both are in place once a destination is picked.
                operateMode = FileOperateHelper.ILOperateMode.COPY;

                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;
            } else if (msg
                    .what == 30) {

                operateMode = FileOperateHelper.ILOperateMode.MOVE;

                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;

            } else if (msg
                    .what == 49) {
                // Only the selection is replaced. This code returns, while code 50 falls through
                // to the shared tail.
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                return;

            } else if (msg
                    .what == 31) {

                operateMode = FileOperateHelper.ILOperateMode.COPY;

                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;
            } else if (msg
                    .what == 32) {

                operateMode = FileOperateHelper.ILOperateMode.MOVE;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;

            } else if (msg
                    .what == 50) {
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);

            } else if (msg
                    .what == 51) {
                // Toggles the action bar visibility on every message with this code.
                if (getActionBar().isShowing()) {
                    getActionBar().hide();
                } else {
                    getActionBar().show();
                }
            }

            // Codes without a return reach this shared tail. It refreshes the menu for the code
            // and the title stack depth, then updates the home button.
            if (mActionBarTitleAryLsit != null) {
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
            }

            // The home button is managed only when the selected drawer item's name does not
            // contain the Music string. A folder list with a parent, or a non-empty back stack,
            // shows the back state. Otherwise the root state is shown.
            if (!mListViewItem
                    .contains(getResources().getString(
                            R.string.ILMessageCodeUILayoutMusic))) {

                if (mFragment instanceof FragmentListFilesV2) {

                    FragmentListFilesV2 fragmentFile = (FragmentListFilesV2) mFragment;
                    // can show home button or not
                    if (fragmentFile.hasParentFolder()) {
                        changeActionBarHomeButton(false);
                    } else {
                        changeActionBarHomeButton(true);

                    }

                } else {
                    if (getFragmentManager().getBackStackEntryCount() >= 1) {
                        changeActionBarHomeButton(false);
                    } else {
                        changeActionBarHomeButton(true);
                    }
                }
            }

        }

    };

}
