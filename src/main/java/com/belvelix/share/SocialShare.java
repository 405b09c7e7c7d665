/*
 * Shares a single entry to a social app package. It sends a SEND intent with one file URI, and its
 * MIME type is looked up from the file's extension.
 */
package com.belvelix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.util.ILUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

class SocialShare extends BaseShare{

    /**
     * Limit for the share of social network, only the first file of selected
     * will be shared.
     */
    private ILEntry entry;
    
    
	public SocialShare(Context context, String packageName){
		super(context, packageName);
	}
	
	@Override
    protected boolean isAboveShareLimit(int sharedFileNum) {
	    boolean ret = false;
	    
	    // For example, 2 selected files returns true, so BaseShare shows the limit warning. 1 file
	    // returns false.
	    if(sharedFileNum>1){
	        ret = true;
	    }
	    return ret;
    }

	@Override
	protected Intent getIntentWithExtra(List<ILEntry> entries) {
	    // Reads the first entry, so the list must not be empty. The entry is kept in the field
	    // because setIntentParams, which BaseShare always calls next, needs its name.
	    entry = entries.get(0);
	    
	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	    
	    // The path is chosen the same way as in FileShare: the entry's own path for a local file
	    // root, otherwise the first local mount path plus the share path plus the name.
	    if(FileRoot.getFileRoot() instanceof ILLocalFileService){
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File((entry).getAbsolutePath_DA()))); 
	    }else{
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(((ILLocalFileService) ILFileServiceMgr
                            .getLocalFileServices().get(0)).getMountPath()
                            + ILUtil.mSharePath + entry.getName())));
       }
       
       return shareIntent;
	    
	}

    @Override
    protected void setIntentParams(Intent shareIntent) {
       // Lower-cased with Locale.ROOT so the extension lookup does not depend on case or locale,
       // for example "Photo.JPG" becomes "photo.jpg".
       String fileName = entry.getName().toLowerCase(Locale.ROOT);
       
       // MimeTypeMap returns null for an unknown extension, and that null is then set as the type.
       String mimeType = MimeTypeMap.getSingleton()
               .getMimeTypeFromExtension(ILEntry.getExtension(fileName));
       shareIntent.setType(mimeType);
       
       shareIntent.setPackage(mPackageName);
        
    }

    @Override
    protected void startActivity(Intent shareIntent) {
        mContext.startActivity(shareIntent);
    }
}
