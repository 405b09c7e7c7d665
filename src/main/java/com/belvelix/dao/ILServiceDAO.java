/*
 * Abstract base for service DAOs. Its nested Handler routes message code 2 to onUpdating with a
 * Float progress value, and code 1 to onComplete or onFail depending on whether the ILIResult has
 * an error.
 */
package com.belvelix.dao;

import android.os.Handler;
import android.os.Message;

import com.belvelix.exception.ILIError;
import com.belvelix.worker.result.ILIResult;

import java.util.concurrent.Future;

public abstract class ILServiceDAO implements ILDAO {
	public static abstract class OnCompleteHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			// Any other message code is ignored; onStarted is never called from here.
			if(msg.what==2){
				onUpdating((Float)msg.obj);
			}else if(msg.what==1){
				ILIResult result=(ILIResult)msg.obj;
				if(result.hasError()){
					onFail(result.getError());
				}else{
					onComplete(result);
				}
			}
		}
		public void onStarted(Future<?> obj) {
		}
		public void onUpdating(float obj) {
		}		
		public abstract void onComplete(ILIResult result);
		public abstract void onFail(ILIError error);		
	}	
}
