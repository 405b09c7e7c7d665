/*
 * Picks the list adapter for a file service. Network services get a server adapter. Every other
 * service is first stored as the shared root through FileRoot, then cast to a local service and
 * given a USB or local adapter according to isUsb. The V2 variant accepts only non-USB local
 * services and throws RuntimeException for the others. A non-network service that is not a local
 * one fails the cast with ClassCastException.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.os.Handler;

import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;

/**
 * Returns the appropreate file list adapter based on the file service type.
 *
 */
public class FileListAdapterFactory {	
	public static FilesListAdapter getFileListAdapter(Context context, ILFileService fileRoot, Handler handler) {	
		if (fileRoot instanceof ILNetFileService) {
			return new FilesServerListAdapter(context, fileRoot, handler);
		}
		
		else {
			// Stored before the adapter is chosen, so later readers of FileRoot, such as the audio
			// player's data-source choice, see this service.
			FileRoot.setFileRoot(fileRoot);
			return ((ILLocalFileService) FileRoot.getFileRoot()).isUsb() ? 
					 new FilesUSBListAdapter(context, fileRoot, handler) :
					 new FilesLocalListAdapter(context, fileRoot, handler);
		}
	}
	
	public static FilesListAdapterV2 getFileListAdapterV2(Context context, ILFileService fileRoot, Handler handler) {	
		if (fileRoot instanceof ILNetFileService) {
			throw new RuntimeException("impossible to run here!!");
		}
		
		// The root is stored even when the USB check below then throws.
		FileRoot.setFileRoot(fileRoot);
		if (((ILLocalFileService) FileRoot.getFileRoot()).isUsb())
			throw new RuntimeException("impossible to run here!!");
		
		return new FilesLocalListAdapterV2(context, fileRoot, handler);
	}
}
