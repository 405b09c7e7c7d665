/*
 * Copies a list of local files and folders into a destination folder, reporting progress and a
 * success or failure for each file. doWork first calls prepare, which flattens the sources into
 * source/destination pairs and creates destination directories while recursing into folders. It
 * then checks free space and copies each pair with largeFileCopy, adding to a running byte total
 * that drives progress. largeFileCopy sets theSameFile and localFile, and doWork reads them right
 * after each copy to choose which entry it reports as copied.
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
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILIResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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

/**
 * search a folder for all file and folder, and do the copy local to local task
 * 
 */
public class ILDACopyWorkerV2 extends ILAbstractWorker {
	private static final String TAG = "ILDACopyWorker";
	private List<ILEntry> toBeCopiedList;
	private ILEntry dstFolder;
	private ILCopyResults results;
	private long sizeOfLocalFiles_;
	private List<CopyInfo> copyList_=new ArrayList<CopyInfo>();
	/**
	 * Never reset, so progress counts bytes across the whole job, not per file.
	 */
	private long total=0;//how many bytes have been writed
	/**
	 * Overwritten by every largeFileCopy call and read by doWork straight after it, so it only
	 * describes the most recent copy.
	 */
	private boolean theSameFile;
	private ILLocalFile localFile;

	public ILDACopyWorkerV2(List<ILEntry> listSrc, ILEntry dstFolder) {
		LogUtils.printLog(TAG, "ILDACopyWorkerV2  "+dstFolder.getName());
		this.toBeCopiedList = listSrc;
		this.dstFolder = dstFolder;
		this.results = new ILCopyResults(toBeCopiedList);
	}

	/**
	 * Sizes only the top-level list against free space at the mount path; a total equal to the
	 * free space also counts as too large.
	 */
	private boolean isNoEnoughSpace() {
		long freeSizeInLocal = ILUtil.getFreeSize(dstFolder.getAccount()
				.getFileMountPath());
		long toBeCopySize = ILUtil.getLocalFilesSize(toBeCopiedList);
		return toBeCopySize >= freeSizeInLocal;
	}

	/**
	 * A plain file maps to a same-named file directly under dstFolder; a folder is expanded
	 * recursively by prepareFolder.
	 */
	private void prepare() {
		for (ILEntry entry : toBeCopiedList){
			LogUtils.printLog(TAG, "prepare "+entry.getName());
			if(!entry.isFolder()){
				ILEntry dst;
				dst = new ILLocalFile(dstFolder.getAccount(), dstFolder.getPath()
						+ "/" + entry.getName(), entry.getName());
				copyList_.add(new CopyInfo(entry,dst));
			}else{
				prepareFolder(entry);
			}
		}
	}
	/**
	 * Directories are created here, during preparation, so they already exist before the space
	 * check in doWork runs.
	 */
	private void prepareFolder(ILEntry folder){
		File dstFolderFile = new File(dstFolder.getAbsolutePath_DA() + "/"
				+ folder.getName());
		if (dstFolderFile.exists()) {
			// A clashing name is swapped for a replacement name, so the folder is created beside
			// the existing one rather than merged into it.
			dstFolderFile=ILUtil.getReplaceFolderName(dstFolderFile, 0);
		}
		dstFolderFile.mkdirs();

		File dir = new File(folder.getAbsolutePath_DA());
		File[] files = dir.listFiles();
		// listFiles gives null when the path is not a readable directory; the destination
		// directory made above is still kept.
		if (files == null) return;
		for (File subFile : files) {
			// Hidden entries are skipped at every level of the recursion.
			if(!subFile.isHidden()){//don't use hiding file
				try {
					if (subFile.isFile()) {
						copyList_.add(new CopyInfo(new ILLocalFile(folder
								.getAccount(), subFile),new ILLocalFile(dstFolder
										.getAccount(), dstFolder.getPath()
										+ "/" + dstFolderFile.getName() + "/"
										+ subFile.getName(), subFile.getName())));
					} else {
						// dstFolder is swapped to the new directory so nested paths are built
						// under it; finally restores the parent even if the recursion throws.
						ILEntry parentDst = dstFolder;
						dstFolder = new ILLocalFolder(parentDst.getAccount(), dstFolderFile);
						try {
							prepareFolder(new ILLocalFolder(folder.getAccount(),subFile));
						} finally {
							dstFolder = parentDst;
						}
					}
				} catch (ILInstantialError e) {
					// An entry whose wrapper cannot be built is logged and left out of the copy
					// list.
					Log.e(TAG, "Can not instatial ILLocalFile,ILLocalFolder="+e.toString());
				}
				
			}
		}
	}

