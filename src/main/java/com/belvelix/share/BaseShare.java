/*
 * Template for sharing a list of entries. shareFiles first asks the subclass whether the count is
 * over its limit and shows a warning if so. Otherwise it builds the intent with the entries as
 * extras, applies the type and target package, and starts the activity, in that fixed order.
 */
package com.belvelix.share;

import android.content.Context;
import android.content.Intent;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.ui.dialog.DialogFactory;

import java.util.List;

abstract class BaseShare implements ILShare{
    
    protected Context mContext;
    protected String mPackageName;
    
    public BaseShare(Context context, String packageName){
        mContext = context;
        mPackageName = packageName;
    }
    
    /**
     * Final so that subclasses cannot change the step order. Later steps may depend on state set
     * by getIntentWithExtra.
     */
    public final void shareFiles(List<ILEntry> entry){
        
        if(isAboveShareLimit(entry.size())){
            // When the limit is exceeded, a warning dialog is shown and no intent is built.
            DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipShareLimit));
        }else{
            Intent shareIntent = getIntentWithExtra(entry);
            setIntentParams(shareIntent);
            startActivity(shareIntent);
        }
    }
    
    protected abstract boolean isAboveShareLimit(int currentSharedFileNum);
    protected abstract Intent getIntentWithExtra(List<ILEntry> entry);
    protected abstract void setIntentParams(Intent shareIntent);
    protected abstract void startActivity(Intent shareIntent);
}
