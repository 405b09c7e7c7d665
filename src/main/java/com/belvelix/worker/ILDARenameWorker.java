/*
 * Renames one file with File.renameTo and returns an ILFileResult holding either the new File or
 * an ILError naming the source path.
 */
package com.belvelix.worker;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.worker.result.ILFileResult;
import com.belvelix.worker.result.ILIResult;

import java.io.File;

public class ILDARenameWorker extends ILAbstractWorker {

	private File toBeRenamed;	
	private File renameTo;
	
	public ILDARenameWorker(File src, File dst) {
		toBeRenamed = src;
		renameTo = dst;
	}
	
	@Override
	ILIResult doWork() {
		// renameTo signals failure by returning false rather than throwing.
		boolean isRenameOkay = toBeRenamed.renameTo(renameTo);
		ILFileResult result;
		if(isRenameOkay){
			result = new ILFileResult(renameTo);
		}else{
			ILError fileError = new ILError(ILIError.FILE_RENAME_ERROR, toBeRenamed.getAbsolutePath() + " " + ILIError.Reason.FILE_RENAME_FAIL,ILIError.UAction.DO_NOTHING,null,false);
			result = new ILFileResult(fileError);
		}
		return result;
	}

	@Override
	void initIncrement() {}

}
