/*
 * Shows a list of photo entries full screen in two modes: a swipeable pager, and a timed slideshow
 * that alternates two image views inside a view animator. setPhotoEntryList supplies the entries,
 * and more arrive in pages as the user nears the end: pullMoreData asks the file service, and the
 * paging listener appends the results to entryAryList and refreshes the pager adapter. The current
 * position lives in the static photoIndex and is mirrored into PhotoLoader, so onResume can pick
 * it up again after the fragment is rebuilt. In slideshow mode a posted runnable starts each
 * animation, reposts itself and holds a screen wake lock until a tap, a pause or onDestroy removes
 * it.
 */
package com.belvelix.ui.photo;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import com.belvelix.component.imageview.ILImageTask;
import com.belvelix.component.imageview.ILImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class FragmentSlidePhoto extends Fragment {
	private int imageViewIndex;
	private float displayDensity;
	private Context mContext;
	private Handler mHandler;

	private boolean mSearchFocus;
	private PowerManager.WakeLock mWakeLock;
	private ArrayList<ILEntry> entryAryList;
	/**
	 * Prefetch fires when exactly this many entries remain from the current index to the end of
	 * the loaded list.
	 */
	private final static int MIN_PRE_LOAD_COUNT = 3;
	/**
	 * Page size for each request; initVariable raises it to 1000 for a local file service.
	 */
	private int LOAD_MORE_COUNT = 10;
	/**
	 * Start offset for the next page request; setPhotoEntryList sets it to the list size and each
	 * completed page advances it.
	 */
	private int mStartIndexItem;
	private static ILFileService mFileRoot;
	private SlideViewPager mSlideViewPager;
	private SlidePagerAdapter mSlidePagerAdapter;

	/**
	 * Sort choice read from preferences in onActivityCreated and turned into the request order by
	 * getItemNumInfo.
	 */
	private static int sortPosition;

	private static final long ANIM_DURATION = 300;
	private AnimationWork.Type animType;
	private int totalPhotoCount;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private ILFileService.OnPagingListCompleteListener onSlidePagingListCompleteListener;
	private View thisView;
	private View.OnClickListener onAnimatorClickListener;
	private ViewAnimator viewAnimator;
	private boolean bFromShow;
	private long animPerTime;
	private Animation.AnimationListener animationListener;
	private ImageListenObject mImageLoadingObject;
	public interface ImageLoadingListener {
		public void startLoading();
		public void onLoadingComplete();
	}
	private ProgressBar mProgressBar;
	/**
	 * Static, so every instance shares the position and resetPhotoIndex can clear it without an
	 * instance.
	 */
	static int photoIndex;
	private PhotoLoader photoloader;
	/**
	 * Pager-mode constructor. The entry list starts empty and setPhotoEntryList fills it; the
	 * starting position goes into PhotoLoader because onResume reads it back from there.
	 */
	public FragmentSlidePhoto(Context context, Handler handler, ILFileService fileRoot, 
			ArrayList<ILEntry> aryList, int photoPosition, int totalPhoto) {
		setPrepare(context,handler,fileRoot);
		displayDensity =  context.getResources().getDisplayMetrics().density;
		photoIndex = photoPosition;
		totalPhotoCount = totalPhoto;
		LogUtils.printLog("slidePhoto", "FragmentSlidePhoto " + entryAryList.size());
		photoloader.setPhotoIndex(photoIndex);
	}
	
	/**
	 * Slideshow constructor; sec is the seconds between slides, turned into milliseconds for
	 * postDelayed.
	 */
	public FragmentSlidePhoto(Context context, Handler handler, ILFileService fileRoot, 
			AnimationWork.Type type, int sec) {
		setPrepare(context,handler,fileRoot);
		bFromShow = true;
		animPerTime = sec * 1000;
		animType = type;
	}
	/**
	 * Order matters: initVariable creates the adapter and loading listener that the last line
	 * wires together, and setScreenPowerWake needs the mContext that initVariable sets.
	 */
	private void setPrepare(Context context, Handler handler, ILFileService fileRoot) {
		initVariable(context,handler,fileRoot);
		setListener();
		setScreenPowerWake();
		mSlidePagerAdapter.setImageLoadingListener(mImageLoadingObject);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_slide_photo, container, false);
		viewAnimator = (ViewAnimator)thisView.findViewById(R.id.viewFlipper);
		mProgressBar = (ProgressBar) thisView.findViewById(R.id.progressBar1);
		viewAnimator.setOnClickListener(onAnimatorClickListener);
		ivAry[0] = (ILImageView)thisView.findViewById(R.id.imageView1);
		ivAry[1] = (ILImageView)thisView.findViewById(R.id.imageView2);
		mSlideViewPager = (SlideViewPager) thisView
				.findViewById(R.id.slideViewPager);
		mSlideViewPager.setOnPageChangeListener(onPageChangeListener);
		mSlideViewPager.setAdapter(mSlidePagerAdapter);
		
		// In slideshow mode the animator shows and the pager stays hidden until a tap on the
		// animator switches modes.
		if(bFromShow) {
			viewAnimator.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mSlideViewPager.setVisibility(View.VISIBLE);
		}
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here, before onPageSelected or setAnimationPhoto can build a page request.
		sortPosition = MySharedPreferences.getIntData(
				"listClickPosition", 0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Switches an existing instance into slideshow mode; the next onResume loads the first slide,
	 * which starts the tick.
	 */
	public void setFromShow(AnimationWork.Type type, int sec) {
		LogUtils.printLog("slidePhoto", "setFromShow " + entryAryList.size() + " photoIndex " + photoIndex +
				" show " + bFromShow);
		bFromShow = true;
		animPerTime = sec * 1000;
		animType = type;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the position from PhotoLoader and wraps it to 0 if the list is now shorter,
		// e.g. index 7 with 5 entries becomes 0.
		photoIndex = photoloader.getPhotoIndex();
		LogUtils.printLog("slidePhoto", "onResume " + entryAryList.size() + " photoIndex " + photoIndex + " show " + bFromShow);
		if(photoIndex >= entryAryList.size())
			photoIndex = 0;
		// For a search result the loaded list is the whole set, so its size is the total;
		// otherwise the loader's total is used.
		if (mSearchFocus) 
			totalPhotoCount = entryAryList.size();
		else
			totalPhotoCount = photoloader.getTotalPhotoCount();
		
		if(bFromShow){
			if(photoIndex < entryAryList.size()){
				// On displays with density 4 or more the image is decoded at the screen size
				// divided by 1.2, e.g. 1440 by 2560 becomes 1200 by 2133.
				if(displayDensity >= 4.0){
					ivAry[0].setImageFileByResolution(entryAryList.get(photoIndex), (int)(MainActivity.mScreenWidth/1.2), (int)(MainActivity.mScreenHeight/1.2), 0, R.drawable.photo_grid_default,completionListener);
				}else{
					// Only this first load passes completionListener, whose callback posts the
					// first tick after animPerTime.
					ivAry[0].setImageFileByResolution(entryAryList.get(photoIndex), MainActivity.mScreenWidth, MainActivity.mScreenHeight, 0, R.drawable.photo_grid_default, completionListener);
				}
				setNextPhoto();
			}
			if (getActivity().getActionBar() != null && getActivity().getActionBar().isShowing())
				getActivity().getActionBar().hide();
		} else {
			// Pager mode: refresh the pages, have the adapter fetch the current item and jump
			// there without a scroll animation.
			mSlidePagerAdapter.notifyDataSetChanged();
			LogUtils.printLog("slidePhoto", "setCurrentItem photoIndex:" + photoIndex);
			mSlidePagerAdapter.getData(photoIndex);
			mSlideViewPager.setCurrentItem(photoIndex, false);
			setTitle();
		}
		if (getActivity() != null) {
			CurrentMode.currentMode = 5;
			((MainActivity) getActivity()).refreshActionItems();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the pager's pages for the new configuration.
		mSlidePagerAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onPause() {
		super.onPause();
		// The show stops while paused. onResume loads the photo again and its completion restarts
		// the tick.
		thisView.removeCallbacks(animRunnable);
		if(mWakeLock.isHeld())
			mWakeLock.release();
		((MainActivity)getActivity()).refreshActionItems();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		thisView.removeCallbacks(animRunnable);
		if(mWakeLock.isHeld())
			mWakeLock.release();
	}

	/**
	 * Drops the entry at photoIndex, builds a fresh adapter from the remaining list and lowers the
	 * total by one. The same index then points to the entry that followed; if the removed entry
	 * was the last, the index equals the size and MainActivity's selection is left unchanged.
	 */
	public void refreshAdapter() {
		LogUtils.printLog("slidePhoto", "refreshAdapter " + photoIndex + " size " + entryAryList.size());
		if(entryAryList.size() > photoIndex)
			entryAryList.remove(photoIndex);
		mSlidePagerAdapter = new SlidePagerAdapter(mContext,mHandler);
		mSlideViewPager.setOnPageChangeListener(onPageChangeListener);
		mSlidePagerAdapter.setImageLoadingListener(mImageLoadingObject);
		mSlideViewPager.setAdapter(mSlidePagerAdapter);
		mSlidePagerAdapter.addData(entryAryList);
		mSlidePagerAdapter.notifyDataSetChanged();
		totalPhotoCount--;
		mSlideViewPager.setCurrentItem(photoIndex);
		setTitle();
		if(photoIndex < entryAryList.size()){
			((MainActivity)mContext).setSelectPhoto(entryAryList.get(photoIndex));
			((MainActivity)mContext).setPhotoShowAryList(entryAryList);
		}
	}
	public static void resetPhotoIndex() {
		photoIndex = 0;
	}
	private void setListener() {
		// Runs when a page request finishes: appends the new entries, takes the server's total and
		// moves the next start past this page, e.g. start 20 with page size 10 gives 30.
		onSlidePagingListCompleteListener = new ILFileService.OnPagingListCompleteListener() {
			@Override
			public void onComplete(ILItemNumInfo itemNumInfo,
					List<ILEntry> fileList, ILIError error) {
				if (error == null) {
					totalPhotoCount = itemNumInfo.response.totalNumberOfItems;
					
					mStartIndexItem = itemNumInfo.request.startIndex + LOAD_MORE_COUNT;
					
					for (ILEntry entry : fileList) {
						
						entryAryList.add(entry);
					}

					// 每次加更多都重新設slidePhotoList
					((MainActivity) mContext).setPhotoShowAryList(entryAryList);
					
					if(entryAryList.size() > 20) {
						LogUtils.printLog("slidePhoto", "onSlidePagingListCompleteListener " + entryAryList.size() +
							" startIndex " + itemNumInfo.request.startIndex + " name " + entryAryList.get(20).getName());
					}
					// The adapter is handed the whole list after each page, not only the new
					// entries.
					mSlidePagerAdapter.addData(entryAryList);
					mSlidePagerAdapter.notifyDataSetChanged();
				} else {
					
					
					// An ILError supplies its own text for the warning; any other error gets the
					// generic loading-failed message.
					if (error instanceof ILError)
						DialogFactory.showWarningDialog(mContext, error.toString());
						
					else
						DialogFactory.showErrorMessage(mContext.getResources().getString(R.string.ILMessageTipLoadingFail), 
								mContext);
				}
			}
		};
		
		onPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {
								
				// Stores the new position and mirrors it to PhotoLoader so onResume can restore
				// it.
				photoIndex = arg0;
				photoloader.setPhotoIndex(photoIndex);
								
				ILEntry mILEntry  = entryAryList.get(photoIndex);
				
				((MainActivity) getActivity()).setSelectPhoto(mILEntry);
				LogUtils.printLog("slidePhoto", "onPageSelected  photoIndex " + photoIndex + " size " + entryAryList.size() + " " +
						entryAryList.get(photoIndex).getName());
				mSlideViewPager.setCurrentItem(photoIndex);
				mSlidePagerAdapter.notifyDataSetChanged();
				mSlidePagerAdapter.getData(photoIndex);
				setTitle();
				
				// Prefetch only in pager mode, when exactly MIN_PRE_LOAD_COUNT entries remain and
				// the server reports more, e.g. 20 loaded, index 17 and total 45 request the next
				// page. The equality test fires once as the user approaches the end, not on every
				// later page.
				if (!bFromShow && (entryAryList.size() - photoIndex) == MIN_PRE_LOAD_COUNT && entryAryList.size() < totalPhotoCount) {
					LogUtils.printLog("slidePhoto", "onPageSelected index " + photoIndex + " " + entryAryList.size() + 
							" start " + mStartIndexItem);
					ILItemNumInfo itemNumInfo = getItemNumInfo(mStartIndexItem);
					pullMoreData(itemNumInfo);
				}
				
				
			}
		};
		
		// Tapping the slideshow stops the tick and releases the wake lock, then shows the pager at
		// the current slide and brings the action bar back.
		onAnimatorClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LogUtils.printLog("slidePhoto", "onAnimatorClick - " + photoIndex);
				thisView.removeCallbacks(animRunnable);
				if(mWakeLock.isHeld())
					mWakeLock.release();
				viewAnimator.setVisibility(View.INVISIBLE);
				mSlideViewPager.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mSlideViewPager.setCurrentItem(photoIndex,false);
				bFromShow = false;
				getActivity().getActionBar().show();
				CurrentMode.currentMode = 5;
				((MainActivity)getActivity()).refreshActionItems();
				setTitle();
			}
		};
		animationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Advances after each slide animation, and the pager follows without animation so
				// a tap lands on the same photo. setNextPhoto wraps past the end itself, and the
				// index wraps to 0 afterwards, e.g. with 5 entries index 4 goes to 5, then 0.
				photoIndex ++;
				photoloader.setPhotoIndex(photoIndex);
				mSlideViewPager.setCurrentItem(photoIndex, false);
				setNextPhoto();
				if(photoIndex >= entryAryList.size())
					photoIndex = 0;
			}
		};
	}

	/**
	 * Builds a page request for LOAD_MORE_COUNT entries starting at pStartIndex, ordered by the
	 * stored sort choice.
	 */
	public ILItemNumInfo getItemNumInfo(int pStartIndex) {
		LogUtils.printLog("slidePhoto", "getItemNumInfo " + pStartIndex + " sort " + sortPosition);
		ILItemNumInfo itemNumInfo = new ILItemNumInfo();
		
		itemNumInfo.request.startIndex = pStartIndex;
		itemNumInfo.request.numberOfItems = LOAD_MORE_COUNT;
		itemNumInfo.request.orderBy = ILUtil.sortUtil(sortPosition);
		
		return itemNumInfo;
	}
	
	/**
	 * One slideshow tick; through setAnimationPhoto it reposts itself, so the loop runs until
	 * removeCallbacks takes it off the queue.
	 */
	private Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			setAnimationPhoto();
			mWakeLock.acquire();
		}
	};
	private void setAnimationPhoto() {
		
		LogUtils.printLog("slidePhoto", "onPageSelected setAnimationPhoto - photoIndex " + photoIndex + " currentIndex " + 
				mStartIndexItem + " size " + entryAryList.size());
		AnimationWork.setAnimation(viewAnimator, animType, ANIM_DURATION, animationListener);
		thisView.postDelayed(animRunnable, animPerTime);
		// Same prefetch rule as in pager mode, checked once per tick.
		if ((entryAryList.size() - photoIndex) == MIN_PRE_LOAD_COUNT && entryAryList.size() < totalPhotoCount) {
			ILItemNumInfo itemNumInfo = getItemNumInfo(mStartIndexItem);
			pullMoreData(itemNumInfo);
		}
	}
	private ILImageView[] ivAry = new ILImageView[2];
	/**
	 * Restarts the timer when the first slide finishes loading, removing any pending tick first so
	 * only one stays queued.
	 */
	ILImageTask.OnCompleteListener completionListener = new ILImageTask.OnCompleteListener() {
		  @Override
		  public void onComplete(boolean gotBitmap) {
			  _gotBitmap = gotBitmap;
			  thisView.removeCallbacks(animRunnable);
			  thisView.postDelayed(animRunnable, animPerTime);
		  } 
		};
		 protected boolean _gotBitmap;
		 
	private void setNextPhoto() {
		
		// Loads the slide after the current one into the other image view, wrapping at the end,
		// e.g. with 5 entries index 4 loads entry 0.
		int nextPhotoIndex = photoIndex + 1;
		if(nextPhotoIndex >= entryAryList.size())
			nextPhotoIndex = 0;
		// alternate between the two image views of the animator
		imageViewIndex = (imageViewIndex == 0 ? 1:0);
		photoloader.setPhotoIndex(photoIndex);
		if(displayDensity >= 4.0){
			ivAry[imageViewIndex].setImageFileByResolution(entryAryList.get(nextPhotoIndex), (int)(MainActivity.mScreenWidth/1.2), (int)(MainActivity.mScreenHeight/1.2), 0, R.drawable.photo_grid_default,null);
		}else{
			ivAry[imageViewIndex].setImageFileByResolution(entryAryList.get(nextPhotoIndex), MainActivity.mScreenWidth, MainActivity.mScreenHeight, 0, R.drawable.photo_grid_default, null);
		}
		
		LogUtils.printLog("slidePhoto", "setNextPhoto " + nextPhotoIndex);
	}
	private void setTitle() {
		if(getActivity() != null){
		// The title is the resource text followed by a 1-based position, e.g. index 2 with total
		// 45 appends " 3 of 45".
		String currentTitle = ((MainActivity) getActivity()).getResources()
				.getString(R.string.ILMessageCodeUILayoutPhotos)
				+ String.format(" %d of %d", photoIndex+1, totalPhotoCount);

		MainActivity actvt = (MainActivity) getActivity();
		
		if (actvt != null) {
			ActionBar actionBar = actvt.getActionBar();
			actionBar.setTitle(currentTitle);
		}
		}
	}

	/**
	 * Results arrive later in onSlidePagingListCompleteListener.
	 */
	private void pullMoreData(ILItemNumInfo itemNumInfo) {
		LogUtils.printLog("slidePhoto", "onPageSelected pullMoreData");
		mFileRoot.listPhotoWithPage(itemNumInfo,
				onSlidePagingListCompleteListener);
	}
	
	private void initVariable(Context context, Handler handler, ILFileService fileRoot) {
		// PhotoLoader comes from getInstance, so the saved index and total are shared across
		// fragment instances.
		if(photoloader == null)
			photoloader = PhotoLoader.getInstance();
		mFileRoot = fileRoot;
		mContext = context;
		mHandler = handler;
		// Each construction starts from an empty list and a new adapter.
		entryAryList = new ArrayList<ILEntry>();
		mImageLoadingObject = new ImageListenObject();
		mSlidePagerAdapter = new SlidePagerAdapter(context, handler);
		
		
		if (mFileRoot instanceof ILLocalFileService) {
			LOAD_MORE_COUNT = 1000;
		}
	}
	private void setScreenPowerWake() {
		PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Lock Tag");
		// acquired on every slide, so a single release must free it
		mWakeLock.setReferenceCounted(false);
	}
	
	/**
	 * Replaces the loaded entries and sets the next page start to the list size. The list needs at
	 * least one entry, because the log line reads element 0. searchFocus marks the list as
	 * complete, which onResume uses for the total.
	 */
	public void setPhotoEntryList(ArrayList<ILEntry> photoEntryAryList, 
			boolean searchFocus) {
		mSearchFocus = searchFocus;
		LogUtils.printLog("slidePhoto", "setPhotoEntryAryList first entry:" + photoEntryAryList.get(0).getName() + " " + mSearchFocus);
		
		entryAryList.clear();
		entryAryList.addAll(photoEntryAryList);	
		
		mSlidePagerAdapter.addData(entryAryList);
		mSlidePagerAdapter.notifyDataSetChanged();
		mStartIndexItem = entryAryList.size();
	}

	/**
	 * Given to the adapter so its image loads can show the progress bar and hide it when they
	 * finish.
	 */
	private class ImageListenObject implements ImageLoadingListener {

		@Override
		public void startLoading() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete() {
			mProgressBar.setVisibility(View.GONE);
		}
		
	}

}
