package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.imationlink.R;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.files.FragmentListFilesV2;
import com.belvelix.ui.music.FragmentMusicArtistAlbumDetail;
import com.belvelix.ui.music.FragmentMusicGenreDetail;
import com.belvelix.ui.music.FragmentMusicPlayListDetail;
import com.belvelix.ui.music.TabsPagerAdapter;
import com.belvelix.ui.photo.FragmentGridPhoto;
import com.belvelix.ui.photo.FragmentListPhoto;
import com.belvelix.ui.photo.FragmentSlideShow;
import com.belvelix.ui.usbmetadata.MetaDataService;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity  implements NavigationDrawerFragment.NavigationDrawerCallbacks,ActionBar.TabListener 
{
	private static Context mContext;

	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	private boolean actionbarIcon = false;
	private static NavigationDrawerFragment mNavigationDrawerFragment;

	private Fragment mFragment;
	private static TabsPagerAdapter mViewPagerAdapter;
	private static int serialNumber = 0;
	private ArrayList<String> mBackStackAryList;
	private ArrayList<Fragment> mFileInstanceAryList;
	private ArrayList<Fragment> mFilesServerInstanceAryList;

	public static int mMusicCurrentPageSelected = 0;
	private ArrayList<String> mActionBarTitleAryLsit;
	private String mBackStackName;

	private ILFolder mCurrentFolder;
	private ILNetFolder mCurrentNetFolder;
	
	private ArrayList<ILFolder> mCurrentFolderAryList;
	private ArrayList<ILNetFolder> mCurrentServerFolderAryList;
	private ArrayList<String> mArrayList;
	private	Fragment slideFragment;
	private static List<ILEntry> mSrcOperateAryList;//restore select operate items
	protected boolean _backKey;
	protected boolean dialogOnTouch;

	private   ListPopupWindowAdapter  mListPopupWindowAdapter;

	private ILSharePopupWindow listPopupWindow;
	private FileOperateHelper.ILOperateMode operateMode;

	ListPopupWindowAdapter.ListPopUpWindowCallBack listClickCallBack = new ListPopupWindowAdapter.ListPopUpWindowCallBack() {

		@Override
		public void setListSelected(int position) {

			// Any item selected through this callback only closes the popup.
			listPopupWindow.dismiss();

		}
	};




	private void doUnplug() {
		Intent intentPlay = new Intent(mContext, MetaDataService.class);
		intentPlay.putExtra("metaservice.command",
				8);
		// This calls the service singleton's onStartCommand directly, so the command runs on the
		// caller's thread without going through startService.
		MetaDataService.getInstance().onStartCommand(intentPlay, 0, 0);
	}

	@Override
	public void onChangeViewMode(int photosListviewSelector) {
		// The back stack is emptied before switching between grid and list views. An unrecognised
		// selector re-adds the previous mFragment.
		clearAllBackStack();
		if (photosListviewSelector == R.drawable.photos_gridview_selector) {
			mFragment = new FragmentGridPhoto(this, mHandler,
					FileRoot.getFileRoot());
		} else if (photosListviewSelector == R.drawable.photos_listview_selector) {
			mFragment = new FragmentListPhoto(this, mHandler,
					FileRoot.getFileRoot());
		}
		replaceFragment(mFragment);

	}

	public void doCreateTable() {
		ILServiceProfileDAO.createTable(getApplicationContext());
	}


	private void replaceFragment(Fragment fragment) {

		Bundle bundleArgs = new Bundle();
		// The static counter goes up even when fragment is null, so tags can skip numbers. The
		// first call tags the fragment "1", the next "2".
		serialNumber++;
		bundleArgs.putInt("STACKNAME", serialNumber);
		int serialNumber;
		if (fragment != null) {
			fragment.setArguments(bundleArgs);
			serialNumber = fragment.getArguments().getInt("STACKNAME");

			mBackStackName = String.valueOf(serialNumber);
			mBackStackAryList.add(mBackStackName);

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			// The tag is the serial number as a string, the same value recorded in
			// mBackStackAryList.
			transaction.replace(R.id.container, fragment, mBackStackName);
			// Entries go on the stack unnamed, so only the tag identifies a fragment.
			transaction.addToBackStack(null);
			transaction.commit();
		}
			
	}

	@Override
	public void onCreatePopupWindows(View view) {

		mArrayList.clear();

		String[] fileActions = getResources().getStringArray(
				R.array.ILMessageCodeUILayoutFileAction);

		for (String item : fileActions) {
			mArrayList.add(item);
		}
		// The popup height is half the screen height in portrait and two thirds in landscape. For
		// example, 1920 gives 960, and 1080 gives 720.
		if(mScreenWidth<mScreenHeight){
			mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList, getApplicationContext(),mScreenHeight/2,listClickCallBack);
		}else{
			mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList, getApplicationContext(),mScreenHeight*2/3,listClickCallBack);
		}
		mListPopupWindowAdapter.setMode(1);
		listPopupWindow = new ILSharePopupWindow(this);
		listPopupWindow.setAdapter(mListPopupWindowAdapter);

		// Sharing targets are filtered against the current selection before the popup is shown.
		listPopupWindow.blockSocialMedia(mSrcOperateAryList);
		listPopupWindow.show();

        // The list view is configured after show(), presumably because it exists only once the
        // popup is displayed.
        listPopupWindow.getListView().setFastScrollEnabled(true);
		listPopupWindow.getListView().setDivider(null);
		listPopupWindow.getListView().setItemsCanFocus(false);

		listPopupWindow
				.getListView()
				.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View itemView, int position, long id) {

								String packageName = null;
								String errorMsg = null;

								// Copy and move first store the mode, then open the drive dialog.
								// Every other position shares the selection. Position 2 passes an
								// empty package name, and a position above 7 would pass null for
								// both values.
								if (position == 0) {
									operateMode = FileOperateHelper.ILOperateMode.COPY;

								} else if (position == 1) {
									operateMode = FileOperateHelper.ILOperateMode.MOVE;
								}
								switch (position) {
									case 0://copy
										showDriveSelectDialog();
										break;
									case 1://move
										showDriveSelectDialog();
										break;
									case 2:
										packageName = "";
										errorMsg = "";
										break;
									case 3://fb
										packageName = "com.facebook.katana";
										errorMsg = getResources().getString(R.string.ILMessageTipFacebook);
										break;
									case 4://twitter
										packageName = "com.twitter.android";
										errorMsg = getResources().getString(R.string.ILMessageTipTwitter);
										break;
									case 5: // dropbox
										packageName = "com.dropbox.android";
										errorMsg = getResources().getString(R.string.ILMessageTipDropbox);
										break;

									case 6://googledrive
										packageName = "com.google.android.apps.docs";
										errorMsg = getResources().getString(R.string.ILMessageTipGoogleDrive);
										break;

									case 7:// onedrive
										packageName = "com.microsoft.skydrive";
										errorMsg = getResources().getString(R.string.ILMessageTipOneDrive);
										break;

								}

								if (position != 2 && position != 0
										&& position != 1) {
									shareToOtherApp(packageName, errorMsg,
											mSrcOperateAryList);
								} else if (position==2){
									shareToOtherApp(packageName, errorMsg,
											mSrcOperateAryList);
								}

								listPopupWindow.dismiss();
							}

						});

	}

	@Override
	public void onCreatePopupWindowsForSort(View view) {

		mArrayList.clear();

		String[] fileActions;
		if(FileRoot.getPrimaryType().toString().contains(getResources().getString(R.string.ILMessageCodeUILayoutFiles))) {
		 fileActions = mContext.getResources().getStringArray(R.array.ILMessageCodeUILayoutPhotoSortItems);
	}else {
			fileActions = mContext.getResources().getStringArray(R.array.ILMessageCodeUILayoutFileSortItems);
		}

		for (String item : fileActions) {
			mArrayList.add(item);
		}
		ILSortStrategy sortCallBack = new ILSortStrategy() {

			@Override
			public void sort(int position) {
				sortFileList(position);
			}

		};
		SortStrategyContext sort = null;
		// Modes 15 and 28 use file sorting, and 1 and 3 use photo sorting. In any other mode
		// nothing is sorted. Position 0 is applied at once.
		if(CurrentMode.currentMode == 15||CurrentMode.currentMode == 28){
			sort = new SortStrategyContext(new FileSortStrategy(mContext, sortCallBack));
		}else if(CurrentMode.currentMode == 1
				||CurrentMode.currentMode == 3){
			sort = new SortStrategyContext(new PhotoSortStrategy(mContext, sortCallBack));
		}

		if(sort!= null){
			sort.sortFiles(0);
		}

		LogUtils.printLog("sort", "sort");
	
	}

	
	@Override
	public void onBackPressed() {
		LogUtils.printLog("actionbar", "onBackPressed() "+CurrentMode.currentMode);
		if(ILUtil.BACKENABLE) {
			int backCount = getFragmentManager().getBackStackEntryCount();
			getActionBar().show();
			// in slideshow mode, leave the duration/animation list first
			if (CurrentMode.currentMode == 45
					&& (slideFragment instanceof FragmentSlideShow)
					&& (((FragmentSlideShow) slideFragment)
					.getListState()
					.toString()
					.equals(FragmentSlideShow.ListState.DURATION
							.toString())
					|| ((FragmentSlideShow) slideFragment)
					.getListState()
					.toString()
					.equals(FragmentSlideShow.ListState.ANIM
							.toString()))) {
				((FragmentSlideShow) slideFragment)
						.setListState(FragmentSlideShow.ListState.NORMAL);
				setActionBarTitle(getResources().getString(
						R.string.ILMessageCodeUILayoutPhotos));
			} else {
				if (mFragment instanceof FragmentListFilesV2) {

					LogUtils.printLog("MainActivity", "OnBackPressed");
					FragmentListFilesV2 fragmentFile = (FragmentListFilesV2) mFragment;

					// Folder-level back inside the file list runs before any fragment is popped,
					// so one press climbs one folder, not one screen.
					if (fragmentFile.hasParentFolder()) {
						fragmentFile.toParentFolder();
						return;
					}
				}
				// A back-stack depth above 2 switches the home button to the back arrow; 2 or
				// fewer restores the drawer icon. backCount is read before anything is popped.
				if(getFragmentManager() == null||backCount > 2) {
					changeActionBarHomeButton(false);
				}
				else {
					changeActionBarHomeButton(true);
				}
				// For music detail fragments only the title is reset. Nothing is popped, and the
				// parallel lists are not trimmed.
				if (FileRoot.getPrimaryType() != null && FileRoot.getPrimaryType().toString().contains(ILPrimaryType.Music.toString())
						&& (mFragment instanceof FragmentMusicGenreDetail
						|| mFragment instanceof FragmentMusicArtistAlbumDetail
						|| mFragment instanceof FragmentMusicPlayListDetail)) {
					setActionBarTitle(getResources().getString(R.string.ILMessageCodeUILayoutMusic));

				}else if (backCount > 1&&getFragmentManager() != null) {
					// Each pop trims one entry from every parallel list below (folders, server
					// folders, fragment instances, titles), so they stay as deep as the back
					// stack. An empty list leaves its current value null or its title unchanged.
					getFragmentManager().popBackStackImmediate();

					FragmentTransaction tansaction = getFragmentManager()
							.beginTransaction();
					tansaction.commit();

					if (mCurrentFolderAryList.size() > 0) {
						mCurrentFolderAryList.remove(mCurrentFolderAryList
								.size() - 1);
					}
					if (mCurrentFolderAryList.size() > 0) {
						mCurrentFolder = mCurrentFolderAryList
								.get(mCurrentFolderAryList.size() - 1);
					} else {
						mCurrentFolder = null;
					}

					if (mCurrentServerFolderAryList.size() > 0) {
						mCurrentServerFolderAryList
								.remove(mCurrentServerFolderAryList.size() - 1);
					}
					if (mCurrentServerFolderAryList.size() > 0) {
						mCurrentNetFolder = mCurrentServerFolderAryList
								.get(mCurrentServerFolderAryList.size() - 1);
					} else {
						mCurrentNetFolder = null;
					}

					if (mFileInstanceAryList.size() > 0) {
						mFileInstanceAryList
								.remove(mFileInstanceAryList.size() - 1);
					}
					if (mFilesServerInstanceAryList.size() > 0) {
						mFilesServerInstanceAryList
								.remove(mFilesServerInstanceAryList.size() - 1);
					}

					mNavigationDrawerFragment
							.setCurrentLocalFolder(mCurrentFolder);
					mNavigationDrawerFragment
							.setCurrentNetFolder(mCurrentNetFolder);
					if (mCurrentFolder != null) {
						ToastMessage.showToastMessage(this,
								mCurrentFolder.getName());
					}
					mNavigationDrawerFragment.updateActionBarMenuIcon();
					if (mActionBarTitleAryLsit.size() > 0) {
						mActionBarTitleAryLsit
								.remove(mActionBarTitleAryLsit.size() - 1);
						// After removing the top title, the new last entry is shown. If the list
						// has just emptied, the title stays as it was.
						if (mActionBarTitleAryLsit.size() > 0) {
							setActionBarTitle(mActionBarTitleAryLsit
									.get(mActionBarTitleAryLsit.size() - 1));
						}
					}

				} else {
					// With one screen or none on the back stack, back opens the drawer instead of
					// leaving the activity.
					LogUtils.printLog("opendrawer", "opendrawer");
					if (mNavigationDrawerFragment != null
							&& !mNavigationDrawerFragment.isDrawerOpen()) {
						mNavigationDrawerFragment.openDrawer(mNavigationDrawerFragment.isDrawerOpen());
					}
				}
			}
		}
		
	}

	private void changeToMusicFragment() {

		LogUtils.printLog("actionbar", "changeToMusicFragment ");
		mFragment = null;
		mViewPagerAdapter = new TabsPagerAdapter(this,
				getSupportFragmentManager(), mHandler, FileRoot.getFileRoot());

		// Only page 3 resets the mode to 13 and drops the last pushed title.
		if (mMusicCurrentPageSelected == 3) {
			CurrentMode.currentMode = 13;
			mNavigationDrawerFragment.updateActionBarMenuIcon();
			setActionBarTitle(getResources().getString(
					R.string.ILMessageCodeUILayoutMusic));
			if(mActionBarTitleAryLsit.size()  > 0) {
				mActionBarTitleAryLsit.remove(mActionBarTitleAryLsit.size() - 1);
			}
		}


	}




	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.printLog("MainActivity", "onRestoreInstanceState "+getActionBar().getSelectedNavigationIndex());
	}
	
	/**
	 * This only logs, and super is not called here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        LogUtils.printLog("MainActivity", "onSaveInstanceState "+getActionBar().getSelectedNavigationIndex());
	}
	
	public void setActionBarTitle(String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
	}
	
	public void changeActionBarHomeButton(boolean flag) {
		LogUtils.printLog("actionbar", "changeActionBarHomeButton "+CurrentMode.currentMode);
		ActionBar actionBar = getActionBar();
		
		
		// The framework's internal "up" view id is looked up by name. A result of 0 means it is
		// absent, and the icon is then left alone.
		int upId = Resources.getSystem().getIdentifier("up", "id",
				"android");
		if (flag) {
			// The chosen state is stored under "homebutton" whether or not the up view is found.
			MySharedPreferences.setBooleanData("homebutton", true);
		if (upId > 0) {
			ImageView up = (ImageView) findViewById(upId);

			up.setImageResource(R.drawable.side_menu_normal);

				up.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mNavigationDrawerFragment
								.openDrawer(mNavigationDrawerFragment
										.isDrawerOpen());
					}
				});
			}

		actionBar.setHomeButtonEnabled(true);
			LogUtils.printLog("actionbar", "changeActionBarHomeButton1 "+CurrentMode.currentMode);
		} else {
			MySharedPreferences.setBooleanData("homebutton", false);
		if (upId > 0) {
			ImageView up = (ImageView) findViewById(upId);

			up.setImageResource(R.drawable.back);
			
			// In back-arrow mode a click on the icon does nothing.
			up.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					}
				});
				
			}

		}
	}
				
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hand = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(ILUtil.BACKENABLE) {
				_backKey = true;

				if (mNavigationDrawerFragment != null) {

					if (mNavigationDrawerFragment.isDrawerOpen()) {
						final MyEditDialog warEditDialog = new MyEditDialog(mContext, null);
						warEditDialog.setMessageComboundImage(R.drawable.backkey);

						warEditDialog.setMessageSingleLine(false);
						warEditDialog.hideButton();

						warEditDialog.setTitle(mContext.getResources().getString(R.string.ILMessageTipWarning));
						warEditDialog.setOneEditVisibility(false);
						warEditDialog.setCanceledOnTouchOutside(true);


						warEditDialog.setOnTouchEvent(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {

								LogUtils.printLog("onTouch", "onTouch");
								dialogOnTouch = true;
								return false;
							}
						});

						// cancelling the dialog without touching it closes the app
						warEditDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								LogUtils.printLog("onCancel", "onCancel " + _backKey);

								// Cancelling without touching the dialog, such as with a second
								// back press, finishes the activity. A touch marks the cancel as
								// deliberate, and the flag resets after every cancel.
								if (dialogOnTouch == false) {
									finish();
								}

								dialogOnTouch = false;
							}
						});

						warEditDialog.show();
					}
				}

				actionbarIcon = false;

				if (getActionBar() != null && getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
					getActionBar().setNavigationMode(
							ActionBar.NAVIGATION_MODE_STANDARD);
				// These return before super.onKeyDown, so the activity's default back handling
				// never runs for music detail screens.
				if ((mFragment != null) && (mFragment instanceof FragmentMusicGenreDetail
						|| mFragment instanceof FragmentMusicArtistAlbumDetail
						|| mFragment instanceof FragmentMusicPlayListDetail)) {
					invalidateOptionsMenu();
					return hand;
				}
			}else{
				// With back disabled the key is swallowed: false is returned without calling
				// super.
				return  hand;
			}
		}
		hand = super.onKeyDown(keyCode, event);
		return hand;
	
	}
	
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		// The alpha byte is ff, so the action bar background is opaque.
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff242528));
		// A transparent drawable hides the action bar icon while keeping its slot.
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
	}
	
	private void changeActionBarTextSize() {

		// The title view is found through the framework's id, and the method does nothing when
		// that id or view is missing.
		final int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");

		if (actionBarTitleId > 0) {

			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {

				title.setTextColor(Color.WHITE);
				// Text size is in scaled pixels, so it follows the user's font-size setting.
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				title.setTypeface(null, Typeface.BOLD);

				LogUtils.printLog("title", "title");

			}
		}
	}

}
