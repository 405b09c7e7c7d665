/*
 * Maps a target package name to a share strategy.
 */
package com.belvelix.share;

import android.content.Context;

public class ShareFactory {
	
    static public ILShare createShareApp(Context context,String packageName){

        ILShare ret;
        
        // Checks run in order and the first match wins. A null or empty name gives mail. For
        // example, "com.dropbox.android" contains "dropbox" and gives FileShare, while an
        // unmatched name gives null.
        if(packageName == null || packageName.isEmpty()){
        	ret = new MailShare(context);
        }else if(packageName.contains("facebook") || packageName.contains("twitter")){
        	ret = new SocialShare(context, packageName);
        }else if(packageName.contains("dropbox") || packageName.contains("google")||packageName.contains("skydrive")){
        	ret = new FileShare(context, packageName);
        }else{
            ret = null;
        }
        
        return ret;
    }
}
