package com.belvelix.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvelix.util.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * FutureTask that loads one image in the background and hands the bitmap to a handler on the main
 * thread. Newer tasks come first (LIFO), and a cancelled task delivers nothing.
 */
public class ILImageTask extends FutureTask<Bitmap> implements Comparable<ILImageTask> {
	static final String TAG = "ILImageTask";
	private static final int MSG_COMPLETE = 1;
	/**
	 * Shared by all tasks; every new task takes the next value.
	 */
	private static long counter = 0;
	private final long priority;
	private final OnCompleteHandler completeHandler;
	private boolean cancelled = false;

	private ILImageTask(final Context ctx, final ILImageIF image, OnCompleteHandler handler, long priority) {
		super(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				return image.getBitmap(ctx);
			}
		});
		completeHandler = handler;
		this.priority = priority;
	}

	public static synchronized ILImageTask newILImageTask(Context ctx, ILImageIF image, ILImageTask.OnCompleteHandler handler) {
		return new ILImageTask(ctx, image, handler, ++counter);
	}

	public long getPriority() {
		return priority;
	}

	@Override
	protected synchronized void done() {
		if (cancelled || completeHandler == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			bitmap = get();
		} catch (Exception e) {
			// A failed load is delivered as a null bitmap, so the view shows its fallback.
			LogUtils.printLog(TAG, "load failed " + e);
		}
		completeHandler.sendMessage(completeHandler.obtainMessage(MSG_COMPLETE, bitmap));
	}

	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		// A result already posted but not yet handled is dropped too.
		cancelled = true;
		if (completeHandler != null) {
			completeHandler.removeMessages(MSG_COMPLETE);
		}
		return super.cancel(mayInterruptIfRunning);
	}

	// Newer tasks, with higher priority, sort first
	@Override
	public int compareTo(ILImageTask other) {
		return priority > other.getPriority() ? -1 : (priority == other.getPriority() ? 0 : 1);
	}

	/**
	 * Receives the loaded bitmap (null when none) on the main thread.
	 */
	public static class OnCompleteHandler extends Handler {
		public OnCompleteHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_COMPLETE) {
				onComplete((Bitmap) msg.obj);
			}
		}

		public void onComplete(Bitmap bitmap) {
		}
	}

	/**
	 * View-level callback: true when a bitmap was set.
	 */
	public static abstract class OnCompleteListener {
		public abstract void onComplete(boolean success);
	}
}
