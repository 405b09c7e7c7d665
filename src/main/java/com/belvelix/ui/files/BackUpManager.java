/*
 * Backs up local photos and movies from one or two local storage services into a backup folder on
 * the destination service, which is either a network service or a local one. uploadPhotos resets
 * state, builds one destination path per local service, starts paged photo and movie listings,
 * asks the destination to create each backup folder, and schedules a readiness poll on the
 * handler. Folder-creation callbacks trigger a listing of files already at the destination.
 * checkDataLoadFinish polls until every listing is done, then the primary card is compared with
 * its destination, space is checked and the copy or upload starts. When that transfer completes,
 * the second card repeats the same compare, space check and transfer unless cancelled, with
 * per-card paging flags kept on the Service enum constants.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILUploadResults;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

public class BackUpManager {
    private static final String TAG = "backup";
    /**
     * Message codes handled by mHandler: LIST_BACKUP_FOLDER lists existing destination files,
     * COMPARE_FOR_PRIMARY and COMPARE_FOR_SDCARD build one card's transfer list, and
     * CHECK_LOAD_FINISH runs the readiness poll.
     */
    protected static final int LIST_BACKUP_FOLDER = 0;
    protected static final int COMPARE_FOR_PRIMARY = 1;
    protected static final int CHECK_LOAD_FINISH = 2;
    protected static final int COMPARE_FOR_SDCARD = 3;

    protected static int count;
    public static boolean mRestart;
    /**
     * Static, so it is shared by every instance; it is set through setCancel and read when a
     * transfer completes to decide whether the second card may still start.
     */
    public static boolean mCancel;

    /**
     * Page size for every photo and movie listing request; each request asks for ten items
     * starting at the running index.
     */
    private static final int mNumberOfItems = 10;
    /**
     * One destination base path per local service, in the same order as localFileAryList, so index
     * 0 belongs to the primary card and index 1 to the second card; folderName is appended to it
     * for local destinations and passed separately for network ones.
     */
    private ArrayList<String> backUpFolderNameAryList;
    private SimpleDateFormat dateFormat;
    private ILNetFileService netFileRoot;

    /**
     * Snapshot of the local storage services; each index matches Service.getID(), and a single
     * entry means only the primary card is backed up.
     */
    private ArrayList<ILLocalFileService> localFileAryList;
    /**
     * Per-card photo and movie lists are filled page by page by the paging listeners, then
     * concatenated into the matching total list by compareFileForPrimary or compareFileForSDCard.
     */
    private ArrayList<ILEntry> mLocalPrimaryPhotoList;
    private ArrayList<ILEntry> mLocalPrimaryMovieList;
    private ArrayList<ILEntry> mLocalPrimaryTotalFiles;
    protected ArrayList<ILEntry> mLocalSDCardPhotoList;
    private ArrayList<ILEntry> mLocalSDCardMovieList;
    private ArrayList<ILEntry> mLocalSDCardTotalFiles;
    /**
     * Entries already present in each card's destination backup folder; they are filled by the
     * list listeners and matched by name against the local totals when skipFiles is set.
     */
    protected ArrayList<ILEntry> mDestinationPrimaryFileList;
    protected ArrayList<ILEntry> mDestinationSDCardFileList;
    /**
     * Files chosen for the current transfer; compareFilesForUpload clears and refills it for one
     * card at a time, so the second card's pass replaces the first card's list.
     */
    private ArrayList<ILEntry> mCopyFileList;

    /**
     * When true, local files whose names match a destination entry, ignoring case, are left out of
     * the transfer.
     */
    private boolean skipFiles;

    /**
     * Set once the primary and second destination listings succeed; checkDataLoadFinish waits for
     * these flags together with the paging flags.
     */
    protected boolean listBackUp;
    protected boolean listS2BackUp;
    /**
     * Set by any failed listing or failed folder creation; once checkDataLoadFinish sees it, it
     * stops polling and dismisses the loading dialog.
     */
    private volatile boolean loadFailed;
    /**
     * Only stores the context and destination service; every list and flag is created by init at
     * the start of each uploadPhotos call.
     */
    public BackUpManager(Context context, ILFileService fileService) {
        mContext = context;
        mFileService = fileService;
    }

    /**
     * list local photos and movies when this method is called(pre-load)
     * @throws ILInvalidArgumentException
     */

    public void uploadPhotos(boolean skip, BackUpManagerCallbacks callbacks) throws ILInvalidArgumentException {
        // init must run first because it recreates every list and clears the flags, so each run
        // starts empty; the Service paging flags are cleared instead by the listener constructors
        // below.
        init(mContext, skip, callbacks);
        if (mFileService instanceof ILNetFileService) {
            // For a network destination each card gets /Backup/<card name>/<user name>, using the
            // user name of the first registered network service; folderName becomes the active
            // service's user name.
            String tempFolderName = ((ILNetFileService) ILFileServiceMgr.getNetFileServices().get(0)).getCredentail().getUserName();
            for (int i = 0; i < localFileAryList.size(); i++) {
                backUpFolderNameAryList.add("/Backup/" + localFileAryList.get(i).getName() + File.separator + tempFolderName);
            }
            folderName = netFileRoot.getCredentail().getUserName();
        } else {
            // For a local destination each base path ends with a separator, and folderName is
            // today's date as yyyyMMdd, so runs on the same day share one folder.
            for (int i = 0; i < localFileAryList.size(); i++) {

                backUpFolderNameAryList.add("/BackUp/" + localFileAryList.get(i).getName() + File.separator);
            }
            folderName = dateFormat.format(new Date());
        }
        LogUtils.printLog(TAG, "listFiles");
        // Every listing starts at index 0 with a page of ten; the listeners request later pages
        // through loadMorePhoto and loadMoreMovie.
        ILItemNumInfo numInfo = getItemNumInfo(0, mNumberOfItems);
        for (ILLocalFileService localFileService : localFileAryList) {

        }
        // The code assumes at least one local service. With one, only PRIMARY_CARD is listed; with
        // more, both PRIMARY_CARD (index 0) and EXT_CARD (index 1) get photo and movie listings.
        // Building each listener clears that card's paging flag, so the poll waits for these
        // listings.
        if (localFileAryList.size() == 1) {
            localFileAryList.get(Service.PRIMARY_CARD.getID()).listPhotoWithPage(numInfo, new BackUpPhotoCompleteListener(Service.PRIMARY_CARD));
            localFileAryList.get(Service.PRIMARY_CARD.getID()).listMovieWithPage(numInfo, new BackUpMovieCompleteListener(Service.PRIMARY_CARD));
        } else {
            localFileAryList.get(Service.PRIMARY_CARD.getID()).listPhotoWithPage(numInfo, new BackUpPhotoCompleteListener(Service.PRIMARY_CARD));
            localFileAryList.get(Service.EXT_CARD.getID()).listPhotoWithPage(numInfo, new BackUpPhotoCompleteListener(Service.EXT_CARD));
            localFileAryList.get(Service.PRIMARY_CARD.getID()).listMovieWithPage(numInfo, new BackUpMovieCompleteListener(Service.PRIMARY_CARD));
            localFileAryList.get(Service.EXT_CARD.getID()).listMovieWithPage(numInfo, new BackUpMovieCompleteListener(Service.EXT_CARD));
        }
        // Index 0 (the primary card) uses mkDirectoryCompleteListener and every later index uses
        // mkS2DirectoryCompleteListener; that split is how each callback knows which card's folder
        // it concerns.
        if (mFileService instanceof ILLocalFileService) {
            for (int i = 0; i < backUpFolderNameAryList.size(); i++) {

                // createILFolder also creates the directories on disk with File.mkdirs before
                // makeDirectory is asked for them.
                ILLocalFolder localFolder = createILFolder(mFileService, backUpFolderNameAryList.get(i) + folderName);
                if (i == 0) {
                    ((ILLocalFileService) mFileService).makeDirectory(localFolder, mkDirectoryCompleteListener);
                } else {
                    ((ILLocalFileService) mFileService).makeDirectory(localFolder, mkS2DirectoryCompleteListener);
                }

            }

        } else {
            for (int i = 0; i < backUpFolderNameAryList.size(); i++) {
                LogUtils.printLog("makenewfolder", "backup " + backUpFolderNameAryList.get(i));
                // The network folder is built from the base path and folderName kept separate; the
                // service joins them.
                ILNetFolder newFolder = new ILNetFolder(backUpFolderNameAryList.get(i), folderName);
                if (i == 0) {
                    netFileRoot.makeDirectory(newFolder, mkDirectoryCompleteListener);
                } else {
                    netFileRoot.makeDirectory(newFolder, mkS2DirectoryCompleteListener);
                }
            }

        }

        // The first readiness poll runs after one second; checkDataLoadFinish then re-posts itself
        // every two seconds until all listings are done or one fails.
        Message message = new Message();
        message.what = CHECK_LOAD_FINISH;
        mHandler.sendMessageDelayed(message, 1000);

    }

    /**
     * A success and an error whose reason equals the ILMessageTipFolderExists string are handled
     * alike, so an existing backup folder is reused. Only with a single local service does this
     * callback post LIST_BACKUP_FOLDER; with two, the second card's callback posts it. Any other
     * error sets loadFailed, shows the reason and removes the loading dialog.
     */
    ILFileService.OnMkDirectoryCompleteListener mkDirectoryCompleteListener = new ILFileService.OnMkDirectoryCompleteListener() {

        @Override
        public void onComplete(ILFolder created, ILIError reason) {
            if (reason == null) {
                if (localFileAryList.size() == 1) {
                    mHandler.sendEmptyMessage(LIST_BACKUP_FOLDER);
                }
            } else {
                LogUtils.printLog("backupfolder", "directory " + reason.toString());
                LogUtils.printLog("backupmanager", "makedirectory " + reason.toString());
                // The match is against the localized resource text, so only an error reason equal
                // to that exact string counts as an existing folder.
                if (!reason.getReason().equals(ILApplication.getContext().getString(R.string.ILMessageTipFolderExists))) {
                    loadFailed = true;
                    DialogFactory.showWarningDialog(mContext, reason.toString());
                    MainActivity.removeDialog();
                } else {
                    if (localFileAryList.size() == 1) {
                        mHandler.sendEmptyMessage(LIST_BACKUP_FOLDER);
                    }
                }
            }
        }


    };
    /**
     * Second-card callback: a success or a folder-exists result posts LIST_BACKUP_FOLDER, and that
     * message lists both destinations, not only this one.
     */
    ILFileService.OnMkDirectoryCompleteListener mkS2DirectoryCompleteListener = new ILFileService.OnMkDirectoryCompleteListener() {
        @Override
        public void onComplete(ILFolder created, ILIError reason) {
            if (reason == null) {
                mHandler.sendEmptyMessage(LIST_BACKUP_FOLDER);
            } else {
                LogUtils.printLog("backupmanager", "makedirectory2 " + reason.toString());
                if (!reason.getReason().equals(ILApplication.getContext().getString(R.string.ILMessageTipFolderExists))) {
                    loadFailed = true;
                    DialogFactory.showWarningDialog(mContext, reason.toString());
                    MainActivity.removeDialog();
                } else {
                    mHandler.sendEmptyMessage(LIST_BACKUP_FOLDER);
                }


            }
        }
    };

    /**
     * Builds a local folder entry at the service's mount path plus the given relative path,
     * creating any missing directories first; the mkdirs result is not checked, so an existing
     * folder passes through unchanged.
     */
    private ILLocalFolder createILFolder(ILFileService service, String folderName) {
        LogUtils.printLog("createILFolder", service.getMountPath() + folderName);
        ILCredential credential = new ILCredential(service.getMountPath());
        File folder = new File(service.getMountPath() + folderName);
        folder.mkdirs();
        ILLocalFolder tempFolder = new ILLocalFolder(credential, folder);
        return tempFolder;
    }

    protected int backupFolder;
    /**
     * The card whose files are in mCopyFileList; it is kept in a field so the asynchronous
     * free-space callback knows which card to start.
     */
    private Service sourceService;

    /**
     * UI hooks: loadFilesFinish reports a card's transfer count before it starts, showProgress
     * gets 0–100 progress as an int, setBackUploadFuture receives the running task, showMessage
     * reports failed entries against the total, and removeDialog closes the progress dialog.
     */
    public interface BackUpManagerCallbacks {

        public void uploadBackUpFiles(float progress);

        public void setBackUploadFuture(Future<?> uploadFuture);

        public void loadFilesFinish(int i, Service service);

        public void showProgress(int progress);

        public void removeDialog();

        public void showMessage(List<ILEntry> failedEntryList, int count);
    }


    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs this
     * manager; every stage change passes through it, so listener callbacks only post messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LIST_BACKUP_FOLDER) {
                // Both destination lists are cleared before relisting, so a repeated
                // LIST_BACKUP_FOLDER does not add entries twice.
                mDestinationPrimaryFileList.clear();
                mDestinationSDCardFileList.clear();
                LogUtils.printLog("backup", "makedirectory  " + mFileService.getName() + " " + backUpFolderNameAryList.get(0) + " " + folderName);
                try {

                    // A local destination lists the full dated path; a network destination lists
                    // only the base path, which already ends in the user name.
                    if (mFileService instanceof ILLocalFileService) {
                        ((ILLocalFileService) mFileService).listBackupFiles(backUpFolderNameAryList.get(0) + folderName, folderName, listBackUpFolderListener);
                        if (localFileAryList.size() > 1) {
                            ((ILLocalFileService) mFileService).listBackupFiles(backUpFolderNameAryList.get(1) + folderName, folderName, listS2BackUpFolderListener);
                        }

                    } else {
                        netFileRoot.listBackupFiles(backUpFolderNameAryList.get(0), listBackUpFolderListener);
                        if (localFileAryList.size() > 1) {
                            netFileRoot.listBackupFiles(backUpFolderNameAryList.get(1), listS2BackUpFolderListener);
                            LogUtils.printLog("backupfolder", backUpFolderNameAryList.get(0) + " " + backUpFolderNameAryList.get(1));
                        }

                    }
                } catch (ILInvalidArgumentException e) {
                    // The exception is only printed; loadFailed is not set here.
                    e.printStackTrace();
                }
            } else if (msg.what == COMPARE_FOR_PRIMARY) {

                compareFileForPrimary();

            } else if (msg.what == COMPARE_FOR_SDCARD) {
                // Shows the loading dialog again for the second card's scan, because the transfer
                // callbacks call removeDialog before posting COMPARE_FOR_SDCARD.
                MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipScanServer), false);
                compareFileForSDCard();
            } else if (msg.what == CHECK_LOAD_FINISH) {
                checkDataLoadFinish();
            }
        }

    };

    /**
     * Appends the primary destination's entries and sets listBackUp. On error it sets loadFailed
     * so the next poll stops, and it shows a dialog only for ILError instances.
     */
    private ILFileService.OnListCompleteListener listBackUpFolderListener = new ILFileService.OnListCompleteListener() {

        @Override
        public void onComplete(List<ILEntry> fileList, ILIError error) {
            if (error == null) {
                for (int i = 0; i < fileList.size(); i++) {
                    mDestinationPrimaryFileList.add(fileList.get(i));
                }
                LogUtils.printLog("backup", "listBackUpFolderListener fileList " + fileList.size() + " total " + mDestinationPrimaryFileList.size());
                listBackUp = true;
            } else {

                LogUtils.printLog("backupfolder", error.toString());
                loadFailed = true;
                if (error instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, error.toString());
                }
            }
        }
    };
    /**
     * Same as listBackUpFolderListener, but for the second card's destination list and the
     * listS2BackUp flag.
     */
    private ILFileService.OnListCompleteListener listS2BackUpFolderListener = new ILFileService.OnListCompleteListener() {

        @Override
        public void onComplete(List<ILEntry> fileList, ILIError error) {
            if (error == null) {
                for (int i = 0; i < fileList.size(); i++) {
                    mDestinationSDCardFileList.add(fileList.get(i));
                }
                LogUtils.printLog("backup", "listS2BackUpFolderListener fileList " + fileList.size() + " total " + mDestinationSDCardFileList.size());
                listS2BackUp = true;
            } else {

                LogUtils.printLog("backupfolder", "folder2 " + error.toString());
                loadFailed = true;
                if (error instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, error.toString());
                }
            }
        }
    };
    private String folderName;
    /**
     * Size of mCopyFileList from ILUtil.getLocalFilesSize, compared with the destination's free
     * space before any transfer starts.
     */
    private long needUploadSize;
    /**
     * Network branch of the space check: the transfer starts only when needUploadSize is strictly
     * less than the reported free space. For example, 500 needed with 500 free shows the
     * storage-not-enough warning and removes the dialog.
     */
    ILFileService.OnFreeSpaceListener onFreeSpaceListener = new ILFileService.OnFreeSpaceListener() {

        @Override
        public void getFreeSpace(long freeSpace, ILIError reason) {
            if (reason == null) {
                if (needUploadSize < freeSpace) {
                    LogUtils.printLog("backup", "checkIfDestinationSpaceEnough " + sourceService);
                    startBackupFiles(sourceService);
                } else {
                    DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILErrorCodeFileStorageNotEnough));
                    MainActivity.removeDialog();
                }
            } else {
                DialogFactory.showWarningDialog(mContext, reason.toString());
                MainActivity.removeDialog();
            }
        }
    };
    /**
     * Set when the second card's comparison starts; the transfer callbacks check it, so the second
     * card is not compared again after its own transfer completes.
     */
    private boolean backupSDCard;

    private void init(Context context, boolean skip, BackUpManagerCallbacks callbacks) {
        // Used only to build folderName for local destinations.
        dateFormat = new SimpleDateFormat("yyyyMMdd");
        mLocalPrimaryPhotoList = new ArrayList<ILEntry>();
        mLocalSDCardPhotoList = new ArrayList<ILEntry>();
        mLocalPrimaryMovieList = new ArrayList<ILEntry>();
        mLocalSDCardMovieList = new ArrayList<ILEntry>();
        mDestinationPrimaryFileList = new ArrayList<ILEntry>();
        mDestinationSDCardFileList = new ArrayList<ILEntry>();
        mCopyFileList = new ArrayList<ILEntry>();
        backupSDCard = false;
        listBackUp = false;
        listS2BackUp = false;
        loadFailed = false;


        // Copies the manager's services into a new list, so this run keeps its own indices.
        localFileAryList = new ArrayList<ILLocalFileService>();
        localFileAryList.addAll(ILFileServiceMgr.getLocalFileServices());
        netFileRoot = ILFileServiceMgr.getActiveNetFileService();
        skipFiles = skip;
        mCallback = callbacks;
        mContext = context;
        backUpFolderNameAryList = new ArrayList<String>();
        LogUtils.printLog("backup", "skip " + skipFiles);

    }

    /**
     * Identifies a card by its index into localFileAryList and backUpFolderNameAryList. The paging
     * flags sit on the enum constants, so they are static state shared by every BackUpManager
     * instance; each becomes true when that card's photo or movie listing has loaded all items.
     */
    public enum Service {

        PRIMARY_CARD(0), EXT_CARD(1);
        private int id;
        private boolean movieNotPaging;
        private boolean photoNotPaging;

        Service(int id) {
            this.id = id;
        }

        int getID() {
            return id;
        }
    }

    /**
     * Collects one card's photos page by page; the same instance is passed back for every later
     * page, so its constructor clears the flag once per run.
     */
    private class BackUpPhotoCompleteListener implements ILFileService.OnPagingListCompleteListener {
        private Service mService;
        BackUpPhotoCompleteListener(Service service) {
            mService = service;
            mService.photoNotPaging = false;
        }

        @Override
        public void onComplete(ILItemNumInfo itemNum, List<ILEntry> entryList, ILIError error) {

            ArrayList<ILEntry> mPhotoList;

            if (mService == Service.PRIMARY_CARD) {
                mPhotoList = mLocalPrimaryPhotoList;
            } else {
                mPhotoList = mLocalSDCardPhotoList;
            }

            if (error == null) {
                // A page is appended only while the list is shorter than the reported total; an
                // empty card (total 0) or an already full list counts as done. The next request
                // starts at startIndexOfChildren plus totalNumberOfChildren, so a response
                // reporting start 0, 10 children and total 25 leads to a request at 10, then 20,
                // and the flag is set once the size reaches 25.
                if (mPhotoList.size() != (itemNum.response.totalNumberOfItems)) {
                    for (int i = 0; i < entryList.size(); i++) {
                        mPhotoList.add(entryList.get(i));
                    }

                    if (mPhotoList.size() < itemNum.response.totalNumberOfItems) {
                        // Passing this listener keeps later pages appending to the same card's
                        // list.
                        loadMorePhoto(itemNum.response.startIndexOfChildren + itemNum.response.totalNumberOfChildren, mService,this);
                        mService.photoNotPaging = false;
                    } else {
                        mService.photoNotPaging = true;
                    }
                } else {

                    mService.photoNotPaging = true;

                }

            } else {
                // Sets loadFailed so the poll stops; a dialog is shown only for ILError instances.
                loadFailed = true;
                if (error instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, error.toString());
                }
            }
        }

    }

    /**
     * Movie counterpart of BackUpPhotoCompleteListener, with the same paging rule and the movie
     * flag on the card's Service constant.
     */
    private class BackUpMovieCompleteListener implements ILFileService.OnPagingListCompleteListener {
        private Service mService;

        BackUpMovieCompleteListener(Service service) {
            mService = service;
            mService.movieNotPaging = false;
        }

        @Override
        public void onComplete(ILItemNumInfo itemNum, List<ILEntry> entryList, ILIError error) {
            ArrayList<ILEntry> mMovieList;
            if (mService == Service.PRIMARY_CARD) {
                mMovieList = mLocalPrimaryMovieList;
            } else {
                mMovieList = mLocalSDCardMovieList;
            }

            if (error == null) {
                if (mMovieList.size() != itemNum.response.totalNumberOfItems) {
                    for (int i = 0; i < entryList.size(); i++) {
                        mMovieList.add(entryList.get(i));
                    }

                    if (mMovieList.size() < itemNum.response.totalNumberOfItems) {

                        loadMoreMovie(itemNum.response.startIndexOfChildren + itemNum.response.totalNumberOfChildren, mService,this);
                    } else {

                        mService.movieNotPaging = true;

                    }
                } else {

                    mService.movieNotPaging = true;

                }
            } else {
                loadFailed = true;
                if (error instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, error.toString());
                }
            }
        }

    }

    /**
     * Requests the next page of ten photos from the card's own service, reusing the given
     * listener.
     */
    private void loadMorePhoto(int nextIndex, Service service, ILFileService.OnPagingListCompleteListener listcompletelistener) {
        ILItemNumInfo numInfo = getItemNumInfo(nextIndex, mNumberOfItems);

        localFileAryList.get(service.getID()).listPhotoWithPage(numInfo, listcompletelistener);
    }


    /**
     * Readiness poll: with one local service it waits for the primary card's two paging flags and
     * its destination listing; with two, it waits for all four flags and both listings. When
     * everything is ready it posts COMPARE_FOR_PRIMARY and drops pending polls; otherwise it
     * re-posts itself after two seconds.
     */
    protected void checkDataLoadFinish() {
        if (loadFailed) {
            // Dropping pending polls ends the loop, because nothing re-posts CHECK_LOAD_FINISH
            // after a failure.
            mHandler.removeMessages(CHECK_LOAD_FINISH);
            MainActivity.removeDialog();
            return;
        }
        Message message = new Message();
        message.what = CHECK_LOAD_FINISH;
        if (localFileAryList.size() == 1) {
            if (Service.PRIMARY_CARD.photoNotPaging && Service.PRIMARY_CARD.movieNotPaging && listBackUp) {

                mHandler.sendEmptyMessage(COMPARE_FOR_PRIMARY);
                mHandler.removeMessages(CHECK_LOAD_FINISH);
            } else {


                mHandler.sendMessageDelayed(message, 2000);
            }
        } else {
            if (Service.PRIMARY_CARD.photoNotPaging && Service.PRIMARY_CARD.movieNotPaging && Service.EXT_CARD.photoNotPaging && Service.EXT_CARD.movieNotPaging
                    && listBackUp && listS2BackUp) {

                mHandler.sendEmptyMessage(COMPARE_FOR_PRIMARY);
                mHandler.removeMessages(CHECK_LOAD_FINISH);
            } else {


                mHandler.sendMessageDelayed(message, 2000);
            }
        }

    }

    private void loadMoreMovie(int nextIndex, Service service, ILFileService.OnPagingListCompleteListener listCompleteListener) {
        ILItemNumInfo numInfo = getItemNumInfo(nextIndex, mNumberOfItems);

        localFileAryList.get(service.getID()).listMovieWithPage(numInfo, listCompleteListener);
    }

    /**
     * Fills only the request part (start index and count); the paging listeners read the response
     * part of the info they receive.
     */
    public static ILItemNumInfo getItemNumInfo(int startIndex, int num) {
        ILItemNumInfo numInfo = new ILItemNumInfo();
        numInfo.request.startIndex = startIndex;
        numInfo.request.numberOfItems = num;
        return numInfo;
    }

    /**
     * With skipFiles, every local entry whose name matches any destination entry's name, ignoring
     * case, is removed; otherwise all entries are kept. For example, local a.JPG, b.jpg and c.mp4
     * against destination A.jpg leave b.jpg and c.mp4. Only names are compared, not sizes or
     * paths.
     */
    private void compareFilesForUpload(List<ILEntry> srcFileList, ArrayList<ILEntry> destinationFileList,Service service) {
        mCopyFileList.clear();
        new SimpleDateFormat("M/d/yyyy h:mm a");
        LogUtils.printLog("backup", "compareFileForUpload skip " + skipFiles + " local " + srcFileList.size() + " destination " + destinationFileList.size());

        if (skipFiles) {
            // check duplicate
            List<ILEntry> localList = new ArrayList<ILEntry>(srcFileList);
            List<ILEntry> tmpAryList = new ArrayList<ILEntry>();
            for (int i = 0; i < localList.size(); i++) {
                for (int j = 0; j < destinationFileList.size(); j++) {
                    if (localList.get(i).getName().equalsIgnoreCase(destinationFileList.get(j).getName())) {
                        tmpAryList.add(localList.get(i));
                    }
                }
            }
            // A local entry that matches several destination names is collected more than once;
            // removeAll drops every occurrence, so those repeats do no harm.
            localList.removeAll(tmpAryList);
            for (ILEntry e : localList) {
                mCopyFileList.add(e);
            }
        } else {
            mCopyFileList.addAll(srcFileList);
        }

        ToastMessage.showToastMessage(mContext, service + " sourcefiles " + srcFileList.size() +" uploadfiles "+mCopyFileList.size());

        // The transfer starts from the space check: directly for a local destination, or from
        // onFreeSpaceListener for a network one.
        checkIfDestinationSpaceEnough(mCopyFileList,service);

        LogUtils.printLog(LogUtils.BackUpManager,"compareFilesForUpload - "+mCopyFileList.size());
    }

    /**
     * Reports the count to the UI, then transfers mCopyFileList. Any exception thrown while
     * starting the transfer shows the upload-failed message instead.
     */
    private void startBackupFiles(Service service) throws InternalError {

        mCallback.loadFilesFinish(mCopyFileList.size(),service);
        ToastMessage.showToastMessage(mContext, service+" startBackupFiles "+mCopyFileList.size());
        if (mCopyFileList.size() > 0) {
            ToastMessage.showToastMessage(mContext, mCopyFileList.get(0).getPath());
        }
        try {
            if (mCopyFileList.size() > 0) {
                uploadTotalPhotos(mCopyFileList,service);
            } else {
                // With nothing to transfer there is no completion callback to move on, so the
                // second card is started here unless it is already being handled.
                if (localFileAryList.size() > 1 && !backupSDCard) {
                    Message message = new Message();
                    message.what = COMPARE_FOR_SDCARD;
                    mHandler.sendMessage(message);
                }


            }


        } catch (Exception e) {

            DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipUploadFail), mContext);
        }
    }

    /**
     * Stores the size and card in fields because the network check answers through
     * onFreeSpaceListener; the local check reads the free size at once.
     */
    private void checkIfDestinationSpaceEnough(List<ILEntry> srcFileList,Service service) {
        needUploadSize = ILUtil.getLocalFilesSize(srcFileList);
        sourceService = service;
        if (mFileService instanceof ILNetFileService) {
            ((ILNetFileService) mFileService).getServerFreeSpace(onFreeSpaceListener);
        } else {
            LogUtils.printLog("backup", "checkIfDestinationSpaceEnough " + sourceService + " " + needUploadSize + " " + ((ILLocalFileService) mFileService).getFreeSize());
            // Uses the same strict comparison as onFreeSpaceListener, so equal sizes count as not
            // enough.
            if (needUploadSize < ((ILLocalFileService) mFileService).getFreeSize()) {

                startBackupFiles(sourceService);
            } else {

                DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILErrorCodeFileStorageNotEnough));
                MainActivity.removeDialog();
            }
        }
    }

    protected boolean localFileLoadingFinish;
    protected boolean serverFileLoadingFinish;

    protected int serverTotalNumberOfItems;
    private ILFileService mFileService;
    private Context mContext;
    private BackUpManagerCallbacks mCallback;

    /**
     * Only logs the serverFileLoadingFinish flag.
     */
    protected void loadLocalFileFinish() {
        LogUtils.printLog("backup", "loadLocalFileFinish  server " + serverFileLoadingFinish);
    }

    /**
     * Splits ls into at most iParts consecutive sublists whose sizes differ by at most one, with
     * the larger ones first. Example: 10 items in 3 parts gives a chunk of 3 and a leftover of 1,
     * so the sizes are 4, 3 and 3. Two items in 3 parts give two one-item parts, an empty list
     * gives none, and an iParts of 0 throws ArithmeticException at the division.
     */
    public static <T> ArrayList<ArrayList<T>> chopIntoParts(List<T> ls, int iParts) {
        ArrayList<ArrayList<T>> lsParts = new ArrayList<ArrayList<T>>();
        int iChunkSize = ls.size() / iParts;
        int iLeftOver = ls.size() % iParts;
        int iT = ls.size();
        int iTake;
        for (int i = 0; i < iT; i += iTake) {
            // spread the remainder over the first parts
            if (iLeftOver > 0) {
                iLeftOver--;
                iTake = iChunkSize + 1;
            } else {
                iTake = iChunkSize;
            }
            // Each part is copied into its own ArrayList, so it does not share structure with ls;
            // Math.min keeps the last slice inside the list.
            lsParts.add(new ArrayList<T>(ls.subList(i, Math.min(iT, i + iTake))));
        }
        return lsParts;
    }

    /**
     * Photos come first, then movies, each in listing order; the merged list is compared against
     * the primary destination listing.
     */
    private void compareFileForPrimary() {
        mLocalPrimaryTotalFiles = new ArrayList<ILEntry>();
        for (int i = 0; i < mLocalPrimaryPhotoList.size(); i++) {
            mLocalPrimaryTotalFiles.add(mLocalPrimaryPhotoList.get(i));
        }
        for (int i = 0; i < mLocalPrimaryMovieList.size(); i++) {
            mLocalPrimaryTotalFiles.add(mLocalPrimaryMovieList.get(i));
        }

        LogUtils.printLog("backup", "compareFileForUpload compareFileForPrimary " + mLocalPrimaryTotalFiles.size() + " photo " + mLocalPrimaryPhotoList.size() + " movie " + mLocalPrimaryMovieList.size());
        compareFilesForUpload(mLocalPrimaryTotalFiles, mDestinationPrimaryFileList,Service.PRIMARY_CARD);

    }

    /**
     * backupSDCard is set before comparing, so the completion of this second transfer does not
     * post COMPARE_FOR_SDCARD again.
     */
    private void compareFileForSDCard() {
        backupSDCard = true;
        mLocalSDCardTotalFiles = new ArrayList<ILEntry>();
        for (int i = 0; i < mLocalSDCardPhotoList.size(); i++) {
            mLocalSDCardTotalFiles.add(mLocalSDCardPhotoList.get(i));
        }
        for (int i = 0; i < mLocalSDCardMovieList.size(); i++) {
            mLocalSDCardTotalFiles.add(mLocalSDCardMovieList.get(i));
        }
        compareFilesForUpload(mLocalSDCardTotalFiles, mDestinationSDCardFileList,Service.EXT_CARD);
    }

    /**
     * Reports transfers to a network destination; progress from 0 to 100 is cut to an int for the
     * UI.
     */
    public ILFileService.OnUploadCompleteListener uploadListener = new ILFileService.OnUploadCompleteListener() {

        @Override
        public void onProcess(float zeroToHundred) {
            LogUtils.printLog(LogUtils.BackUpManager,"zeroToHundred progress- " + zeroToHundred);
            mCallback.showProgress((int) zeroToHundred);
        }

        // On success the failed files are reported against the total. On error a warning is shown
        // for ILError unless its code is 405, and ILNoEnoughSpaceError adds the storage warning.
        // In both cases the dialog is closed and, with two services, the second card starts unless
        // it already ran or mCancel is set.
        @Override
        public void onComplete(ILUploadResults result, ILIError error) {
            LogUtils.printLog("showMessage", "upload " + result.getFailFiles().size() + " " + error);
            if (error == null) {
                mCallback.showMessage(result.getFailFiles(), result.getAllFiles().size());
            } else {
                LogUtils.printLog("backupmanager", "error " + error.toString());
                if (error instanceof ILError) {
                    if(error.getCode() != 405){
                        DialogFactory.showWarningDialog(mContext, error.toString());
                    }
                }
                if (error instanceof ILNoEnoughSpaceError) {
                    DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILErrorCodeFileStorageNotEnough));
                }
            }
            mCallback.removeDialog();
            LogUtils.printLog("backup", "restart " + mCancel + " " + backupSDCard);

            if (localFileAryList.size() > 1 && !backupSDCard && !mCancel) {
                Message message = new Message();
                message.what = COMPARE_FOR_SDCARD;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onStarted(Future<?> uploadFuture) {

            mCallback.setBackUploadFuture(uploadFuture);

        }
    };
    /**
     * Reports transfers to a local destination; its completion path matches uploadListener's
     * success path.
     */
    public ILFileService.OnCopyFilesCompleteListener copyListener = new ILFileService.OnCopyFilesCompleteListener() {

        @Override
        public void onProcess(float zeroToHundred) {
            LogUtils.printLog(LogUtils.BackUpManager,"zeroToHundred progress- " + zeroToHundred);
            mCallback.showProgress((int)zeroToHundred);
        }

        @Override
        public void onComplete(List<ILEntry> fileList, ILEntry destFolder, ILCopyResults result) {
            LogUtils.printLog("showMessage", "copy " + result.getFailSrcFiles().size());
            mCallback.showMessage(result.getFailSrcFiles(), result.getAllFiles().size());
            mCallback.removeDialog();

            LogUtils.printLog("backup", "copyListener " + mCancel);

            if (localFileAryList.size() > 1 && !backupSDCard && !mCancel) {

                Message message = new Message();
                message.what = COMPARE_FOR_SDCARD;
                mHandler.sendMessage(message);
            }
        }

        // Shows the same warnings as uploadListener but does not post COMPARE_FOR_SDCARD, so the
        // run ends here.
        @Override
        public void onError(ILIError error) {
            if (error instanceof ILError) {
                if(error.getCode() != 405){
                    DialogFactory.showWarningDialog(mContext, error.toString());
                }
            }
            if (error instanceof ILNoEnoughSpaceError) {
                DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILErrorCodeFileStorageNotEnough));
            }
            mCallback.removeDialog();
        }

        @Override
        public void onStarted(Future<?> future) {
            LogUtils.printLog("setFuture", "future copy");
            mCallback.setBackUploadFuture(future);

        }

    };


    /**
     * Transfers from the card's own local service. To a network destination it builds the folder
     * from the active service's credential, the card's base path and folderName, and reports
     * through uploadListener; to a local destination it first makes sure the dated directory
     * exists and reports through copyListener.
     */
    private void uploadTotalPhotos(ArrayList<ILEntry> copyFileList, Service service)
            throws InternalError {
        if (mFileService instanceof ILNetFileService) {
            ILNetFolder folder = new ILNetFolder(netFileRoot.getCredentail(), backUpFolderNameAryList.get(service.getID()), folderName);
            localFileAryList.get(service.getID()).copyToServer(copyFileList, folder, uploadListener);
        } else {
            ILLocalFolder localFolder = createILFolder(mFileService, backUpFolderNameAryList.get(service.getID()) + folderName);
            localFileAryList.get(service.getID()).copyFiles(copyFileList, localFolder, copyListener);
        }
    }

    /**
     * Static, so it affects the next completion check of every instance. It does not stop a
     * running transfer: it only keeps the second card from starting and shows the canceling
     * message. init does not reset the flag, so it stays set until setCancel(false) is called.
     */
    public static void setCancel(boolean cancel) {
        mCancel = cancel;
        MainActivity.setLoadingDialog(ILApplication.getContext().getResources().getString(R.string.ILMessageCodeUILayoutCanceling), false);
    }
}
