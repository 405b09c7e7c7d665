/*
 * Moves local files and folder trees into a destination folder, choosing a plain copy, decryption
 * or encryption from whether the source and destination lie inside the secure folder. The
 * framework is expected to call initIncrement before doWork, since the progress maths divides by
 * the total size it stores. doWork first flattens every folder into per-file CopyInfo pairs,
 * creating the destination subfolders as it goes, then checks free space and USB token state
 * before running one move loop. Each loop deletes a source after handling it, records success or
 * failure in results, and stops at cancellation; emptied source folders are removed afterwards.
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
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILMoveResults;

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

/**
 * This class is used for move file(s) for LocalFile Operation
 * 1. When move file(s) from secure folder to secure folder, the file is moved as it is
 * 2. When move file(s) from secure folder to non-secure folder, should do decrypt
 * 3. When move file(s) from non-secure folder to secure folder, should do encrypt; if no Question Answer pair was given, it is taken from the Header of the secure folder
 *
 */
public class ILDAMoveWorkerSecure extends ILAbstractWorker{
	private static final String TAG = "ILDAMoveWorker";
	/**
	 * Total byte size of the entries to move, set by initIncrement; every progress update divides
	 * by it.
	 */
	private long sizeOfLocalFiles_;
	private List<ILEntry> toBeMoveList;
	/**
	 * Flat list of file pairs built by prepare; each move loop walks it in order.
	 */
	private List<CopyInfo> copyList_ = new ArrayList<CopyInfo>();
	private ILEntry dstFolder;
	private ILMoveResults results;
	/**
	 * Bytes handled so far across all files, so progress keeps growing from file to file instead
	 * of restarting.
	 */
	private long total = 0;
	final String password;
	private ILQnA questionAnswer_;
	/**
	 * Set by moveFileTo on each call: true when the copy was written under the name from
	 * ILUtil.getReplaceFileName, with localFile holding that new entry.
	 */
	private boolean theSameFile;
	
	private ILLocalFile localFile;

	public ILDAMoveWorkerSecure(List<ILEntry> listSrc, ILEntry dstFolder, String password, ILQnA qa){
		this.toBeMoveList = listSrc;
		this.dstFolder = dstFolder;
		this.results = new ILMoveResults(listSrc);
		this.password = password;
		this.questionAnswer_ = qa;
	}

	/**
	 * @return true if the destination has not enough free space for the files to move
	 */
	private boolean isNoEnoughSpace(){
		// Uses >=, so equal sizes count as too little space: 100 bytes to copy with 100 bytes free
		// fails.
		long freeSizeInLocal = ILUtil.getFreeSize(dstFolder.getAccount().getFileMountPath());
		long toBeCopySize = ILUtil.getLocalFilesSize(toBeMoveList);
		return (toBeCopySize >= freeSizeInLocal);
	}

	private void prepare(){
		//find what file need to copy
		for (ILEntry it : toBeMoveList){
			if (!it.isFolder()){
				// Top-level files are not checked for hidden status, unlike the files found inside
				// folders.
				ILLocalFile dst = new ILLocalFile(dstFolder.getAccount(), dstFolder.getPath()+"/"+it.getName(), it.getName());
				copyList_.add(new CopyInfo(it,dst));
			}else{
				prepareFolder(it);
			}
		}
	}

	private void prepareFolder(ILEntry it){
		prepareFolder(it, it.getName());
	}

	/**
	 * relPath grows with each level: moving folder A that holds B/x.txt gives the destination path
	 * dstFolder.getPath()+"/A/B/x.txt".
	 */
	private void prepareFolder(ILEntry it, String relPath){
		//create new folder
		File dstSubFolder = new File(dstFolder.getAbsolutePath_DA()
				+ "/" + relPath);

		// The destination directory is created here, during preparation, so even an empty source
		// folder gets its counterpart before any file is moved.
		dstSubFolder.mkdirs();
		File[] files = new File(it.getAbsolutePath_DA()).listFiles();
		// An unreadable source folder contributes no files, but its destination directory already
		// exists.
		if (files == null){
			return;
		}
		for (File file : files){
			//skip hidden file
			if (!file.isHidden()){
				try {
					if (file.isFile()){
						copyList_.add(
								new CopyInfo(
										new ILLocalFile(it.getAccount(),file), 
										new ILLocalFile(dstFolder.getAccount(), dstFolder.getPath() + "/" + relPath + "/" + file.getName(), file.getName())));
					}else{
						prepareFolder(new ILLocalFolder(it.getAccount(), file), relPath + "/" + file.getName());
					}
				} catch (ILInstantialError e) {
					Log.e(TAG, "Can not instatial ILLocalFile,ILLocalFolder="+e.toString());
				}
			}
		}
	}
	
