package com.belvelix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Debug toasts, shown only when ILConfig.showToast is set.
 */
public class ToastMessage {
	public static void showToastMessage(final Context context, final String msg) {
		if (!ILConfig.showToast) {
			return;
		}
		// Callers include listeners on worker threads, so the toast is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
