/*
 * Shows the contents of one folder from an ILFileService as a list, and lets the user select
 * several entries to upload, delete or select all. setLoadingData asks the service for a listing.
 * The result reaches fileHandler as a Message, either directly from primaryCompleteListener or
 * after vitualCompleteListener first descends into a folder. fileHandler then builds a fresh
 * adapter, sorts it and attaches it to the ListView. Selection state lives in mSelectAryList,
 * multiChoiceAction and the onItemClick and _onPause flags, which the adapter callbacks, the
 * action-mode listener and the lifecycle methods all read and reset. After a file operation,
 * refreshViewListener ends selection mode and reloads the listing.
 */
package com.belvelix.ui.files;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.ILRefreshViewSingleFile;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.OperateFileFactory;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 文件列表页面
 */
public class FragmentListFiles extends Fragment {

    /**
     * Logging tag built from the fully qualified class name.
     */
    protected static final String TAG = FragmentListFiles.class.getName();

    private TextView mTVNoData;
    /**
     * The live contextual action mode, stored by onCreateActionMode; null until selection mode is
     * first entered, and not cleared when the mode ends.
     */
    protected ActionMode multiChoiceAction;
    /**
     * Entries currently checked; it is filled by the adapter's setSelectMode callback and by
     * select-all, and it is the list passed to delete.
     */
    private List<ILEntry> mSelectAryList;
    private FilesListAdapter mFileListAdapter;
    private Context mContext;
    /**
     * Operator built in the constructor and wired to refreshViewListener, so a finished operation
     * reloads this list.
     */
    private OperateFileFactory.FileOperator mFileOperator;
    private ListView mListView;
    private LinearLayout mTitleBar;
    private ILFileService mFileRoot;
    /**
     * Set only by vitualCompleteListener, to a one-element list holding the folder it descends
     * into.
     */
    protected List<ILEntry> mStackBackList;
    /**
     * The last listing delivered to fileHandler, replaced wholesale on each load; select-all and
     * refreshAdapter read it.
     */
    protected List<ILEntry> mFileList;
    TextView tvItemName;
    protected boolean uploadMode;

    /**
     * True after the adapter calls finishSelectMode; it stops onDestroyActionMode from clearing
     * the selection. onCreateActionMode and onResume reset it to false.
     */
    private boolean onItemClick;
    /**
     * True between onPause and onResume, so an action mode torn down while paused leaves the
     * selection state alone.
     */
    private boolean _onPause;

    protected ILEntry entry;

    protected Handler delayHandler = new Handler();
    // 保存屏幕方向
    protected static int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Handler received from the constructor and passed on to each adapter the factory builds.
     */
    protected Handler mHandler;
    private ILFolder mCurrentFolder;

    /**
     * Runs on the main thread, where view updates are allowed. It builds a new adapter for every
     * listing instead of refreshing the old one, so any selection held by the previous adapter is
     * gone.
     */
    private Handler fileHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Copies the delivered list so later changes to the service's list do not alter
                // mFileList.
                mFileList = new ArrayList<ILEntry>();
                mFileList.addAll((List<ILEntry>) msg.obj);

