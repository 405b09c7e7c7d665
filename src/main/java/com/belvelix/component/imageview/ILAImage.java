/*
 * Loads a bitmap from a URL in two requests. The first decodes only the bounds, to read the image
 * size. The second decodes with a power-of-two sample size, and the result is then scaled to fit
 * the requested box. For http URLs, a subclass supplies a query suffix built from the active
 * session id and user name. The cache key combines the URL, requested size and tick. Fetch or
 * decode failures end in null rather than an exception.
 */
package com.belvelix.component.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.util.Log;

import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public abstract  class ILAImage implements ILImageIF {
	String url;
	private static final String TAG = "ILAImage";
	/**
	 * Milliseconds, applied to both connections.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	int imgWidth=0;
	int imgHeight=0;
	long tick=0;
	
	public ILAImage(String url,int reqWidth, int reqHeight,long tick) {
		this.url = url;
		// Negative requested sizes become 0.
		imgWidth=reqWidth<0?0:reqWidth;
		imgHeight=reqWidth<0?0:reqWidth;
		imgHeight=reqHeight<0?0:reqHeight;
		this.tick=tick;
	}
	
	protected String getCacheKey(){
		// For url "a.jpg", size 100x80 and tick 5 the key is "a.jpg-100x80-5"; a null url becomes
		// "null".
		StringBuilder builder=new StringBuilder(String.valueOf(url));
		builder.append("-");
		builder.append(imgWidth);
		builder.append("x");
		builder.append(imgHeight);
		builder.append("-");
		builder.append(tick);
		
		return builder.toString();
	}


	private Options getDimensionOptions(String url) throws MalformedURLException, IOException {
		URL aURL = new URL(url);
		URLConnection conn = aURL.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		Options options = new Options();
		// Only outWidth and outHeight are filled; no pixel memory is allocated.
		options.inJustDecodeBounds = true;

		InputStream is = (InputStream) conn.getContent();
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
		return options;
	}

	private Bitmap downloadBitmap(String url, Options options) throws MalformedURLException, IOException {
		Bitmap bitmap = null;
		LogUtils.printLog("photo", "inSampleSize before calculated : " + options.inSampleSize);
		// Uses outWidth/outHeight from the bounds pass, so options must come from
		// getDimensionOptions.
		options.inSampleSize = calculateInSampleSize(options, imgWidth, imgHeight);

		LogUtils.printLog("photo", "inSampleSize after calculated : " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;

		LogUtils.printLog("photo", "option inDensity=" + options.inDensity + ", inscale=" + options.inScaled);

		LogUtils.printLog("photo", "screen desity=" + ILApplication.getContext().getResources().getDisplayMetrics().density + " ,(int)="
				+ Math.round(ILApplication.getContext().getResources().getDisplayMetrics().density));

		// A second connection is opened because the first stream was fully read and closed.
		URL aURL = new URL(url);
		URLConnection conn = aURL.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		InputStream is = (InputStream) conn.getContent();
		int GC_Count = 0;
		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e(TAG, "***OOM");
			// GC_Count is always 0 here, so the check short-circuits to true, the recycle branch
			// is skipped, and the method returns null after an out-of-memory error.
			boolean isDied = (GC_Count == 0 || bitmap.isRecycled());
			if (!isDied) {
				bitmap.recycle();
				bitmap = null;
			}
		} finally {
			is.close();
		}
		return bitmap;
	}
	
	
	protected abstract String appendHttpParameters(String sessionId, String userName);

	protected Bitmap getBitmapFromUrl(String url) {
		Options options;
		// Captured before any decoding so the final resize targets the size requested at
		// construction.
		int wantedWidthByUser = imgWidth;
		int wantedHeightByUser = imgHeight;

		System.gc();
		Bitmap aBitmap = null;
		if (url.startsWith("http")) {
			// This runs outside the try, so an exception from the session lookup reaches the
			// caller instead of becoming null.
			String sessionString = ILFileServiceMgr.getActiveSessionId();
			ILNetFileService s=ILFileServiceMgr.getActiveNetFileService();			
			url = url+appendHttpParameters(sessionString, s.getCredentail().getUserName());
		}
		try {
			LogUtils.printLog("photo", "***url=" + url);
			options = getDimensionOptions(url);
			aBitmap = downloadBitmap(url, options);
		} catch (Exception e) {
			Log.e(TAG, "url not found=" + url + " ,exception=" + e.toString());
			return null;
		}
		Bitmap resizeBitmap = getResizedBitmap(aBitmap, wantedWidthByUser, wantedHeightByUser);

		return resizeBitmap;
	}

	private void tryToEnableNativeAllocate(Options options) {
		try {
			// Sets the public field inNativeAlloc if the runtime has it; a missing field is only
			// logged.
			Field nativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
			nativeAllocField.setBoolean(options, true);
		} catch (IllegalAccessException e) {
			LogUtils.printLog(TAG, "tryToEnableNativeAllocate failure=" + e.toString());
		} catch (IllegalArgumentException e) {
			LogUtils.printLog(TAG, "tryToEnableNativeAllocate failure=" + e.toString());
		} catch (NoSuchFieldException e) {
			LogUtils.printLog(TAG, "tryToEnableNativeAllocate failure=" + e.toString());
		}

	}

	private int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that already fits keeps sample size 1.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize while both scaled dimensions still exceed the requested ones.
			while ((height / inSampleSize) > reqHeight && (width / inSampleSize) > reqWidth) {
				// For 2000x1500 and 500x400: 1 becomes 2, then 4, then the loop stops because
				// 2000/4 is not above 500, giving a 500x375 decode. A 0x0 request on a 100x100
				// image runs until a dimension divides to 0, giving 128.
				inSampleSize *= 2;
			}
		}

		LogUtils.printLog("photo", "inSampleSize=" + inSampleSize + " width=" + width + " real height=" + height + " req width=" + reqWidth + " req height="
				+ reqHeight + " screen desity=," + "options.inSreenDensity=" + options.inScreenDensity);

		return inSampleSize;
	}

	private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null) {
			return null;
		}
		System.gc();
		int width = bm.getWidth();
		int height = bm.getHeight();
		Log.i("photo", "bitmap before resize :" + width + "*" + height);
		LogUtils.printLog("photo", "resize=orignal(" + width + "x" + height + "), wanted width(" + newWidth + "x" + newHeight + ")");
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// The smaller ratio keeps the aspect ratio and fits both bounds: 250x200 into 44x44 uses
		// 0.176, giving 44x35.
		float scale = Math.min(scaleWidth, scaleHeight);
		LogUtils.printLog("photo", "scale=" + scale);
		if (scale >= 1) {
			// Upscaling is capped at the screen density: 20x20 into 44x44 wants 2.2, but with
			// density 2.0 it uses 2.0.
			if (scale > ILApplication.getContext().getResources().getDisplayMetrics().density)
				scale = ILApplication.getContext().getResources().getDisplayMetrics().density;
		}
		if (scale == 1) {// no need to resize
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		LogUtils.printLog("photo", "postScale=" + scale);
		Bitmap resizedBitmap = null;
		try {
			System.gc();
			// createBitmap may return bm itself, which is why the recycle below checks identity.
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);// use false to
																						// skip use filter
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "resize bitmap fail,return null=" + e.toString());
		}
		if (resizedBitmap == null) {
			return null;
		}
		if (resizedBitmap != bm && bm != null && !bm.isRecycled()) {
			// The source is recycled only after a distinct scaled copy exists.
			bm.recycle();
			bm = null;
			System.gc();
		}

		Log.i("photo", "bitmap after resize :" + resizedBitmap.getWidth() + "*" + resizedBitmap.getHeight());
		return resizedBitmap;
	}
	
}
