/*
 * Mail variant of FileShare. It keeps the multi-file URIs but sets a plain-text type and no
 * package, and it opens a chooser instead of a fixed app.
 */
package com.belvelix.share;

import android.content.Context;
import android.content.Intent;

import com.belvelix.util.LogUtils;

class MailShare extends FileShare{
    
    public MailShare(Context context){
        // The package is null because no setPackage call is made for mail.
        super(context, null);
    }
    
    @Override
    protected void setIntentParams(Intent intent) {
        intent.setType("text/plain"); // Set the MIME type
    }
    
    @Override
    protected void startActivity(Intent shareIntent) {
        // The chooser lets the user pick any app that matches the intent. The share is logged
        // after the activity is started.
        mContext.startActivity(Intent.createChooser(shareIntent, "Send mail..."));
        LogUtils.printApplauseLog("Share", "Mail");
    }
}