	@Override
	ILIResult doWork() {
		prepare();

		// Nothing to copy, for example only empty folders, returns the initial results with no
		// space or secure-state checks.
		if (copyList_.size() == 0){
			return results;
		}

		if (isNoEnoughSpace()){
			results = new ILMoveResults(new ILNoEnoughSpaceError());
			return results;
		}
		// Only the first pair is inspected; its secure states decide the mode for every file in
		// the move.
		CopyInfo tmp = copyList_.get(0);
		ILUtil.ILSecureState ssSrc = ILUtil.isInsideSecureFolder(tmp.src);
		ILUtil.ILSecureState ssDst = ILUtil.isInsideSecureFolder(tmp.dst);

		if (ssSrc == ILUtil.ILSecureState.USB_TOKEN_NOT_PLUGIN || ssDst == ILUtil.ILSecureState.USB_TOKEN_NOT_PLUGIN){
			results = new ILMoveResults(new ILError(ILIError.USB_TOKEN_ERROR, ILIError.Reason.NO_USB_PLUGIN
					, ILIError.UAction.CHECK_USB_DRIVE, null, false));
			return results;
		}

		try {
			// Any other pair of states copies nothing, but deleteMovedFolders still runs.
			if (ssSrc == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER && ssDst == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER){
				doDirectMove();
			}else if(ssSrc == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER && ssDst == ILUtil.ILSecureState.NOT_INSIDE_SECURE_FOLDER){
				doDecipherMove();
			}else if(ssSrc == ILUtil.ILSecureState.NOT_INSIDE_SECURE_FOLDER && ssDst == ILUtil.ILSecureState.INSIDE_SECURE_FOLDER){
				try {
					// A missing Question Answer pair is read from the secure folder's header; if
					// the header is absent it stays null and the error below is returned.
					if (questionAnswer_ == null){
						ILCHeader header = ILUtil.getCHeaderInSecureFolder();
						if (header != null){
							questionAnswer_ = new ILQnA(header.getQuestionNumber(), header.getAnswer());
						}
					}

				} catch (UnsupportedEncodingException e) {
					results.setError(new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.CIPHER_FAIL, ILIError.UAction.DO_NOTHING, null, false));
					return results;
				}

				//no Question Answer pair to encrypt with
				if (questionAnswer_ == null){
					results.setError(new ILError(ILIError.CLIENT_ERROR, ILIError.Reason.CIPHER_FAIL, ILIError.UAction.DO_NOTHING, null, false));
					return results;
				}
				doCipherMove();
			}
			// Runs only when no cancellation escaped the loop, so a cancelled move leaves the
			// source folders in place.
			deleteMovedFolders(toBeMoveList);
		} catch (ILTaskCancell e) {
			results.setError(new ILError(ILIError.ASYN_TASK_ERROR,ILIError.Reason.ASYN_TASK_CANCEL,ILIError.UAction.DO_NOTHING,e, false));
		}

