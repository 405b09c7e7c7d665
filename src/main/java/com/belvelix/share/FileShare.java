/*
 * Shares any number of entries to one target package. It sends a SEND_MULTIPLE intent with one
 * file URI per entry and a wildcard MIME type.
 */
package com.belvelix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.util.ILUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileShare extends BaseShare{
	
	public FileShare(Context context, String packageName){
		super(context, packageName);
	}
	
	@Override
    protected boolean isAboveShareLimit(int sharedFileNum) {
	    //currently there is no limit for the length of shared File.
	    return false;
	}

	@Override
	protected Intent getIntentWithExtra(List<ILEntry> entry) {
	    // Collects one file URI per entry, in list order, into the EXTRA_STREAM list.
	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    ArrayList<Uri> uris = new ArrayList<Uri>();
        for(int i=0;i<entry.size();i++){
                File fileIn;
                // When the file root is a local service, the entry's own path is used. Otherwise
                // the path is the first local service's mount path, then ILUtil.mSharePath, then
                // the entry name, so at least one local service must exist.
                if(FileRoot.getFileRoot() instanceof ILLocalFileService){
                        fileIn = new File((entry.get(i)).getAbsolutePath_DA());
                }else{
                        fileIn = new File(((ILLocalFileService) ILFileServiceMgr
                                .getLocalFileServices().get(0)).getMountPath()
                                + ILUtil.mSharePath + entry.get(i).getName());
                }
                Uri u = Uri.fromFile(fileIn);
                uris.add(u);
        }
        
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return shareIntent;
	}
	@Override
    protected void setIntentParams(Intent shareIntent) {
	    // A wildcard type is used because the entries may be of mixed kinds. Setting the package
	    // sends the intent straight to that app.
	    String mimeType = "*/*";
        shareIntent.setType(mimeType);
        shareIntent.setPackage(mPackageName);
    }

    @Override
    protected void startActivity(Intent shareIntent) {
        mContext.startActivity(shareIntent);
    }

}
