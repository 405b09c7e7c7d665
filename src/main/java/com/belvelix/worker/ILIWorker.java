package com.belvelix.worker;

import com.belvelix.worker.result.ILIResult;

/**
 * Contract for a cancellable worker whose getResult reports progress and polls cancellation
 * through an OnProgressListener.
 */
public interface ILIWorker {

	ILIResult getResult(OnProgressListener listener);

	void cancell();

	
	abstract class OnProgressListener{
		public abstract boolean isCancelled();

		public abstract void onProgress(float done);
	}
}
