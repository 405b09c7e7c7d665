/*
 * Drives a slideshow settings screen whose single ListView switches between three contents: a
 * two-row summary of the chosen transition and per-slide time, the list of transitions, and the
 * list of durations. Tapping a summary row opens the matching choice list. Tapping a choice stores
 * its position in MySharedPreferences and returns to the summary, and Back in a choice list also
 * returns to the summary. The start button maps the stored positions into ANIM_TYPES and
 * DURATION_TIMES and asks MainActivity to play them. The static texts and titles are filled by
 * init, which must run before setListState reads them.
 */
package com.belvelix.ui.photo;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.photo.AnimationWork.Type;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

public class FragmentSlideShow extends Fragment {

	// display texts of the selectable items
	public static String[] ANIM_ITEMS = null;
	/**
	 * Static, so every instance shares the texts last loaded by init; a position in these arrays
	 * is also the index into ANIM_TYPES or DURATION_TIMES, so their order must match those arrays.
	 */
	public static String[] DURATION_ITEMS = null;

	// key to save data in sharedPreference
	private final String SP_PREF_DATA = "SP_PREF_DATA";
	private final String SP_KEY_ANIM = "SP_KEY_ANIM";
	private final String SP_KEY_DURATION = "SP_KEY_DURATION";

	private Context mContext;
	private LinearLayout mTitle;
	private PhotoSlideAdapter mSlideAdapter;
	private ListView mListView;
	private OnItemClickListener onItemClickListener;
	private Button btn_startslideshow;

	/**
	 * Static and written only through setPhotoMode; the start button acts only when it holds 1, 3,
	 * 5 or 44.
	 */
	private static int photoMode;

	public static String ANIM_LIST_NAME = null;
	public static String DURATION_LIST_NAME = null;

	/**
	 * Positions chosen in the choice lists and kept in preferences; each indexes both a text array
	 * and ANIM_TYPES or DURATION_TIMES.
	 */
	private int currentAnimIndex;
	private int currentDurationIndex;

	private final int ANIM_INDEX = 0;
	private final int DURATION_INDEX = 1;

	public enum ListState {
		NORMAL, DURATION, ANIM
	};

	/**
	 * Which content the list shows; onResume, item clicks and the Back key all branch on it.
	 */
	private ListState mListState = ListState.NORMAL;

	public static final Type[] ANIM_TYPES = { Type.FLIP_LEFT,
			Type.FLIP_RIGHT, Type.SCROLL_UP, Type.SCROLL_DOWN };
	public static final int[] DURATION_TIMES = { 2, 3, 5, 10, 20 };

	/**
	 * Both constructors create the item click listener that onCreateView attaches; this one leaves
	 * init to onCreateView, which detects it by mContext still being null.
	 */
	public FragmentSlideShow() {
		setListener();
	}

	public FragmentSlideShow(Context context) {
		setListener();
		init(context);
	}

	private void init(Context context) {
		ANIM_ITEMS = context.getResources().getStringArray(
				R.array.ILMessageCodeUILayoutAnimationItems);
		DURATION_ITEMS = context.getResources().getStringArray(
				R.array.ILMessageCodeUILayoutDurationItems);
		ANIM_LIST_NAME = context.getResources().getString(R.string.ILMessageCodeUILayoutSlideshowTransitions);
		DURATION_LIST_NAME = context.getResources().getString(R.string.ILMessageCodeUILayoutSlideshowEachSlide);
		mSlideAdapter = new PhotoSlideAdapter(context);
		mContext = context;
		// ANIM_INDEX and DURATION_INDEX are passed as the second argument; used as defaults, 0
		// picks FLIP_LEFT and 1 picks DURATION_TIMES[1] = 3 seconds.
		currentAnimIndex = MySharedPreferences.getIntData(SP_KEY_ANIM,
				ANIM_INDEX);
		currentDurationIndex = (MySharedPreferences.getIntData(SP_KEY_DURATION,
				DURATION_INDEX));
		LogUtils.printLog("onSlideShow", "animation "+ currentAnimIndex +" duration "+currentDurationIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment built with the no-argument constructor has not been initialised yet, so the
		// activity supplies the context here before setListState reads the arrays and the adapter.
		if (mContext == null) {
			init(getActivity());
		}
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_photo_slideshow,
				container, false);
		mTitle = (LinearLayout) view.findViewById(R.id.titlebar);
		if (mTitle != null) {
			mTitle.setVisibility(View.GONE);
		}

		btn_startslideshow = (Button) view.findViewById(R.id.startslideshow);
		btn_startslideshow.setOnClickListener(onStartClick);
		mListView = (ListView) view.findViewById(R.id.photolistview);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setAdapter(mSlideAdapter);

		// Must come after the start button is found, since the summary state sets its visibility.
		setListState(ListState.NORMAL);

		// The root view has to be focusable and focused for keydownListener to receive the Back
		// key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(keydownListener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		CurrentMode.currentMode = 45;
		((MainActivity) getActivity()).refreshActionItems();
		// The Photos title is restored only on the summary, so an open choice list keeps the title
		// set when it was opened.
		if(mListState == ListState.NORMAL)
		{
			((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.ILMessageCodeUILayoutPhotos));
			((MainActivity) getActivity()).changeActionBarHomeButton(false);
		}
	}

