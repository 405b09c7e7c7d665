/*
 * Downloads a list of remote entries into one local folder over HTTP, and reports progress and a
 * result for each file. prepare walks the source list, recursing into folders through
 * ILNetListWorker listings, and fills downloadList with pairs of remote entry and local target.
 * doWork must run prepare first, because the space check, the result's entry list and the progress
 * total all read downloadList. Each file then goes through doDownloadFile, which opens the
 * connection, and downloadFile, which streams bytes to disk. Progress comes from the shared
 * sizeOfNetFiles and sizeOfDoneFiles counters.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILFileOperationError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILDownloadResults;
import com.belvelix.worker.result.ILIResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ILNetDownloadMultipleWorkerV3 extends ILAHttpURLConnWorker {
    private static final String TAG = "ILNetDownloadWorker";
    /**
     * Filled only by prepare and prepareFolder, and nothing clears it, so a second doWork on the
     * same instance would queue every file again.
     */
    private final List<DLInfo> downloadList = new ArrayList<DLInfo>();;
    private ILDownloadResults results;
    private ILCredential account;
    private List<ILEntry> netSrcList;
    private ILLocalFolder dstFolder;
    /**
     * Sum of all queued remote sizes, set in doWork before the loop; it is the denominator of the
     * progress percentage.
     */
    private long sizeOfNetFiles;
    /**
     * Bytes of files already handled, added after each file whether it succeeded or failed, so
     * progress still advances past a failed file.
     */
    private long sizeOfDoneFiles;
    public ILNetDownloadMultipleWorkerV3(List<ILEntry> fromList,
            ILLocalFolder dstFolder, ILCredential account) {
        this.account = account;
        this.netSrcList = fromList;
        this.dstFolder = dstFolder;
    }
    /**
     * Top-level files go straight into the destination as <dst>/<name>, and folders are expanded
     * by prepareFolder. Entries whose names fail isPlainName are dropped with no result entry.
     */
    private void prepare() {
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
     * Each file found is placed under a folder named after its immediate parent only, so file
     * b.txt in remote folder docs becomes <dst>/docs/b.txt. Subfolders recurse with the subfolder
     * as the new parent.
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
        
        
        // A listing failure yields an empty list, so that folder adds no files and no failure to
        // the results.
        if(r.hasError()) {
            //Error when list folder, ignore
            return new ArrayList<ILEntry>(1);
        } else {
            return r.getList();
        }
    }
    /**
     * Accepts only a single non-empty path segment: null, "", ".", ".." and any name with a slash
     * or backslash are refused, so a name such as "../x" cannot place a file outside its target
     * folder.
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
    void initIncrement()
    {
        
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
        
        prepare();
        //Check space first
        if(isNoEnoughSpace()) {
            // With too little space nothing is downloaded, and the result carries only the error.
            this.results = new ILDownloadResults(
                    new ILNoEnoughSpaceError());
            return this.results;
        } else {
            //OK, continue working
            this.results = new ILDownloadResults(getPrepareEntries());
            
            sizeOfNetFiles = sizeOfNetFiles();
            LogUtils.printLog("process", "increment=" + increment);
            try {
                // A per-file ILFileOperationError is recorded and the loop goes on. ILTaskCancell
                // escapes to the outer catch and ends the run, so files after it get no result
                // entry.
                for (DLInfo entry2DL : downloadList) {
                    try {
                        doDownloadFile(account.getUri(entry2DL.netFile.getAbsolutePath_Ipod()), new File(entry2DL.localFile.getAbsolutePath_DA()));
                            results.addSuccessFile(entry2DL.netFile, entry2DL.localFile);
                            logNetStatus(true);
                    } catch (ILFileOperationError fe) {
                        results.addFailFile(entry2DL.netFile, fe);
                        logNetStatus(false);
                    }
                    // Added whatever the outcome, so the next file's progress starts from the
                    // right base.
                    sizeOfDoneFiles += entry2DL.netFile.getSize();
                }
            }catch(ILTaskCancell tc)
            {
                
            }
        }
        return this.results;
    }
    
    /**
     * URL and I/O failures are wrapped in ILFileOperationError, while ILTaskCancell passes through
     * unchanged. Once the connection is opened, it is disconnected in every case.
     */
    private void doDownloadFile(String srcUrlStr, File dstFile) throws ILFileOperationError, ILTaskCancell
    {
        //create parent file
        File parentFile = dstFile.getParentFile();
        if(parentFile != null) {
            parentFile.mkdirs();
        }
        
        HttpURLConnection conn = null;
        try{ 
            // Checked before connecting, so a cancelled task opens no further connection.
            if (isCancelled) {
                throw new ILTaskCancell();
            }
            String token = ILFileServiceMgr.getActiveSessionId();
            String securedUrl = srcUrlStr + ILEntry.getFullPathParameter(token, account.getUserName());
            
            URL url = new URL(securedUrl);
            conn = (HttpURLConnection) url.openConnection();
            downloadFile(conn, dstFile);
         }catch (MalformedURLException e){
             throw new ILFileOperationError("download file", e);
         }catch (IOException e) {
            throw new ILFileOperationError("download file", e);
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
            // Used only for logging; HttpURLConnection gives -1 when the server sends no length.
            long totalLength = conn.getContentLength();
        
            LogUtils.printLog(TAG, "Lenght of file: " + totalLength);
            input = new BufferedInputStream(conn.getInputStream());
            output = new FileOutputStream(dstFile);
            
            // Reads in 32 KiB chunks. Cancellation is checked after each read and before that
            // chunk is written.
            byte data[] = new byte[1024 * 32];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled) {
                    throw new ILTaskCancell();
                }
                total += count;
                LogUtils.printLog("process", "progress=" + total + " of " + totalLength);
                output.write(data, 0, count);
                
                // total restarts at zero for each file, so the sizes of the files already handled
                // are added. With files of 100 and 300 bytes, 50 bytes into the second file gives
                // 37.5.
                float p = (float)(sizeOfDoneFiles + total)*100.0f/(float)sizeOfNetFiles;
                updateProcess(p);
                LogUtils.printLog("process", "add process=" + p);
            }
            output.flush();
            
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            throw e;
        } catch (ILTaskCancell e) {
            Log.e(TAG, e.toString());
            throw e;
        }finally {
            // The output is closed before the input, and both closes run even while a cancel or
            // I/O error is being rethrown.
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
