/*
 * Runs image tasks on a fixed pool of three threads whose waiting queue is ordered by
 * ILImageTask.compareTo rather than by arrival. Callers use the static submitTask and get the task
 * itself back as its Future.
 */
package com.belvelix.component.imageview;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ILThreadPool {
	private static LIFOThreadPoolExecutor pool = new LIFOThreadPoolExecutor(3);

	static class LIFOThreadPoolExecutor {
		private ThreadPoolExecutor executor;
		/**
		 * The queue is unbounded and 64 is only its initial capacity. Two runnables that are not
		 * both ILImageTask compare as equal.
		 */
		private BlockingQueue<Runnable> blockingQueue = new PriorityBlockingQueue<Runnable>(64, new Comparator<Runnable>() {
			@Override
			public int compare(Runnable lhs, Runnable rhs) {
				int result = 0;
				if ((lhs instanceof ILImageTask) && (rhs instanceof ILImageTask)) {
					ILImageTask l = (ILImageTask) lhs;
					ILImageTask r = (ILImageTask) rhs;
					result = l.compareTo(r);
				}

				return result;
			};
		});

		public LIFOThreadPoolExecutor(int coreThreads) {
			// Core and maximum sizes match, so exactly three workers run and extra tasks wait in
			// the priority queue.
			executor = new ThreadPoolExecutor(coreThreads, coreThreads, 0, (TimeUnit.SECONDS), blockingQueue);
		}

		public Future<?> submitTask(ILImageTask task) {
			// The task itself goes in the queue (submit would wrap it), so the comparator sees it.
			executor.execute(task);
			return task;
		}

		public void clear() {
			// purge drops cancelled Future tasks still waiting in the queue and leaves running
			// tasks alone.
			executor.purge();
		}
	}

	public static Future<?> submitTask(ILImageTask task) {
		return pool.submitTask(task);
	}
}
