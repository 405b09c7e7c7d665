/*
 * An ImageView that first shows a loading placeholder. It then loads an entry's image through an
 * ILImageTask and shows the bitmap, or a fallback resource if none arrives. Each new request
 * cancels the view's previous task. A repeat request for the same entry class and path is ignored.
 * The optional listener learns whether a bitmap was shown.
 */
package com.belvelix.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.util.LogUtils;

import java.util.Date;

public class ILImageView extends ImageView {
	private ILEntry entry_;
	private ILImageTask currentTask;
	private static int c_instance=0;
	/**
	 * Ordinal of this instance, taken from the static construction counter.
	 */
	private  int c_my=-1;
	private int resLoading=R.drawable.icon_loading;
	private int resError=R.drawable.icon_loading;
	public  ILImageView(Context context) {
		super(context);
		c_instance++;
		c_my=c_instance;
	}

	public ILImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		c_instance++;
		c_my=c_instance;
	}

	public ILImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c_instance++;
		c_my=c_instance;
	}
	
	private boolean isSameEntry(ILEntry aEntry){
	
		// aEntry must be non-null. Only class and path are compared, so a changed file at the same
		// path is not reloaded.
		return ((entry_!=null)
				&&(aEntry.getClass()==entry_.getClass())
				&&(aEntry.getPath().equals(entry_.getPath()))
				);
		}
	public void setImageFileByResolution(ILEntry entry, int width,int height,int resLoading,int resError,
			ILImageTask.OnCompleteListener listener) {
		this.resError=resError;
		this.resLoading=resLoading;
		setImageFileByResolution(entry, width,height,listener);
		
	}
		

	public void setImageFileByResolution(ILEntry entry, int width,int height,ILImageTask.OnCompleteListener listener) {
		if (isSameEntry(entry)) {
			return;
		}
		// Recorded before loading, so a later call with the same entry returns early even if this
		// load fails.
		entry_=entry;
		int resourceId=entry.getType().getResourceId();
		// resource ids 0, 2 and 4 are loaded as images, the rest use the type's resource
		if (resourceId==2||resourceId==4||resourceId==0){
			long tick=getTick(entry);
			LogUtils.printLog("image", "set ILMusicAnyImage");
			// resError goes into the fallback slot and resLoading into the loading slot of
			// setImage.
			setImage(new ILMusicAnyImage(entry,width,height,tick),resError,resLoading,listener);
		}
		else{
			// The type's resource id is shown as the image, and the listener receives false.
			setImage(null,entry.getType().getResourceId(),resLoading,listener);
		}		
	}
	
	
	public void setImageFile(ILEntry entry, int resLoading,int resError,ILImageTask.OnCompleteListener listener) {
		this.resError=resError;
		this.resLoading=resLoading;
		setImageFile(entry, listener);
		
	}
	
	public void setImageFile(ILEntry entry, ILImageTask.OnCompleteListener listener) {
		// Defaults to a 44x44 request.
		setImageFileByResolution(entry, 44, 44, listener);
	}

	private long getTick(ILEntry entry) {
		Date modififiedDate=entry.getModified();
		// 0 when the entry has no modified date; this feeds the image cache key.
		long tick=0;
		if (modififiedDate!=null){
			tick=entry.getModified().getTime();
		}
		return tick;
	}
	private void setImage(ILImageIF image, final Integer fallbackResource,Integer loadingResoure, final ILImageTask.OnCompleteListener listener) {
		LogUtils.printLog("miniplay", "fallbackResource="+fallbackResource);
		LogUtils.printLog("image", "setImage ILImageIF == null?"+(image==null));
		if (loadingResoure!=null) {
			// The placeholder shows while any previous task is cancelled and the new one runs.
			setImageResource(loadingResoure);
		}
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		if (image == null) {
			if (fallbackResource != null) {
				setImageResource(fallbackResource);
			}
			if (listener != null) {
				listener.onComplete(false);
			}
		} else {
			currentTask = ILImageTask.newILImageTask(getContext(), image, new ILImageTask.OnCompleteHandler() {
				@Override
				public void onComplete(Bitmap result) {
					LogUtils.printLog("image", "ILImageTask.OnCompleteHandler onComplete");
					if (result != null) {
						int w=result.getWidth();
						int h=result.getHeight();
						// Integer math: on a 1080-wide screen the limit is 1080/3*2 = 720. The
						// scale type is not restored for later, smaller images.
						if (w>MainActivity.mScreenWidth/3*2||h>MainActivity.mScreenHeight/3*2){
							setScaleType(ImageView.ScaleType.FIT_CENTER);							

						}
						setImageBitmap(result);
					} else {
						if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
					if (listener != null) {
						listener.onComplete(result != null);
					}
				}
			});

			// Queued only after currentTask is assigned, so a later call can cancel it.
			ILThreadPool.submitTask(currentTask);
			LogUtils.printLog("image", "submitTask");
		}
	}

}
