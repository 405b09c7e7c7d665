/*
 * Makes sure a directory exists at the given path, creating missing parents, and reports the
 * outcome as an ILBoolResult holding either true or an ILError.
 */
package com.belvelix.worker;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.worker.result.ILBoolResult;
import com.belvelix.worker.result.ILIResult;

import java.io.File;

public class ILDAMakeDirectoryWorker extends ILAbstractWorker{
	private File folder;
	
	public ILDAMakeDirectoryWorker(File folder){
		this.folder = folder;
	}
	
	@Override
	ILIResult doWork() {
		// An existing directory counts as success; a plain file at the path does not.
		if (folder.isDirectory()){
			return new ILBoolResult(true);
		}
		// Success needs mkdirs to report true and the path to then be a directory; any other
		// outcome becomes an error result naming the absolute path.
		boolean isOkay = folder.mkdirs();
		if (isOkay && folder.isDirectory()){
			return new ILBoolResult(true);
		}else{
			ILError error = new ILError(ILIError.FILE_DIRECTORY_ERROR, 
					folder.getAbsolutePath()+ " " +ILIError.Reason.FILE_DIR_NOT_AVAILABLE, 
					ILIError.UAction.DO_NOTHING, null, false);
			return new ILBoolResult(error);
		}
	}

	@Override
	void initIncrement() {
		
	}

}
