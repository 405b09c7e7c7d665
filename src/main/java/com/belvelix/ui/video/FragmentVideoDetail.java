/*
 * Fragment whose view is a single text view, built in code, showing the videos string. The second
 * constructor stores a context and a handler, but onCreateView reads neither of them.
 */
package com.belvelix.ui.video;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelix.imationlink.R;

/**
 * The video detail screen (CurrentMode.VIDEO_DETAIL). It is given no entry, so it shows only its
 * title.
 */
public class FragmentVideoDetail extends Fragment {
	private Context mContext;
	private Handler mHandler;

	/**
	 * Public no-argument constructor used by the platform when it re-creates the fragment;
	 * mContext and mHandler stay null in that case.
	 */
	public FragmentVideoDetail() {
	}

	public FragmentVideoDetail(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view takes its context from the inflater, so it does not depend on the stored
		// fields.
		TextView view = new TextView(inflater.getContext());
		view.setText(R.string.ILMessageCodeUILayoutVideos);
		return view;
	}
}