	@Override
	ILIResult doWork() {
		prepare();
		// On failure the per-file results are dropped and replaced by a single error result.
		if (isNoEnoughSpace()) {
			results = new ILCopyResults(new ILNoEnoughSpaceError());
			return results;
		}
		for (int i=0;i<copyList_.size();i++) {
			try {
				// Checked before each file; the file in hand is marked failed and the rest are
				// left unrecorded.
				if (isCancelled) {
					throw new ILTaskCancell();
				}
				largeFileCopy(new File(copyList_.get(i).src.getAbsolutePath_DA()),
						new File(copyList_.get(i).dst.getAbsolutePath_DA()));
				LogUtils.printLog(TAG, "COPY "+copyList_.get(i).dst.getCreated()+" "+copyList_.get(i).dst.getModified());
				// When largeFileCopy renamed the target, the renamed entry is the one reported.
				if (theSameFile) {	
					localFile.setModified(copyList_.get(i).src.getModified());	
					results.addSuccessDstFile(localFile);
				} else {
					copyList_.get(i).dst.setModified(copyList_.get(i).src.getModified());
					results.addSuccessDstFile(copyList_.get(i).dst);
				}
			} catch (ILFileOperationError error) {
				LogUtils.printLog(TAG, "ILFileOperationError "+error.toString());
				Log.e(TAG, "Copy Local File Failure:[" + copyList_.get(i).src + "]"
						+ error.toString());
				// A failed file is recorded and the loop goes on to the next pair.
				results.addFailSrcFile(copyList_.get(i).src);
			} catch (ILTaskCancell cancell) {
				LogUtils.printLog("setFuture", "copy dowork ILTaskCancell");
				results.addFailSrcFile(copyList_.get(i).src);
				break;
			}
		}
		return results;
	}

	/**
	 * Each stream is closed in its own try, so a failure closing one still lets the other close.
	 */
	private void closeStream(InputStream ins, OutputStream ods) {
		if (ins != null) {
			try {
				ins.close();
			} catch (IOException e) {
				Log.w(TAG, "Close Stream Failure(May cause problem):"
						+ e.toString());
			}
		}

		if (ods != null) {
			try {
				ods.close();
			} catch (IOException e) {
				Log.w(TAG, "Close Stream Failure(May cause problem):"
						+ e.toString());
			}
		}
	}

	@Override
	void initIncrement() {
		long fullSize = ILUtil.getLocalFilesSize(toBeCopiedList);
		increment = ILUtil.getProgressIncrementalFloat(fullSize);
		sizeOfLocalFiles_=fullSize;
	}

	private static class CopyInfo{
		ILEntry src;
		ILEntry dst;
		public CopyInfo(ILEntry src,ILEntry dst){
			this.src=src;
			this.dst=dst;
		}
	}

	private void copyFileTo(File src,File dst) throws ILFileOperationError{
		// Copying a file onto its own path writes to a replacement name instead of truncating the
		// source.
		if(src.equals(dst)){
			dst = ILUtil.getReplaceFileName(dst, 0);
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);
			FileChannel channelFrom=fis.getChannel();
			FileChannel channelTo=fos.getChannel();
			long size=channelFrom.size();
			long writed;
			long current=0;
			while(current<size){
				// The loop resumes at the current position until the channel's size in bytes has
				// been moved.
				writed=channelFrom.transferTo(current,size,channelTo);
				current+=writed;
				total+=writed;
				float percentage = ((100f * total) / sizeOfLocalFiles_);
				updateProcess(percentage);
				LogUtils.printLog("bulk",  "writed="+writed+"current="+current);
			}
			fos.flush();
		}catch (FileNotFoundException e) {
			throw new ILFileOperationError("copy fail", e);
		}catch (IOException e) {
			throw new ILFileOperationError("copy fail", e);
		}catch (Throwable e) {
			LogUtils.printLog("bulk",  "exception here!="+e.toString());
			throw new ILFileOperationError("copy fail", e);
		} finally {
			closeStream(fis, fos);
		}
	}

	private void largeFileCopy(File src,File dst) throws ILFileOperationError{
		//local change name if the same name been copied to the same folder
		if (src.getName().equals(dst.getName())) {
			dst = ILUtil.getReplaceFileName(dst, 0);
			localFile=new ILLocalFile(dstFolder.getAccount(), dst);
			theSameFile=true;
		}else{
			theSameFile=false;
		}

		LogUtils.printLog(TAG, "copyFiles "+src.getName()+" "+dst.getName());
		FileInputStream ins = null;
		FileOutputStream ods = null;
		try {
			ins = new FileInputStream(src);
			ods = new FileOutputStream(dst);

			BufferedInputStream bis = new BufferedInputStream(ins);
			BufferedOutputStream bos = new BufferedOutputStream(ods);

			// 32768-byte chunks: a 100000-byte file takes four reads, three of 32768 bytes and one
			// of 1696.
			byte[] buffer = new byte[1024 * 32];
			int readed;

			while ((readed = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, readed);
				total+=readed;
				// Example: 50000 bytes written of a 200000-byte job gives 25.0 percent.
				float percentage = ((100f * total) / sizeOfLocalFiles_);
				updateProcess(percentage);
				LogUtils.printLog("bulk", "readed="+readed+"total="+total);
			}

			// closeStream closes the raw stream, not bos, so this flush is what pushes the last
			// buffered bytes out.
			bos.flush();
		} catch (FileNotFoundException e) {
			throw new ILFileOperationError("copy fail", e);
		} catch (IOException e) {
			throw new ILFileOperationError("copy fail", e);
		}catch (Throwable e) {
			LogUtils.printLog("bulk",  "exception here!="+e.toString());
			throw new ILFileOperationError("copy fail", e);
		} finally {
			closeStream(ins, ods);
		}
	}
}
