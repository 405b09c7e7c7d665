/*
 * Runs an ILIWorker as a FutureTask and posts progress and the final result to a handler as
 * Messages, with what 1 for the result and 2 for progress. The nested TaskRunnable calls the
 * worker, and the constructor links it back to its task so run can reach onUpdating and
 * onComplete. Cancelling sets a volatile flag that the worker can poll through the progress
 * listener, and it also calls the worker's cancell. A priority taken from a static counter orders
 * tasks in the pool queue.
 */
package com.belvelix.asyntask;

import android.os.Message;

import com.belvelix.dao.ILServiceDAO;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.ILIWorker;
import com.belvelix.worker.result.ILIResult;

import java.util.concurrent.FutureTask;

public class ILTask extends FutureTask<Object> implements Comparable<ILTask> {
	static final String TAG = "ILTask";
	private final long priority;
	/**
	 * Shared by all tasks. It rises only for network tasks, so after network tasks get 1 and 2, a
	 * following non-network task also gets 2.
	 */
	private static long counter = 0;
	private ILServiceDAO.OnCompleteHandler completeHandler;
	private TaskRunnable taskRunnable;

	public ILTask(TaskRunnable r,  ILServiceDAO.OnCompleteHandler h, boolean isNetWork) {
		// get() yields this placeholder Object; the worker's real result travels only through the
		// handler.
		super(r, new Object());
		taskRunnable = r;
		completeHandler = h;
		priority = isNetWork == true ? ++counter : counter;
		// Set before the task can be queued, so run never sees a null task.
		r.task = this;
	}

	public long getPriority() {
		return priority;
	}

	public void onComplete(ILIResult resutl) {
		if (completeHandler != null) {
			// what = 1: task completed
			Message message = completeHandler.obtainMessage(1,resutl);
			completeHandler.sendMessage(message);
		}
	}

	public void onUpdating(float progress) {
		if (completeHandler != null) {
			// what = 2: progress update
			Message message = completeHandler.obtainMessage(2, 0, 0);
			message.obj = progress;
			completeHandler.sendMessage(message);
		}

	}

	public volatile boolean isCancelled = false;

	@Override
	public boolean cancel(boolean interrupt) {
		// True only if FutureTask accepted the cancel, meaning the task had not finished or been
		// cancelled already; the worker is told to stop either way.
		isCancelled =  super.cancel(interrupt);
		LogUtils.printLog("setFuture", "enter cancel="+isCancelled+" "+taskRunnable.getWorker().toString());
		taskRunnable.getWorker().cancell();
		return isCancelled;
		
	}

	public static class TaskRunnable implements Runnable {
		public ILTask task;
		private ILIWorker worker;

		public TaskRunnable(ILIWorker worker) {
			this.worker = worker;
		}

		public ILIWorker getWorker(){
			return worker;
		
		}

		@Override
		public void run() {
			ILIResult result=worker.getResult(new ILIWorker.OnProgressListener(){

				@Override
				public void onProgress(float progress) {
					task.onUpdating(progress);				
				}

				@Override
				public boolean isCancelled() {
					return task.isCancelled;
				}
				
			});
			// Posted whenever getResult returns, whether or not the cancel flag was set.
			task.onComplete(result);
		}

	}

	// Used to sort ascending, the comparison is reversed to sort descending
	@Override
	public int compareTo(ILTask other) {
		// Never returns 0. For priorities 5 and 3, 5 gets -1 and sorts first; equal priorities get
		// 1 in both directions.
		return priority > other.getPriority() ? -1 : 1;
	}

}
