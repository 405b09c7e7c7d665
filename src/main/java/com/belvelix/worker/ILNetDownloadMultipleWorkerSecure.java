package com.belvelix.worker;

import android.os.Environment;
import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILCipherException;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.ILCHeader;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILQnA;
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
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * download files task for the files/folders which locate on server.<br>
 */
public class ILNetDownloadMultipleWorkerSecure extends ILAHttpURLConnWorker {
	private static final String TAG = "ILNetDownloadMultipleWorkerSecure";

	/**
	 * the list of files/folders to be download.
	 */
	private List<ILEntry> netSrcList;

	/**
	 * store net files and its corresponding local files will be saved in
	 * pair<br>
	 */
	private final List<DLInfo> downloadList = new ArrayList<DLInfo>();

	/**
	 * the local folder where files/folders to be saved.
	 */
	private ILLocalFolder dstFolder;

	/**
	 * the sum of the size of the files to be downloaded
	 */
	private long sizeOfNetFiles;

	/**
	 * the bytes downloaded so far
	 */
	private long totalBytesOfFiles = 0;

	/**
	 * the current download results for the files to be downloaded
	 */
	private ILDownloadResultsV2 results;

	/**
	 * the account of server, the user info required.
	 */
	private ILCredential account;

	/**
	 * security question and answer written into the header of the encrypted files
	 */
	private ILQnA questionAnswer_;

	/**
	 * password used to encrypt the downloaded files
	 */
	final String password;

	public ILNetDownloadMultipleWorkerSecure(List<ILEntry> fromList, ILLocalFolder dst, ILCredential ops, String password, ILQnA question) {
		this.account = ops;
		this.netSrcList = fromList;
		this.dstFolder = dst;
		this.password = password;
		this.questionAnswer_ = question;
	}

	/**
	 * prepare the parameter for download
	 */
	private void prepare() {
		for (ILEntry file : netSrcList) {
			if (!isPlainName(file.getName())) {
				continue;
			}
			if (!file.isFolder()) {

				downloadList.add(new DLInfo(file, new ILLocalFile(dstFolder.getAccount(), dstFolder.getPath() + "/"
						+ file.getName(), file.getName())));
			} else {

				prepareFolder(file);
			}
		}

	}

