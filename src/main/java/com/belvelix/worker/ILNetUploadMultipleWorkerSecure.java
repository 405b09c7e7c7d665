/*
 * Uploads locally stored files and folders to a network folder, decrypting each file into a
 * temporary copy before sending it with an HTTP PUT. doWork first flattens the sources into
 * uploadList, pairing each file with its remote URI. It then compares their total size with the
 * free space the server reports through a login call. When there is room, each file is decrypted,
 * streamed through an HttpURLConnection, and recorded as a success or failure in one shared
 * ILUploadResults. Cancellation is checked before each file and between chunks.
 */
package com.belvelix.worker;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILCipherException;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILLoginResult;
import com.belvelix.worker.result.ILUploadResults;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ILNetUploadMultipleWorkerSecure extends ILAHttpURLConnWorker{
    private static final String TAG="ILNetUploadWorker";
    /**
     * Only prepare fills this list and nothing clears it, so each instance should run doWork once;
     * a second run would queue every file twice.
     */
    private final List<ULInfo> uploadList=new ArrayList<ULInfo>();
    private List<ILEntry> localSrcList;
    private ILNetFolder dstNetFolder;
    private ILUploadResults results;
    private ILCredential account;
    /**
     * Password handed to the decryption step for every local file before it is uploaded.
     */
    final String password;


    public ILNetUploadMultipleWorkerSecure(List<ILEntry> fromList, ILNetFolder toFolder, ILCredential account,String password){
        this.localSrcList=fromList;
        this.dstNetFolder=toFolder;
        this.account=account;
        this.password=password;
    }

    /**
     * Plain files go straight under the destination folder by name. Folders are expanded
     * recursively so their contents keep paths relative to the folder.
     */
    private void prepare(){
        for(ILEntry f:localSrcList){
            if(!f.isFolder()){
                File local=new File(f.getAbsolutePath_DA());
                uploadList.add(new ULInfo(local,
                        dstNetFolder.getAccount().getUri(dstNetFolder.getAbsolutePath_Ipod()+"/"+local.getName())));
            }else {
                File folder=new File(f.getAbsolutePath_DA());
                prepareFolder(folder);
            }
        }
    }

    private void prepareFolder(File root){
        prepareFolder(root, root.getName());
    }

    /**
     * Example: a source folder "trip" holding "day1/a.jpg" yields remote path
     * "<dest>/trip/day1/a.jpg". Hidden files and folders are skipped with all their contents. A
     * null from listFiles (not a directory, or unreadable) adds nothing.
     */
    private void prepareFolder(File root, String relPath){
        File[] listFiles=root.listFiles();
        if(listFiles == null) return;
        for(File si:listFiles){
            if(!si.isHidden()) {
                if (si.isFile()) {
                    uploadList.add(new ULInfo(si, dstNetFolder.getAccount().getUri(dstNetFolder.getAbsolutePath_Ipod() + "/" + relPath + "/" + si.getName())));
                } else {
                    prepareFolder(si, relPath + "/" + si.getName());
                }
            }
        }
    }

    /**
     * Files that fail to instantiate are logged and left out, so this list can be shorter than
     * uploadList.
     */
    private List<ILEntry> getPrepareEntries(){
        List<ILEntry> entries=new ArrayList<ILEntry>(uploadList.size());
        ILEntry temp;
        for(ULInfo u:uploadList){
            try {
                temp = new ILLocalFile(account, u.localFile);
                entries.add(temp);
            } catch (ILInstantialError e) {
                Log.w(TAG,"Cannot instantial ILLocalFile,ignore it");
            }
        }
        return entries;
    }

    @Override
    void initIncrement() {
        // The progress step is derived from the total size of the original sources. updateProcess
        // is then called once for each chunk of decrypted data written.
        long bytesNeeded= ILUtil.getLocalFilesSize(localSrcList);
        increment = ILUtil.getProgressIncrementalFloat(bytesNeeded);
    }

    /**
     * Free space comes from a fresh login. If the login fails or freeSpace is not a number, size
     * stays 0, and any upload counts as lacking space because the test uses >=. Example: 500 bytes
     * needed with exactly 500 free is also treated as not enough.
     */
    private boolean isNoEnoughSpace(){
        long freeSizeInNet = getServerFreeSpaceV2();
        long toBeUploadSize=ILUtil.getLocalFilesSize(localSrcList);
        return toBeUploadSize>=freeSizeInNet;
    }

    private long getServerFreeSpaceV2(){
        long size=0;
        ILNetLoginWorker netLoginWorker = new ILNetLoginWorker(dstNetFolder.getAccount());
        ILLoginResult loginResult = (ILLoginResult)netLoginWorker.doWork();
        if(!loginResult.hasError()){
            String sizeInfo = loginResult.getInfo().freeSpace;
            try{
                size = Long.parseLong(sizeInfo);
            }catch(NumberFormatException ne){}
        }
        return size;
    }

    @Override
    ILIResult doWork() {
        prepare();
        // prepare must run before this check, because the results list below is built from
        // uploadList.
        if(!isNoEnoughSpace()){
            results=new ILUploadResults(getPrepareEntries());
            for(ULInfo u:uploadList){
                try {
                    // On cancellation, the current file is recorded as failed and the method
                    // returns at once, so later files appear in neither the success nor the fail
                    // records.
                    if(isCancelled) throw new ILTaskCancell();
                    // Catch order matters. ConnectException is a SocketException, and
                    // MalformedURLException, SocketException and FileNotFoundException are all
                    // IOExceptions, so the specific branches must come before the IOException one.
                    // A failure on one file is recorded and the loop goes on to the next.
                    doUploadFile(u.localFile, u.netPath);
                    results.addSuccessFile(account,u.localFile);
                    logNetStatus(true);
                }catch(MalformedURLException me){
                    results.addFailFile(account, u.localFile, new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.BAD_URI, ILIError.UAction.INFO_ADMIN, me, false));
                }catch(ConnectException ce){
                    results.addFailFile(account, u.localFile, new ILError(ILIError.SERVER_CONN_ERROR,ILIError.Reason.NETWORK_IS_DOWN,ILIError.UAction.CHECK_NET, ce, false));
                    logNetStatus(false);
                }catch(SocketException se){
                    results.addFailFile(account, u.localFile, new ILError(ILIError.WITHOUT_NET_ERROR,ILIError.Reason.NETWORK_IS_DOWN,ILIError.UAction.CHECK_NET, se, false));
                    logNetStatus(false);
                }catch(FileNotFoundException fe){
                    results.addFailFile(account, u.localFile, new ILError(ILIError.SERVER_ERROR,ILIError.Reason.FILE_NOT_AVAILABLE,ILIError.UAction.DO_LATER,fe, false));
                }catch(IOException ioe){
                    results.addFailFile(account, u.localFile, new ILError(ILIError.WITHOUT_NET_ERROR,ILIError.Reason.IO_FAIL,ILIError.UAction.CHECK_NET, ioe, false));
                    logNetStatus(false);
                }catch(ILTaskCancell ce){
                    results.addFailFile(account, u.localFile, new ILError(ILIError.ASYN_TASK_ERROR,ILIError.Reason.ASYN_TASK_CANCEL,ILIError.UAction.DO_NOTHING,ce, false));
                    return results;
                }catch(ILCipherException ce){
                    results.addFailFile(account, u.localFile, new ILError(ILIError.CLIENT_ERROR,ILIError.Reason.CIPHER_FAIL,ILIError.UAction.DO_NOTHING,ce, false));
                }
            }
            return results;
        }else{
            results=new ILUploadResults(new ILNoEnoughSpaceError());
            return results;
        }
    }

    private SecretKeySpec getAESKey(String kp) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] key = kp.getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        key = sha.digest(key);
        key = Arrays.copyOf(key, 16); // use only first 128 bit
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        return sks;
    }

    private CipherInputStream getCipherInputStream(File source) throws ILCipherException {
        CipherInputStream cis = null;
        try {
            SecretKeySpec sks = getAESKey(password);
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, sks, paramSpec);
            cis=new CipherInputStream(new FileInputStream(source), c);
        } catch (Exception se) {
            throw new ILCipherException(se);
        }
        return cis;
    }

    /**
     * decrypt file into clean file under cache folder in external storage
     *
     * @param source encrypted file
     * @return decrypted file
     */
    private File doDecryptFile(File source) throws ILCipherException {
        Context context=ILApplication.getContext();
        File cacheCleanFile=new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                source.getName());
        // The decrypted copy goes into the app's external downloads folder under the source's
        // name. Any file already there is deleted first so a leftover copy is not uploaded.
        cacheCleanFile.delete();
        ILUtil.decryptFileWithHeaderV2(source,cacheCleanFile,password);
        return cacheCleanFile;
    }


    /**
     * The remote URI gets a parameter string, built from the active session id and the user name,
     * appended to it. The finally block disconnects and deletes the decrypted copy after every
     * attempt, including failures and cancellation. The FileInputStream opened here is closed by
     * uploadFile.
     */
    private void doUploadFile(File toBeUploadFile,String uploadUrlStr) throws ILTaskCancell,IOException, ILCipherException {
        HttpURLConnection conn =null;
        File cleanFile = null;
        try {
            if (isCancelled) throw new ILTaskCancell();
            cleanFile = doDecryptFile(toBeUploadFile);
            String sessionString = ILFileServiceMgr.getActiveSessionId();
            String uploadStrWithAuth = uploadUrlStr + ILEntry.getFullPathParameter(sessionString,account.getUserName());
            URL uploadUrl = new URL(uploadStrWithAuth);
            conn = (HttpURLConnection) uploadUrl.openConnection();
            // The length is read before streaming because fixed-length mode needs exactly this
            // many bytes written.
            long cleanFileLength = cleanFile.length();
            FileInputStream fileInputStream = new FileInputStream(cleanFile);
            uploadFile(conn,fileInputStream,cleanFileLength);
        } finally {
            if (conn != null) conn.disconnect();
            if (cleanFile != null) cleanFile.delete();
        }
    }

    /**
     * write content from source to HttpURLConnection
     */

    private void uploadFile(HttpURLConnection conn, InputStream is, long srcLength) throws IOException, ILTaskCancell {
        LogUtils.printLog(TAG,"prepare to upload......");
        OutputStream dos=null;
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4,zh-CN;q=0.2");
            // Streams the body without buffering all of it in memory. Writing more or fewer than
            // srcLength bytes makes the request fail.
            conn.setFixedLengthStreamingMode(srcLength);
            int bytesAvailable = 0;
            int bufferSize = 32768; //32K
            byte[] buffer = new byte[bufferSize];
            int totalByteRead = 0;
            // read file and write it into form...
            long total = srcLength;
            dos = new BufferedOutputStream(conn.getOutputStream());
            while (true) {
                // read returns -1 at end of stream, which ends the loop. Cancellation is checked
                // after a chunk is read and before it is written.
                bytesAvailable = is.read(buffer);
                if (bytesAvailable <= 0) {
                    break;
                }
                if (isCancelled) throw new ILTaskCancell();
                dos.write(buffer, 0, bytesAvailable);
                dos.flush();
                totalByteRead += bytesAvailable;
                LogUtils.printLog(TAG, "writing(" + total + ")......=" + totalByteRead);
                updateProcess();
            }
            // --Check the result of upload
            int serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();
            LogUtils.printLog("uploadFile", "HTTP Response is : "
                    + serverResponseMessage + ": " + serverResponseCode);
            if (serverResponseCode == 200) {
                LogUtils.printLog(TAG, "upload status code=200");
            } else if (serverResponseCode < 200 || serverResponseCode >= 300) {
                throw new IOException("HTTP " + serverResponseCode + ": " + serverResponseMessage);
            }
            dos.flush();
        }finally {
            // Closes the input even when setup throws, so the caller's stream is always released.
            if(is!=null) is.close();
            if(dos!=null) dos.close();
        }
    }

    /**
     * Pairs a local file with the full remote URI string it will be PUT to.
     */
    private static class ULInfo{
        File localFile;
        String netPath;
        public ULInfo(File file,String remotePath){
            this.localFile=file;
            this.netPath=remotePath;
        }
    }


}