                setEmptyView(mFileList.size());
                mFileListAdapter = FileListAdapterFactory.getFileListAdapter(mContext, mFileRoot, mHandler);
                mFileListAdapter.addData(mFileList);
                // Restores the last chosen sort order from preferences, defaulting to position 0
                // when none is saved.
                int sortPosition = MySharedPreferences.getIntData("listClickPosition", 0);
                mFileListAdapter.sortFileList(sortPosition);
                mFileListAdapter.setListAdapterCallbacks(new FilesListAdapter.ListAdapterCallbacks() {

                    @Override
                    public void finishSelectMode() {
                        // Set before the adapter ends selection itself, so onDestroyActionMode
                        // skips its cleanup.
                        onItemClick = true;
                    }

                    @Override
                    public void showPreviousList() {
                        mTVNoData.setVisibility(View.GONE);
                    }

                    @Override
                    public void showEmptyView(int size) {
                    }

                    @Override
                    public void launchOtherApp(String packageName, String errorMsg, List<ILEntry> srcOperateILEntry) {
                        try {
                            ((MainActivity) getActivity()).shareToOtherApp(packageName, errorMsg, srcOperateILEntry);
                        } catch (ILInvalidArgumentException e) {
                            LogUtils.printLog(LogUtils.FragmentListFiles, "ILInvalidArgumentException");
                            DialogFactory.showWarningDialog(mContext, e.toString());
                        }
                    }

                    @Override
                    public void setSelectMode(boolean flag, ILEntry entry) {
                        if (flag) {
                            // Duplicates are not checked here: a second add with the same entry
                            // stores it twice, and remove takes out only one copy.
                            mSelectAryList.add(entry);
                        } else {
                            mSelectAryList.remove(entry);
                        }
                        // Empty selection ends the action mode; the first non-empty selection
                        // starts it and switches the list into modal multi-choice.
                        if (mSelectAryList.size() == 0) {
                            //当长按进入多选模式后，再长按当前item，取消选择的时候可将多选模式取消
                            if (multiChoiceAction != null) {
                                multiChoiceAction.finish();
                            }
                        } else {
                            // The choice-mode check keeps a second action mode from starting while
                            // one is already running.
                            if (mListView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                                mListView.startActionMode(multichoice);
                                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                                mListView.setMultiChoiceModeListener(multichoice);
                            }
                            setMutipleSelectTitle();
                            LogUtils.printApplauseLog("Files Select", "Files Select " + mSelectAryList.size());
                        }

                    }
                });
                // The view may not exist yet if the listing arrives before onCreateView; in that
                // case onCreateView attaches the adapter later.
                if (mListView != null) {
                    mListView.setAdapter(mFileListAdapter);
                }
                mFileListAdapter.notifyDataSetChanged();