	/**
	 * prepare the folder's file info for download.
	 * 
	 * @param f
	 *            the folder on server
	 */
	private void prepareFolder(ILEntry f) {
		List<ILEntry> subFiles = listFiles(f);
		for (ILEntry file : subFiles) {
			if (!isPlainName(file.getName())) {
				continue;
			}
			if (!file.isFolder()) {
				downloadList.add(new DLInfo(file, new ILLocalFile(dstFolder.getAccount(), dstFolder.getPath() + "/"
						+ f.getName() + "/" + file.getName(), file.getName())));
			} else {

				prepareFolder(file);
			}
		}
	}

	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0;
	}

	private List<ILEntry> listFiles(final ILEntry f) {
		List<ILEntry> result2 = null;
		ILNetListWorker worker = new ILNetListWorker(f.getAbsolutePath_Webdav(), account);
		@SuppressWarnings("unchecked")
		final ILArrayListResult<ILEntry> result = (ILArrayListResult<ILEntry>) worker.doWork();
		if (result.hasError()) {
			Log.e(TAG, "list server directory fail, ignore");
			result2 = new ArrayList<ILEntry>(1);
		} else {
			result2 = result.getList();
		}

		return result2;
	}

	/**
	 * Net entries list required by ILDownloadResults
	 * 
	 * @return
	 */
	private List<ILEntry> getPrepareEntries() {
		List<ILEntry> result = new ArrayList<ILEntry>(downloadList.size());
		for (DLInfo dl : downloadList) {
			result.add(dl.netFile);
		}
		return result;
	}

	@Override
	void initIncrement() {
	}

	/**
	 * check if the download size is larger than free size of local
	 * 
	 * @return
	 */
	private boolean isNoEnoughSpace() {
		long freeSizeInLocal = ILUtil.getFreeSize(dstFolder.getAccount().getFileMountPath());
		long toBeDownloadSize = sizeOfNetFiles();
		if (toBeDownloadSize >= freeSizeInLocal) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the sum of the size of the files to be downloaded
	 */
	private long sizeOfNetFiles() {
		long result = 0;
		for (DLInfo dl : downloadList) {
			result = result + dl.netFile.getSize();
		}
		return result;
	}

	@Override
	ILIResult doWork() {
		prepare();

		if (isNoEnoughSpace()) {
			results = new ILDownloadResultsV2(getPrepareEntries());
			results.setLastError(new ILNoEnoughSpaceError());
			return results;
		} else {
			results = new ILDownloadResultsV2(getPrepareEntries());
			sizeOfNetFiles = sizeOfNetFiles();

			try {

				// cHader info is blank, query again!
				if (questionAnswer_ == null) {
					ILCHeader info = ILUtil.getCHeaderInSecureFolder();
					if (info != null) {
						questionAnswer_ = new ILQnA(info.getQuestionNumber(), info.getAnswer());
					}
				}
			} catch (UnsupportedEncodingException e1) {
				results.setLastError(new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.CIPHER_FAIL, ILIError.UAction.DO_NOTHING, null, false));
				return results;
			}

			if (questionAnswer_ != null) {
				for (DLInfo dl : downloadList) {
					try {
						if (isCancelled) {
							throw new ILTaskCancell();
						}
						doDownloadFile(account.getUri(dl.netFile.getAbsolutePath_Ipod()), new File(dl.localFile.getAbsolutePath_DA()));

						results.addSuccessFile(dl.netFile, dl.localFile);
						logNetStatus(true);
					} catch (MalformedURLException e) {
						results.addFailFile(dl.netFile,
								new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.BAD_URI, ILIError.UAction.INFO_ADMIN, e, false));
					} catch (ConnectException e) {
						results.addFailFile(
								dl.netFile,
								new ILError(ILIError.SERVER_CONN_ERROR, ILIError.Reason.NETWORK_IS_DOWN, ILIError.UAction.CHECK_NET, e, false));
						logNetStatus(false);
					} catch (SocketException e) {
						results.addFailFile(
								dl.netFile,
								new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.NETWORK_IS_DOWN, ILIError.UAction.CHECK_NET, e, false));
						logNetStatus(false);
					} catch (FileNotFoundException e) {
						results.addFailFile(
								dl.netFile,
								new ILError(ILIError.SERVER_ERROR, ILIError.Reason.FILE_NOT_AVAILABLE, ILIError.UAction.DO_LATER, e, false));
					} catch (IOException e) {
						results.addFailFile(dl.netFile,
								new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, e, false));
						logNetStatus(false);
					} catch (ILTaskCancell e) {
						results.addFailFile(
								dl.netFile,
								new ILError(ILIError.ASYN_TASK_ERROR, ILIError.Reason.ASYN_TASK_CANCEL, ILIError.UAction.DO_NOTHING, e, false));

						break;
					} catch (ILCipherException e1) {
						// client fail
						results.addFailFile(
								dl.netFile,
								new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.CIPHER_FAIL, ILIError.UAction.DO_NOTHING, e1, false));
					}
				}

			} else {

				results.setLastError(new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.CIPHER_FAIL, ILIError.UAction.DO_NOTHING, null, false));
				return results;

			}
			return results;

		}
	}

	/**
	 * sha-1 encode
	 * 
	 * @return SecretKeySpec the key
	 * */
	private SecretKeySpec getAESKey(String secret) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] key = secret.getBytes("UTF-8");
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		key = sha.digest(key);
		key = Arrays.copyOf(key, 16);
		SecretKeySpec sks = new SecretKeySpec(key, "AES");
		return sks;
	}

	/**
	 * @param outFile
	 * @return
	 * @throws ILCipherException
	 */
	private CipherOutputStream getCipherOutputStream(File outFile) throws ILCipherException {
		try {
			SecretKeySpec sks = getAESKey(password);
			// Instantiate IV, use 16 zero byte
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);

			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);

			// Init ciper
			// noinspection GetInstance
			final Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");

			c.init(Cipher.ENCRYPT_MODE, sks, algorithmSpec);
			CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(outFile), c);
			return cos;
		} catch (Exception se) {
			throw new ILCipherException(se);
		}
	}

	/**
	 * download file
	 * 
	 * @param srcUrlStr
	 * @param dstFile
	 * @throws ILTaskCancell
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ILCipherException
	 * */
	private void doDownloadFile(String srcUrlStr, File dstFile) throws ILTaskCancell, MalformedURLException, IOException, ILCipherException {
		File toFolder = dstFile.getParentFile();
		if (toFolder != null) {// create the parent folders
			toFolder.mkdirs();
		}
		File tmpFile = getTmpFile(dstFile);
		HttpURLConnection conn = null;
		try {
			if (isCancelled) {
				throw new ILTaskCancell();
			}
			String sessionString = ILFileServiceMgr.getActiveSessionId();
			srcUrlStr += ILEntry.getFullPathParameter(sessionString, account.getUserName());
			// http connection
			conn = (HttpURLConnection) new URL(srcUrlStr).openConnection();
			FileOutputStream output = new FileOutputStream(tmpFile);
			this.downloadFile(conn, output);
			ILUtil.encryptFileWithHeaderV2(tmpFile, dstFile, password, questionAnswer_.questionSN, questionAnswer_.userAnswer);
		} catch (IOException ie) {
			dstFile.delete();
			throw ie;
		} catch (ILTaskCancell ae) {
			dstFile.delete();
			throw ae;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

	private File getTmpFile(final File inputFile) {
		File downloadedCacheDir = ILApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File cacheCleanFile = new File(downloadedCacheDir, inputFile.getName());
		cacheCleanFile.delete();
		return cacheCleanFile;
	}

	/**
	 * download data. This method clean the streams after download.
	 * 
	 * @param conn
	 *            the connection to read from.
	 * @param output
	 *            the stream the data is written to.
	 * @throws IOException
	 * @throws ILTaskCancell
	 */
	private void downloadFile(HttpURLConnection conn, OutputStream output) throws IOException, ILTaskCancell {
		InputStream input = null;
		try {
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			long bytesNeeded = conn.getContentLength();
			LogUtils.printLog(TAG, "Lenght of file: " + bytesNeeded);
			input = new BufferedInputStream(conn.getInputStream());
			byte[] data = new byte[4096 * 8];
			while (true) {
				int count = input.read(data);
				if (count == -1) {
					break;
				}

				if (isCancelled) {
					throw new ILTaskCancell();
				}
				// write this to disk
				totalBytesOfFiles += count;
				LogUtils.printLog("process", "progress=" + totalBytesOfFiles + " of " + bytesNeeded);

				output.write(data, 0, count);
				float updateProcess = totalBytesOfFiles * 100.0f / sizeOfNetFiles;
				updateProcess(updateProcess);
				LogUtils.printLog("process", "add process=" + updateProcess);
			}
			output.flush();
		} finally {

			if (output != null)
				output.close();
			if (input != null)
				input.close();
		}
		LogUtils.printLog(TAG, "End of Download");
	}

	/**
	 * Keep net file and its corresponding local files in pair
	 * 
	 */
	private static class DLInfo {
		ILEntry netFile;
		ILLocalFile localFile;

		/**
		 * @param netFile
		 * @param f
		 */
		public DLInfo(ILEntry netFile, ILLocalFile f) {
			this.netFile = netFile;
			this.localFile = f;
		}

	}

}
