package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Drawer toggle of the framework action bar: the home button shows the drawer image and opens or
 * closes the drawer. onDrawerOpening is called when a closed drawer starts to move.
 */
public class DDrawerListener implements DrawerLayout.DrawerListener {
	private final Activity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final Drawable mDrawerImage;
	private final int mOpenDescRes;
	private final int mCloseDescRes;
	private boolean mDrawerIndicatorEnabled = true;
	private int mLastDrawerState = DrawerLayout.STATE_IDLE;

	public DDrawerListener(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDescRes, int closeDescRes) {
		mActivity = activity;
		mDrawerLayout = drawerLayout;
		mDrawerImage = activity.getResources().getDrawable(drawerImageRes);
		mOpenDescRes = openDescRes;
		mCloseDescRes = closeDescRes;
	}

	/**
	 * Hook for subclasses: the drawer starts to open.
	 */
	public void onDrawerOpening() {
	}

	/**
	 * Puts the action bar's home indicator in line with the drawer's open or closed state.
	 */
	public void syncState() {
		if (mDrawerIndicatorEnabled) {
			setActionBarUpIndicator(mDrawerImage,
					mDrawerLayout.isDrawerOpen(GravityCompat.START) ? mCloseDescRes : mOpenDescRes);
		}
	}

	/**
	 * false puts back the theme's up arrow (detail screens), true the drawer image.
	 */
	public void setDrawerIndicatorEnabled(boolean enable) {
		if (enable != mDrawerIndicatorEnabled) {
			mDrawerIndicatorEnabled = enable;
			if (enable) {
				syncState();
			} else {
				setActionBarUpIndicator(null, 0);
			}
		}
	}

	public boolean isDrawerIndicatorEnabled() {
		return mDrawerIndicatorEnabled;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	/**
	 * Toggles the drawer for the home item while the drawer image is shown.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home && mDrawerIndicatorEnabled) {
			if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return false;
	}

	/**
	 * A null drawable is the theme's up arrow; contentDescRes 0 is the default description.
	 */
	void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(upDrawable);
			actionBar.setHomeActionContentDescription(contentDescRes);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (mDrawerIndicatorEnabled) {
			setActionBarUpIndicator(mDrawerImage, mCloseDescRes);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if (mDrawerIndicatorEnabled) {
			setActionBarUpIndicator(mDrawerImage, mOpenDescRes);
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// Leaving the idle state while closed is the start of opening.
		if (mLastDrawerState == DrawerLayout.STATE_IDLE && newState != DrawerLayout.STATE_IDLE
				&& !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			onDrawerOpening();
		}
		mLastDrawerState = newState;
	}
}