                // Closes the loading dialog one second after the list is shown, through
                // updateTimer.
                delayHandler.postDelayed(updateTimer, 1000);

            }
        }
    };
    /**
     * Completion callback for a concrete folder listing. On success it hands the list to
     * fileHandler instead of touching views here. Failures of type ILError show their own text;
     * any other error shows the generic load-failure string.
     */
    private ILFileService.OnListCompleteListener primaryCompleteListener = new ILFileService.OnListCompleteListener() {
        @Override
        public void onComplete(List<ILEntry> fileList, ILIError e) {


            if (e == null) {
                // Shows a toast with the entry count on each successful load, then logs every
                // entry name.
                ToastMessage.showToastMessage(mContext, "primaryCompleteListener-onComplete" + fileList.size());
                for (int i = 0; i < fileList.size(); i++) {
                    LogUtils.printLog(TAG, "name " + fileList.get(i).getName());
                }

                // Message code 0 is the only case fileHandler acts on.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = fileList;
                fileHandler.sendMessage(msg);
            } else {
                if (e instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, e.toString());
                } else {
                    DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
                }
            }


        }
    };
    private Runnable updateTimer = new Runnable() {
        public void run() {

            MainActivity.removeDialog();
        }
    };
    /**
     * Used when no current folder is set. It takes the entry at index 3 of the top-level listing
     * and, if that entry is a folder, records it as the back-stack root and lists it through
     * primaryCompleteListener. If that entry is not a folder, nothing is listed. The loading
     * dialog is removed here in every case, besides the delayed removal in fileHandler.
     */
    private ILFileService.OnListCompleteListener vitualCompleteListener = new ILFileService.OnListCompleteListener() {
        @Override
        public void onComplete(List<ILEntry> fileList, ILIError e) {


            if (e == null) {
                if (fileList.get(3) instanceof ILFolder) {
                    try {
                        mStackBackList = new ArrayList<ILEntry>();
                        mStackBackList.add(fileList
                                .get(3));
                        mFileRoot.listFiles(
                                (ILFolder) fileList
                                        .get(3),
                                primaryCompleteListener);
                    } catch (ILInvalidArgumentException Ie) {
                        LogUtils.printLog(LogUtils.FragmentListFiles, "ILInvalidArgumentException");
                    }

                }

            } else {
                if (e instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, e.toString());
                } else {
                    DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), mContext);
                }
            }
            MainActivity.removeDialog();
        }
    };
    /**
     * Receives results from the file operator. refreshAdapter resets the mode value to 15,
     * rebuilds the activity's action items, ends selection mode, clears checks and reloads the
     * folder.
     */
    private ILRefreshViewSingleFile refreshViewListener = new ILRefreshViewSingleFile() {
        @Override
        public void refreshAdapter(List<ILEntry> srcOperateILEntry) {
            LogUtils.printLog("Files", "refreshAdapter");
            CurrentMode.currentMode = 15;
            ((MainActivity) getActivity()).refreshActionItems();
            multiChoiceAction.finish();
            mFileListAdapter.clearCheck();
            setLoadingData();
            // Uses the list still held at this point; fileHandler sets the empty view again when
            // the reloaded listing arrives.
            setEmptyView(mFileList.size());
            MainActivity.setConfirmDialogDismiss();
        }

        @Override
        public void showMessage(List<ILEntry> mSelectAryList, String message) {
        }

        @Override
        public void showWarningMessage(String message) {
            DialogFactory.showWarningDialog(mContext, message);
            // Dismisses the confirmation dialog so a failed operation does not leave it open.
            MainActivity.setConfirmDialogDismiss();
        }

        @Override
        public void setProgress(int progress) {
        }

        @Override
        public void setScreenOff() {
        }

        @Override
        public void setFuture(Future<?> future) {
        }
    };
    /**
     * Confirm button of the delete dialog. Delete receives the current selection before finish
     * runs onDestroyActionMode, which may clear that list.
     */
    private View.OnClickListener onConfirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFileOperator.Delete(mSelectAryList);
            multiChoiceAction.finish();
            MainActivity.setConfirmDialogDismiss();
            LogUtils.printApplauseLog("Files Delete", "Files Delete " + mSelectAryList.size());
        }
    };
    /**
     * Drives the contextual action bar while entries are selected; the per-item check callback is
     * empty because selection is tracked through the adapter callbacks.
     */
    private AbsListView.MultiChoiceModeListener multichoice = new AbsListView.MultiChoiceModeListener() {


        /*
        * (non-Javadoc)
        * 
        * @see
        * android.widget.AbsListView.MultiChoiceModeListener#onItemCheckedStateChanged
        * (android.view.ActionMode, int, long, boolean)
        */
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

        }

        /*
        * (non-Javadoc)
        * 
        * @see
        * android.widget.AbsListView.MultiChoiceModeListener#onActionItemClicked
        * (android.view.ActionMode, android.view.MenuItem)
        */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        /*
        * (non-Javadoc)
        * 
        * @see
        * android.widget.AbsListView.MultiChoiceModeListener#onCreateActionMode
        * (android.view.ActionMode, android.view.Menu)
        */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // A new action mode always starts with cleanup enabled for its eventual end.
            onItemClick = false;
            mode.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeTip));
            mode.setSubtitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeSingle));
            multiChoiceAction = mode;
            // Reuses the main menu and repurposes three of its items: upload keeps its role, the
            // grid item becomes delete and the play item becomes select-all. Search and more are
            // hidden.
            mode.getMenuInflater().inflate(R.menu.main, menu);
            final MenuItem upload = menu.findItem(R.id.action_upload);
            final MenuItem play = menu.findItem(R.id.action_play);
            final MenuItem trash = menu.findItem(R.id.action_grid);
            final MenuItem search = menu.findItem(R.id.action_search);
            final MenuItem more = menu.findItem(R.id.action_more);
            upload.setIcon(R.drawable.upload);
            trash.setIcon(R.drawable.trash);
            play.setIcon(R.drawable.check_all);
            search.setVisible(false);
            more.setVisible(false);
            setMenuButtonListener(upload, trash, play);
            return true;
        }

        /*
        * (non-Javadoc)
        * 
        * @see
        * android.widget.AbsListView.MultiChoiceModeListener#onDestroyActionMode
        * (android.view.ActionMode)
        */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // While paused, selection state is kept; onResume clears it instead.
            if (_onPause) {
                return;
            }
            LogUtils.printLog("Files", "onDestroyActionMode");
            if (!onItemClick) {
                mFileListAdapter.clearCheck();
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mSelectAryList.clear();
                // Clears the activity's record of the files to operate on, so no stale selection
                // is left behind.
                MainActivity.setSrcOperateFiles(null);
                CurrentMode.currentMode = 15;
                ((MainActivity) getActivity()).refreshActionItems();
            }


        }

        /*
        * (non-Javadoc)
        * 
        * @see
        * android.widget.AbsListView.MultiChoiceModeListener#onPrepareActionMode
        * (android.view.ActionMode, android.view.Menu)
        */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            return true;

        }

    };

    /**
     * Fragment with a non-default constructor. It resets the shared mode value to 15 and builds
     * the file operator; the listing itself starts later, in onActivityCreated.
     */
    public FragmentListFiles(Context context, Handler handler, ILFolder currentFolder, ILFileService fileRoot) throws ILInvalidArgumentException {
        LogUtils.printLog("Files", "FragmentListFiles");
        CurrentMode.currentMode = 15;
        mHandler = handler;
        mContext = context;
        mSelectAryList = new ArrayList<ILEntry>();
        mFileRoot = fileRoot;
        mCurrentFolder = currentFolder;
        OperateFileFactory OperatorFactory = new OperateFileFactory(mContext, mFileRoot, refreshViewListener);
        mFileOperator = OperatorFactory.getFileOperator();
    }

    /**
     * Ends selection from outside: finishes the action mode, clears the adapter's own selection
     * and checks, then rebuilds the activity's action items. getActivity is cast without a null
     * check, so this must run while the fragment is attached.
     */
    public void clearMutipleSelectStatus() {
        LogUtils.printLog("Files", "clearMutipleSelectStatus");
        if (multiChoiceAction != null) {
            multiChoiceAction.finish();
        }
        if (mFileListAdapter != null) {
            mFileListAdapter.clearSelectAryList();
            mFileListAdapter.clearCheck();
        }
        CurrentMode.currentMode = 15;
        ((MainActivity) getActivity()).refreshActionItems();
    }

    /*
     * (non-Javadoc)
     * 
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the loading dialog before the listing starts; updateTimer or
        // vitualCompleteListener removes it.
        MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
        setLoadingData();
    }

    /*
     * (non-Javadoc)
     * 
     * @see Fragment#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.printLog("Files", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Reattaching the adapter makes the rows inflate again for the new configuration; open
        // popups are dismissed because their anchors move.
        if (mListView != null) {
            mListView.setAdapter(mFileListAdapter);
            if (mFileListAdapter != null) {
                mFileListAdapter.notifyDataSetChanged();
                mFileListAdapter.dismissPopupWindows();
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            if (mTitleBar != null)
                mTitleBar.setVisibility(View.GONE);
        } else if (mTitleBar != null) {
            mTitleBar.setVisibility(View.VISIBLE); // 横屏
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // mTitleBar is looked up twice; the second lookup assigns the same view.
        View view = inflater.inflate(R.layout.framgent_files, container, false);
        mTitleBar = (LinearLayout) view.findViewById(R.id.titlebar);

        mTVNoData = (TextView) view.findViewById(R.id.nodata);

        mListView = (ListView) view.findViewById(R.id.filelistview);
        // The adapter is still null if no listing has been delivered yet; fileHandler attaches it
        // later.
        mListView.setAdapter(mFileListAdapter);
        mTitleBar = (LinearLayout) view.findViewById(R.id.titlebar);
        // The title bar is hidden in portrait and shown in every other orientation, matching
        // onConfigurationChanged.
        mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            if (mTitleBar != null) mTitleBar.setVisibility(View.GONE);
        } else if (mTitleBar != null) {
            mTitleBar.setVisibility(View.VISIBLE); // 横屏
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        _onPause = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.printLog("Files", "onResume");
        CurrentMode.currentMode = 15;
        // Coming back always starts with nothing selected and any leftover action mode finished.
        mSelectAryList.clear();
        if (mFileListAdapter != null) {
            mFileListAdapter.clearCheck();
        }
        _onPause = false;
        onItemClick = false;
        if (multiChoiceAction != null) {
            multiChoiceAction.finish();
        }

    }

    /**
     * Filters the adapter and shows the no-data text when the match count is 0. It does nothing
     * before the first listing arrives, but the search is still logged.
     */
    public void searchFileList(String typeText, boolean searchFocus) {
        if (mFileListAdapter != null) {
            int searchCount = mFileListAdapter.searchFileList(typeText, searchFocus);
            setEmptyView(searchCount);
            LogUtils.printLog("Files", "searchFileList " + searchFocus + " count " + searchCount);
        }
        LogUtils.printApplauseLog("Files Search", "Files Search " + typeText);
    }

    /**
     * Opens the activity's popup anchored at the menu item's action view; it is skipped when the
     * fragment is detached.
     */
    private void sendData(MenuItem item) {
        LogUtils.printLog("Files", "sendData");
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onCreatePopupWindows(item.getActionView());
        }
    }

    /**
     * Same branching as setLoadingData, but for a folder given by the caller; mCurrentFolder is
     * not changed, so a later refresh lists the stored folder again.
     */
    public void setAdapter(ILFolder currentFolder) throws ILInvalidArgumentException {
        if (currentFolder == null) {
            mFileRoot.listFiles(null, vitualCompleteListener);
        } else {
            mFileRoot.listFiles(currentFolder, primaryCompleteListener);
            LogUtils.printApplauseLog("Files Folder Click", "Files Folder Click");
        }
    }

    private void setLoadingData() {
        LogUtils.printLog("Files", "setLoadingData");
        if (mCurrentFolder == null) {
            mFileRoot.listFiles(null, vitualCompleteListener);
        } else {
            LogUtils.printLog(LogUtils.FragmentListFiles, "currentFolder - " + mCurrentFolder.getPath());
            mFileRoot.listFiles(mCurrentFolder, primaryCompleteListener);
        }
    }

    /**
     * Returning false from each handler lets the menu continue its normal handling of the click.
     */
    private void setMenuButtonListener(MenuItem upload, MenuItem trash, MenuItem play) {
        upload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sendData(item);
                return false;
            }
        });
        trash.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Refuses deletion when any selected entry is a non-empty folder whose path is
                // "/securefolder" and whose parent path starts with the USB service's mount path.
                // An entry that is not a folder throws on the cast; the exception is printed and
                // the loop moves on, so only folders are checked.
                int i = 0;
                for (; i < mSelectAryList.size(); i++) {
                    boolean isEmpty = false;
                    try {
                        // a non-empty secure folder on the USB drive may not be deleted
                        isEmpty = ILUtil.isFolderEmpty((ILFolder) mSelectAryList.get(i));
                        if (!isEmpty
                                && (mSelectAryList.get(i).getPath().equals("/securefolder")
                                && mSelectAryList.get(i).getParentPathname().startsWith(ILFileServiceMgr.getUsbFileService().getMountPath()))) {
                            DialogFactory.showWarningDialog(mContext, getResources().getString(R.string.ILMessageTipSecurityFolderDelete));
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Deletion waits for the confirm button, which runs onConfirmDeleteListener.
                MainActivity.setConfirmDialog(mContext.getResources().getString(R.string.ILMessageTipDeleteFiles), onConfirmDeleteListener);
                return false;
            }
        });
        play.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            // Per-menu toggle state that survives between clicks of the same action mode's
            // select-all item.
            private boolean mSelectAll;

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Flips the toggle, but forces deselect when everything is already selected. For
                // example, with 5 entries listed and 5 selected, the click always clears the
                // selection and ends the mode.
                mSelectAll = !mSelectAll;
                if (mSelectAryList.size() == mFileList.size()) {
                    mSelectAll = false;
                }
                mFileListAdapter.selectAll(mSelectAll);
                mSelectAryList.clear();
                if (mSelectAll) {
                    mSelectAryList.addAll(mFileList);
                } else {
                    multiChoiceAction.finish();
                }
                setMutipleSelectTitle();
                return false;
            }
        });
    }

    /**
     * Case 1 shows the single-selection subtitle; every other count, including 0, shows the count
     * followed by a space and the multiple-selection text, e.g. 3 gives "3 " plus that text.
     */
    private void setMutipleSelectTitle() {
        switch (mSelectAryList.size()) {
            case 1:
                multiChoiceAction.setSubtitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeSingle));
                break;

            default:
                multiChoiceAction.setSubtitle(new StringBuilder(String.valueOf(mSelectAryList.size())).append(" ").append(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSelectModeMutiple)).toString());
                break;
        }
    }

    /**
     * Requires a delivered listing, since the adapter is only created in fileHandler.
     */
    public void sortFileList(int position) {
        LogUtils.printLog("Files", "sortFileList " + position);
        mFileListAdapter.sortFileList(position);
    }

    /**
     * No-op until onCreateView has found the no-data view.
     */
    private void setEmptyView(int size) {
        if (mTVNoData != null) {
            if (size == 0) {
                mTVNoData.setVisibility(View.VISIBLE);
            } else {
                mTVNoData.setVisibility(View.GONE);
            }
        }
    }

}
