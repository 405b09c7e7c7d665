/*
 * Forwards setting actions to the current ILSetting chosen with setState. doAction passes on the
 * stored orientation observer and the context from setState, not the context argument. The contact
 * methods forward only when the current setting is a ContactBackup; otherwise they do nothing, and
 * exportContact returns false.
 */
package com.belvelix.ui.settings;

import android.content.Context;

import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.imationlink.R;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.LongTextDialogProxy;
import com.belvelix.util.ILQnA;
import com.belvelix.util.LogUtils;

public class SettingContext implements ILSetting{
	private ILSetting settingState;
	private Context mContext;
	private LongTextDialogProxy mOrientationObserver;
	
    /**
     * Must be called before doAction, which calls methods on settingState.
     */
    public void setState(Context context, ILSetting settingState){
        this.settingState = settingState;
        mContext = context;
    }
    
    public ILSetting getState(){
        return this.settingState;
    }

	@Override
	public void doAction(Context context,ContactBackup.ILContact callBack) {
        settingState.setOrientationObserver(mOrientationObserver);
        settingState.doAction(mContext, callBack);
	}
	@Override
	public void setOrientationObserver(LongTextDialogProxy observer) {
		mOrientationObserver = observer;			
	}
	
	public void importContact(String path){
		if(settingState instanceof ContactBackup){
			((ContactBackup) settingState).importVCF(path);
		}
	}
	
	// Returns true when the export to the folder was started
	public boolean exportContact(ILLocalFolder local){
		LogUtils.printLog("exportContact", "local "+local);
		// The writability check only runs for a ContactBackup. For any other setting the method
		// returns false without a warning. Because getVCF waits for the write, a true result means
		// the file has already been written.
		if(settingState instanceof ContactBackup)
			if(!local.isWritable()){
				DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipNoPermission));
				return false;
			}else{
				((ContactBackup) settingState).getVCF(local);
				return true;
			}
		return false;
	}
	
	public void exportContactUpload(ILNetFolder des){
		if(settingState instanceof ContactBackup){
			((ContactBackup) settingState).upload(des);
		}
	}
	
	public void exportContactToSecureFolder(final ILLocalFolder mCurLocalFolder,final String password,final ILQnA qna){
		// The else belongs to the inner if. A non-ContactBackup setting gets no warning, and the
		// password is passed to copySecure as its path argument.
		if(settingState instanceof ContactBackup)
			if(!mCurLocalFolder.isWritable()){
				DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipNoPermission));
			}else{
				((ContactBackup) settingState).copySecure(mCurLocalFolder,password,qna);
			}
		
	}
	
	public void dismissDialog(){
		if(settingState instanceof ContactBackup){
			((ContactBackup) settingState).dismissDialog();
		}
	}

	public void dismissBackingDialog() {
		if(settingState instanceof ContactBackup){
			((ContactBackup) settingState).dismissBackingDialog();
		}		
	}
}
