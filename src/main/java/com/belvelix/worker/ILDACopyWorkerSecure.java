/*
 * Copies a list of local files and folders into a destination folder, re-encrypting or decrypting
 * on the way depending on where each side sits. prepare() first flattens the selection into
 * copyList_ as source/destination pairs, creating destination subfolders as it walks. doWork()
 * checks free space and the secure state of the first pair, then runs one of three loops: plain,
 * deciphering or ciphering. All three loops feed the same running byte counter, total, and record
 * each file's outcome in results. The progress percentage divides by sizeOfLocalFiles_, so
 * initIncrement() must have run before copying starts.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILCipherException;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILFileOperationError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.util.ILCHeader;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILUtil;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILIResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ILDACopyWorkerSecure extends ILAbstractWorker
{
	private static final String TAG = "ILDACopyWorker";

	private List<ILEntry> toBeCopiedList;
	private ILEntry dstFolder;
	private ILCopyResults results;
	private ILQnA questionAnswer_;
	final String password;
	/**
	 * Flat list of source/destination pairs built by prepare(); every copy loop walks it in order.
	 */
	private List<CopyInfo> copyList_ = new ArrayList<CopyInfo>();
	/**
	 * Path of the folder currently being walked, relative to dstFolder; it starts empty and each
	 * recursion level restores it on exit.
	 */
	private String subPath_ = "";

	public ILDACopyWorkerSecure(List<ILEntry> listSrc, ILEntry dstFolder,
			String password, ILQnA qa)
	{
		this.toBeCopiedList = listSrc;
		this.dstFolder = dstFolder;
		this.results = new ILCopyResults(this.toBeCopiedList);
		this.password = password;
		this.questionAnswer_ = qa;
	}

	/**
	 * Equal sizes count as not enough: 100 bytes to copy with 100 bytes free returns true.
	 */
	private boolean isNoEnoughSpace()
	{
		long freeSizeInLocal = ILUtil.getFreeSize(dstFolder.getAccount()
				.getFileMountPath());
		long toBeCopySize = ILUtil.getLocalFilesSize(toBeCopiedList);
		return toBeCopySize >= freeSizeInLocal;
	}

	/**
	 * Top-level files map straight to dstFolder/name, while folders are expanded recursively.
	 */
	private void prepare()
	{
		for (ILEntry entry : toBeCopiedList)
		{
			if (!entry.isFolder())
			{
				ILEntry dst = new ILLocalFile(dstFolder.getAccount(),
						dstFolder.getPath() + "/" + entry.getName(),
						entry.getName());
				copyList_.add(new CopyInfo(entry, dst));
			}
			else
			{
				prepareFolder(entry);
			}
		}
	}

	// recursive
	private void prepareFolder(ILEntry folder)
	{
		// The parent path is saved so that sibling folders get the right path. For example,
		// A/B/x.txt moves subPath_ from "" to "/A" to "/A/B", giving the destination dstFolder
		// path + "/A/B/x.txt"; it then unwinds to "/A" and back to "".
		String parentPath = subPath_;
		subPath_ = parentPath + "/" + folder.getName();
		File subFolderFile = new File(dstFolder.getAbsolutePath_DA() + subPath_);
		// The destination folder is created before its contents are listed, so empty folders are
		// recreated too; the mkdirs result is not checked.
		subFolderFile.mkdirs();
		File[] subFiles = new File(folder.getAbsolutePath_DA()).listFiles();
		// listFiles returns null when the path is not a readable directory; the folder is recorded
		// as failed, and the loop runs over an empty array so subPath_ is still restored.
		if (subFiles == null)
		{
			results.addFailSrcFile(folder);
			subFiles = new File[0];
		}
		for (File f : subFiles)
		{
			if (!f.isHidden())
			{
				try
				{
					if (f.isFile())
					{
						copyList_
								.add(new CopyInfo(
										new ILLocalFile(folder.getAccount(), f),
										new ILLocalFile(dstFolder.getAccount(),
												dstFolder.getPath() + subPath_ + "/" + f.getName(),
												f.getName())));
					}
					else
					{
						prepareFolder(new ILLocalFolder(folder.getAccount(), f));
					}
				}
				catch (ILInstantialError ie)
				{
					Log.e(TAG,
							"Can not instatial ILLocalFile,ILLocalFolder="
									+ ie.toString());
				}
			}
		}
		subPath_ = parentPath;
	}

	@Override
	ILIResult doWork()
	{
		prepare();
		// With nothing to copy, the results created in the constructor are returned unchanged.
		if (copyList_.size() == 0)
		{
			return results;
		}

		// check and notify no space error
		if (isNoEnoughSpace())
		{
			// On a space error, results is replaced rather than updated, so no per-file outcomes
			// are reported.
			results = new ILCopyResults(new ILNoEnoughSpaceError());
			return results;
		}
		// Only the first pair's secure state picks the mode for the whole batch.
		CopyInfo info = copyList_.get(0);
		ILUtil.ILSecureState ssSrc = ILUtil.isInsideSecureFolder(info.src);
		ILUtil.ILSecureState ssDst = ILUtil.isInsideSecureFolder(info.dst);

		if (ssSrc == ILUtil.ILSecureState.USB_TOKEN_NOT_PLUGIN
				|| ssDst == ILUtil.ILSecureState.USB_TOKEN_NOT_PLUGIN)
		{
			results = new ILCopyResults(new ILError(ILIError.USB_TOKEN_ERROR,
					ILIError.Reason.NO_USB_PLUGIN, ILIError.UAction.CHECK_USB_DRIVE, null, false));
			return results;
		}

		try
		{
			// Any state combination not matched below copies nothing and returns results as they
			// are.
			if (ssSrc == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER
					&& ssDst == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER)
			{
				doDirectCopy();
			}
			else if (ssSrc == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER
					&& ssDst == ILUtil.ILSecureState.NOT_INSIDE_SECURE_FOLDER)
			{
				doDecipherCopy();
			}
			else if (ssSrc == ILUtil.ILSecureState.NOT_INSIDE_SECURE_FOLDER
					&& ssDst == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER)
			{
				// without a given question and answer, take them from the secure folder's header
				try
				{
					if(questionAnswer_==null){
						ILCHeader header = ILUtil.getCHeaderInSecureFolder();
						if(header !=null){
							questionAnswer_ = new ILQnA(header.getQuestionNumber(), header.getAnswer());
						}
					}
				}
				catch (UnsupportedEncodingException e)
				{
					results
					.setError(new ILError(ILIError.CLIENT_ERROR,
							ILIError.Reason.CIPHER_FAIL,
							ILIError.UAction.DO_NOTHING,null,false));
					return results;
				}
				// With no question and answer given and none recovered from the header, encryption
				// cannot proceed.
				if (questionAnswer_ == null)
				{
					results
							.setError(new ILError(ILIError.CLIENT_ERROR,
									ILIError.Reason.CIPHER_FAIL,
									ILIError.UAction.DO_NOTHING,null,false));
					return results;
				}
				else
				{
					doCipherCopy();
				}
			}
		}
		catch (ILTaskCancell tc)
		{
			results.setError(new ILError(ILIError.ASYN_TASK_ERROR,
					ILIError.Reason.ASYN_TASK_CANCEL,
					ILIError.UAction.DO_NOTHING, tc,false));
		}

		return results;
	}

	/**
	 * Cancellation is checked before each file; a failed file is recorded and the loop moves on.
	 */
	private void doDirectCopy() throws ILTaskCancell
	{
		for (int i = 0; i < copyList_.size(); i++)
		{
			try
			{
				if (isCancelled)
				{
					throw new ILTaskCancell();
				}
				copyFileDirect(
						new File(copyList_.get(i).src.getAbsolutePath_DA()),
						new File(copyList_.get(i).dst.getAbsolutePath_DA()));
				// theSameFile and localFile are set by copyFileDirect as side effects, so they
				// must be read straight after the call.
				if (theSameFile)
				{
					localFile.setModified(copyList_.get(i).src.getModified());
					results.addSuccessDstFile(localFile);
				}
				else
				{
					copyList_.get(i).dst.setModified(copyList_.get(i).src
							.getModified());
					results.addSuccessDstFile(copyList_.get(i).dst);
				}
			}
			catch (ILFileOperationError fe)
			{
				results.addFailSrcFile(copyList_.get(i).src);
			}
		}
	}

	private void doDecipherCopy() throws ILTaskCancell
	{
		for (int i = 0; i < copyList_.size(); i++)
		{
			try
			{
				if (isCancelled)
				{
					throw new ILTaskCancell();
				}
				// A null return means the planned destination is reported; otherwise the returned
				// file is reported instead.
				ILLocalFile ilLocalFile = ILUtil.decryptFileWithHeaderV2(new File(copyList_.get(i).src
						.getAbsolutePath_DA()), new File(copyList_.get(i).dst
						.getAbsolutePath_DA()), dstFolder, password);
				long beTransfer = new File(copyList_.get(i).src
						.getAbsolutePath_DA()).length();
				total += beTransfer;
				// Progress counts source sizes, so the percentage is 25.0 when 30 MB of 120 MB
				// have been processed.
				float updateProcess = (float) total * 100 / sizeOfLocalFiles_;
				this.updateProcess(updateProcess);
				if (ilLocalFile == null)
				{
					results.addSuccessDstFile(copyList_.get(i).dst);
				}
				else
				{
					results.addSuccessDstFile(ilLocalFile);
				}

			}
			catch (ILCipherException ci)
			{
				results.addFailSrcFile(copyList_.get(i).src);
			}
		}
	}

	private void doCipherCopy() throws ILTaskCancell
	{
		for (int i = 0; i < copyList_.size(); i++)
		{
			try
			{
				if (isCancelled)
				{
					throw new ILTaskCancell();
				}
				// The question serial number and answer are passed with the password into the
				// header-writing encryption.
				ILLocalFile ilLocalFile = ILUtil.encryptFileWithHeaderV2(new File(copyList_.get(i).src
						.getAbsolutePath_DA()), new File(copyList_.get(i).dst
						.getAbsolutePath_DA()), dstFolder, this.password,
						questionAnswer_.questionSN, questionAnswer_.userAnswer);
				long beTransfer = new File(copyList_.get(i).src
						.getAbsolutePath_DA()).length();
				total += beTransfer;
				float updateProcess = (float) total * 100 / sizeOfLocalFiles_;
				this.updateProcess(updateProcess);
				if (ilLocalFile == null)
				{
					results.addSuccessDstFile(copyList_.get(i).dst);
				}
				else
				{
					results.addSuccessDstFile(ilLocalFile);
				}
			}
			catch (ILCipherException ci)
			{
				results.addFailSrcFile(copyList_.get(i).src);
			}
		}
	}

	/**
	 * Total byte size of the selection, set by initIncrement(), and the denominator of every
	 * progress percentage.
	 */
	private long sizeOfLocalFiles_;
	/**
	 * Bytes processed so far across the whole batch, shared by all three copy loops.
	 */
	private long total = 0;
	/**
	 * Written by copyFileDirect when it redirects the destination; read by doDirectCopy.
	 */
	private ILLocalFile localFile;
	private boolean theSameFile;

	private void copyFileDirect(File src, File dst) throws ILFileOperationError
	{
		// When the names match, the output goes to the file from ILUtil.getReplaceFileName(dst,
		// 0), and that file is recorded in localFile.
		if(src.getName().equals(dst.getName())){
			dst = ILUtil.getReplaceFileName(dst, 0);
			localFile = new ILLocalFile(dstFolder.getAccount(), dst);
			theSameFile = true;
		}
		else{
			theSameFile = false;
		}
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			FileChannel inChannel = ((FileInputStream) in).getChannel();
			FileChannel outChannel = ((FileOutputStream) out).getChannel();
			// Bytes move in chunks of up to 32 KB, and transferTo returns 0 at end of input. A 70
			// KB file moves 32, 32 and 6 KB, with a progress update after each chunk.
			long offset = 0;
			long bufferLength = 32 * 1024;
			long beTransfer = 0;
			while ((beTransfer = inChannel.transferTo(offset, bufferLength,
					outChannel)) > 0)
			{
				offset += beTransfer;
				total += beTransfer;
				float updateProcess = (float) total * 100 / sizeOfLocalFiles_;
				this.updateProcess(updateProcess);
			}

			out.flush();
		}
		catch (FileNotFoundException e)
		{
			throw new ILFileOperationError("copy fail", e);
		}
		catch (IOException e)
		{
			throw new ILFileOperationError("copy fail", e);
		}
		finally
		{
			// Runs on both success and failure; closing the streams also closes their channels.
			closeStream(in, out);
		}
	}

	/**
	 * Each stream is closed separately, so a failure on the input does not skip the output; close
	 * errors are only logged.
	 */
	private void closeStream(InputStream in, OutputStream out)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Log.w(TAG
						, "Close Stream Failure(May cause problem):"
								+ e.toString());
			}
		}

		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
				Log.w(TAG
						, "Close Stream Failure(May cause problem):"
								+ e.toString());
			}
		}
	}

	@Override
	void initIncrement()
	{
		// The size is computed over the top-level selection, and the same value feeds both the
		// increment and the percentage denominator.
		long toAllSize = ILUtil.getLocalFilesSize(toBeCopiedList);
		increment = ILUtil.getProgressIncrementalFloat(toAllSize);
		sizeOfLocalFiles_ = toAllSize;

	}

	/**
	 * Pairs a source entry with its planned destination entry.
	 */
	@SuppressWarnings("unused")
	private static class CopyInfo
	{
		ILEntry src;
		ILEntry dst;

		public CopyInfo(ILEntry src, ILEntry dst)
		{
			this.src = src;
			this.dst = dst;
		}
	}

}