		return results;
	}

	private void doDirectMove() throws ILTaskCancell{
		for (int i = 0; i< copyList_.size(); i++){
			try {
				if (isCancelled){
					throw new ILTaskCancell();
				}

				// A file already at its destination path is skipped without being deleted or
				// reported.
				if (copyList_.get(i).src.getAbsolutePath_DA().equals(copyList_.get(i).dst.getAbsolutePath_DA())){
					continue;
				}
				
				moveFileTo(new File(copyList_.get(i).src.getAbsolutePath_DA()), new File(copyList_.get(i).dst.getAbsolutePath_DA()));
				// The source is deleted only after moveFileTo returned without error; a failed
				// copy leaves it in place and it is reported as failed.
				new File(copyList_.get(i).src.getAbsolutePath_DA()).delete();

				//the file was written under a replaced name
				if (theSameFile){
					localFile.setModified(copyList_.get(i).src.getModified());
					results.addSuccessFile(copyList_.get(i).src, localFile);
				}else{
					copyList_.get(i).dst.setModified(copyList_.get(i).src.getModified());
					results.addSuccessFile(copyList_.get(i).src, copyList_.get(i).dst);
				}

			} catch (ILFileOperationError e) {
				results.addFailSrcFile(copyList_.get(i).src);
			}
		}
	}

	private void doDecipherMove() throws ILTaskCancell{
		for (int i = 0; i< copyList_.size(); i++){
			try {
				if (isCancelled){
					throw new ILTaskCancell();
				}

				ILLocalFile renameFile = ILUtil.decryptFileWithHeaderV2
						(new File(copyList_.get(i).src.getAbsolutePath_DA())
								,new File(copyList_.get(i).dst.getAbsolutePath_DA())
								,dstFolder
								,password);
				// The source length is read before the delete on the next line, which would
				// otherwise make it 0.
				long beTransfer = new File(copyList_.get(i).src.getAbsolutePath_DA()).length();
				new File(copyList_.get(i).src.getAbsolutePath_DA()).delete();
				total += beTransfer;
				// Progress is a percentage of all bytes: after a 100-byte file out of 400 bytes in
				// total, total is 100 and the update is 25.
				float updateProcess= total*100f / sizeOfLocalFiles_;
				updateProcess(updateProcess);
				
				if (renameFile != null){
					results.addSuccessFile(copyList_.get(i).src, renameFile);
				}else {
					results.addSuccessFile(copyList_.get(i).src, copyList_.get(i).dst);
				}

			} catch (ILCipherException e) {
				results.addFailSrcFile(copyList_.get(i).src);
			}
		}
	}

	private void doCipherMove() throws ILTaskCancell{
		for (int i = 0; i< copyList_.size(); i++){
			try {
				if (isCancelled){
					throw new ILTaskCancell();
				}
				
				// Uses the Question Answer pair that doWork made sure is non-null before calling
				// this method.
				ILLocalFile renameFile = ILUtil.encryptFileWithHeaderV2
						(new File(copyList_.get(i).src.getAbsolutePath_DA())
								,new File(copyList_.get(i).dst.getAbsolutePath_DA())
								,dstFolder
								,password
								,questionAnswer_.questionSN
								,questionAnswer_.userAnswer);
				long beTransfer = new File(copyList_.get(i).src.getAbsolutePath_DA()).length();
				new File(copyList_.get(i).src.getAbsolutePath_DA()).delete();
				total += beTransfer;
				float updateProcess= total*100f / sizeOfLocalFiles_;
				updateProcess(updateProcess);

				if (renameFile != null){
					results.addSuccessFile(copyList_.get(i).src, renameFile);
				}else {
					results.addSuccessFile(copyList_.get(i).src, copyList_.get(i).dst);
				}
				
			} catch (ILCipherException e) {
				results.addFailSrcFile(copyList_.get(i).src);
			}
		}
	}

	/**
	 * Removes the tree of each moved folder. File.delete() removes only an empty directory, so a
	 * folder that still holds a hidden or failed file stays with it.
	 */
	static void deleteMovedFolders(List<ILEntry> moved){
		// Only folder entries are handled; plain files were already deleted by the move loops.
		for (ILEntry it : moved){
			if (it.isFolder()){
				deleteEmptyFolders(new File(it.getAbsolutePath_DA()));
			}
		}
	}

	/**
	 * Children are handled before the folder itself, so a folder whose subfolders were all removed
	 * is empty by the time its own delete runs.
	 */
	private static void deleteEmptyFolders(File folder){
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++){
			if (files[i].isDirectory()){
				deleteEmptyFolders(files[i]);
			}
		}
		folder.delete();
	}

	private void moveFileTo(File src, File dst) throws ILFileOperationError{
		// When the names match, the destination is swapped for the name ILUtil.getReplaceFileName
		// gives, and the entry recorded as the result of the move is built from it.
		if (src.getName().equals(dst.getName())){
			dst = ILUtil.getReplaceFileName(dst, 0);
			localFile = new ILLocalFile(dstFolder.getAccount(),dst);
			theSameFile = true;
		}else{
			theSameFile = false;
		}
		
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			FileChannel inChannel = in.getChannel();
			FileChannel outChannel = out.getChannel();

			// Each transferTo call copies at most 32 KiB, so progress is reported at least once
			// per 32 KiB: a 100,000-byte file takes three full chunks and a 1,696-byte one.
			int maxCount = 1024 * 32;
			long beTransfer = 0;
			long beWritten = 0;
			while (true){
				// The position comes from beWritten because transferTo does not advance the input
				// channel's position; the loop ends once no more bytes move.
				beTransfer = inChannel.transferTo(beWritten, maxCount, outChannel);
				if (beTransfer <= 0){
					break;
				}

				beWritten += beTransfer;
				total += beTransfer;
				float updateProcess= total*100f / sizeOfLocalFiles_;
				updateProcess(updateProcess);
			}
			out.flush();
		} catch (FileNotFoundException e) {
			throw new ILFileOperationError("move fail",e);
		} catch (IOException e) {
			throw new ILFileOperationError("move fail",e);
		}finally{
			// Both streams are closed on every path, including after an ILFileOperationError has
			// been thrown.
			closeStream(in, out);
		}
	}

	private void closeStream(InputStream in, OutputStream out){
		if (in != null){
			try {
				in.close();
			} catch (IOException e) {
				Log.w(TAG, "Close Stream Failure(May cause problem):" + e.toString());
			}
		}

		if (out != null){
			try {
				out.close();
			} catch (IOException e) {
				Log.w(TAG, "Close Stream Failure(May cause problem):" + e.toString());
			}
		}
	}

	@Override
	void initIncrement() {
		// The same total size sets both the framework's progress increment and the divisor used by
		// the move loops.
		long allSize = ILUtil.getLocalFilesSize(toBeMoveList);
		increment = ILUtil.getProgressIncrementalFloat(allSize);

		sizeOfLocalFiles_ = allSize;
	}
	
	/**
	 * One source entry and the destination entry it will be written to.
	 */
	private static class CopyInfo{ 
		ILEntry src;
		ILEntry dst;

		public CopyInfo(ILEntry src, ILEntry dst) {
			this.src = src;
			this.dst = dst;
		}
	}
}
