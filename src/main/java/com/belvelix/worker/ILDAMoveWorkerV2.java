/*
 * Moves local files and whole folder trees into a destination folder by copying each file through
 * file channels and then deleting the source. prepare flattens the sources into copyList_ pairs,
 * creating destination subfolders as it goes, and doWork then checks free space, copies each pair
 * and records success or failure in an ILMoveResults. Progress is cumulative bytes divided by
 * sizeOfLocalFiles_, which only initIncrement sets, so initIncrement has to run before doWork.
 * Each moveFileTo call sets localFile and theSameFile, and doWork reads them right after that
 * call.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILFileOperationError;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILTaskCancell;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILMoveResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ILDAMoveWorkerV2 extends ILAbstractWorker{

    private ILLocalFile localFile;
    /**
     * Set by every moveFileTo call: true when source and destination names matched and the
     * destination was replaced by a renamed file held in localFile.
     */
    private boolean theSameFile;

	private static final String TAG = "ILDAMoveWorker";
	/**
	 * Only files are queued here; directories are created immediately by prepareFolder.
	 */
	private List<CopyInfo> copyList_ = new ArrayList<CopyInfo>();
	
	private List<ILEntry> toBeMoveList;
	private ILEntry dstFolder;
	private long sizeOfLocalFiles_;
	/**
	 * Bytes copied across all files so far; it is never reset between files, so progress keeps
	 * rising over the whole move.
	 */
	private long total = 0;
	/**
	 * Path of the folder currently being filled, relative to dstFolder, during prepareFolder
	 * recursion; each recursive call saves and restores it.
	 */
	private String subPath = "";

	private ILMoveResults results;
	
	public ILDAMoveWorkerV2(List<ILEntry> listSrc ,ILEntry dstFolder) {
		this.toBeMoveList = listSrc;
		this.dstFolder = dstFolder;
		this.results = new ILMoveResults(listSrc);
	}
	
	private boolean isNoEnoughSpace(){
		long freeSizeInLocal = ILUtil.getFreeSize(dstFolder.getAccount().getFileMountPath());
		long toBeCopySize = ILUtil.getLocalFilesSize(toBeMoveList);
		// Uses >=, so an exact fit is also reported as too little space.
		if(toBeCopySize>=freeSizeInLocal){
			return true;
		}
		return false;
	}
	
	private void prepare(){
		for (ILEntry entry : toBeMoveList) {
			if (!entry.isFolder()) {
				ILEntry dst = new ILLocalFile(dstFolder.getAccount(),dstFolder.getPath()+"/"+entry.getName(),entry.getName());
				copyList_.add(new CopyInfo(entry,dst));
			}else{
				prepareFolder(entry);
			}
		}
	}

	/**
	 * Queues every non-hidden file under folder. Subfolders recurse under the folder created here.
	 */
	private void prepareFolder(ILEntry folder) {
		// On a name clash the replacement folder from ILUtil is used, and queued file paths follow
		// it because they are built from subFolderFile.getName().
		File subFolderFile = new File(dstFolder.getAbsolutePath_DA()+subPath+"/"+folder.getName());
		if(subFolderFile.exists()){
			subFolderFile = ILUtil.getReplaceFolderName(subFolderFile,0);
		}
		subFolderFile.mkdirs();
		
		File[] subFiles = new File(folder.getAbsolutePath_DA()).listFiles();
		// listFiles returns null when the path cannot be listed, leaving the created folder empty.
		if(subFiles == null) return;
		for (File f : subFiles) {
			if(f.isHidden())
				continue;

			try {
				if(f.isFile()){
					copyList_.add(new CopyInfo(new ILLocalFile(folder.getAccount(),f),new ILLocalFile(dstFolder.getAccount(),dstFolder.getPath()+subPath+"/"+subFolderFile.getName()+"/"+f.getName(),f.getName())));
				}else{
					ILEntry subFolder = new ILLocalFolder(folder.getAccount(), f);
					String parentPath = subPath;
					subPath = parentPath+"/"+subFolderFile.getName();
					prepareFolder(subFolder);
					subPath = parentPath;
				}
			} catch (ILInstantialError e) {
				Log.e(TAG,"Can not instatial ILLocalFile,ILLocalFolder="+e.toString());
			}
		}
	}
	
	@Override
	ILIResult doWork() {
		ILIResult finalResult = null;
		
		prepare();
		
		// prepare has already created the destination folders, so they remain even when this check
		// fails.
		if(!isNoEnoughSpace()){
			try{
				for (int i = 0, length = copyList_.size(); i < length; i++) {
					// Cancellation is checked only between files; ILTaskCancell skips
					// deleteMovedFolders and returns the partial results.
					if(isCancelled){
						throw new ILTaskCancell();
					}
					
					try {
						boolean isMoved = moveFileTo(new File(copyList_.get(i).src.getAbsolutePath_DA()), new File(copyList_.get(i).dst.getAbsolutePath_DA()));
						// moveFileTo either returns true or throws, so the source is deleted only
						// after a complete copy.
						if(isMoved)
						{
							File deleteSrc = new File(copyList_.get(i).src.getAbsolutePath_DA());
							deleteSrc.delete();
						}

                        // localFile points at the renamed destination that was actually written.
                        if(theSameFile)    // means: an rename happens
                        {
                            localFile.setModified(copyList_.get(i).src.getModified());
                            results.addSuccessFile(copyList_.get(i).src, localFile);
                        }else{
                            copyList_.get(i).dst.setModified(copyList_.get(i).src.getModified());
                            results.addSuccessFile(copyList_.get(i).src, copyList_.get(i).dst);
                        }

						LogUtils.printLog(TAG, "move " + copyList_.get(i).src.getModified() + " " + copyList_.get(i).src.getCreated() + " " +copyList_.get(i).dst.getModified() + " " + copyList_.get(i).dst.getCreated());
					} catch (ILFileOperationError ex) {
						Log.e(TAG, "Move Local File Failure:" + ex.toString());
						results.addFailSrcFile(copyList_.get(i).src);
					}
					
				}
				ILDAMoveWorkerSecure.deleteMovedFolders(toBeMoveList);
				finalResult = results;
			}catch (ILTaskCancell e){
				finalResult = results;
			}	
		}else{
			results = new ILMoveResults((ILNoEnoughSpaceError) new ILNoEnoughSpaceError());
			finalResult = results;
		}
		
		return finalResult;
	}
	
	private boolean moveFileTo(File src, File dst) throws ILFileOperationError {
		InputStream in = null;
		OutputStream out = null;

        // When the names match, the destination becomes the file chosen by
        // ILUtil.getReplaceFileName and is also kept in localFile for doWork.
        if(src.getName().equals(dst.getName()))
        {
            dst = ILUtil.getReplaceFileName(dst, 0);
            localFile = new ILLocalFile(dstFolder.getAccount(),dst);
            theSameFile = true;
        }else{
            theSameFile = false;
        }
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			long position = 0;
			// Chunked transfer gives one progress update per chunk; a 100000-byte file takes
			// chunks of 32768, 32768, 32768 and 1696, then transferTo returns 0 and the loop ends.
			long count = 32768;
			FileChannel inChannel = ((FileInputStream) in).getChannel();
			FileChannel outChannel = ((FileOutputStream) out).getChannel();
			while (true) {
				long tLength = inChannel.transferTo(position, count, outChannel);
				if(tLength > 0)
				{
					position += tLength;
					total += tLength;
					// Example: 65536 bytes copied out of 131072 reports 50.
					float updateProcess = total * 100.0f / sizeOfLocalFiles_;
					updateProcess(updateProcess);
				}
				else break;
			}
			out.flush();
			return true;
		} catch (FileNotFoundException e) {
			throw new ILFileOperationError("copy fail", e);
		} catch (IOException e) {
			throw new ILFileOperationError("copy fail", e);
		} finally {
			closeStream(in, out);
		}
	}
	
	/**
	 * Each stream is closed in its own try, so a failure closing the input still closes the
	 * output; close errors are only logged.
	 */
	private void closeStream(InputStream in ,OutputStream out){
		try{
			if (in != null) {
				in.close();
			}
		}catch (IOException e) {
			Log.w(TAG, "Close Stream Failure(May cause problem):" + e.toString());
		}
		
		try{
			if (out != null) {
				out.close();
			}
		}catch (IOException e) {
			Log.w(TAG, "Close Stream Failure(May cause problem):" + e.toString());
		}
	}
	
	@Override
	void initIncrement() {
		long sizeOfLocalFiles = ILUtil.getLocalFilesSize(toBeMoveList);
		increment = ILUtil.getProgressIncrementalFloat(sizeOfLocalFiles);
		sizeOfLocalFiles_ = sizeOfLocalFiles;
	}

	private static class CopyInfo {
		ILEntry src;
		ILEntry dst;
		
		public CopyInfo(ILEntry src, ILEntry dst) {
			this.src = src;
			this.dst = dst;
		}
	}
	
}