	private void setListener() {
		onItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				setItemClick(position);

			}
		};
	}

	private OnClickListener onStartClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			LogUtils.printApplauseLog("Photos Start SlideShow", "Photos Start SlideShow");
			// A stored position beyond ANIM_TYPES (4 entries) or DURATION_TIMES (5 entries) would
			// throw here, so the choice lists must not be longer than these arrays.
			Type animType = ANIM_TYPES[currentAnimIndex];
			int second = DURATION_TIMES[currentDurationIndex];

			PhotoLoader photoLoader = PhotoLoader.getInstance();

			// With no photos a warning is shown instead; with photos but any other mode nothing
			// happens.
			if (photoLoader.getTotalPhotoCount() > 0) {
				if (photoMode == 1 || photoMode == 3 || photoMode == 5 || photoMode == 44) {
					((MainActivity) getActivity()).setPhotoShow(animType,
							second);
				}
			} else {
				DialogFactory.showWarningDialog(mContext,
						mContext.getString(R.string.ILMessageCodeUILayoutSlideShowNoPhoto));
			}

		}
	};

	private void setItemClick(int position) {
		if (this.mListState == ListState.NORMAL) {
			// The button stays hidden while a choice list is open; positions past 1 change nothing
			// else.
			btn_startslideshow.setVisibility(View.GONE);
			if (position == 0) {
				this.setListState(ListState.ANIM);
				((MainActivity) getActivity()).setActionBarTitle(ANIM_LIST_NAME);
				((MainActivity) getActivity()).changeActionBarHomeButton(false);
			} else if (position == 1) {
				this.setListState(ListState.DURATION);
				((MainActivity) getActivity()).setActionBarTitle(DURATION_LIST_NAME);
				((MainActivity) getActivity()).changeActionBarHomeButton(false);
			}
		} else if (this.mListState == ListState.ANIM) {
			((MainActivity) getActivity()).changeActionBarHomeButton(false);
			((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.ILMessageCodeUILayoutPhotos));
			// The clicked row position becomes the stored index directly; for example, tapping the
			// third duration stores 2, which gives 5 seconds.
			currentAnimIndex = position;
			MySharedPreferences.setIntData(SP_KEY_ANIM, currentAnimIndex);
			LogUtils.printLog("onSlideShow", "setanimation "+ MySharedPreferences.getIntData(SP_KEY_ANIM, 0));
			this.setListState(ListState.NORMAL);
			btn_startslideshow.setVisibility(View.VISIBLE);
		} else if (this.mListState == ListState.DURATION) {
			((MainActivity) getActivity()).changeActionBarHomeButton(false);
			((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.ILMessageCodeUILayoutPhotos));
			currentDurationIndex = position;
			MySharedPreferences
					.setIntData(SP_KEY_DURATION, currentDurationIndex);
			LogUtils.printLog("onSlideShow", "setduration "+ MySharedPreferences.getIntData(SP_KEY_DURATION, 0));
			this.setListState(ListState.NORMAL);
			btn_startslideshow.setVisibility(View.VISIBLE);
		}

	}

	/***********
	 * key listener
	 *******************/
	private View.OnKeyListener keydownListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only Back is handled: on the summary it returns false so the event goes on to the
			// activity, while in a choice list it goes back to the summary and consumes the event.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (FragmentSlideShow.this.mListState == ListState.NORMAL) {
					btn_startslideshow.setVisibility(View.VISIBLE);
					return false;
				} else {
					FragmentSlideShow.this.setListState(ListState.NORMAL);
					((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.ILMessageCodeUILayoutPhotos));
					btn_startslideshow.setVisibility(View.VISIBLE);
					return true;
				}
			}

			return false;
		}
	};

	// --------------------------------list status--------------------------------

	public void setListState(ListState state) {
		mListState = state;

		String[] items = null;

		if (state == ListState.NORMAL) {

			// Each summary row is the list title and the current choice joined by a comma.
			items = new String[] {
					ANIM_LIST_NAME + "," + ANIM_ITEMS[currentAnimIndex],
					DURATION_LIST_NAME + ","
							+ DURATION_ITEMS[currentDurationIndex] };
			btn_startslideshow.setVisibility(View.VISIBLE);
			LogUtils.printApplauseLog("Photos in slideSetting page", "Photos in slideSetting page");
		} else if (state == ListState.ANIM) {
			items = ANIM_ITEMS;
			LogUtils.printApplauseLog("Photos Change Transition", "Photos Change Transition");
		} else if (state == ListState.DURATION) {
			items = DURATION_ITEMS;
			LogUtils.printApplauseLog("Photos Change Play Each Slide", "Photos Change Play Each Slide");
		}

		// The adapter receives the state along with the items and is then told to redraw.
		mSlideAdapter.setData(state, items);
		mSlideAdapter.notifyDataSetChanged();
	}

	public ListState getListState() {
		return mListState;
	}

	/**
	 * Static, so the mode set here applies to the start button of any instance.
	 */
	public static void setPhotoMode(int mode) {
		photoMode = mode;
	}
}
