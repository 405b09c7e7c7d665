/*
 * Lists a folder's visible entries for a worker run: doWork checks the folder, reads its entries
 * and wraps either the filtered list or an ILError in an ILArrayListResult, while initIncrement
 * sets up nothing.
 */
package com.belvelix.worker;

import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILSysFatalError;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILIResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ILDAListWorker extends ILAbstractWorker{
	private File folder;
	
	public ILDAListWorker(File f){
		folder = f;
	}
	
	@Override
	ILIResult doWork() {
		// A null folder is a fatal error rather than a result; a missing path or a plain file
		// instead yields the error result in the else branch.
		if (folder == null){
			throw new ILSysFatalError("operate null object(234)");
		}
		
		if (folder.exists() && folder.isDirectory()){
			File[] files = folder.listFiles();
			// listFiles returns null when the directory exists but cannot be read, which gets the
			// same error as a missing folder.
			if (files == null){
				return new ILArrayListResult<File>(new ILError(ILIError.FILE_DIRECTORY_ERROR,
						folder.getAbsolutePath()+ " " +ILIError.Reason.FILE_DIR_NOT_AVAILABLE,
						ILIError.UAction.DO_NOTHING, null, false));
			}
			List<File> nonHiddenFiles = new ArrayList<File>();
		    for (File file : files) {
		      // Both entries the platform reports as hidden and dot-named entries are dropped.
		      if (!file.isHidden() && !file.getName().startsWith(".")){
		    	  nonHiddenFiles.add(file);
		      }
		    }
			return new ILArrayListResult<File>(nonHiddenFiles);
		}else{
			ILError error = new ILError(ILIError.FILE_DIRECTORY_ERROR,
					folder.getAbsolutePath()+ " " +ILIError.Reason.FILE_DIR_NOT_AVAILABLE, 
					ILIError.UAction.DO_NOTHING, null, false);
			return new ILArrayListResult<File>(error);
		}

	}

	@Override
	void initIncrement() {	
		
	}

}
