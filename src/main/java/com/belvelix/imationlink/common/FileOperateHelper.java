/*
 * Starts copy, move, delete, upload and download jobs on a file service and turns their
 * asynchronous results into UI feedback. ILOperateMode picks one of eight ILOperateType values
 * from two tests: whether the globally held FileRoot service is local, and whether the destination
 * is a local folder. The transfer methods check write permission where they apply it, open a
 * progress dialog through MainActivity, and hand the job to the service together with one of the
 * listener fields. Those listeners forward progress, futures, success or failure text and refresh
 * requests to the ILRefreshViewSingleFile callback. Security-folder transfers use the secure
 * password read in the constructor.
 */
package com.belvelix.imationlink.common;

import android.content.Context;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILDownloadResultsV2;
import com.belvelix.worker.result.ILMoveResults;
import com.belvelix.worker.result.ILUploadResults;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Holds no job state of its own beyond the fields below, so several operations can be started on
 * one instance and their results all reach the same callback.
 */
public class FileOperateHelper {
    /**
     * Must be a MainActivity for the copy, move, upload and download paths, which cast it; any
     * other Context makes those casts throw ClassCastException.
     */
    private Context mContext;

    /**
     * The service jobs run on, taken from the constructor rather than from FileRoot. The secure,
     * upload and download paths cast it to ILLocalFileService or ILNetFileService, so it must be
     * the matching kind for the method called.
     */
    private ILFileService mFileRoot;

    /**
     * Receives every user-visible outcome: warnings, progress, messages, futures for cancellation
     * and list refreshes.
     */
    private ILRefreshViewSingleFile _refreshViewCallBack;

    /**
     * Read once in the constructor, so a password saved to preferences later is not seen by an
     * existing instance.
     */
    private String securePassWord;

    /**
     * Names the source side first and the transfer direction second; for example UPLOAD_MOVE means
     * a local source going to a network destination, with the source removed afterwards.
     */
    public static enum ILOperateType {
        LOCAL_COPY, LOCAL_MOVE, NET_COPY, NET_MOVE, DOWNLOAD_COPY, DOWNLOAD_MOVE, UPLOAD_COPY, UPLOAD_MOVE
    }

