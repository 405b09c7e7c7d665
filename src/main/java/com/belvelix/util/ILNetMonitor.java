/*
 * Counts consecutive network failures in a shared static counter and tries to log in again through
 * the active network file service while the count is between 6 and 10.
 */
package com.belvelix.util;

import com.belvelix.exception.ILIError;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;

import java.util.concurrent.atomic.AtomicInteger;

public class ILNetMonitor {

	private static AtomicInteger sHealthCount = new AtomicInteger(0);
	
	private static final int CRITICAL_THRESHOLD = 10;
	private static final int RESET_THRESHOLD = 5;
	
	public static final synchronized void logNetStatus(boolean isWell) {
		
		if (isWell) {
			sHealthCount.set(0);
		} else {
			// A success resets the count to 0; failures 6 through 10 each start a new login, and
			// after the 10th no login starts until a success or a successful login resets it.
			int count = sHealthCount.incrementAndGet();
			if (count <= CRITICAL_THRESHOLD) {
				if (count > RESET_THRESHOLD) {
					LogUtils.printLog("monitor", "try to rebuild network");
					ILNetFileService fs = ILFileServiceMgr.getActiveNetFileService();
					fs.login(new ILFileService.OnServiceConnectListener() {
						
						@Override
						public void onResponse(boolean isConnect,
								final ILLoginInfo loginInfo, final ILIError error) {
							if (isConnect) {
								sHealthCount.set(0);
							} 
								
						}
					});
				}
			}
			
		}
	}

	
}
