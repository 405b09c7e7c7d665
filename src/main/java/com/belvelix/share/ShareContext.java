/*
 * Holds the currently chosen ILShare and forwards share requests to it.
 */
package com.belvelix.share;

import com.belvelix.entry.ILEntry;

import java.util.List;

public class ShareContext {

    ILShare mShare = null;
	/**
	 * setShareApp must be called first, because mShare starts out null.
	 */
	public void selectShareApp(List<ILEntry> entry){
		mShare.shareFiles(entry);
	}
	
	public void setShareApp(ILShare shareApp){
		mShare = shareApp;
	}
	
	public ILShare getShareApp(){
		return mShare;
	}
}
