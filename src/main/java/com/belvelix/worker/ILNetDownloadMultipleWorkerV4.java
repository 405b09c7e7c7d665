/*
 * Downloads a list of remote entries into one local folder over HTTP, turning each failure into a
 * typed ILError attached to that file. prepare walks the source list, recursing into folders
 * through ILNetListWorker listings, and fills downloadList. doWork needs that list before its
 * space check, its result entry list and its progress total. It then passes each pair to
 * doDownloadFile, which opens the connection, and downloadFile, which streams bytes to disk.
 * Progress is the running field total, shared across all files, over sizeOfNetFiles. Cancelling
 * records a failure for the current file, deletes its partial copy and stops the loop.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILDownloadResultsV2;
import com.belvelix.worker.result.ILIResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ILNetDownloadMultipleWorkerV4 extends ILAHttpURLConnWorker {
    private static final String TAG = "ILNetDownloadWorker";
    /**
     * Filled only by prepare and prepareFolder, and never cleared, so a second doWork on the same
     * instance would queue every file again.
     */
    private final List<DLInfo> downloadList = new ArrayList<DLInfo>();;
    private ILDownloadResultsV2 results;
    private ILCredential account;
    private List<ILEntry> netSrcList;
    private ILLocalFolder dstFolder;
    private long sizeOfNetFiles;
    /**
     * Bytes written so far across every file of this run, never reset between files. With files of
     * 100 and 300 bytes, 50 bytes into the second file gives a total of 150, which is 37.5
     * percent.
     */
    private long total = 0;
    public ILNetDownloadMultipleWorkerV4(List<ILEntry> fromList,
            ILLocalFolder dstFolder, ILCredential account) {
        LogUtils.printLog("doWork", "ILNetDownloadMultipleWorkerV4");
        this.account = account;
        this.netSrcList = fromList;
        this.dstFolder = dstFolder;
    }
    /**
     * Top-level files go straight into the destination as <dst>/<name>, and folders are expanded
     * by prepareFolder. Names that fail isPlainName are skipped with no result entry.
     */
    private void prepare() {
        LogUtils.printLog("doWork", "prepare ");
        for (ILEntry nEntry : netSrcList) {
            if (!isPlainName(nEntry.getName())) {
                continue;
            }
            if (!nEntry.isFolder()) {
                downloadList.add(new DLInfo(nEntry, new ILLocalFile(
                        dstFolder.getAccount(), dstFolder.getPath()
                                + "/" + nEntry.getName(), nEntry.getName())));
            } else {
                prepareFolder(nEntry);
            }
        }
    }
    /**
     * A file is placed under its immediate parent's name only, so b.txt in remote folder docs
     * becomes <dst>/docs/b.txt. Subfolders recurse with themselves as parent.
     */
    private void prepareFolder(ILEntry parent) {
        List<ILEntry> subFiles = listFiles(parent);
        for (ILEntry nEntry : subFiles) {
            if (!isPlainName(nEntry.getName())) {
                continue;
            }
            if (!nEntry.isFolder()) {
                downloadList.add(new DLInfo(nEntry, new ILLocalFile(
                        dstFolder.getAccount(), dstFolder.getPath()
                                + "/" + parent.getName() + "/" + nEntry.getName(), nEntry.getName())));
            } else {
                prepareFolder(nEntry);
            }
        }
    }
    private List<ILEntry> listFiles(ILEntry dir) {
        ILNetListWorker netList = new ILNetListWorker(dir.getAbsolutePath_Webdav(), account);
        ILArrayListResult<ILEntry> r = (ILArrayListResult<ILEntry>) netList.doWork();
        
        List<ILEntry> list;
        // A failed listing is logged and gives an empty list, so that folder contributes no files
        // and no failures.
        if(r.hasError()) {
            //Error when list folder, ignore
            Log.e(TAG, "list server directory fail, ignore");
            list = new ArrayList<ILEntry>(1);
        } else {
            list = r.getList();
        }
        return list;
    }
    /**
     * Accepts one non-empty path segment: null, "", ".", ".." and names with a slash or backslash
     * are refused, so "../x" cannot escape the target folder.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.length() > 0
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }
    private List<ILEntry> getPrepareEntries()
    {
        List<ILEntry> pEntries = new ArrayList<ILEntry>(downloadList.size());
        for (DLInfo dl : downloadList) {
            pEntries.add(dl.netFile);
        }
        return pEntries;
    }
    @Override
    void initIncrement() {
        
        
    }
    /**
     * Equality counts as too little space: 500 bytes needed with 500 bytes free returns true.
     */
    private boolean isNoEnoughSpace()
    {
        long freeInLocal = ILUtil.getFreeSize(dstFolder.getAccount().getFileMountPath());
        long toBeDownloadSize = sizeOfNetFiles();
        return (toBeDownloadSize >= freeInLocal);
    }
    private long sizeOfNetFiles()
    {
        long size = 0;
        for (DLInfo dl : downloadList) {
            size += dl.netFile.getSize();
        }
        return size;
    }
    @Override
    ILIResult doWork() {
        LogUtils.printLog("doWork", "doWork");
        prepare();
        //Check space first
        if(isNoEnoughSpace()) {
            // The queued entries are still attached, with the space error set as the last error,
            // and no file is attempted.
            this.results = new ILDownloadResultsV2(getPrepareEntries());
            this.results.setLastError(new ILNoEnoughSpaceError());
            return this.results;
        } else {
            //OK, continue working
            this.results = new ILDownloadResultsV2(getPrepareEntries());

            sizeOfNetFiles = sizeOfNetFiles();
            // Each exception is mapped to its own error kind and the loop moves on to the next
            // file; only ILTaskCancell ends the loop.
            for (DLInfo entry2DL : downloadList) {
                try {
                    // Checked before each file, so a cancel between files stops before any new
                    // connection is made.
                    if (isCancelled) { 
                        throw new ILTaskCancell();
                    }
                    doDownloadFile(account.getUri(entry2DL.netFile.getAbsolutePath_Ipod()), new File(entry2DL.localFile.getAbsolutePath_DA()));
                    results.addSuccessFile(entry2DL.netFile, entry2DL.localFile);
                    logNetStatus(true);
                } catch (MalformedURLException fe) {
                    results.addFailFile(entry2DL.netFile,
                            new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.BAD_URI, ILIError.UAction.INFO_ADMIN, fe, false));
                } catch (ConnectException fe) {
                    results.addFailFile(entry2DL.netFile,
                            new ILError(ILIError.SERVER_CONN_ERROR, ILIError.Reason.NETWORK_IS_DOWN, ILIError.UAction.CHECK_NET, fe, false));
                    logNetStatus(false);
                } catch (SocketException fe) {
                    results.addFailFile(entry2DL.netFile,
                            new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.NETWORK_IS_DOWN, ILIError.UAction.CHECK_NET, fe, false));
                    logNetStatus(false);
                } catch (java.io.FileNotFoundException fe) {
                    results.addFailFile(entry2DL.netFile,
                            new ILError(ILIError.SERVER_ERROR, ILIError.Reason.FILE_NOT_AVAILABLE, ILIError.UAction.DO_LATER, fe, false));
                } catch (IOException e) {
                    results.addFailFile(entry2DL.netFile,
                            new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, e, false));
                    logNetStatus(false);
                } catch(ILTaskCancell e) {
                    // Recorded for the file in progress only; later files get no entry.
                    results.addFailFile(entry2DL.netFile,
                            new ILError(ILIError.ASYN_TASK_ERROR, ILIError.Reason.ASYN_TASK_CANCEL, ILIError.UAction.DO_NOTHING, e, false));
                    break;
                }
            }
        } 
        return this.results;
    }
    
    /**
     * URL and I/O errors are thrown raw so that doWork can classify them. An opened connection is
     * disconnected whatever happens.
     */
    private void doDownloadFile(String srcUrlStr, File dstFile) throws ILTaskCancell, MalformedURLException, IOException
    {
        //create parent file
        File parentFile = dstFile.getParentFile();
        if(parentFile != null) {
            parentFile.mkdirs();
        }
        
        HttpURLConnection conn = null;
        try{ 
            if (isCancelled) {
                throw new ILTaskCancell();
            }
            String token = ILFileServiceMgr.getActiveSessionId();
            String securedUrl = srcUrlStr + ILEntry.getFullPathParameter(token, account.getUserName());
            
            URL url = new URL(securedUrl);
            conn = (HttpURLConnection) url.openConnection();
            downloadFile(conn, dstFile);
         }finally {
            if(conn != null) {
                conn.disconnect();
            }
         }
         
    }
    private void downloadFile(HttpURLConnection conn, File dstFile) 
            throws IOException, ILTaskCancell {
        InputStream input = null;
        OutputStream output = null;
        try {
            conn.setDoInput(true);
            conn.setUseCaches(false);
            
            conn.connect();
            // Used only for logging; this is -1 when the server sends no length.
            long totalLength = conn.getContentLength();
        
            LogUtils.printLog(TAG, "Lenght of file: " + totalLength);
            input = new BufferedInputStream(conn.getInputStream());
            output = new FileOutputStream(dstFile);
            
            byte data[] = new byte[1024 * 32];
            
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled) {
                    throw new ILTaskCancell();
                }
                // Adds to the field rather than a local, so the percentage continues from where
                // the previous files left off.
                total += count;
                LogUtils.printLog("process", "progress=" + total + " of " + totalLength);
                output.write(data, 0, count);
                
                float p = (float)total*100.0f/(float)sizeOfNetFiles;
                updateProcess(p);
                LogUtils.printLog("process", "add process=" + p);
            }
            output.flush();
            
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            throw e;
        } catch (ILTaskCancell e) {
            Log.e(TAG, e.toString());
            // Only the cancel path deletes the partly written file; after an I/O error the
            // incomplete file stays on disk.
            dstFile.delete();
            throw e;
        }finally {
            if (output != null) {
                output.close();
            }
            if(input != null) {
                input.close();
            }
        }
        LogUtils.printLog(TAG, "End of Download");
    }
    /**
     * Pairs a remote entry with its computed local target; built in prepare and read by doWork.
     */
    private static class DLInfo{
        ILEntry netFile;
        ILLocalFile localFile;
        public DLInfo(ILEntry nf, ILLocalFile lf)
        {
            this.netFile = nf;
            this.localFile = lf;
        }
    }
}
