package com.belvelix.ui.photo;

import android.content.Context;

import com.belvelix.component.imageview.ILImageView;

/**
 * One page of the full-screen photo pager.
 */
public class SlideImageView extends ILImageView {

	public SlideImageView(Context context) {
		super(context);
	}
}
