/*
 * Runs sort, search, delete, copy and move requests against one file service and reports the
 * results back to the screen through a refresh callback. getFileOperator and getFileTransfer
 * return NetOperator when the service is an ILNetFileService and LocalOperator otherwise. Each of
 * these sends a transfer to the other side through UploadOperator or DownloadOperator, and sends
 * secure-folder work to the USB secure handlers. All handlers share the outer fields mFileRoot,
 * mContext, mRefreshViewCallBack and mQnA. Long-running calls report through the listener fields,
 * which turn progress and results into progress updates, messages, adapter refreshes and
 * setScreenOff. mQnA is set only by setSecureQNA, so secure transfers pass the value set last, or
 * null if it was never set.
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
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILDownloadResultsV2;
import com.belvelix.worker.result.ILMoveResults;
import com.belvelix.worker.result.ILUploadResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public class OperateFileFactory {

  /**
   * Log tag built from the full class name and used by the operator classes; the listeners log
   * under the fixed tag "operate".
   */
  private final String TAG = OperateFileFactory.class.getName();

  /**
   * Every operation runs against this service. Its runtime type picks the operator class, and the
   * inner handlers cast it to ILLocalFileService or ILNetFileService for upload, download and
   * secure calls, so each cast holds only when the service matches the branch that reaches it.
   */
  private ILFileService mFileRoot;
  /**
   * The listeners read this field when each event arrives, not when the transfer starts, so a
   * callback swapped in by setRefreshView also receives progress and results of transfers already
   * running.
   */
  private ILRefreshViewSingleFile mRefreshViewCallBack;
  /**
   * Used for resources, toasts and dialogs, and cast to MainActivity before every progress dialog,
   * so any copy or move that shows one needs a MainActivity here.
   */
  private Context mContext;
  /**
   * Passed unchanged into the secure copy and move calls of both services; null until setSecureQNA
   * is called.
   */
  private ILQnA mQnA;

  public OperateFileFactory(Context context, ILFileService fileRoot,
      ILRefreshViewSingleFile refreshViewCallBack) {
    mContext = context;
    mFileRoot = fileRoot;
    mRefreshViewCallBack = refreshViewCallBack;
  }

  /**
   * Stores the object that the secure copy, move and download calls receive; takes effect for
   * calls made after this point.
   */
  public void setSecureQNA(ILQnA securePasswordQNA) {
    mQnA = securePasswordQNA;
  }

  /**
   * Replaces the receiver of progress and results, including for listeners of transfers already in
   * flight, because they read the field on each event.
   */
  public void setRefreshView(ILRefreshViewSingleFile refreshViewCallBack) {
    mRefreshViewCallBack = refreshViewCallBack;
  }

  /**
   * getValue yields 0 to 3 in declaration order. compareFileByType treats the values as two pairs,
   * names and modified dates, and the second value of each pair reverses the first.
   */
  public static enum SortType {
    A_TO_Z(0), Z_TO_A(1), NEW_TO_OLD(2), OLD_TO_NEW(3);
    private SortType(int value) {
      this.value = value;
    }

    private final int value;

    public int getValue() {
      return value;
    }
  };

  /**
   * Sort works in place on the caller's list, Search returns the matches, and Delete starts an
   * asynchronous delete whose outcome arrives through onDeleteListener.
   */
  public interface FileOperator {
    void Sort(List<ILEntry> srcFileList, SortType type);

    List<ILEntry> Search(List<ILEntry> srcFileList, String searchText);

    void Delete(List<ILEntry> srcFileList);
  }

  /**
   * Neither method returns a result; outcomes reach the refresh callback through the listener
   * passed to the service call, or as a warning message when the request is refused up front.
   */
  public interface FileTransfer {
    void Copy(List<ILEntry> srcFileList, ILFolder desFolder);

    void Move(List<ILEntry> srcFileList, ILFolder desFolder);
  }

  /**
   * Unchecked error thrown by UploadOperator when the destination is not an ILNetFolder. With
   * expectType ILNetFolder and a wrongClass of ILLocalFolder, the message reads "Wrong ILFolder
   * type:ILLocalFolder, expect type:ILNetFolder". It is an inner class, so creating one needs an
   * instance of the factory.
   */
  public class ILFolderTypeError extends RuntimeException {
    private static final long serialVersionUID = 6619964351742978492L;

    public ILFolderTypeError(String errString) {
      super(errString);
    }

    public ILFolderTypeError(Class<? extends ILFolder> expectType,
        Class<? extends ILFolder> wrongClass) {
      super("Wrong ILFolder type:" + wrongClass.getSimpleName()
          + ", expect type:" + expectType.getSimpleName());
    }
  }

  /**
   * Listener for local copies, network-to-network copies and secure local copies. onStarted
   * ignores the future, so unlike the upload and download listeners it never hands a cancellable
   * future to the callback.
   */
  private ILFileService.OnCopyFilesCompleteListener copyListener =
      new ILFileService.OnCopyFilesCompleteListener() {

        @Override
        public void onStarted(Future<?> future) {
        }

        @Override
        public void onProcess(float zeroToHundred) {
          // The cast truncates rather than rounds, so a report of 42.9 shows as 42.
          mRefreshViewCallBack.setProgress((int)zeroToHundred);
        }

        @Override
        public void onComplete(List<ILEntry> source, ILEntry destination,
            ILCopyResults result) {
          ToastMessage.showToastMessage(mContext, "onComplete");
          LogUtils.printLog("operate", "copyCompleteFailSize "
              + result.getFailSrcFiles().size());
          // With no failed sources the success text is shown with a null list; otherwise the
          // failed sources are shown under the copy-fail title. Either way the adapter is then
          // refreshed with null.
          if (result.getFailSrcFiles().size() == 0) {
            mRefreshViewCallBack.showMessage(null, mContext.getResources()
                .getString(R.string.ILMessageTipCopySuccess));
          } else {
            mRefreshViewCallBack.showMessage(result.getFailSrcFiles(),
                mContext.getResources().getString(
                    R.string.ILMessageTipCopyFailTitle));
          }
          mRefreshViewCallBack.refreshAdapter(null);
          mRefreshViewCallBack.setScreenOff();
        }

        @Override
        public void onError(ILIError error) {
          // The else-if means an error that passes the first test never reaches the second. An
          // error of any other type is only logged, and setScreenOff is not called on this path.
          if (error instanceof ILError) {
            mRefreshViewCallBack.showMessage(null, error.toString());
          } else if (error instanceof ILNoEnoughSpaceError) {
            mRefreshViewCallBack.showMessage(null, mContext.getResources().
                getString(R.string.ILErrorCodeFileStorageNotEnough));
          }
          LogUtils.printLog("operate", "copyerror " + error.toString());
        }
      };

  /**
   * Listener for local moves, network-to-network moves and secure local moves. Unlike
   * copyListener, it passes the successfully moved sources to refreshAdapter instead of null.
   */
  private ILFileService.OnMoveFilesCompleteListener moveListener = 
      new ILFileService.OnMoveFilesCompleteListener() {

        @Override
        public void onProcess(float zeroToHundred) {
          mRefreshViewCallBack.setProgress((int)zeroToHundred);
          LogUtils.printLog("operate", "moveListener-onProcess "
              + zeroToHundred);
        }

        @Override
        public void onComplete(List<ILEntry> source, ILEntry destination,
            ILMoveResults result) {
          LogUtils.printLog("operate", "move");
          LogUtils.printLog("operate", "moveListener-onComplete fail "
              + result.getFailSrcFiles().size());
          // Success is judged only by an empty failure list. Failures are listed under the same
          // title string that copies use.
          if (result.getFailSrcFiles().size() == 0) {
            mRefreshViewCallBack.showMessage(null,
                mContext.getResources().getString(
                    R.string.ILMessageTipMoveSuccess));
          } else {
            mRefreshViewCallBack.showMessage(result.getFailSrcFiles(), 
                mContext.getResources().getString(
                    R.string.ILMessageTipCopyFailTitle));
          }
          mRefreshViewCallBack.refreshAdapter(result.getSuccessSrcFiles());
          mRefreshViewCallBack.setScreenOff();
        }

        @Override
        public void onError(ILIError error) {
          if (error instanceof ILError) {
            mRefreshViewCallBack.showMessage(null, error.toString());
          } else if (error instanceof ILNoEnoughSpaceError) {
            mRefreshViewCallBack.showMessage(null, mContext.getResources().
                getString(R.string.ILErrorCodeFileStorageNotEnough));
          }
        }
      };

  /**
   * On success the returned entries are logged and handed to refreshAdapter. On failure an ILError
   * shows its own text in a warning dialog, and any other error shows the generic delete-fail
   * text. The two MainActivity calls at the end run in both cases.
   */
  private ILFileService.OnDeleteFilesCompleteListener onDeleteListener =
      new ILFileService.OnDeleteFilesCompleteListener() {
        @Override
        public void onComplete(List<ILEntry> result, ILIError error) {
          if (error == null) {
            for (ILEntry entry : result) {
              LogUtils.printLog(LogUtils.FilesListAdapter,
                  "onDeleteListener -" + entry.getPath());
            }
            mRefreshViewCallBack.refreshAdapter(result);
          } else {
            if (error instanceof ILError) {
              DialogFactory.showWarningDialog(mContext,
                  error.toString());
            } else {
              DialogFactory.showErrorMessage(mContext.getResources()
                  .getString(R.string.ILMessageTipDeleteFail), mContext);
            }
          }
          MainActivity.removeDialog();
          MainActivity.setConfirmDialogDismiss();
        }
      };

  /**
   * Listener for plain and secure uploads that copy. onStarted hands the future to the callback so
   * the transfer can be tracked.
   */
  private ILFileService.OnUploadCompleteListener uploadCopyListener =
      new ILFileService.OnUploadCompleteListener() {

        @Override
        public void onStarted(Future<?> future) {
          mRefreshViewCallBack.setFuture(future);
        }

        @Override
        public void onProcess(float zeroToHundred) {
          LogUtils.printLog("operate", "uploadListener-onProcess "
              + zeroToHundred);
          mRefreshViewCallBack.setProgress((int)zeroToHundred);
        }

        @Override
        public void onComplete(ILUploadResults result, ILIError error) {
          LogUtils.printLog("operate", "upload");
          // When an error is present, an ILError is shown with its code appended. A no-space error
          // shows the storage text and returns early, skipping setScreenOff. Any other error falls
          // through and only reaches setScreenOff.
          if (error != null) {
            LogUtils.printLog("operate",
                "uploadListener-onComplete " + error.toString());
            if (error instanceof ILError) {
              mRefreshViewCallBack.showMessage(null, error.toString() + " "
                  + error.getCode());
            }
            if (error instanceof ILNoEnoughSpaceError) {
              mRefreshViewCallBack.showMessage(null, mContext.getResources().
                  getString(R.string.ILErrorCodeFileStorageNotEnough));
              return;
            }
          } else {
            LogUtils.printLog("operate", "uploadListener-onComplete "
                + "noerror" + result.getFailFiles().size());
            // On a clean finish, an empty failure list shows the upload success text; otherwise
            // the failed files are listed. Both cases refresh the adapter with null.
            if (result.getFailFiles().size() == 0) {
              mRefreshViewCallBack.showMessage(null,
                  mContext.getResources().getString(
                      R.string.ILMessageTipUploadSuccess));
            } else {
              mRefreshViewCallBack.showMessage(result.getFailFiles(),
                  mContext.getResources().getString(
                      R.string.ILMessageTipCopyFailTitle));
            }
            mRefreshViewCallBack.refreshAdapter(null);
          }
          mRefreshViewCallBack.setScreenOff();
        }
      };

  /**
   * Same flow as uploadCopyListener, except that a clean finish passes the successfully uploaded
   * files to refreshAdapter.
   */
  private ILFileService.OnUploadCompleteListener uploadMoveListener =
      new ILFileService.OnUploadCompleteListener() {

        @Override
        public void onStarted(Future<?> future) {
          mRefreshViewCallBack.setFuture(future);
        }

        @Override
        public void onProcess(float zeroToHundred) {
          LogUtils.printLog("operate", "uploadListener-onProcess "
              + zeroToHundred);
          mRefreshViewCallBack.setProgress((int)zeroToHundred);
        }

        @Override
        public void onComplete(ILUploadResults result, ILIError error) {
          LogUtils.printLog("operate", "upload");
          if (error != null) {
            LogUtils.printLog("operate",
                "uploadListener-onComplete " + error.toString());
            if (error instanceof ILError) {
              mRefreshViewCallBack.showMessage(null, error.toString() + " "
                  + error.getCode());
            }
            // The early return also skips setScreenOff here, matching the copy listener.
            if (error instanceof ILNoEnoughSpaceError) {
              mRefreshViewCallBack.showMessage(null, mContext.getResources().
                  getString(R.string.ILErrorCodeFileStorageNotEnough));
              return;
            }
          } else {
            if (result.getFailFiles().size() == 0) {
              mRefreshViewCallBack.showMessage(null,
                  mContext.getResources().getString(
                      R.string.ILMessageTipUploadSuccess));
            } else {
              mRefreshViewCallBack.showMessage(result.getFailFiles(),
                  mContext.getResources().getString(
                      R.string.ILMessageTipCopyFailTitle));
            }
            // getSuccessFiles is used here, whereas the download move listener reads
            // getSuccessSrcFiles from its own result type.
            mRefreshViewCallBack.refreshAdapter(result.getSuccessFiles());
          }
          mRefreshViewCallBack.setScreenOff();
        }
      };

  /**
   * Listener for plain downloads that copy. It hands the future to the callback and turns progress
   * into whole percentages.
   */
  private ILFileService.OnDownloadCompleteListener downloadCopyListener =
      new ILFileService.OnDownloadCompleteListener() {

        @Override
        public void onProcess(float zeroToHundred) {
          LogUtils.printLog("operate", "downloadListener-onProcess "
              + zeroToHundred);
          mRefreshViewCallBack.setProgress((int)zeroToHundred);
        }

        @Override
        public void onStarted(Future<?> future) {
          mRefreshViewCallBack.setFuture(future);
        }

        @Override
        public void onComplete(ILDownloadResultsV2 result, ILIError error) {
          LogUtils.printLog("operate", "download");
          if (error != null) {
            LogUtils.printLog("operate",
                "uploadListener-onComplete " + error.toString());
            if (error instanceof ILError) {
              mRefreshViewCallBack.showMessage(null, error.toString() + " "
                  + error.getCode());
            }
            if (error instanceof ILNoEnoughSpaceError) {
              mRefreshViewCallBack.showMessage(null, mContext.getResources().
                  getString(R.string.ILErrorCodeFileStorageNotEnough));
              return;
            }
          } else {
            // When some files fail, no message is shown and only the adapter is refreshed with
            // null; the success text appears only when the failure list is empty.
            if (result.getFailFiles().size() == 0) {
              mRefreshViewCallBack.showMessage(null,
                  mContext.getResources().getString(
                      R.string.ILMessageTipDownloadSuccess));
            }
            mRefreshViewCallBack.refreshAdapter(null);
          }
          mRefreshViewCallBack.setScreenOff();
        }
      };

  /**
   * Listener for plain and secure download moves. On a clean finish it passes getSuccessSrcFiles
   * to refreshAdapter, unlike the copy variant, which passes null.
   */
  private ILFileService.OnDownloadCompleteListener downloadMoveListener =
      new ILFileService.OnDownloadCompleteListener() {

        @Override
        public void onProcess(float zeroToHundred) {
          LogUtils.printLog("operate", "downloadListener-onProcess "
              + zeroToHundred);
          mRefreshViewCallBack.setProgress((int)zeroToHundred);
        }

        @Override
        public void onStarted(Future<?> future) {
          mRefreshViewCallBack.setFuture(future);
        }

        @Override
        public void onComplete(ILDownloadResultsV2 result, ILIError error) {
          LogUtils.printLog("operate", "download");
          if (error != null) {
            LogUtils.printLog("operate", "downloadMoveListener-onComplete "
                + error.toString());
            if (error instanceof ILError) {
              mRefreshViewCallBack.showMessage(null, error.toString() + " "
                  + error.getCode());
            }
            // A no-space error returns before setScreenOff, as in the other transfer listeners.
            if (error instanceof ILNoEnoughSpaceError) {
              mRefreshViewCallBack.showMessage(null, mContext.getResources().
                  getString(R.string.ILErrorCodeFileStorageNotEnough));
              return;
            }
          } else {
            if (result.getFailFiles().size() == 0) {
              mRefreshViewCallBack.showMessage(null,
                  mContext.getResources().getString(
                      R.string.ILMessageTipDownloadSuccess));
            }
            mRefreshViewCallBack.refreshAdapter(result.getSuccessSrcFiles());
          }
          mRefreshViewCallBack.setScreenOff();
        }
      };

  /**
   * Builds a new operator on every call. Because instanceof is false for null, a null mFileRoot
   * also yields a LocalOperator.
   */
  public FileOperator getFileOperator() {
    if (mFileRoot instanceof ILNetFileService) {
      return new NetOperator();
    }
    return new LocalOperator();
  }

  /**
   * Uses the same choice as getFileOperator, so the returned object also implements FileOperator.
   * Each new LocalOperator builds fresh upload and secure handlers that read the stored password
   * at that moment.
   */
  public FileTransfer getFileTransfer() {
    if (mFileRoot instanceof ILNetFileService) {
      return new NetOperator();
    }
    return new LocalOperator();
  }

  // 用于获得没有权限的文件夹的名字的函数，把内容写在String取出来用\n分开写
  private String noPermissionFileName(List<ILEntry> srcFileList) {
    String noPermissionFile = "";
    // Joins the names with a newline between them and none after the last. Two blocked folders
    // named A and B give "A\nB", and an empty result leaves the string empty.
    for (int i = 0; i < ILUtil.detemineIfFolderWritten(srcFileList).size(); i++) {
      if (i == ILUtil.detemineIfFolderWritten(srcFileList).size() - 1) {
        noPermissionFile = noPermissionFile
            + ILUtil.detemineIfFolderWritten(srcFileList).get(i).getName();
      } else {
        noPermissionFile = noPermissionFile
            + ILUtil.detemineIfFolderWritten(srcFileList).get(i).getName()
            + "\n";
      }
    }
    return noPermissionFile;
  }

  /**
   * Holds the Sort and Search logic shared by both operators and leaves Delete to each subclass.
   */
  private abstract class BasicFileOperator implements FileOperator {

    @Override
    public void Sort(List<ILEntry> srcFileList, final SortType type) {
      // Collections.sort reorders the caller's list in place and is stable, so entries that
      // compare equal, such as those with a null name, keep their existing order.
      Collections.sort(srcFileList, new Comparator<ILEntry>() {
        @Override
        public int compare(ILEntry folderOne, ILEntry folderTwo) {
          return compareFileByType(type, folderOne, folderTwo);
        }
      });
    }

    @Override
    public List<ILEntry> Search(List<ILEntry> srcFileList,
        String searchText) {
      // Matching is a case-insensitive substring test using the default locale. Entries with a
      // null name are skipped, results keep the source order, and searchText must be non-null
      // because it is lowercased for each named entry.
      List<ILEntry> searchfileList = new ArrayList<ILEntry>();
      for (ILEntry entry : srcFileList) {
        if (entry.getName() != null) {
          if (entry.getName().toLowerCase(Locale.getDefault())
              .contains(searchText.toLowerCase(Locale.getDefault()))) {
            searchfileList.add(entry);
          }
        }
      }
      return searchfileList;
    }

  }

  /**
   * For name sorts, compareToIgnoreCase puts "apple" before "Banana". For date sorts, an older
   * folder1 returns 1, so newer entries come first under NEW_TO_OLD. A null name on either side
   * yields 0, while date sorts need a non-null getModified on both entries.
   */
  private int compareFileByType(SortType type, ILEntry folder1,
      ILEntry folder2) {
    int returnResult = 0;
    switch (type) {
      case A_TO_Z:
      case Z_TO_A:
        if (folder1.getName() != null && folder2.getName() != null) {
          returnResult = folder1.getName().compareToIgnoreCase(
              folder2.getName());
        }
        break;
      case NEW_TO_OLD:
      case OLD_TO_NEW:
        if (folder1.getModified().before(folder2.getModified())) {
          returnResult = 1;
        } else if (folder1.getModified().after(folder2.getModified())) {
          returnResult = -1;
        } else {
          returnResult = 0;
        }
        break;
    }
    // Reversing the sign turns the two base orders into their opposites. An older folder1 then
    // returns -1 under OLD_TO_NEW, and "apple" then sorts after "Banana" under Z_TO_A.
    if (type == SortType.Z_TO_A || type == SortType.OLD_TO_NEW) {
      returnResult = -returnResult;
    }
    return returnResult;
  }

  /**
   * Operator for a non-network service. Transfers are routed by destination: a network folder goes
   * to uploadOperator, a secure source or destination goes to secureOperator, and anything else
   * goes straight to mFileRoot. Both helpers are built with this operator and read the stored
   * password then.
   */
  private class LocalOperator extends BasicFileOperator implements
      FileOperator,
      FileTransfer {
    UploadOperator uploadOperator = new UploadOperator();
    USBSecureOperator secureOperator = new USBSecureOperator();

    @Override
    public void Sort(List<ILEntry> srcFileList, SortType type) {
      LogUtils.printLog(TAG, "LocalOperator Sort");
      super.Sort(srcFileList, type);
    }

    @Override
    public List<ILEntry> Search(List<ILEntry> srcFileList,
        String searchText) {
      LogUtils.printLog(TAG, "LocalOperator Search");
      return super.Search(srcFileList, searchText);
    }

    @Override
    public void Delete(List<ILEntry> srcFileList) {
      LogUtils.printLog(TAG, "LocalOperator Delete");
      // 删除没有权限文件夹，有一个文件夹没有权限全部不能删，比如：两个文件夹有一个没有权限全部都不能删
      if (ILUtil.detemineIfFolderWritten(srcFileList).size() == 0) {
        mFileRoot.deleteFiles(srcFileList, onDeleteListener);
      } else {
        // Reached only when at least one selected folder lacks write permission; the existing rule
        // means nothing in the selection is deleted.
        String noPermissionFile = noPermissionFileName(srcFileList);
        // Singular or plural text is chosen by the size of the whole selection, not by the number
        // of blocked folders. Three selected entries with one blocked folder get the plural text.
        if (srcFileList.size() == 1) {
          mRefreshViewCallBack.showWarningMessage(mContext.getResources()
              .getString(R.string.ILMessageTipNoPermissionDeleteFile)
              + "\n" + noPermissionFile);
        } else {
          mRefreshViewCallBack.showWarningMessage(mContext
              .getResources()
              .getString(
                  R.string.ILMessageTipNoPermissionDeleteFiles)
              + "\n" + noPermissionFile);
        }
      }
    }

    @Override
    public void Copy(List<ILEntry> srcFileList, ILFolder desFolder) {
      // Reads the first entry for logging, so an empty srcFileList throws
      // IndexOutOfBoundsException before any routing.
      LogUtils.printLog(TAG, srcFileList.get(0).getAbsolutePath_DA() + " "
          + desFolder.getName() + " " + desFolder.isWritable());
      boolean ifSecureFile = ILUtil.checkIfSecureFiles(srcFileList);
      // Order matters here. A network destination is taken first, regardless of writability. The
      // secure path is taken for secure sources going to a writable folder, or for any destination
      // inside a security folder. Only then is a plain writable destination copied directly.
      // Unlike Move, Copy does not check the sources' write permission.
      if (desFolder instanceof ILNetFolder) {
        uploadOperator.Copy(srcFileList, desFolder);
      } else if ((ifSecureFile && desFolder.isWritable())
          || ILUtil.checkIfDestinationInSecurityFolder(desFolder)) {
        secureOperator.Copy(srcFileList, desFolder);
      } else if (desFolder.isWritable()) {
        ((MainActivity) mContext).setProgressDialog(
            MainActivity.setProgressDialog(false, mContext.getResources()
                .getString(R.string.ILMessageTipCopying), false));
        ToastMessage.showToastMessage(mContext, "copyFiles");
        // The plain local copy runs through the service itself and reports through copyListener
        // after the progress dialog is shown.
        mFileRoot.copyFiles(srcFileList, desFolder, copyListener);
      } else {
        mRefreshViewCallBack.showWarningMessage(mContext.getResources()
            .getString(R.string.ILMessageTipNoPermissionCopyFile));
      }
    }

    @Override
    public void Move(List<ILEntry> srcFileList, ILFolder desFolder) {
      LogUtils.printLog(TAG, "LocalOperator Move");
      boolean ifSecureFile = ILUtil.checkIfSecureFiles(srcFileList);
      // Routing matches Copy for the network and secure cases. A plain local move also needs every
      // source folder to be writable, as checked by detemineIfFolderWritten.
      if (desFolder instanceof ILNetFolder) {
        uploadOperator.Move(srcFileList, desFolder);
      } else if ((ifSecureFile && desFolder.isWritable())
          || ILUtil.checkIfDestinationInSecurityFolder(desFolder)) {
        secureOperator.Move(srcFileList, desFolder);
      } else if (desFolder.isWritable()
          && ILUtil.detemineIfFolderWritten(srcFileList).size() == 0) {
        ((MainActivity) mContext).setProgressDialog(
            MainActivity.setProgressDialog(false, mContext.getResources()
                .getString(R.string.ILMessageTipMoving), false));
        ToastMessage.showToastMessage(mContext, "moveFiles");
        mFileRoot.moveFiles(srcFileList, desFolder, moveListener);
      } else if (!desFolder.isWritable()) {
        // An unwritable destination is reported before the source check, so only a writable
        // destination with blocked sources reaches the list of folder names below.
        mRefreshViewCallBack.showWarningMessage(mContext.getResources()
            .getString(R.string.ILMessageTipNoPermission));
      } else {
        String noPermissionFile = noPermissionFileName(srcFileList);
        // As in Delete, the singular or plural text depends on the size of the selection, and the
        // blocked names follow on separate lines.
        if (srcFileList.size() == 1) {
          mRefreshViewCallBack.showWarningMessage(mContext.getResources()
              .getString(R.string.ILMessageTipNoPermissionMoveFile)
              + "\n" + noPermissionFile);
        } else {
          mRefreshViewCallBack.showWarningMessage(mContext
              .getResources()
              .getString(
                  R.string.ILMessageTipNoPermissionMoveFiles)
              + "\n" + noPermissionFile);
        }
      }
    }

  }

  /**
   * Operator for a network service. A destination that is not an ILNetFolder goes to
   * downloadOperator; a network destination is copied or moved by the service with copyListener or
   * moveListener.
   */
  private class NetOperator extends BasicFileOperator implements FileOperator,
      FileTransfer {
    DownloadOperator downloadOperator = new DownloadOperator();

    @Override
    public void Sort(List<ILEntry> srcFileList, SortType type) {
      LogUtils.printLog(TAG, "NetOperator Sort");
      super.Sort(srcFileList, type);
    }

    @Override
    public List<ILEntry> Search(List<ILEntry> srcFileList,
        String searchText) {
      LogUtils.printLog(TAG, "NetOperator Search");
      // Returns the same list object without filtering, so callers get every entry, and changes to
      // the result also change the source list.
      return srcFileList;
    }

    @Override
    public void Delete(List<ILEntry> srcFileList) {
      LogUtils.printLog(TAG, "NetOperator Delete");
      // Unlike the local operator, the delete goes straight to the service without any permission
      // check.
      mFileRoot.deleteFiles(srcFileList, onDeleteListener);
    }

    @Override
    public void Copy(List<ILEntry> srcFileList, ILFolder desFolder) {
      LogUtils.printLog(TAG, "NetOperator Copy");
      // Download copies go through downloadOperator, which also picks the secure path for security
      // folders.
      if (!(desFolder instanceof ILNetFolder)) {
        downloadOperator.Copy(srcFileList, desFolder);
      } else {
        ((MainActivity) mContext).setProgressDialog(
            MainActivity.setProgressDialog(false, mContext.getResources()
                .getString(R.string.ILMessageTipCopying), false));
        ToastMessage.showToastMessage(mContext, "downloadcopy");
        mFileRoot.copyFiles(srcFileList, desFolder, copyListener);
      }
    }

    @Override
    public void Move(List<ILEntry> srcFileList, ILFolder desFolder) {
      LogUtils.printLog(TAG, "NetOperator Move");
      if (!(desFolder instanceof ILNetFolder)) {
        downloadOperator.Move(srcFileList, desFolder);
      } else {
        ((MainActivity) mContext).setProgressDialog(
            MainActivity.setProgressDialog(false, mContext.getResources()
                .getString(R.string.ILMessageTipMoving), false));
        mFileRoot.moveFiles(srcFileList, desFolder, moveListener);
      }
    }
  }

  /**
   * Uploads local files to a network folder by casting mFileRoot to ILLocalFileService. The
   * password is read once at construction under the key "securepassword", so later changes to the
   * stored value reach only handlers built afterwards.
   */
  private class UploadOperator implements FileTransfer {
    private String securePassWord;

    public UploadOperator() {
      securePassWord = MySharedPreferences.getStringData("securepassword", "");
    }

    @Override
    public void Copy(List<ILEntry> srcFileList, ILFolder desFolder)
        throws ILFolderTypeError {
      LogUtils.printLog(TAG, "UploadOperator Copy");
      boolean ifSecureFile = ILUtil.checkIfSecureFiles(srcFileList);
      // Only an ILNetFolder destination is accepted, and anything else throws ILFolderTypeError.
      // Secure sources go through the password-taking upload, and both paths report to
      // uploadCopyListener.
      if (desFolder instanceof ILNetFolder) {
        ((MainActivity) mContext).setProgressDialog(
            MainActivity.setProgressDialog(false, mContext.getResources()
                .getString(R.string.ILMessageTipUploading), true));
        if (ifSecureFile) {
          LogUtils.printLog(TAG, "UploadOperator "
              + "copySecureFilesToServer");
          ToastMessage.showToastMessage(mContext, "copySecureFilesToServer");
          ((ILLocalFileService) mFileRoot)
              .copySecureFilesToServer(srcFileList, (ILNetFolder) desFolder,
                  securePassWord, uploadCopyListener);
        } else {
          LogUtils.printLog(TAG, "UploadOperator " + "copyToServer");
          ToastMessage.showToastMessage(mContext, "copyToServer");
          ((ILLocalFileService) mFileRoot)
              .copyToServer(srcFileList, (ILNetFolder) desFolder,
                  uploadCopyListener);
        }
      } else
        throw (new ILFolderTypeError(ILNetFolder.class, desFolder.getClass()));
    }

    @Override
    public void Move(List<ILEntry> srcFileList, ILFolder desFolder)
        throws ILFolderTypeError {
      LogUtils.printLog(TAG, "UploadOperator Move");
      boolean ifSecureFile = ILUtil.checkIfSecureFiles(srcFileList);
      // Before uploading, every source folder must be writable, matching the plain local move.
      // Otherwise the upload is refused with the blocked folder names, using singular or plural
      // text chosen by selection size.
      if (desFolder instanceof ILNetFolder) {
        if (ILUtil.detemineIfFolderWritten(srcFileList).size() == 0) {
          ((MainActivity) mContext).setProgressDialog(
              MainActivity.setProgressDialog(false, mContext.getResources()
                  .getString(R.string.ILMessageTipUploading), true));
          if (ifSecureFile) {
            ToastMessage.showToastMessage(mContext, "moveSecureFilesToServer");
            ((ILLocalFileService) mFileRoot)
                .moveSecureFilesToServer(srcFileList, (ILNetFolder) desFolder,
                    securePassWord, uploadMoveListener);
          } else {
            ToastMessage.showToastMessage(mContext, "moveToServer");
            ((ILLocalFileService) mFileRoot).moveToServer(srcFileList,
                (ILNetFolder) desFolder, uploadMoveListener);
          }
        } else {
          String noPermissionFile = noPermissionFileName(srcFileList);
          if (srcFileList.size() == 1) {
            mRefreshViewCallBack.showWarningMessage(mContext.getResources()
                .getString(R.string.ILMessageTipNoPermissionMoveFile)
                + "\n" + noPermissionFile);
          } else {
            mRefreshViewCallBack.showWarningMessage(mContext
                .getResources()
                .getString(
                    R.string.ILMessageTipNoPermissionMoveFiles)
                + "\n" + noPermissionFile);
          }
        }
      } else
        throw (new ILFolderTypeError(ILNetFolder.class, desFolder.getClass()));
    }

  }

  /**
   * Downloads from the network service into a local security folder, passing the stored password
   * and mQnA. It casts mFileRoot to ILNetFileService and desFolder to ILLocalFolder, so it needs a
   * network service and a local destination.
   */
  private class DownloadUSBSecureOperator implements FileTransfer {
    private String securePassWord;

    public DownloadUSBSecureOperator() {
      securePassWord = MySharedPreferences.getStringData("securepassword", "");
    }

    @Override
    public void Copy(List<ILEntry> srcFileList, ILFolder desFolder) {
      LogUtils.printLog(TAG, "DownloadToUSBOperator Copy");
      ((MainActivity) mContext).setProgressDialog(
          MainActivity.setProgressDialog(false, mContext.getResources()
              .getString(R.string.ILMessageTipDownloading), true));
      // Copies always use the secure-folder call, and results arrive through downloadCopyListener.
      ToastMessage.showToastMessage(mContext, "copyToSecureFolder");
      ((ILNetFileService) mFileRoot).copyToSecureFolder(srcFileList,
          (ILLocalFolder) desFolder, securePassWord, mQnA,
          downloadCopyListener);
    }

    @Override
    public void Move(List<ILEntry> srcFileList, ILFolder desFolder) {
      LogUtils.printLog(TAG, "DownloadToUSBOperator Move");
      ((MainActivity) mContext).setProgressDialog(
          MainActivity.setProgressDialog(false, mContext.getResources()
              .getString(R.string.ILMessageTipDownloading), true));
      // The progress dialog is shown before this check. A destination inside a security folder
      // uses the password-taking move, and any other destination uses the plain local move; both
      // report to downloadMoveListener.
      if (ILUtil.checkIfDestinationInSecurityFolder(desFolder)) {
        ToastMessage.showToastMessage(mContext, "moveToSecureFolder");
        ((ILNetFileService) mFileRoot).moveToSecureFolder(srcFileList,
            (ILLocalFolder) desFolder, securePassWord, mQnA,
            downloadMoveListener);
      } else {
        ToastMessage.showToastMessage(mContext, "moveToLocalFolder");
        ((ILNetFileService) mFileRoot).moveToLocalFolder(srcFileList,
                (ILLocalFolder) desFolder, downloadMoveListener);
      }
    }

  }

  /**
   * Routes downloads from the network service to a local folder. The security-folder check runs
   * before writability, so a secure destination goes to the secure handler whatever its write
   * flag.
   */
  private class DownloadOperator implements FileTransfer {
    DownloadUSBSecureOperator usbSecureDownloadOperator =
        new DownloadUSBSecureOperator();

    @Override
    public void Copy(List<ILEntry> srcFileList, ILFolder desFolder) {
      LogUtils.printLog(TAG, "DownloadOperator Copy");
      // The destination's security-folder test comes first; the secure handler does the actual
      // transfer.
      if (ILUtil.checkIfDestinationInSecurityFolder(desFolder)) {
        usbSecureDownloadOperator.Copy(srcFileList, desFolder);
      } else if (desFolder.isWritable()) {
        ToastMessage.showToastMessage(mContext, "copyToLocalFolder");
        ((MainActivity) mContext).setProgressDialog(
            MainActivity.setProgressDialog(false, mContext.getResources()
                .getString(R.string.ILMessageTipDownloading), true));
        // The log line reads the first entry only when the list is non-empty, so an empty
        // selection still reaches the service call.
        if (srcFileList.size() > 0) {
          LogUtils.printLog(
              TAG,
              "DownloadOperator Copy " + srcFileList.get(0).getName()
                  + desFolder.getName());
        }
        ((ILNetFileService) mFileRoot).copyToLocalFolder(srcFileList,
            (ILLocalFolder) desFolder, downloadCopyListener);
      } else {
        mRefreshViewCallBack.showWarningMessage(mContext.getResources()
            .getString(R.string.ILMessageTipNoPermissionCopyFile));
      }
    }

    @Override
    public void Move(List<ILEntry> srcFileList, ILFolder desFolder) {
      LogUtils.printLog(TAG, "DownloadOperator Move");
      // Secure destinations are handed on first. A writable plain destination is moved through
      // moveToLocalFolder and reports to downloadMoveListener.
      if (ILUtil.checkIfDestinationInSecurityFolder(desFolder)) {
        usbSecureDownloadOperator.Move(srcFileList, desFolder);
      } else if (desFolder.isWritable()) {
        ((MainActivity) mContext).setProgressDialog(
            MainActivity.setProgressDialog(false, mContext.getResources()
                .getString(R.string.ILMessageTipDownloading), true));
        ((ILNetFileService) mFileRoot).moveToLocalFolder(srcFileList,
            (ILLocalFolder) desFolder, downloadMoveListener);
      } else if (!desFolder.isWritable()) {
        // An unwritable plain destination is refused with the general no-permission text, and no
        // transfer starts.
        mRefreshViewCallBack.showWarningMessage(mContext.getResources()
            .getString(R.string.ILMessageTipNoPermission));
      } else {
        String noPermissionFile = noPermissionFileName(srcFileList);
        if (srcFileList.size() == 1) {
          mRefreshViewCallBack.showWarningMessage(mContext.getResources()
              .getString(R.string.ILMessageTipNoPermissionMoveFile)
              + "\n" + noPermissionFile);
        } else {
          mRefreshViewCallBack.showWarningMessage(mContext
              .getResources()
              .getString(R.string.ILMessageTipNoPermissionMoveFiles)
              + "\n" + noPermissionFile);
        }
      }
    }
  }

  /**
   * Copies and moves files secured on the local side by casting mFileRoot to ILLocalFileService
   * and passing the stored password and mQnA. It reuses copyListener and moveListener, so, unlike
   * uploads and downloads, no future reaches the callback.
   */
  private class USBSecureOperator implements FileTransfer {
    private String securePassWord;

    public USBSecureOperator() {
      securePassWord = MySharedPreferences.getStringData("securepassword", "");
    }

    @Override
    public void Copy(List<ILEntry> srcFileList, ILFolder desFolder)
        throws ILFolderTypeError {
      LogUtils.printLog("operate", "USBSecureOperator Copy");
      ((MainActivity) mContext).setProgressDialog(
          MainActivity.setProgressDialog(false, mContext.getResources()
              .getString(R.string.ILMessageTipCopying), false));
      // The progress dialog and toast come first, then the secure copy starts with the password
      // read when this handler was built.
      ToastMessage.showToastMessage(mContext, "copyFilesSecure");
      ((ILLocalFileService) mFileRoot).copyFilesSecure(srcFileList, desFolder,
          securePassWord, mQnA, copyListener);
    }

    @Override
    public void Move(List<ILEntry> srcFileList, ILFolder desFolder)
        throws ILFolderTypeError {
      LogUtils.printLog(TAG, "USBOperator Move");
      ((MainActivity) mContext).setProgressDialog(
          MainActivity.setProgressDialog(false, mContext.getResources()
              .getString(R.string.ILMessageTipMoving), false));
      // The secure move reports through moveListener, so the successfully moved sources are handed
      // to refreshAdapter when it completes.
      ToastMessage.showToastMessage(mContext, "moveFilesSecure");
      ((ILLocalFileService) mFileRoot).moveFilesSecure(srcFileList, desFolder,
          securePassWord, mQnA, moveListener);
    }

  }

}