    /**
     * Each constant maps a destination onto the ILOperateType of its own kind, copy or move.
     */
    public static enum ILOperateMode {
        COPY {
            // Example: if FileRoot holds an ILLocalFileService and the destination is an
            // ILNetFolder, the ILLocalFolder test fails and the result is UPLOAD_COPY. Any
            // destination that is not an ILLocalFolder, including null, is treated as a network
            // destination.
            @Override
            public ILOperateType getOperateType(ILEntry destinEntry) {
                // Reads the static FileRoot rather than this helper's mFileRoot, so the answer
                // follows whatever service was last set globally.
                if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                    if (destinEntry instanceof ILLocalFolder) {
                        return ILOperateType.LOCAL_COPY;
                    } else {
                        return ILOperateType.UPLOAD_COPY;
                    }
                } else {
                    // A non-local root, including an unset null root, falls here; a local
                    // destination then means DOWNLOAD_COPY.
                    if (destinEntry instanceof ILLocalFolder) {
                        return ILOperateType.DOWNLOAD_COPY;
                    } else {
                        return ILOperateType.NET_COPY;
                    }
                }
            }
        },
        /**
         * Same decision table as COPY, returning the move variants.
         */
        MOVE {
            @Override
            public ILOperateType getOperateType(ILEntry destinEntry) {
                if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                    if (destinEntry instanceof ILLocalFolder) {
                        return ILOperateType.LOCAL_MOVE;
                    } else {
                        return ILOperateType.UPLOAD_MOVE;
                    }
                } else {
                    if (destinEntry instanceof ILLocalFolder) {
                        return ILOperateType.DOWNLOAD_MOVE;
                    } else {
                        return ILOperateType.NET_MOVE;
                    }
                }
            }
        };

        /**
         * Implemented per constant, so adding a mode requires its own mapping to an ILOperateType.
         */
        public abstract ILOperateType getOperateType(ILEntry destinEntry);
    }

    public FileOperateHelper(Context context, ILFileService fileRoot, ILRefreshViewSingleFile refreshViewCallBack) {
        super();
        this.mContext = context;
        this.mFileRoot = fileRoot;
        this._refreshViewCallBack = refreshViewCallBack;
        // Falls back to the empty string when no password is stored, and that value is passed
        // as-is to the secure service calls.
        securePassWord = MySharedPreferences.getStringData("securepassword", "");
    }

    // copy功能，FileRoot是LocalFileService，目的地是本地文件夹；目的地在安全文件夹中时使用加密复制
    public void localCopy(List<ILEntry> srcFileList, ILFolder desFolder, boolean localToNetSecure) {
        // A destination inside the security folder skips the isWritable test, so only a
        // non-secure, non-writable destination is refused.
        if (!ILUtil.checkIfDestinationInSecurityFolder(desFolder) && !desFolder.isWritable()) {
            _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                    R.string.ILMessageTipNoPermissionCopyFile));
        } else {
            // The copy only starts after the progress dialog is installed, so progress and result
            // callbacks from the service have a dialog to update.
            MainActivity activity = (MainActivity) mContext;
            String titleStr = mContext.getResources().getString(R.string.ILMessageTipCopying);
            activity.setProgressDialog(MainActivity.setProgressDialog(false, titleStr, false));
            // The secure branch requires mFileRoot to be an ILLocalFileService, or the cast
            // throws.
            if (localToNetSecure) {
                ((ILLocalFileService) mFileRoot).copyFilesSecure(srcFileList, desFolder, securePassWord, copyListener);
            } else {
                mFileRoot.copyFiles(srcFileList, desFolder, copyListener);
            }
        }
    }

    // Copy功能，FileRoot是网络服务器，目的地是网络服务器的文件夹
    public void netCopy(List<ILEntry> srcFileList, ILNetFolder desFolder) {
        // No permission check is made here; any refusal comes back from the service through
        // copyListener.onError.
        MainActivity activity = (MainActivity) mContext;
        String titleStr = mContext.getResources().getString(R.string.ILMessageTipCopying);
        activity.setProgressDialog(MainActivity.setProgressDialog(false, titleStr, false));
        // Reuses copyListener, so local and network copies report progress and results in the same
        // way.
        mFileRoot.copyFiles(srcFileList, desFolder, copyListener);
    }

    // move功能，FileRoot是LocalFileService，目的地是本地文件夹
    public void localMove(List<ILEntry> srcFileList, ILFolder desFolder, boolean localToNetSecure) {
        // Proceeds when the destination is in the security folder, or when the destination is
        // writable and detemineIfFolderWritten returns no entries for the sources. Those returned
        // entries are the ones named in the no-permission messages below.
        if (ILUtil.checkIfDestinationInSecurityFolder(desFolder)
                || (desFolder.isWritable() && ILUtil.detemineIfFolderWritten(srcFileList).size() == 0)) {

            MainActivity activity = (MainActivity) mContext;
            String titleStr = mContext.getResources().getString(R.string.ILMessageTipMoving);
            activity.setProgressDialog(MainActivity.setProgressDialog(false, titleStr, false));
            if (localToNetSecure) {
                ((ILLocalFileService) mFileRoot).moveFilesSecure(srcFileList, desFolder, securePassWord, moveListener);
            } else {
                mFileRoot.moveFiles(srcFileList, desFolder, moveListener);
            }
            // The return keeps the warning branches from also running after a move has started.
            return;
        } else if (!desFolder.isWritable()) {
            _refreshViewCallBack
                    .showWarningMessage(mContext.getResources().getString(R.string.ILMessageTipNoPermission));
        } else {
            // Reached when the destination is writable but some sources are returned by
            // detemineIfFolderWritten, so the message lists those names.
            String noPermissionFile = noPermissionFileName(srcFileList);

            // Singular or plural text is chosen by the size of the whole selection, not by the
            // number of blocked entries. For example, with 3 entries selected and 1 blocked, the
            // plural message is shown listing one name.
            if (srcFileList.size() == 1) {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionMoveFile)
                        + "\n" + noPermissionFile);
            } else {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionMoveFiles)
                        + "\n" + noPermissionFile);
            }
        }
    }

    // move功能，FileRoot和目的地都是网络服务器
    public void netMove(List<ILEntry> srcFileList, ILNetFolder desFolder) {
        // Unlike netCopy, the dialog built here is not handed to the activity's setProgressDialog.
        String titleStr = mContext.getResources().getString(R.string.ILMessageTipMoving);
        MainActivity.setProgressDialog(false, titleStr, false);
        mFileRoot.moveFiles(srcFileList, desFolder, moveListener);
    }

    // 删除本地文件，先检查文件的写权限
    public void localDelete(List<ILEntry> srcFileList) {
        // The delete runs only if no source entry is returned by detemineIfFolderWritten;
        // otherwise nothing is deleted and the names are shown.
        if (ILUtil.detemineIfFolderWritten(srcFileList).size() == 0) {
            mFileRoot.deleteFiles(srcFileList, onDeleteListener);
        } else {
            // Builds the newline-joined list of blocked names for the message, as in localMove.
            String noPermissionFile = noPermissionFileName(srcFileList);

            if (srcFileList.size() == 1) {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionDeleteFile)
                        + "\n" + noPermissionFile);
            } else {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionDeleteFiles)
                        + "\n" + noPermissionFile);
            }
        }
    }

    // 删除网络服务器上的文件
    public void netDelete(List<ILEntry> srcFileList) {
        // No local permission check and no progress dialog; the outcome is handled entirely by
        // onDeleteListener.
        mFileRoot.deleteFiles(srcFileList, onDeleteListener);
    }

    // upload的copy传输模式
    public void uploadCopy(List<ILEntry> srcFileList, ILNetFolder desFolder, boolean localToServerSecure) {

        // The third argument is true here and in the download paths, where the local copy and move
        // paths pass false.
        String titleStr = mContext.getResources().getString(R.string.ILMessageTipUploading);
        ((MainActivity) mContext).setProgressDialog(MainActivity.setProgressDialog(false, titleStr, true));
        // Both branches cast mFileRoot to ILLocalFileService, so uploads need a local root; the
        // secure branch also sends securePassWord.
        if (localToServerSecure) {
            ((ILLocalFileService) mFileRoot).copySecureFilesToServer(srcFileList, desFolder, securePassWord,
                    uploadCopyListener);
        } else {
            ((ILLocalFileService) mFileRoot).copyToServer(srcFileList, desFolder, uploadCopyListener);
        }
    }

    // upload的move传输模式
    public void uploadMove(List<ILEntry> srcFileList, ILNetFolder desFolder, boolean localToServerSecure) {
        // Only source writability is checked, or the security-folder test on the destination; the
        // network destination's own write permission is not tested here.
        if (ILUtil.checkIfDestinationInSecurityFolder(desFolder)
                || ILUtil.detemineIfFolderWritten(srcFileList).size() == 0) {
            String titleStr = mContext.getResources().getString(R.string.ILMessageTipUploading);
            MainActivity.setProgressDialog(false, titleStr, true);
            if (localToServerSecure) {
                ((ILLocalFileService) mFileRoot).moveSecureFilesToServer(srcFileList, desFolder, securePassWord,
                        uploadMoveListener);
            } else {
                ((ILLocalFileService) mFileRoot).moveToServer(srcFileList, desFolder, uploadMoveListener);
            }
        } else {
            // Shown when at least one source is returned by detemineIfFolderWritten and the
            // destination is not in the security folder.
            String noPermissionFile = noPermissionFileName(srcFileList);

            if (srcFileList.size() == 1) {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionMoveFile)
                        + "\n" + noPermissionFile);
            } else {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionMoveFiles)
                        + "\n" + noPermissionFile);
            }
        }
    }

    // download的copy传输模式
    public void downloadCopy(List<ILEntry> srcFileList, ILLocalFolder desFolder) {

        // Same refusal rule as localCopy: only a non-writable destination outside the security
        // folder blocks the download.
        if (!ILUtil.checkIfDestinationInSecurityFolder(desFolder) && !desFolder.isWritable()) {
            _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                    R.string.ILMessageTipNoPermissionCopyFile));
        } else {
            String titleStr = mContext.getResources().getString(R.string.ILMessageTipDownloading);
            ((MainActivity) mContext).setProgressDialog(MainActivity.setProgressDialog(false, titleStr, true));
            // The security-folder test picks the download call: the secure variant with
            // securePassWord, or a plain copy to the local folder. Both cast mFileRoot to
            // ILNetFileService.
            if (ILUtil.checkIfDestinationInSecurityFolder(desFolder)) {
                ((ILNetFileService) mFileRoot).copyToSecureFolder(srcFileList, desFolder, securePassWord,
                        downloadCopyListener);
            } else {
                ((ILNetFileService) mFileRoot).copyToLocalFolder(srcFileList, desFolder, downloadCopyListener);
            }
        }
    }

    // download的move传输模式
    public void downloadMove(List<ILEntry> srcFileList, ILLocalFolder desFolder) {
        // Source permissions are not checked, since the sources are on the server; only the
        // destination decides.
        if (ILUtil.checkIfDestinationInSecurityFolder(desFolder) || desFolder.isWritable()) {
            String titleStr = mContext.getResources().getString(R.string.ILMessageTipDownloading);
            ((MainActivity) mContext).setProgressDialog(MainActivity.setProgressDialog(false, titleStr, true));
            // Same secure-or-plain choice as downloadCopy, using the move variants and
            // downloadMoveListener.
            if (ILUtil.checkIfDestinationInSecurityFolder(desFolder)) {
                ((ILNetFileService) mFileRoot).moveToSecureFolder(srcFileList, desFolder, securePassWord,
                        downloadMoveListener);
            } else {
                ((ILNetFileService) mFileRoot).moveToLocalFolder(srcFileList, desFolder, downloadMoveListener);
            }

        } else if (!desFolder.isWritable()) {
            // Reached when the destination is neither in the security folder nor writable.
            _refreshViewCallBack
                    .showWarningMessage(mContext.getResources().getString(R.string.ILMessageTipNoPermission));
        } else {
            String noPermissionFile = noPermissionFileName(srcFileList);

            if (srcFileList.size() == 1) {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionMoveFile)
                        + "\n" + noPermissionFile);
            } else {
                _refreshViewCallBack.showWarningMessage(mContext.getResources().getString(
                        R.string.ILMessageTipNoPermissionMoveFiles)
                        + "\n" + noPermissionFile);
            }
        }
    }

    /**
     * Joins the names of the entries returned by detemineIfFolderWritten with newlines and no
     * trailing newline. For example, blocked entries a and b give "a\nb", and an empty result
     * gives the empty string.
     */
    private String noPermissionFileName(List<ILEntry> srcFileList) {
        String noPermissionFile = "";
        // detemineIfFolderWritten is called again for each bound check and each element access, so
        // it must return the same list on every call for the indexes to line up.
        for (int i = 0; i < ILUtil.detemineIfFolderWritten(srcFileList).size(); i++) {
            // The last name is appended without a separator and the loop ends, which keeps the
            // message free of a trailing blank line.
            if (i == ILUtil.detemineIfFolderWritten(srcFileList).size() - 1) {
                noPermissionFile = noPermissionFile + ILUtil.detemineIfFolderWritten(srcFileList).get(i).getName();
                break;
            }
            noPermissionFile = noPermissionFile + ILUtil.detemineIfFolderWritten(srcFileList).get(i).getName() + "\n";
        }
        return noPermissionFile;
    }

    /**
     * Shared by localDelete and netDelete; it closes the dialogs after both success and failure.
     */
    private ILFileService.OnDeleteFilesCompleteListener onDeleteListener = new ILFileService.OnDeleteFilesCompleteListener() {

        @Override
        public void onComplete(List<ILEntry> iLEntries, ILIError ilError) {
            // ILError values are shown with their own text; any other non-null error gets the
            // generic delete-failure string.
            if (ilError != null) {

                if (ilError instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, ilError.toString());
                } else {
                    DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipDeleteFail),
                            mContext);

                }
            } else {
                // Both branches only log; the null check only avoids calling size() on a null
                // list.
                if (iLEntries != null) {
                    LogUtils.printLog("deleted", "onDeleteListener -" + iLEntries.size());
                } else {
                    LogUtils.printLog("deleted", "onDeleteListener -" + iLEntries);
                }

                // Passes the deleted entries, which may be null, so the callback can drop them
                // from the displayed list.
                _refreshViewCallBack.refreshAdapter(iLEntries);
            }
            // Runs after either outcome, so the dialogs are cleared even when the delete failed.
            MainActivity.removeDialog();
            MainActivity.setConfirmDialogDismiss();
        }
    };

    /**
     * Used by localCopy and netCopy. It reports through the callback only and does not close any
     * dialog itself.
     */
    private ILFileService.OnCopyFilesCompleteListener copyListener = new ILFileService.OnCopyFilesCompleteListener() {
        // Left empty, so copy jobs, unlike uploads and downloads, never hand their future to the
        // callback for cancellation.
        @Override
        public void onStarted(Future<?> future) {

        }

        @Override
        public void onProcess(float progressUnit) {
            // The cast truncates toward zero, for example 42.9 becomes 42.
            _refreshViewCallBack.setProgress((int) progressUnit);
        }

        // Assumes results is non-null, as getFailSrcFiles() is called on it directly.
        @Override
        public void onComplete(List<ILEntry> successedFiles, ILEntry description, ILCopyResults results) {
            LogUtils.printLog("operate", "copy");
            // An empty fail list shows the success text with no file list; otherwise the failed
            // sources are shown under the copy-failure title.
            if (results.getFailSrcFiles().size() == 0) {
                _refreshViewCallBack.showMessage(null,
                        mContext.getResources().getString(R.string.ILMessageTipCopySuccess));
            } else {

                _refreshViewCallBack.showMessage(
                        results.getFailSrcFiles(),
                        mContext.getResources().getString(R.string.ILMessageTipCopyFailTitle));
            }
            // Refreshes with null rather than a list of entries, since a copy leaves the sources
            // in place.
            _refreshViewCallBack.refreshAdapter(null);
        }

        // Only ILError and ILNoEnoughSpaceError produce a message; for other error types this
        // handler shows nothing.
        @Override
        public void onError(ILIError error) {
            if (error instanceof ILError) {
                _refreshViewCallBack.showMessage(null, error.toString());
            } else if (error instanceof ILNoEnoughSpaceError) {
                _refreshViewCallBack.showMessage(null,
                        mContext.getResources().getString(R.string.ILErrorCodeFileStorageNotEnough));
            }
        }
    };
    /**
     * Used by localMove and netMove; same shape as copyListener, but the refresh is given the
     * moved sources.
     */
    private ILFileService.OnMoveFilesCompleteListener moveListener = new ILFileService.OnMoveFilesCompleteListener() {

        @Override
        public void onProcess(float progressUnit) {
            // Truncated to int as in copyListener, then logged with the original float.
            _refreshViewCallBack.setProgress((int) progressUnit);
            LogUtils.printLog("MainActivity", "moveListener-onProcess " + progressUnit);
        }

        // The failure case reuses the copy-failure title string.
        @Override
        public void onComplete(List<ILEntry> successedFiles, ILEntry description, ILMoveResults results) {
            LogUtils.printLog("operate", "move");
            LogUtils.printLog("MainActivity", "moveListener-onComplete fail " + results.getFailSrcFiles().size());
            if (results.getFailSrcFiles().size() == 0) {
                _refreshViewCallBack.showMessage(null,
                        mContext.getResources().getString(R.string.ILMessageTipMoveSuccess));
            } else {
                _refreshViewCallBack.showMessage(results.getFailSrcFiles(),
                        mContext.getResources().getString(R.string.ILMessageTipCopyFailTitle));

            }
            // Passes the successfully moved sources, so only those are taken out of the displayed
            // list while failed ones stay.
            _refreshViewCallBack.refreshAdapter(results.getSuccessSrcFiles());
        }

        // Same error mapping as copyListener.onError.
        @Override
        public void onError(ILIError ilError) {
            if (ilError instanceof ILError) {
                _refreshViewCallBack.showMessage(null, ilError.toString());
            } else if (ilError instanceof ILNoEnoughSpaceError) {
                _refreshViewCallBack.showMessage(null,
                        mContext.getResources().getString(R.string.ILErrorCodeFileStorageNotEnough));
            }
        }
    };
    /**
     * Used by uploadCopy; stores the future via setFuture, so the running upload can be reached
     * from the callback.
     */
    private ILFileService.OnUploadCompleteListener uploadCopyListener = new ILFileService.OnUploadCompleteListener() {
        @Override
        public void onStarted(Future<?> future) {
            _refreshViewCallBack.setFuture(future);
        }

        @Override
        public void onProcess(float progressUnit) {
            LogUtils.printLog("MainActivity", "uploadListener-onProcess " + progressUnit);

            _refreshViewCallBack.setProgress((int) progressUnit);
        }

        // The two instanceof tests below are exclusive, so exactly one message is shown for any
        // non-null error.
        @Override
        public void onComplete(ILUploadResults uploadResults, ILIError ilError) {
            LogUtils.printLog("operate", "upload");
            if (ilError != null) {
                LogUtils.printLog("MainActivity", "uploadListener-onComplete " + ilError.toString());
                if (!(ilError instanceof ILNoEnoughSpaceError)) {
                    _refreshViewCallBack.showMessage(null, ilError.toString() + " " + ilError.getCode());
                }
                if (ilError instanceof ILNoEnoughSpaceError) {
                    _refreshViewCallBack.showMessage(
                            null,
                            mContext.getResources().getString(
                                    R.string.ILErrorCodeFileStorageNotEnough));

                }
                // The early return skips refreshAdapter, leaving the list as it was when the
                // upload ends in error.
                return;
            } else {
                // Zero failed files shows the upload-success text; otherwise the failed files are
                // listed under the copy-failure title.
                if (uploadResults.getFailFiles().size() == 0) {
                    _refreshViewCallBack.showMessage(null,
                            mContext.getResources().getString(R.string.ILMessageTipUploadSuccess));

                } else {

                    _refreshViewCallBack.showMessage(uploadResults.getFailFiles(),
                            mContext.getResources().getString(R.string.ILMessageTipCopyFailTitle));
                }
                // A copy leaves the local sources in place, so the refresh carries no entries.
                _refreshViewCallBack.refreshAdapter(null);
            }
        }

    };
    /**
     * Used by uploadMove; identical to uploadCopyListener except that a successful completion
     * refreshes with the uploaded files.
     */
    private ILFileService.OnUploadCompleteListener uploadMoveListener = new ILFileService.OnUploadCompleteListener() {
        @Override
        public void onStarted(Future<?> future) {
            _refreshViewCallBack.setFuture(future);
        }

        @Override
        public void onProcess(float progressUnit) {
            LogUtils.printLog("MainActivity", "uploadListener-onProcess " + progressUnit);
            _refreshViewCallBack.setProgress((int) progressUnit);
        }

        @Override
        public void onComplete(ILUploadResults uploadResults, ILIError ilError) {
            LogUtils.printLog("operate", "upload");
            if (ilError != null) {
                LogUtils.printLog("MainActivity", "uploadListener-onComplete " + ilError.toString());
                if (!(ilError instanceof ILNoEnoughSpaceError)) {
                    _refreshViewCallBack.showMessage(null, ilError.toString() + " " + ilError.getCode());
                }
                if (ilError instanceof ILNoEnoughSpaceError) {
                    _refreshViewCallBack.showMessage(
                            null,
                            mContext.getResources().getString(
                                    R.string.ILErrorCodeFileStorageNotEnough));

                }
                return;
            } else {
                if (uploadResults.getFailFiles().size() == 0) {
                    _refreshViewCallBack.showMessage(null,
                            mContext.getResources().getString(R.string.ILMessageTipUploadSuccess));

                } else {

                    _refreshViewCallBack.showMessage(uploadResults.getFailFiles(),
                            mContext.getResources().getString(R.string.ILMessageTipCopyFailTitle));
                }
                // Passes the files that were uploaded, so the moved local sources can be removed
                // from the displayed list.
                _refreshViewCallBack.refreshAdapter(uploadResults.getSuccessFiles());
            }
        }

    };
    /**
     * Used by downloadCopy; same error handling as the upload listeners.
     */
    private ILFileService.OnDownloadCompleteListener downloadCopyListener = new ILFileService.OnDownloadCompleteListener() {

        @Override
        public void onStarted(Future<?> future) {
            _refreshViewCallBack.setFuture(future);
        }

        @Override
        public void onProcess(float progressUnit) {
            LogUtils.printLog("MainActivity", "downloadListener-onProcess " + progressUnit);
            _refreshViewCallBack.setProgress((int) progressUnit);
        }

        // The error path returns before refreshing; only the non-error path reaches the refresh
        // call.
        @Override
        public void onComplete(ILDownloadResultsV2 downloadResults, ILIError ilError) {
            LogUtils.printLog("operate", "download");
            if (ilError != null) {
                LogUtils.printLog("MainActivity", "uploadListener-onComplete " + ilError.toString());
                if (!(ilError instanceof ILNoEnoughSpaceError)) {
                    _refreshViewCallBack.showMessage(null, ilError.toString() + " " + ilError.getCode());
                }
                if (ilError instanceof ILNoEnoughSpaceError) {
                    _refreshViewCallBack.showMessage(
                            null,
                            mContext.getResources().getString(
                                    R.string.ILErrorCodeFileStorageNotEnough));

                }
                return;
            } else {
                // Only a result with no failed files shows a message; when some files failed, no
                // message is shown but the list is still refreshed.
                if (downloadResults.getFailFiles().size() == 0) {
                    _refreshViewCallBack.showMessage(null,
                            mContext.getResources().getString(R.string.ILMessageTipDownloadSuccess));

                }
                // Refreshes with null, as the server-side sources remain after a copy.
                _refreshViewCallBack.refreshAdapter(null);
            }
        }
    };
    /**
     * Used by downloadMove; like downloadCopyListener, but the refresh receives the sources that
     * were moved.
     */
    private ILFileService.OnDownloadCompleteListener downloadMoveListener = new ILFileService.OnDownloadCompleteListener() {

        @Override
        public void onStarted(Future<?> future) {
            _refreshViewCallBack.setFuture(future);
        }

        @Override
        public void onProcess(float progressUnit) {
            LogUtils.printLog("MainActivity", "downloadListener-onProcess " + progressUnit);
            _refreshViewCallBack.setProgress((int) progressUnit);
        }

        @Override
        public void onComplete(ILDownloadResultsV2 downloadResults, ILIError ilError) {
            LogUtils.printLog("operate", "download");
            if (ilError != null) {
                LogUtils.printLog("MainActivity", "downloadMoveListener-onComplete " + ilError.toString());
                if (!(ilError instanceof ILNoEnoughSpaceError)) {
                    _refreshViewCallBack.showMessage(null, ilError.toString() + " " + ilError.getCode());
                }
                if (ilError instanceof ILNoEnoughSpaceError) {
                    _refreshViewCallBack.showMessage(
                            null,
                            mContext.getResources().getString(
                                    R.string.ILErrorCodeFileStorageNotEnough));

                }
                return;
            } else {
                if (downloadResults.getFailFiles().size() == 0) {
                    _refreshViewCallBack.showMessage(null,
                            mContext.getResources().getString(R.string.ILMessageTipDownloadSuccess));

                }
                // Passes the sources whose download succeeded, so they leave the displayed server
                // list.
                _refreshViewCallBack.refreshAdapter(downloadResults.getSuccessSrcFiles());
            }

        }
    };
}
