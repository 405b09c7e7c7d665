/*
 * Reacts to USB device attach and detach broadcasts by sending a custom broadcast carrying an
 * "attached" boolean and then commanding MetaDataService. On attach the command is posted through
 * a Handler and runs 15 seconds later; on detach it runs at once. Both paths call onStartCommand
 * directly on the instance from MetaDataService.getInstance() instead of going through
 * startService, so the command runs synchronously on the calling thread. The context from the
 * latest onReceive is kept in a field for the delayed task.
 */
package com.belvelix.ui.usbmetadata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.util.HashMap;

public class UsbAccessoryBR extends BroadcastReceiver {
	public static final String ATTACH_UNATTACH_INTENT = "custom.intent.action.attached";
	/**
	 * Holds the context of the most recent broadcast; the delayed runnable reads it when it fires,
	 * not when it was posted.
	 */
	Context mContext = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		
		String action = intent.getAction(); 
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
			HashMap<String,UsbDevice> deviceList = manager.getDeviceList();
			deviceList.values().iterator();
	       	
	         Intent i = new Intent();  
	         i.setAction(ATTACH_UNATTACH_INTENT);  
	         i.putExtra("attached", true);  
	         context.sendBroadcast(i);  
	         
			startUsbScan(true);
		} 
		else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			
	         Intent i = new Intent();  
	         i.setAction(ATTACH_UNATTACH_INTENT);  
	         i.putExtra("attached", false);  
	         context.sendBroadcast(i);  	         
			
			startUsbScan(false);
		}
		
	}
	
	/**
	 * new Handler() binds to the Looper of the thread that creates the receiver, so the delayed
	 * scan command runs on that thread.
	 */
	private Handler myHandler_ = new Handler();
	private void startUsbScan(boolean bStart) {
		if( bStart )
		{
			// give the attached device time to mount before scanning
			myHandler_.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intentPlay = new Intent(mContext, MetaDataService.class);
					intentPlay.putExtra("metaservice.command", 4);
					// A direct method call, so the intent only carries the command extra and the
					// flags and start id are passed as 0.
					MetaDataService.getInstance().onStartCommand(intentPlay, 0, 0);
					
				}
	        }, 15000);
		}
		else
		{
			Intent intentPlay = new Intent(mContext, MetaDataService.class);
			intentPlay.putExtra("metaservice.command", 8);
			MetaDataService.getInstance().onStartCommand(intentPlay, 0, 0);
		}
	}
	
	Intent mIntentMataDataService = null;
}
