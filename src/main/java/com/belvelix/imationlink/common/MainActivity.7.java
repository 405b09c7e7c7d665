package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentListFilesV2;
import com.belvelix.ui.music.FragmentDialogSongs;
import com.belvelix.ui.music.FragmentMusicArtistAlbumDetail;
import com.belvelix.ui.music.FragmentMusicGenreDetail;
import com.belvelix.ui.music.FragmentMusicPlayListDetail;
import com.belvelix.ui.music.TabsPagerAdapter;
import com.belvelix.ui.photo.FragmentSlideShow;
import com.belvelix.ui.settings.SettingContext;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.result.ILCopyResults;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Hosts the navigation drawer, the music tabs in the action bar, and the dispatch of file copy and
 * move operations and contact import and export started from the drawer screens.
 */
public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        ActionBar.TabListener {

    /**
     * The screen title saved while the drawer is open and put back when it closes.
     */
    private String mRestoreActionBarTitle = null;

    /**
     * True when the last selected options item had an icon; this stops onCreateOptionsMenu from
     * rebuilding the music tabs.
     */
    private boolean actionbarIcon;
    /**
     * Set by the Continue button of the duplicate-name dialog; holds for one pass of
     * doPositiveClick.
     */
    private boolean replaceSameNameFiles;
    /**
     * The tab position from the last onTabUnselected, reselected after the tabs are rebuilt.
     */
    private int mMusicHistorySelected;

    private static ActionBar mActionBar;

    private FragmentSlideShow setPhotoShow;

    protected static Future<?> mFuture;
    private static List<ILEntry> mSrcOperateAryList;
    private List<ILEntry> mDesOperateAryList;

    private ILLocalFolder mToLocalFolder;
    private ILNetFolder mToNetFolder;
    private FileOperateHelper.ILOperateMode operateMode;

    public static int mMusicCurrentPageSelected;

    private ViewPager mViewPager;

    private static TabsPagerAdapter mViewPagerAdapter;
    protected static int contactPosition;
    private SettingContext settingContactContext;

    private static NavigationDrawerFragment mNavigationDrawerFragment;
    private ILNetFileService mNetFileRoot;
    private List<ILLocalFileService> mFileRoot;
    private static String mListViewItem;
    private Fragment mFragment;
    private static Context mContext;

    private FragmentDialogFilesList mDialogFragment;
    private FragmentDialogSongs mMusicSongsDialog;
    private ILQnA QnA;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = false;
        // Until the drawer fragment exists, menu creation is left to the framework.
        if (null == mNavigationDrawerFragment) {
            boolean superReturn = super.onCreateOptionsMenu(menu);
            return superReturn;
        }
        LogUtils.printLog("actionbar", "onCreateOptionsMenu"
                + CurrentMode.currentMode);
        // With the drawer closed, the screen's own bar is rebuilt; with it open, the bar shows the
        // drawer title instead.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
                // Tabs are rebuilt only when the last selected item was not an icon action, and
                // the screen is the music list, a music detail fragment, or mode 9 or 13.
                if(!actionbarIcon  &&(mListViewItem.contains(getResources().getString(R.string.ILMessageCodeUILayoutMusic))|| (mFragment instanceof FragmentMusicGenreDetail) || (mFragment instanceof FragmentMusicArtistAlbumDetail)
                        || (mFragment instanceof FragmentMusicPlayListDetail) || (CurrentMode.currentMode == 9)|| (CurrentMode.currentMode == 13))) {
                    if (null != mViewPager) {
                        if (null != mViewPagerAdapter) {
                            mViewPager.setAdapter(mViewPagerAdapter);
                        }
                    }
                    // Specify that tabs should be displayed in the action bar.
                    if(null != mActionBar ) {
                        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                        // First remove all tabs, avoid duplicate
                        mActionBar.removeAllTabs();
                        for (Integer tab_icon : Constants.musicIcon) {
                            mActionBar.addTab(mActionBar.newTab().setIcon(tab_icon)
                            .setTabListener(this));
                        }
                        // Reselects the position recorded by the last onTabUnselected after the
                        // tabs were recreated.
                        mActionBar.setSelectedNavigationItem(mMusicHistorySelected);
                    }
                    // Clearing the fragment means the detail-fragment tests above do not fire
                    // again, and in onOptionsItemSelected the music list counts as the top level.
                    mFragment = null;
                }
                //refresh the mRestoreActionBarTitle & the action bar title
                if(null != getActionBar().getTitle()){
                    // The drawer title is never stored as the restore title, so closing the drawer
                    // brings back the last screen title.
                    if(!getActionBar().getTitle().toString().equals("Belvelix LINK")){
                        mRestoreActionBarTitle = getActionBar().getTitle().toString();
                    }
                    setActionBarTitle(mRestoreActionBarTitle);
                }
                //If current is not music list, check home button
                if (!mListViewItem.contains(getResources().getString(R.string.ILMessageCodeUILayoutMusic))) {
                    // At a back-stack depth of 0 or 1 the home button is set with true; the
                    // file-list test below can override that.
                    if(getFragmentManager().getBackStackEntryCount() <= 1 ){
                        changeActionBarHomeButton(true);
                    }
                    if(mFragment instanceof FragmentListFilesV2){
                        FragmentListFilesV2 fragmentFiles =((FragmentListFilesV2)mFragment);
                        // A file list inside a sub-folder sets the home button with false, since
                        // home then steps back one folder.
                        if(fragmentFiles.hasParentFolder( )){
                            changeActionBarHomeButton(false);
                        }else{  
                            changeActionBarHomeButton(true);
                        }
                    }
                }
                getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            ret = true;
            LogUtils.printLog("actionbar", "onCreateOptions " +
                    +CurrentMode.currentMode);
        } else {
            // Collapse the search view
            mNavigationDrawerFragment.setSearchViewCollapse();
            //Save current actionbar title to restore
            if(null != getActionBar().getTitle() && !getActionBar().getTitle().toString().equals("Belvelix LINK")){
                // The current title is saved before the drawer title replaces it, so it can be
                // restored when the drawer closes.
                mRestoreActionBarTitle = getActionBar().getTitle().toString();
            }
            //Set actionbar layout for NavigationView
            setActionBarTitle("Belvelix LINK");
            changeActionBarHomeButton(true);
            changeActionBarTextSize();

            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Items with an icon are recorded so the next onCreateOptionsMenu does not rebuild the
        // music tabs; items without one are handled as home navigation.
        if(null != item.getIcon()){
            actionbarIcon = true;
        } else{
            actionbarIcon = false;
            
            if (mListViewItem.contains(getResources().getString(R.string.ILMessageCodeUILayoutMusic))) {
                // In music, a non-null fragment means a detail screen is shown, so home steps back
                // instead of going to the framework.
                if (null != mFragment) {
                    onBackPressed();
                    mNavigationDrawerFragment.setOnHomeSelected(false);
                } else {
                    mNavigationDrawerFragment.setOnHomeSelected(true);
                    ret = super.onOptionsItemSelected(item);
                }
            } else {
                if(mFragment instanceof FragmentListFilesV2){
                    FragmentListFilesV2 fragmentFiles =((FragmentListFilesV2)mFragment);
                    if(fragmentFiles.hasParentFolder( )){
                        onBackPressed();
                        mNavigationDrawerFragment.setOnHomeSelected(false);
                    }else{
                        mNavigationDrawerFragment.setOnHomeSelected(true);
                    }
                    // For file lists the framework is called after the back step as well, unlike
                    // the other branches.
                    ret = super.onOptionsItemSelected(item);
                }  else {
                    // Deeper than one back-stack entry, home acts as back and the method returns
                    // false.
                    if (getFragmentManager().getBackStackEntryCount() > 1) {
                        onBackPressed();
                        mNavigationDrawerFragment.setOnHomeSelected(false);
                    } else {
                        mNavigationDrawerFragment.setOnHomeSelected(true);
                        ret = super.onOptionsItemSelected(item);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Change music page view
     */
    private void changeMusicPageView() throws ILInvalidArgumentException {
        LogUtils.printLog("actionbar", "changeMusicPageView " + CurrentMode.currentMode);
        // The songs dialog reference is dropped whenever the music page changes.
        mMusicSongsDialog = null;
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);
        LogUtils.printLog("changeMusicPageViews", "changeMusicPageViews - " + mMusicCurrentPageSelected);
        // Page 3 selects mode 13 and pages 0, 1, 2 and 4 select mode 9; any other position sends
        // no message and leaves the mode unchanged.
        switch (mMusicCurrentPageSelected) {
            case 0:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            case 1:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            case 2:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            case 3:
                mHandler.sendEmptyMessage(13);
                CurrentMode.currentMode = 13;
                break;
            case 4:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            default:
                break;
        }
        // Data is loaded for the new page before the adapter is told to refresh.
        mViewPagerAdapter.startLoadingData(mMusicCurrentPageSelected);
        mViewPagerAdapter.notifyDataSetChanged();
    }

    //Music tab listener
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        try {
            LogUtils.printLog("actionbar", "onTabSelected " + CurrentMode.currentMode);
            // When the given tab is selected, switch to the corresponding page in
            // the ViewPager.
            LogUtils.printLog("changeMusicPageViews", "changeMusicPageViews - onTabSelected - " + tab.getPosition());
            mMusicCurrentPageSelected = tab.getPosition();
            changeMusicPageView();
        } catch (ILInvalidArgumentException e) {
            e.printStackTrace();
        }
		// Runs even when changeMusicPageView threw ILInvalidArgumentException, so the pager still
		// follows the tab.
		if (mViewPager != null)
			mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        LogUtils.printLog("MainActivity", "changeMusicPageViews - onTabUnselected - " + tab.getPosition());
        // The recorded position is what onCreateOptionsMenu reselects after recreating the tabs.
        mMusicHistorySelected = tab.getPosition();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        LogUtils.printLog("MainActivity", "changeMusicPageViews - onTabReselected - " + tab.getPosition());
    }

    @Override
    public void onSlideShowMode() {
        if (CurrentMode.currentMode != 44) {
            int oldCurrentMode = CurrentMode.currentMode;
        }
        
        setPhotoShow = new FragmentSlideShow(getApplicationContext());
        replaceFragment(setPhotoShow);
        // The photo mode is taken before the mode changes below, so the slideshow receives the
        // mode of the screen it was started from.
        FragmentSlideShow.setPhotoMode(CurrentMode.currentMode);
        // Mode 3 becomes 46 and mode 1 becomes 45; any other mode is left unchanged.
        if (CurrentMode.currentMode == 3) {
            CurrentMode.currentMode = 46;
        } else if (CurrentMode.currentMode == 1) {
            CurrentMode.currentMode = 45;
        }
    }

    public void doPositiveClick() {

        if (!(mListViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutContact)))) {
            // Any source folder for which checkIfDestinationInSecurityFolder holds aborts the
            // whole operation before anything is copied.
            for (int i = 0; i < mSrcOperateAryList.size(); i++) {
                if (mSrcOperateAryList.get(i).isFolder()
                        && ILUtil
                        .checkIfDestinationInSecurityFolder((ILFolder) mSrcOperateAryList
                                .get(i))) {
                    DialogFactory
                            .showWarningDialog(
                                    this,
                                    getString(R.string.ILMessageTipCannotCopySecurityFolder));
                    return;
                }
            }

            // The operation type comes from the first destination entry; with no destination
            // entries, CurrentMode.operator keeps its value from the previous operation.
            if (mDesOperateAryList.size() > 0) {
                CurrentMode.operator = operateMode.getOperateType(mDesOperateAryList.get(0));
            }

            if (mSrcOperateAryList.size() > 0 && mDesOperateAryList.size() > 0) {
                LogUtils.printApplauseLog(CurrentMode.operator.toString(),
                          "***** " +
                          CurrentMode.operator +
                          " *****" +
                          mSrcOperateAryList.get(0).getPath() +
                          " *****To***** " +
                          mDesOperateAryList.get(0).getParentPathname() +
                          mDesOperateAryList.get(0).getPath());
                String des= mDesOperateAryList.get(0).getParentPathname()+mDesOperateAryList.get(0).getPath().toString();
                for (int i = 0; i < mSrcOperateAryList.size(); i++) {
                    // Compares the full path (parent pathname plus path) of each source folder
                    // with the destination, so a folder cannot be copied into itself; files are
                    // not checked.
                    if(mSrcOperateAryList.get(i).isFolder()&&(mSrcOperateAryList.get(i).getParentPathname()+mSrcOperateAryList.get(i).getPath().toString()).equals(des)){
                        DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipCopyIntoItself));
                        return;
                    }
                }
                LogUtils.printLog("dopositive",
                        "***** " +
                        CurrentMode.operator +
                        " *****" +
                        mSrcOperateAryList.get(0).getParentPathname() + 
                        " getPath " + mSrcOperateAryList.get(0).getPath() +
                        " *****To***** " +
                        mDesOperateAryList.get(0).getParentPathname() + 
                        " " + mDesOperateAryList.get(0).getPath());
            }
            mFuture = null;
            ILUtil.setScreenStatus(this, true);

            // Handle Overwrite start
            if (replaceSameNameFiles || mDialogFragment == null
                    || mDialogFragment.getFileList() == null) {
                replaceSameNameFiles = false;
                if (mDesOperateAryList.size() > 0) {
                    // The toast shows the name of the last destination entry, the same entry that
                    // local and network transfers use as their target.
                    ToastMessage.showToastMessage(
                            mContext,
                            mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                                    .getName());
                }
                mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
                OperateFileFactory operateFileFactory;
                try {
                    operateFileFactory = new OperateFileFactory(mContext,
                            FileRoot.getFileRoot(), refreshLocalViewListener);
                    operateFileFactory.setSecureQNA(QnA);
                    OperateFileFactory.FileTransfer transfer;
                    // A local root always returns at the end of this branch, so the network branch
                    // below only sees roots that are not ILLocalFileService.
                    if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                        transfer = operateFileFactory.getFileTransfer();

                        // An empty source list returns here before any transfer starts; the
                        // network branch has no such check.
                        if (mSrcOperateAryList.size() == 0) {
                            return;
                        }

                        if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_COPY) {
                            ToastMessage.showToastMessage(mContext, "localCopy");
                            // Local copy and move target the last destination entry, cast to
                            // ILFolder.
                            transfer.Copy(mSrcOperateAryList,
                                    (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_MOVE) {
                            transfer.Move(mSrcOperateAryList,
                                    (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_COPY) {
                            // Without an active network file service, upload requests do nothing
                            // and report nothing.
                            if (mNetFileRoot != null) {
                                // The size limit is checked before the upload listener is
                                // attached, so an oversized request leaves the factory on the
                                // local refresh listener.
                                if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                    DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                    return;
                                }
                                operateFileFactory.setRefreshView(refreshUploadListener);
                                transfer = operateFileFactory.getFileTransfer();
                                // Uploads target mToNetFolder, not the destination list.
                                transfer.Copy(mSrcOperateAryList, mToNetFolder);
                            }
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_MOVE) {
                            if (mNetFileRoot != null) {
                                if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                    DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                    return;
                                }
                                operateFileFactory.setRefreshView(refreshUploadListener);
                                transfer = operateFileFactory.getFileTransfer();
                                transfer.Move(mSrcOperateAryList, mToNetFolder);
                            }
                        }
                        return;

                    }
                    if (FileRoot.getFileRoot() instanceof ILNetFileService) {
                        transfer = operateFileFactory.getFileTransfer();
                        // In every branch the transfer is fetched again after setRefreshView, so
                        // each Copy or Move uses a transfer obtained after its listener was
                        // chosen.
                        operateFileFactory.setRefreshView(refreshViewDownloadListener);
                        if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_COPY) {
                            transfer = operateFileFactory.getFileTransfer();
                            // Downloads target mToLocalFolder, not the destination list.
                            transfer.Copy(mSrcOperateAryList, mToLocalFolder);
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_MOVE) {
                            transfer = operateFileFactory.getFileTransfer();
                            transfer.Move(mSrcOperateAryList, mToLocalFolder);
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_COPY) {
                            if (mNetFileRoot != null) {
                                // Network-to-network operations replace the download listener with
                                // refreshNetViewListener.
                                operateFileFactory.setRefreshView(refreshNetViewListener);
                                transfer = operateFileFactory.getFileTransfer();
                                transfer.Copy(mSrcOperateAryList, (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                            }
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_MOVE) {
                            if (mNetFileRoot != null) {
                                operateFileFactory.setRefreshView(refreshNetViewListener);
                                transfer = operateFileFactory.getFileTransfer();
                                transfer.Move(mSrcOperateAryList,
                                        (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                            }
                        }
                        return;
                    }

                } catch (ILInvalidArgumentException e) {
                    e.printStackTrace();
                }
                // Reached when the root is neither a local nor a network service, or when creating
                // the factory threw.
                return;
            } else {
                if (!mListViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutContact))) // none
                                                                                                            // contact
                {
                    List<ILEntry> sameNameList = new ArrayList<ILEntry>();
                    sameNameList.addAll(ILUtil.ifDesNameTheSameWithSource(mSrcOperateAryList,
                                    mDialogFragment.getFileList()));

                    // A name clash among the sources themselves, or between a source and an entry
                    // in the destination listing, stops the operation until the user confirms.
                    if (ILUtil.ifSrcNameTheSame(mSrcOperateAryList)
                            || sameNameList.size() > 0) {
                        final MyEditDialog editDialog = new MyEditDialog(
                                mContext, null);
                        editDialog
                                .setOkButtonText(
                                        getResources().getString(
                                                R.string.ILMessageButtonContinue),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The flag makes the re-entered doPositiveClick take
                                                // the overwrite branch above, which clears it again,
                                                // so each new operation is checked for duplicate
                                                // names once more.
                                                replaceSameNameFiles = true;
                                                editDialog.dismiss();
                                                doPositiveClick();
                                            }
                                        });
                        editDialog
                                .setMessage(
                                        getResources()
                                                .getString(
                                                        R.string.ILMessageTipDuplicateFile),
                                        false);
                        editDialog.setOneEditVisibility(false);
                        editDialog.setTitle(getResources().getString(
                                R.string.ILMessageTipWarning));
                        editDialog.show();
                        return;
                    } else {
                        replaceSameNameFiles = false;
                        if (mDesOperateAryList.size() > 0) {
                            ToastMessage.showToastMessage(
                                    mContext,
                                    mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                                            .getName());
                        }
                        mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
                        OperateFileFactory operateFileFactory;

                        try {
                            operateFileFactory = new OperateFileFactory(mContext,
                                    FileRoot.getFileRoot(),
                                    refreshLocalViewListener);
                            operateFileFactory.setSecureQNA(QnA);
                            OperateFileFactory.FileTransfer transfer;
                            if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                                transfer = operateFileFactory.getFileTransfer();
                                if (mSrcOperateAryList.size() == 0) {
                                    return;
                                }
                                if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_COPY) {
                                    ToastMessage.showToastMessage(mContext,
                                            "localCopy");
                                    transfer.Copy(
                                            mSrcOperateAryList,
                                            (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_MOVE) {
                                    transfer.Move(
                                            mSrcOperateAryList,
                                            (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_COPY) {
                                    if (mNetFileRoot != null) {
                                        if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                            DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                            return;
                                        }
                                        operateFileFactory.setRefreshView(refreshUploadListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Copy(mSrcOperateAryList, mToNetFolder);
                                    }
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_MOVE) {
                                    if (mNetFileRoot != null) {
                                        if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                            DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                            return;
                                        }
                                        operateFileFactory.setRefreshView(refreshUploadListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Move(mSrcOperateAryList, mToNetFolder);
                                    }
                                }
                            } else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
                                transfer = operateFileFactory.getFileTransfer();
                                operateFileFactory.setRefreshView(refreshViewDownloadListener);
                                if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_COPY) {
                                    transfer = operateFileFactory.getFileTransfer();
                                    transfer.Copy(mSrcOperateAryList, mToLocalFolder);
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_MOVE) {
                                    transfer = operateFileFactory.getFileTransfer();
                                    transfer.Move(mSrcOperateAryList, mToLocalFolder);
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_COPY) {
                                    if (mNetFileRoot != null) {
                                        operateFileFactory.setRefreshView(refreshNetViewListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Copy(mSrcOperateAryList, (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                    }
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_MOVE) {
                                    if (mNetFileRoot != null) {
                                        operateFileFactory.setRefreshView(refreshNetViewListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Move(mSrcOperateAryList, (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                    }
                                }
                            }
                        } catch (ILInvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
        } else{// contact: import (position 0) or export (position 1)
            
            // The share path on the first local root is the staging folder for contacts that pass
            // through the network or the secure folder.
            ILLocalFolder toLocalSettingFolder = createILFolder(mFileRoot.get(0), ILUtil.mSharePath);
            
            if (contactPosition == 0) {   
                // Import reads the first destination entry: a local file is imported directly, a
                // network file is downloaded into the staging folder first.
                if (mDesOperateAryList.get(0) instanceof ILLocalFile) {
                    LogUtils.printLog("setfolder", "setRootFolder dopositive " + mDesOperateAryList.get(0).getAbsolutePath_DA());
                    settingContactContext.importContact(mDesOperateAryList.get(0)
                            .getAbsolutePath_DA());
                } else if (mDesOperateAryList.get(0) instanceof ILNetFile) {
                        mNetFileRoot.download(mDesOperateAryList, toLocalSettingFolder,
                            downloadContactToRestoreListener);
                }
                else if(ILUtil.checkIfSelectSecureFile(mDesOperateAryList)){
                    String securePassWord  = MySharedPreferences.getStringData("securepassword", "");
                    if(ILFileServiceMgr.getUsbFileService()!= null){
                    ILFileServiceMgr.getUsbFileService().copyFilesSecure(mDesOperateAryList, toLocalSettingFolder,
                                        securePassWord, QnA,
                            new ILFileService.OnCopyFilesCompleteListener() {
                                @Override
                                public void onStarted(Future<?> future) {
                                }

                                @Override
                                public void onProcess(float zeroToHundred) {
                                }

                                @Override
                                public void onError(ILIError error) {

                                }

                                @Override
                                public void onComplete(List<ILEntry> from,
                                        ILEntry to, ILCopyResults results) {
                                    // The imported path is built from the mount path of the first
                                    // local root, the share path, and the name of the first
                                    // successfully copied file.
                                    String downloadPath =mFileRoot.get(0).getMountPath()+ILUtil.mSharePath;
                                    // Only the first successful file is imported; if none
                                    // succeeded, nothing is imported.
                                    if (results.getSuccessDstFiles().size() > 0) {
                                        settingContactContext.importContact(downloadPath
                                                + ((ILEntry) results.getSuccessDstFiles().get(0))
                                                        .getName());
                                    }
                                }
                            });
                    }
                }
            } else if (contactPosition == 1) {
                // Export uses the last destination entry; ILLocalFolder and ILNetFolder are tested
                // before the general ILFolder case, so that case only sees folders of neither
                // type.
                if (mDesOperateAryList.get(mDesOperateAryList.size() - 1) instanceof ILLocalFolder) {
                    if (settingContactContext.exportContact((ILLocalFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1))) {
                        // The backing dialog is dismissed only when the export reports success.
                        settingContactContext.dismissBackingDialog();
                    }   
                } else if (mDesOperateAryList.get(mDesOperateAryList.size() - 1) instanceof ILNetFolder) {
                    // The export to the staging folder must run before the upload, which sends the
                    // exported data to mToNetFolder.
                    settingContactContext.exportContact(toLocalSettingFolder);
                    settingContactContext.exportContactUpload(mToNetFolder);
                
                }else if(mDesOperateAryList.get(mDesOperateAryList.size() - 1) instanceof ILFolder) {
                    if (ILUtil
                            .checkIfDestinationInSecurityFolder((ILFolder) mDesOperateAryList
                                    .get(mDesOperateAryList.size() - 1))) {
                        String securePassWord  = MySharedPreferences.getStringData("securepassword", "");
                        // The export to the staging folder runs first, then the data is written to
                        // the secure folder with the stored password.
                        settingContactContext.exportContact(toLocalSettingFolder);
                        settingContactContext.exportContactToSecureFolder(mToLocalFolder, securePassWord, QnA);
                    }
                }
            }
        }
        // Only the contact branch reaches these dismiss calls, because every path of the
        // non-contact branch returns earlier.
        settingContactContext.dismissDialog();
        dismissAllDialog();
    }

}
