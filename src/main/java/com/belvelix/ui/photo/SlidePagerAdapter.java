/*
 * Supplies a ViewPager with one SlideImageView page per ILEntry held in an internal list. Each
 * page requests its image at a size based on the screen, and reports the start and end of loading
 * to an optional FragmentSlidePhoto.ImageLoadingListener. A tap on a page posts a message to the
 * handler passed to the constructor. removeData records which position was removed, so that
 * getItemPosition can tell the pager to drop the matching page when the data set is refreshed.
 */
package com.belvelix.ui.photo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.belvelix.component.imageview.ILImageTask;
import com.belvelix.component.imageview.LocalImageCache;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;

public class SlidePagerAdapter extends PagerAdapter
{
	/**
	 * Holds the view built by the latest instantiateItem call, which is the value that method
	 * returns.
	 */
	private SlideImageView ivSlide;
	private ViewGroup slideView;
	/**
	 * Position passed to the latest successful removeData call; getItemPosition compares page tags
	 * against it.
	 */
	private int removeIndex = 0;
	private ArrayList<ILEntry>  entryAryList = new ArrayList<ILEntry>();
	private Handler mHandler;
	private Context mContext;
	private float displayDensity;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private com.belvelix.ui.photo.FragmentSlidePhoto.ImageLoadingListener mImageLoadingListener;
	private ILImageTask.OnCompleteListener mImageCompleteListener;

	public SlidePagerAdapter(Context context, Handler handler)
	{
		mContext = context;
		displayDensity = context.getResources().getDisplayMetrics().density;
		mHandler = handler;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		LogUtils.printLog("screen", "width "+ screenWidth + " " + screenHeight);
		
		// The listener field is checked each time a load completes, so a listener set after
		// construction still receives completions.
		mImageCompleteListener = new ILImageTask.OnCompleteListener()
        {

            @Override
            public void onComplete(boolean result)
            {
            	if (mImageLoadingListener != null) {
            		mImageLoadingListener.onLoadingComplete();
            	}
                   
            }
            
        };
		
		LocalImageCache.cleanAllMemoryCaches();
	}

	@Override
	public int getCount()
	{
		return entryAryList == null ? 0 : entryAryList.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		SlideImageView ivSlide = (SlideImageView) object;
		// Only the page whose tag equals removeIndex is dropped. For example, after removeData(2)
		// the view tagged 2 gets POSITION_NONE and every other view gets POSITION_UNCHANGED.
		if(removeIndex == (Integer) ivSlide.getTag()){
			return PagerAdapter.POSITION_NONE;
		}else{
			return PagerAdapter.POSITION_UNCHANGED;
		}
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
	

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position)
	{
		LogUtils.printLog("configuration", "instantiateItem "+mContext.getResources().getConfiguration().orientation+" 2");
		// This fires once for every page created. Each image then reports back through
		// mImageCompleteListener, so start and complete calls come in pairs per page.
		if (mImageLoadingListener != null) {
			mImageLoadingListener.startLoading();
		}
		if (entryAryList != null)
		{
			ILEntry entry = entryAryList.get(position);
			ivSlide = new SlideImageView(container.getContext());
			
			View.OnClickListener imageView_Onclick = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A tap on any page sends a message with what set to 51 to the handler.
					Message actionbarMessage = new Message();
					actionbarMessage.what = 51;
					mHandler.sendMessage(actionbarMessage);
				}
			};
			ivSlide.setOnClickListener(imageView_Onclick);
			// At a density of 4 or more, both sides are divided by 1.2 and truncated. For example,
			// 1440x2560 in portrait requests 1200x2133. In landscape, the MainActivity height is
			// passed first.
			if (displayDensity >= 4f) {
				// very dense screens: request a smaller image than the screen size
				if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					ivSlide.setImageFileByResolution(entry, (int)(MainActivity.mScreenHeight/1.2), (int)(MainActivity.mScreenWidth/1.2), 0, R.drawable.photo_grid_default,mImageCompleteListener);
				}else{
					ivSlide.setImageFileByResolution(entry, (int)(MainActivity.mScreenWidth/1.2), (int)(MainActivity.mScreenHeight/1.2), 0, R.drawable.photo_grid_default,mImageCompleteListener); //portrait
				}
			}else{
				if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					ivSlide.setImageFileByResolution(entry, MainActivity.mScreenHeight, MainActivity.mScreenWidth, 0, R.drawable.photo_grid_default,mImageCompleteListener);
				}else{
					ivSlide.setImageFileByResolution(entry, MainActivity.mScreenWidth, MainActivity.mScreenHeight, 0, R.drawable.photo_grid_default,mImageCompleteListener); //portrait
				}
			}
			// The tag records the position at creation time; getItemPosition reads it back later.
			ivSlide.setTag(position);
			container.addView(ivSlide, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		slideView = container;
		return ivSlide;
	}
	
	public void setImageLoadingListener(FragmentSlidePhoto.ImageLoadingListener mImageLoadingListener) {
		this.mImageLoadingListener = mImageLoadingListener;
	}

	public void addData(ArrayList<ILEntry> aryList)
	{
		// Entries are copied into the adapter's own list, so later adds or removes on the caller's
		// list do not change what the pager shows.
		entryAryList.clear();
		for (int i = 0; i < aryList.size(); i++)
		{
			ILEntry entry = aryList.get(i);
			entryAryList.add(entry);
		}
	}

	public void getData(int position)
	{
		LogUtils.printLog("slidePhoto", "getData " + entryAryList.get(position).getName());
	}

	public boolean removeData(int position)
	{
		// A position at or past the end returns false and leaves removeIndex unchanged. For
		// example, with 3 entries, removeData(3) fails and removeData(2) succeeds.
		if ((entryAryList.size() - 1) < position)
		{
			return false;
		}
		else
		{
			removeIndex = position;
			entryAryList.remove(position);
			return true;
		}

	}
	
	public void removeView(){
		// slideView is set only in instantiateItem, so this must run after at least one page has
		// been created.
		slideView.removeViewAt(1);
	}

}
