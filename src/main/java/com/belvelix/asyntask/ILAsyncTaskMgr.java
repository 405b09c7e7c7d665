/*
 * Runs worker jobs on one of two shared fixed-size thread pools: six threads for general work and
 * three for network work. Each pool queues waiting jobs in an unbounded priority queue ordered by
 * ILTask.compareTo. submitTask wraps the worker and its completion handler in an ILTask, hands it
 * to the chosen pool, logs both pools' counters, and returns the task itself as the Future.
 * Callers cancel work through that Future.
 */
package com.belvelix.asyntask;

import com.belvelix.dao.ILServiceDAO;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.ILIWorker;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ILAsyncTaskMgr {

	/**
	 * Static, so every caller of the manager shares the same two pools and their queues.
	 */
	private static LIFOThreadPoolExecutor poolGeneral=new LIFOThreadPoolExecutor(6);
	private static LIFOThreadPoolExecutor poolNetwork=new LIFOThreadPoolExecutor(3);

	public static Future<?> submitTask(ILIWorker worker,boolean isNetWork,ILServiceDAO.OnCompleteHandler handler) { 
		
		Future<?> f=null;
		// The ILTask is both the queued runnable and the returned Future, so cancelling the result
		// reaches the worker through ILTask.cancel.
		ILTask task=new ILTask(new ILTask.TaskRunnable(worker),handler,true);
		if (isNetWork){
			poolNetwork.submitTask(task);
			dump();
		}else{
			poolGeneral.submitTask(task);
			dump();
		}
		f=task;
		
		return f;
	}	
 
    
    public void cancelAllTasks(){
    
    }
    

	public void clearCancelled() {
		// purge drops cancelled tasks still waiting in the queue, and only for the general pool.
		poolGeneral.clear();
	}

	
	public static void  dump(){
		poolGeneral.dumpInfo();
		poolNetwork.dumpInfo();
	}
	
	static class LIFOThreadPoolExecutor {
		private static final String TAG = "LIFOThreadPoolExecutor";
		private ThreadPoolExecutor executor;
		/**
		 * Pairs that are not both ILTask compare as equal; ILTask pairs use compareTo, so the task
		 * with the higher priority is taken first.
		 */
		private BlockingQueue<Runnable> blockingQueue = new PriorityBlockingQueue<Runnable>(64, new Comparator<Runnable>() {
			@Override
			public int compare(Runnable object1, Runnable object2) {
				int result = 0;
				if (object1 instanceof ILTask && object2 instanceof ILTask) {
					ILTask task1 = (ILTask) object1;
					ILTask task2 = (ILTask) object2;
					result = task1.compareTo(task2);
				}
				return result;
			}
		});
		
		public LIFOThreadPoolExecutor(int maxThreads) {
			// Core size equals max size and the queue is unbounded, so the pool never exceeds
			// maxThreads; extra tasks wait and are picked by priority.
			executor = new ThreadPoolExecutor(maxThreads, maxThreads, 0, TimeUnit.SECONDS, blockingQueue);//no limit for queue size
		}

		public Future<?>  submitTask(ILTask task) {
			// execute, not submit, so the ILTask itself enters the queue; submit would wrap it in
			// another FutureTask and the comparator would see no ILTask.
			executor.execute(task);
			return task;
		
		}

		public void clear() {
			executor.purge();
		}
		
		public void dumpInfo(){
			LogUtils.printLog(TAG, "active count #=" +executor.getActiveCount() 
												+" ,CompletedTaskCount #=" +executor.getCompletedTaskCount()
												+" ,getTaskCount #="+executor.getTaskCount()
												);
		}
		
	}
	

}
