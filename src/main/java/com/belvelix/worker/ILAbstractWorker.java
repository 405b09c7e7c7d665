package com.belvelix.worker;

import com.belvelix.util.ILNetMonitor;
import com.belvelix.worker.result.ILIResult;

/**
 * template of ILAbstract<br>
 * all kinds of background job extend from this class should call getResult() to get the result.getResult() call doWork() to actually do the work<br> 
 * And many methods is inherence helper.You should call them at appropriate place like doWork()<br>
 *
 */
public abstract class ILAbstractWorker implements ILIWorker{

	ILIWorker.OnProgressListener listener;
	volatile boolean isCancelled = false;
	float progress = 0.0f;
	float increment = 0.0f;

	/**
	 * get the result this worker executed
	 * 
	 * @param listener listener to receive the progress 
	 * @return  result of the worker<br>
	 * eg. ILBoolResult result getResult()<br> 
	 */
	public final ILIResult getResult(final ILIWorker.OnProgressListener listener){
		
		// The listener may be null, in which case progress reports are skipped. initIncrement runs
		// before doWork so that increment is set before the first updateProcess().
		this.listener = listener; 
		initIncrement();
		
		return doWork();
	}
	
	/**
	 * init the increment of progress
	 * @note is invoked just once
	 */
	abstract void initIncrement();
	
	/**
	 * do the actual work
	 */
	abstract ILIResult doWork();
	
	/**
	 * cancell the worker,so the worker should do a clean up job and then stop immediately
	 * 
	 * @note you must call listener.isCancelled when margin of the worker,otherwise this method wouldn't take effect
	 */
	public final void cancell(){
		// This only sets a flag, and doWork has to poll isCancelled itself. When a listener is
		// set, the next updateProcess call overwrites the flag with listener.isCancelled().
		isCancelled = true;
	}
	
	//helper methods
	
	/**
	 * update progress by increment
	 * @warning updateProcess() and updateProcess(float progress) shouldn't called at the same time.
	 */
	final void updateProcess(){
		// Progress accumulates. For example, an increment of 0.25 reaches 1.0 after four calls.
		progress += increment;

		if (listener != null){
			listener.onProgress(progress);
			isCancelled = listener.isCancelled();
		}
		
	}
	
	/**
	 * report the given progress value
	 */
	final void updateProcess(final float updateProcess){
		// Reports the value as given and leaves the progress field unchanged, so a later
		// updateProcess() continues from the old total.
		if (listener != null){
			listener.onProgress(updateProcess);
			isCancelled = listener.isCancelled();
		}
	}
	
	final void logNetStatus(boolean isWell){
		ILNetMonitor.logNetStatus(isWell);
	}
	
	
}
