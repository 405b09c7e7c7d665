/*
 * Uploads a selection of local files and folders to a network folder with one HTTP PUT connection
 * per file. doWork first flattens the selection into uploadList, pairing each file with its remote
 * URI. It then compares the local byte total with the free space reported by a login call, and
 * either returns a no-space result or uploads the entries in order. Progress is added up across
 * all files in totalOfFiles_ and measured against sizeOfLocalFiles_, which initIncrement sets. The
 * isCancelled flag is checked before each file and before each buffer write; a cancel records the
 * current file as failed and stops the loop.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.http.ILSETDiskInfoMsg;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILLoginResult;
import com.belvelix.worker.result.ILSettingResult;
import com.belvelix.worker.result.ILUploadResults;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ILNetUploadMultipleWorkerV4 extends ILAHttpURLConnWorker {

	private static final String TAG = "ILNetUploadWorker";

	/**
	 * Flat list of every file to upload, each with its full remote URI, filled by prepare; doWork
	 * uploads the entries in this order.
	 */
	private final List<ULInfo> uploadList = new ArrayList<ULInfo>();
	private ILUploadResults results;
	private List<ILEntry> localSrcList;
	private ILNetFolder dstNetFolder;
	private ILCredential account;

	private long totalOfFiles_ = 0;
	/**
	 * Byte total of the selection, set by initIncrement; uploadFile divides by it to turn the
	 * running byte count into a percentage.
	 */
	private long sizeOfLocalFiles_;
	
	public ILNetUploadMultipleWorkerV4(List<ILEntry> fromList, ILNetFolder toFolder, ILCredential account) {
		localSrcList = fromList;
		dstNetFolder = toFolder;
		this.account = account;
	}

	/**
	 * Top-level files go straight under the destination folder, and hidden top-level picks are
	 * still uploaded; only entries found inside folders are filtered by prepareFolder.
	 */
	private void prepare(){
		for (ILEntry entry : localSrcList) {
			if(!entry.isFolder()){
				File local = new File(entry.getAbsolutePath_DA());
				uploadList.add(new ULInfo(local,dstNetFolder.getAccount().getUri(dstNetFolder.getAbsolutePath_Ipod() + "/" + local.getName())));
			}else{
				File folder = new File(entry.getAbsolutePath_DA());
				prepareFolder(folder);
			}
		}
	}
	
	/**
	 * Hidden entries are skipped. The remote path keeps the folder structure below the selected
	 * folder, e.g. dst + "/photos/2020/a.jpg".
	 */
	private void prepareFolder(File folder){
		prepareFolder(folder, folder.getName());
	}

	private void prepareFolder(File folder, String relPath){
		File[] subFiles = folder.listFiles();
		// listFiles returns null for an unreadable folder or for a path that is not a folder, so
		// such a folder adds nothing to uploadList.
		if (subFiles == null) return;
		for (File entry : subFiles) {
			if(!entry.isHidden()){
				if(entry.isFile())
					uploadList.add(new ULInfo(entry,dstNetFolder.getAccount().getUri(dstNetFolder.getAbsolutePath_Ipod() + "/" + relPath + "/" + entry.getName())));
				else
					prepareFolder(entry, relPath + "/" + entry.getName());
			}
		}
	}
	
	/**
	 * Entries whose ILLocalFile cannot be built are left out of the result list, but doWork still
	 * uploads their files.
	 */
	private List<ILEntry> getPrepareEntries(){
		List<ILEntry> entries = new ArrayList<ILEntry>(uploadList.size());
		for (ULInfo u : uploadList) {
			try {
				entries.add(new ILLocalFile(account,u.localFile));
			} catch (ILInstantialError e) {
				// if initial fail,do not add into entries
				Log.w(TAG,"Cannot instantial ILLocalFile,ignore it");
			}
		}
		return entries;
	}
	
	@Override
	void initIncrement() {
		long bytesNeeded = ILUtil.getLocalFilesSize(localSrcList);
		increment = ILUtil.getProgressIncrementalFloat(bytesNeeded);
		sizeOfLocalFiles_ = bytesNeeded;
	}
	
	private boolean isNoEnoughSpace(){
		long freeSizeInNet = getServerFreeSpaceV2();
		long toBeUploadSize = ILUtil.getLocalFilesSize(localSrcList);
		// A free space of 0, from a failed login or a value that does not parse, makes this true
		// for any selection; a selection that exactly fills the free space also counts as too big.
		return toBeUploadSize >= freeSizeInNet;
	}
	
	private long getServerFreeSpace(){
		long size = 0;
		ILSETDiskInfoMsg msg = ILSETDiskInfoMsg.makeMsg(dstNetFolder.getAccount());
		ILHttpGetXMLWorker worker = new ILHttpGetXMLWorker(msg);
		ILSettingResult result = (ILSettingResult)worker.doWork();
		if(!result.hasError()){
			String freeSpace = (String) result.getData().get("availableSpace");
			try{
				size = Long.parseLong(freeSpace);
			}catch(NumberFormatException ne){
				// do nothing
			}
		}
		return size;
	}

	/**
	 * Reads free space from the login response's freeSpace text; a login error or a non-numeric
	 * value leaves the result at 0.
	 */
	private long getServerFreeSpaceV2(){
		long size = 0;
		ILNetLoginWorker worker = new ILNetLoginWorker(dstNetFolder.getAccount());
	    ILLoginResult result = (ILLoginResult)worker.doWork();
	    if(!result.hasError()){
	    	String freeSpace = result.getInfo().freeSpace;
			try{
				size = Long.parseLong(freeSpace);
			}catch(NumberFormatException ne){
				// do nothing
			}
		}
	    return size;
	}

	@Override
	ILIResult doWork() {

		// prepare must run before getPrepareEntries and the upload loop, because both read
		// uploadList.
		prepare();
		if (!isNoEnoughSpace()) {

			results = new ILUploadResults(getPrepareEntries());
			for (ULInfo u : uploadList) {
				// if cancelled all operation will stop and return partial results for every local file.
					try {
						if (isCancelled == true){
							throw new ILTaskCancell();
						}

						doUploadFile(u.localFile, u.netPath);
						results.addSuccessFile(account, u.localFile);

						// log net status
						logNetStatus(true);

					} catch (java.net.MalformedURLException e) {
						// The catches run narrowest first: MalformedURLException and
						// FileNotFoundException are IOException subclasses, and ConnectException
						// is a SocketException subclass, so they must come before their parents to
						// get their own error codes.
						results.addFailFile(account, u.localFile, new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.BAD_URI, ILIError.UAction.INFO_ADMIN, e, false));
					} catch (ConnectException e) {
						results.addFailFile(account, u.localFile, new ILError(ILIError.SERVER_CONN_ERROR, ILIError.Reason.NETWORK_IS_DOWN, ILIError.UAction.CHECK_NET, e, false));

						// log net status
						logNetStatus(false);
					} catch (SocketException e) {
						results.addFailFile(account, u.localFile, new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.NETWORK_IS_DOWN, ILIError.UAction.CHECK_NET, e, false));

						// log net status
						logNetStatus(false);
					} catch (FileNotFoundException e) {
						results.addFailFile(account, u.localFile, new ILError(ILIError.SERVER_ERROR, ILIError.Reason.FILE_NOT_AVAILABLE, ILIError.UAction.DO_LATER, e, false));
					} catch (IOException e) {
						results.addFailFile(account, u.localFile, new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, e, false));

						// log net status
						logNetStatus(false);
					} catch (ILTaskCancell e1) {
						results.addFailFile(account, u.localFile, new ILError(ILIError.ASYN_TASK_ERROR, ILIError.Reason.ASYN_TASK_CANCEL, ILIError.UAction.DO_NOTHING, e1, false));
						// Only the file in progress is recorded as cancelled; the files after it
						// get neither a success nor a fail entry.
						break;
					}
			}
			return results;
		} else {
			// When space is short, no file is uploaded at all.
			results =  new ILUploadResults(new ILNoEnoughSpaceError());

			return results;
		}
	}

	private void doUploadFile(File toBeUploadFile, String dstUrlStr) throws ILTaskCancell, IOException {

		HttpURLConnection conn = null;
		try {
			if (isCancelled == true){
				throw new ILTaskCancell();
			}

            // The active session id and the user name are appended to the URI for each file, so
            // every request carries the session that is current when it starts.
            String sessionString=ILFileServiceMgr.getActiveSessionId();

            String fullUrl = dstUrlStr+ILEntry.getFullPathParameter(sessionString, account.getUserName());
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			uploadFile(conn, toBeUploadFile);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void uploadFile(HttpURLConnection conn, File sourceFile) throws IOException, ILTaskCancell {
		LogUtils.printLog(TAG, "prepare to upload......");

		FileInputStream fileInputStream = null;
		OutputStream dos = null;

			try {

				// open a FileInputStream
				fileInputStream = new FileInputStream(sourceFile);

				// set properties
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("PUT");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setRequestProperty("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4,zh-CN;q=0.2");
				// Fixed-length mode streams the body without buffering it all and sends the file
				// length as Content-Length, so the bytes written must match sourceFile.length().
				conn.setFixedLengthStreamingMode(sourceFile.length());

				// write the data
				int bufferLength = 32768;
				byte[] buffer = new byte[bufferLength];
				int byteRead = 0;
				int totalByteRead = 0;
				long total = sourceFile.length();
				dos = new BufferedOutputStream(conn.getOutputStream());
				// read returns -1 at end of file, so a 0-byte file skips the loop and sends an
				// empty body.
				while ((byteRead = fileInputStream.read(buffer)) > 0) {
					if (isCancelled) {
						throw new ILTaskCancell();
					}
					dos.write(buffer, 0, byteRead);
					dos.flush();
					totalByteRead += byteRead;
					LogUtils.printLog(TAG, "writing(" + total + ")......=" + totalByteRead);

					totalOfFiles_ += byteRead;
					// The percentage covers the whole selection, not this file: with files of
					// 40000 and 60000 bytes, the first 32768-byte chunk gives 32768 * 100 / 100000
					// = 32.768.
					float updateProcess = totalOfFiles_ * 100.0F / sizeOfLocalFiles_;
					updateProcess(updateProcess);
				}

				// receive the response from the server
				dos.flush();
				// getResponseCode completes the request and waits for the server's reply.
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();
				LogUtils.printLog("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);
				// A status code outside 2xx raises an IOException, so the caller records the file
				// as failed.
				if (serverResponseCode == 200) {
					LogUtils.printLog(TAG, "upload status code=200");
				}
				if (serverResponseCode < 200 || serverResponseCode >= 300) {
					throw new IOException("Upload failed: " + serverResponseCode + " " + serverResponseMessage);
				}
			} catch (FileNotFoundException fe) {
				Log.e(TAG, fe.toString());
				throw fe;
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				throw e;
			} catch (ILTaskCancell t) {
				Log.e(TAG, t.toString());
				throw t;
			} finally {
				// Both streams are closed even on failure; an IOException thrown by close here
				// replaces any exception already on its way out.
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (dos != null) {
					dos.close();
				}
			}
	}

	/**
	 * Pairs a local file with the full remote URI it is PUT to.
	 */
	private static class ULInfo {
		File localFile;
		String netPath;

		public ULInfo(File file, String remotePath) {
			this.localFile = file;
			this.netPath = remotePath;
		}
	}

}
