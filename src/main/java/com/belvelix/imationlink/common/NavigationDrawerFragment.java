/*
 * Builds and drives the app's side drawer: a flat NLevelItem list in which each group row (Local,
 * USB, Setting) is followed by its device, module and settings rows, shown through NLevelAdapter
 * and expanded or collapsed by toggling. A row click records the selection in selectingItem, sets
 * CurrentMode.currentMode from the row text, closes the drawer for module rows and reports group,
 * parent and text to the host through NavigationDrawerCallbacks. While no USB file service is
 * known, usbListenerHandler polls for one every two seconds and rebuilds the menu once it appears.
 * The drawer also holds a now-playing panel that sends BK_CMD bundles through ILPlayerMgr and
 * redraws from player callbacks, plus delete, playlist and search handlers behind the action bar
 * menu. onAttach must run before onCreateView, which reads localDeviceItem, and setUp must be
 * called with the DrawerLayout before any method that opens, closes or configures the drawer.
 */
package com.belvelix.imationlink.common;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.dao.ILPlayListInfo;
import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.dao.ILPlayListSongs;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.manager.ILPlayerMgr;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.ui.music.MusicService;
import com.belvelix.ui.usbmetadata.MetaDataService;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class NavigationDrawerFragment extends Fragment {

	/**
	 * Bundle key under which onSaveInstanceState stores mCurrentSelectedPosition and onCreate
	 * reads it back.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Default SharedPreferences key that becomes true on the first drawer open; while it is false
	 * and nothing was restored, setUp opens the drawer a second time.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	/**
	 * Module ids match the index order of primaryModuleList (Photos 0, Videos 1, Music 2, Files 3)
	 * and are compared with a row's parent id or child id to pick its icon; 4 is the extra LINK
	 * App row under SD card storage, whose child id is the module count.
	 */
	private static final int MODULE_ID_FILES = 3;
	private static final int MODULE_ID_LINK_APP_FOLDER = 4;
	private static final int MODULE_ID_MUSICS = 2;
	private static final int MODULE_ID_VIDEOS = 1;
	private static final int MODULE_ID_PHOTOS = 0;
	/**
	 * Group ids are assigned in onCreate and compared with the loop index in setMenuGrandItems,
	 * which follows mGrandParentItems: Local 0, USB 1, Setting 2. GROUP_ID_LINKCENTER is -1, so no
	 * loop index equals it and no group row is built for it.
	 */
	public static int GROUP_ID_LOCAL;
	public static int GROUP_ID_LINKCENTER;
	public static int GROUP_ID_USB;
	public static int GROUP_ID_SETTING;
	protected static final String TAG = NavigationDrawerFragment.class.getName();
	/**
	 * Text of the last clicked row, read from the adapter item's TextView; it feeds selectingItem
	 * and selectDrawerItems.
	 */
	protected String clickItem;
	protected int mHistoryClickPosition = -1;
	private int mCurrentSelectedPosition = 0;
	private NavigationDrawerCallbacks mainActivityCallBack;
	private DDrawerListener mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	/**
	 * Group and parent id of the last clicked row. mGroupId decides which expanded group is
	 * collapsed on the next click, and mParentId picks the local device label that
	 * setItemHighlight compares with.
	 */
	private int mGroupId = 0;
	private int mParentId = 0;
	/**
	 * Set in refreshMenuItems from the network service's login state; it chooses the row
	 * performAutoLead clicks and keeps the player panel visible in updateMusicControllers.
	 */
	private boolean bServerConnected;
	private NLevelAdapter drawerAdapter;
	private List<NLevelItem> mDrawerList;
	protected static boolean mSearchFocus;
	private SearchView searchView;
	/**
	 * Overwritten by every group row's getView, so these refer only to the most recently built
	 * group row.
	 */
	private View drawerView;
	private ImageView linkCenterConnectIcon;
	/**
	 * Local storage services read at attach time; more than one means an SD card label follows
	 * Primary in localDeviceItem.
	 */
	private List<ILLocalFileService> mFileLocalRoot;
	/**
	 * Second-level labels under the Local group: Primary, SD card when present, Contact and, while
	 * a network or USB service exists, Backup.
	 */
	private List<String> localDeviceItem;
	/**
	 * Labels for Photos, Videos, Music and Files, in the order the MODULE_ID constants expect.
	 */
	private List<String> primaryModuleList;
	private ArrayList<String> settingsItems;
	private ArrayList<String> mGrandParentItems;
	private ILNetFileService mNetFileRoot;
	private boolean bUSBConnected;
	private ProgressDialog progressDialog;
	private ILLocalFileService mUSBFileRoot;
	private boolean mFromSavedInstanceState;
	/**
	 * Current selection under the keys group, parent and item; parent is kept only for rows under
	 * a Local device, and setItemHighlight colours each row by comparing its label with these
	 * values.
	 */
	private Map<String, String> selectingItem;
	private boolean mUserLearnedDrawer;
	private Context mContext;
	/**
	 * Modes passed to setActionMenuItems, appended in call order.
	 */
	private ArrayList<Integer> mCurrentModeAryList;
	private ArrayList<ILPlayListInfo> mSelectedPlaylistAryList;
	/**
	 * Entries the next confirmed delete acts on; setSelectedMusicToOperate, setSelectedPhoto and
	 * setSrcOperateAryList each replace its contents, so the last call before confirmation decides
	 * what is deleted.
	 */
	private ArrayList<ILEntry> mSrcOperateAryList;
	private ActionBar actionBar;
	private ActionBarManager actionBarManager;
	private TextView mArtistName;
	private TextView mAlbumName;
	private TextView mSongName;
	private ImageView mImgBackWard;
	private ImageView mImgPlay;
	private ImageView mImgForWard;
	private View mImgClear;
	private ILImageView mAlbumIcon;
	/**
	 * Player state last shown by the panel, using the codes handled in updateMusicControllers; the
	 * play button treats 2, 3 and 9 as not playing.
	 */
	private int playState;
	private RelativeLayout mDrawerMusicLayout;
	/**
	 * True after a programmatic performItemClick found a click listener; any touch on the list
	 * clears it, so the automatic expansion in finishFilter and the hiding of the player panel
	 * follow only code-driven clicks.
	 */
	private boolean performItemClick = false;

	public NavigationDrawerFragment() {
	}

	/**
	 * Reads whether the drawer was opened before, restores the selected position, creates the
	 * selection and settings lists, queues the first USB poll two seconds out since mUSBFileRoot
	 * starts null, and sets the static group ids. The ids must be set here because the row views
	 * built in onCreateView compare against them.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

		// mFromSavedInstanceState stops setUp from forcing the drawer open after a recreation.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
		mCurrentModeAryList = new ArrayList<Integer>();
		mSelectedPlaylistAryList = new ArrayList<ILPlayListInfo>();
		mSrcOperateAryList = new ArrayList<ILEntry>();
		selectingItem = new HashMap<String, String>();
		settingsItems = new ArrayList<String>();
		// for linkmobile timer check
		if (mUSBFileRoot == null)
			usbListenerHandler.sendEmptyMessageDelayed(0, 2000);
		GROUP_ID_LOCAL = 0;
		GROUP_ID_LINKCENTER = -1;
		GROUP_ID_USB = 1;
		GROUP_ID_SETTING = 2;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this flag the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
		// calls.
		setHasOptionsMenu(true);

	}

	/**
	 * Converts dp to whole pixels by scaling with the display density and adding 0.5 before
	 * truncation, so halves round up. Example: 42 dp at density 1.5 gives 63 + 0.5 = 63.5,
	 * truncated to 63 px; at density 2.0 it gives 84 px.
	 */
	private int densityPadding(int padding_in_dp) {
		final float scale = ILApplication.getContext().getResources()
				.getDisplayMetrics().density;
		int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
		return padding_in_px;
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The steps run in order: find the list and player panel views, build the label lists,
		// build the rows and adapter, then click the Local group row so it starts expanded.
		final RelativeLayout view = (RelativeLayout) inflater
				.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView = (ListView) view.findViewById(R.id.drawerlistview);
		mDrawerMusicLayout = (RelativeLayout) view.findViewById(R.id.drawermusiclayout);
		mAlbumIcon = (ILImageView) view.findViewById(R.id.albumicon);
		mArtistName = (TextView) view.findViewById(R.id.artistname);
		mAlbumName = (TextView) view.findViewById(R.id.albumname);
		mSongName = (TextView) view.findViewById(R.id.songname);
		mImgBackWard = (ImageView) view.findViewById(R.id.backward);
		mImgPlay = (ImageView) view.findViewById(R.id.play);
		mImgForWard = (ImageView) view.findViewById(R.id.forward);
		mImgClear = view.findViewById(R.id.clear);
		setDrawerItemList();
		setMenuGrandItems(mGrandParentItems);
		// Simulated click on row 0, the Local group; its result is kept in performItemClick so
		// finishFilter may expand further rows automatically.
		performItemClick = mDrawerListView.performItemClick(drawerAdapter.getView(0, null, null), 0, 0);
		// Scrolls the list back to its first row after the simulated click.
		mDrawerListView.setSelection(0);
		// Any real touch ends automatic expansion; returning false leaves the touch itself to the
		// ListView.
		mDrawerListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.printLog("ontouch", "ontouch");
				performItemClick = false;
				return false;
			}
		});
		// After five seconds the player listener is removed and then added, so onMusicCallBack is
		// not added over an earlier registration; the isAdded check skips this when the fragment
		// has already been removed.
		mSongName.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				unregisterMusicListener();
				registerMusicListener();
			}
		}, 5000);
		// Makes the player panel take its own clicks rather than letting them reach the list
		// beneath it.
		mDrawerMusicLayout.setClickable(true); 
		return view;
	}

	/**
	 * Fills the three label lists that setMenuGrandItems reads; the settings list is refilled
	 * again from mNetFileRoot while the rows are built.
	 */
	private void setDrawerItemList() {
		setGrandItems();
		setPrimaryItems();
		setSettingsItems(mNetFileRoot);
	}

	private void setPrimaryItems() {
		primaryModuleList = new ArrayList<String>();
		primaryModuleList.add(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageCodeUILayoutPhotos));
		primaryModuleList.add(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageCodeUILayoutVideos));
		primaryModuleList.add(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageCodeUILayoutMusic));
		primaryModuleList.add(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageCodeUILayoutFiles));
	}

	private void setGrandItems() {
		mGrandParentItems = new ArrayList<String>();
		mGrandParentItems.add(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageCodeUILayoutLocal));
		mGrandParentItems.add(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageCodeUILayoutLinkUSB));
		mGrandParentItems.add(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageCodeUILayoutSetting));
	}

	/**
	 * Refills the settings labels in place. Without a network root there are three (About, Help,
	 * Version); with one, a LINKCenter admin entry comes first, giving four. The version label
	 * holds a line break before the version name, and its row is allowed to wrap.
	 */
	private void setSettingsItems(ILNetFileService netFileRoot) {
		settingsItems.clear();
		if (netFileRoot == null) {
			settingsItems.add(ILApplication.getContext().getResources()
					.getString(R.string.ILMessageCodeUILayoutAbout));
			settingsItems.add(ILApplication.getContext().getResources()
					.getString(R.string.ILMessageCodeUILayoutHelp));
			settingsItems.add(ILApplication.getContext().getResources()
					.getString(R.string.ILMessageCodeUILayoutVersion)
					+ "\nV"
					+ ILUtil.getVersionName());
		} else {
			settingsItems.add(ILApplication.getContext().getResources()
					.getString(R.string.ILMessageCodeUILayoutLINKCenterAdmin));
			settingsItems.add(ILApplication.getContext().getResources()
					.getString(R.string.ILMessageCodeUILayoutAbout));
			settingsItems.add(ILApplication.getContext().getResources()
					.getString(R.string.ILMessageCodeUILayoutHelp));
			settingsItems.add(ILApplication.getContext().getResources()
					.getString(R.string.ILMessageCodeUILayoutVersion)
					+ "\nV"
					+ ILUtil.getVersionName());
		}
	}

	/**
	 * Returns false until setUp has supplied the DrawerLayout.
	 */
	@SuppressLint("RtlHardcoded")
	public boolean isDrawerOpen() {
		LogUtils.printLog(LogUtils.DRAWER, "isDrawerOpen - mDrawerLayout = null?" + (mDrawerLayout == null));
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	void updateActionBarMenuIcon() {
		actionBarManager.updateActionBarMenuIcon();
	}

	/**
	 * Hooks the fragment to the host's DrawerLayout: stores the drawer view, opens it, styles the
	 * action bar, and installs a toggle subclass that reacts to open and close. Does nothing while
	 * the fragment is not attached. openDrawer, onConfigurationChanged, onOptionsItemSelected and
	 * setOnHomeSelected all use mDrawerLayout or mDrawerToggle, so they need this call first.
	 */
	@SuppressLint("NewApi")
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		if (getActivity() != null) {
			LogUtils.printLog(LogUtils.DRAWER, "setUp drawer");
			mFragmentContainerView = getActivity().findViewById(fragmentId);
			mDrawerLayout = drawerLayout;
			mDrawerLayout.bringToFront();
			mDrawerLayout.setFocusableInTouchMode(false);
			mDrawerLayout.openDrawer(mFragmentContainerView);
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					Gravity.START);
			actionBar = getActivity().getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(0xFF242528));
			mDrawerToggle = new DDrawerListener(getActivity(), mDrawerLayout,
					R.drawable.side_menu_normal, R.string.navigation_drawer_open,
					R.string.navigation_drawer_close) {
				// Standard navigation removes the action bar tabs while the drawer slides open.
				@Override
				public void onDrawerOpening() {
					if (actionBar != null) {
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					}
				}

				@Override
				void setActionBarUpIndicator(Drawable upDrawable,
						int contentDescRes) {
					super.setActionBarUpIndicator(upDrawable, contentDescRes);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					// USB polling runs only while the drawer is open; closing it cancels the
					// queued poll.
					usbListenerHandler.removeMessages(0); // stop listening
					getActivity().invalidateOptionsMenu();
					// Tabs come back only when the current root's primary type names Music and the
					// fragment is still attached.
					if (isAdded() && FileRoot.getPrimaryType().toString().contains(ILPrimaryType.Music.toString()) && actionBar != null) {
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					}
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					getActivity().invalidateOptionsMenu();
					if (actionBar != null) {
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					}
					// The learned flag is saved once, with apply so the write is done in the
					// background, and polling restarts when no USB service is known yet.
					if (isAdded()) {
						if (!mUserLearnedDrawer) {
							mUserLearnedDrawer = true;
							final SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(getActivity());
							sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true)
									.apply();

						}
						if (mUSBFileRoot == null) {
							// for checking linkmobile status
							usbListenerHandler.sendEmptyMessageDelayed(0, 2000);
						}
					}
				}
			};

			// Extra open for a first-time user on a fresh start.
			if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
				mDrawerLayout.openDrawer(mFragmentContainerView);
			}

			// syncState is posted so the toggle's indicator is matched to the drawer's state after
			// the current setup work has run.
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerToggle.syncState();
				}
			});

			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// On API level 16 and lower the options menu is rebuilt explicitly here.
			if (Build.VERSION.SDK_INT <= 16) {
				getActivity().invalidateOptionsMenu();
			}
		}

	}

	/**
	 * The flag is the drawer's current state: true closes it and false opens it. Needs setUp to
	 * have run.
	 */
	public void openDrawer(boolean isOpen) {
		if (isOpen) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		} else {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Keeps the host as the callback target, which throws ClassCastException unless the activity
	 * implements NavigationDrawerCallbacks, and builds the device labels from the file services
	 * present now. Example: two local services and no network or USB service give Primary, SD card
	 * and Contact; either service adds Backup as a fourth label.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mainActivityCallBack = (NavigationDrawerCallbacks) activity;
		actionBarManager = new ActionBarManager(activity, mainActivityCallBack,
				this);
		localDeviceItem = new ArrayList<String>();
		mFileLocalRoot = ILFileServiceMgr.getLocalFileServices();
		mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		localDeviceItem.add(activity.getResources().getString(
				R.string.ILMessageCodeUILayoutPrimary));
		// The order of localDeviceItem mirrors mFileLocalRoot: index 0 is primary and index 1 is
		// the SD card when a second service exists. MainActivity relies on this by indexing its
		// local roots with the parent id that a drawer click reports.
		if (mFileLocalRoot.size() > 1) {
			localDeviceItem.add(activity.getResources().getString(
					R.string.ILMessageCodeUILayoutSDCard));
		}
		localDeviceItem.add(activity.getResources().getString(
				R.string.ILMessageCodeUILayoutContact));
		// refreshMenuItems adds or removes Backup later as these services appear and disappear.
		if (ILFileServiceMgr.getActiveNetFileService() != null
				|| ILFileServiceMgr.getUsbFileService() != null)
			localDeviceItem.add(activity.getResources().getString(
					R.string.ILMessageCodeUILayoutBackup));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the callback cleared, selectDrawerItems skips the host call after detach; the
		// player listener is removed so it stops updating these views.
		mainActivityCallBack = null;
		unregisterMusicListener();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the position is saved; the drawer rows are rebuilt from the file services on
		// recreation.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can refresh its indicator; mDrawerToggle exists only after
		// setUp.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Styles the action bar title, inflates the main menu only into an empty menu so repeated
	 * calls add no duplicates, hands the items to ActionBarManager, and styles and wires the
	 * search field. Listeners for the action bar and the player panel are set again on every call.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		LogUtils.printLog("actionbar", "onCreateOptionsMenu " + CurrentMode.currentMode);
		showGlobalContextActionBar();
		if (menu.size() == 0)
			inflater.inflate(R.menu.main, menu);
		final MenuItem action_search = menu.findItem(R.id.action_search);
		searchView = (SearchView) action_search.getActionView();

		actionBarManager.setMenuItems(menu);
		// Mode 9 is the music mode set by selectDrawerItems, so the hint names songs there.
		if (CurrentMode.currentMode == 9)
			searchView.setQueryHint("Search song names");
		 // The search text field is found through its platform resource name so its colour and
		 // weight can be changed.
		 int id =  searchView.getContext()
		         .getResources()
		         .getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(0xFF818181);
		textView.setTypeface(null, Typeface.BOLD);
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.printLog("focus", "setOnSearchClickListener");
			}
		});
		if (searchView != null) {
			searchView.setOnQueryTextListener(queryTextListener);
		}
		actionBarManager.updateActionBarMenuIcon();
		// setListener uses the player views found in onCreateView, so the view must exist before
		// the menu is created.
		setListener();
		super.onCreateOptionsMenu(menu, inflater);

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels the queued USB poll; onResume queues it again while no USB service is known.
		usbListenerHandler.removeMessages(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mUSBFileRoot == null) {
			usbListenerHandler.sendEmptyMessageDelayed(0, 2000); // for checking linkmobile status
		}
	}

	/**
	 * Wires the player panel: the album art opens AudioPlayerActivity, back and forward send skip
	 * commands through setPlayState, the play button flips between pause and resume, and clear
	 * stops playback and hides the panel.
	 */
	@SuppressLint("NewApi")
	private void setListener() {
		actionBarManager.setListeners();
		mAlbumIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), AudioPlayerActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		mImgBackWard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 4 sends commands 3 then 4; the icon shows pause and playState becomes 1 at
				// once, before the player reports anything.
				setPlayState(4);
				mImgPlay.setImageResource(R.drawable.music_nowplaying_pauseicon);
				playState = 1;
				
			}
		});
		
		mImgForWard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 5 sends commands 3 then 5, with the same immediate switch to the pause
				// icon.
				setPlayState(5);
				mImgPlay.setImageResource(R.drawable.music_nowplaying_pauseicon);
				playState = 1;
			}
		});
		
		mImgPlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// States 2, 3 and 9 count as not playing, so a tap resumes with command 1. Any
				// other state pauses with command 2. The icon and playState change
				// immediately, before any player callback arrives.
				if (playState != 3 && playState != 2 && playState != 9) {
					mImgPlay.setImageResource(R.drawable.music_nowplaying_playicon);
					playState = 3;
					setPlayState(2);
				} else {
					mImgPlay.setImageResource(R.drawable.music_nowplaying_pauseicon);
					playState = 1;
					setPlayState(1);
				}
			}
		});
		
		mImgClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends command 2, cancels all of the app's notifications, sends command 9999 and
				// hides the panel; playState 3 makes the next play tap resume.
				playState = 3;
				setPlayState(2);
				ILUtil.getNotificationManager(getActivity()).cancelAll();
				Bundle bundle = new Bundle();
				bundle.putInt("BK_CMD", 9999);
				ILPlayerMgr.doCommand(bundle);
				mDrawerMusicLayout.setVisibility(View.GONE);
				LogUtils.printLog("musicdrawer", "clear");
			}
		});
	}

	/**
	 * Rebuilds the whole flat row list and a new NLevelAdapter from scratch. Each group row (group
	 * id = index, parent and child id -1) is followed directly by its rows: Local gets device
	 * labels, each with module rows, USB gets module rows, and any other index gets settings
	 * labels. Example with one local service and no Backup: Local, Primary, Photos, Videos, Music,
	 * Files, Contact, USB, Photos, Videos, Music, Files, Setting, About, Help, Version.
	 */
	private void setMenuGrandItems(List<String> grandParentItems) {
		mDrawerList = new ArrayList<NLevelItem>();
		final LayoutInflater inflater = LayoutInflater
				.from(ILApplication.getContext());
		for (int i = 0; i < grandParentItems.size(); i++) {
			NLevelItem grandParent = new NLevelItem(new SomeObject(
					grandParentItems.get(i), i), null, i, -1, -1,
					new NLevelView() {
						@SuppressLint({ "InflateParams", "ResourceAsColor" })
						@Override
						public View getView(final NLevelItem item) {
							// A fresh row is inflated on every call, so its look comes only from
							// setDefaultView, setItemHighlight and the group checks below.
							drawerView = inflater.inflate(
									R.layout.drawer_listview_items, null);
							final ImageView primaryIcon = (ImageView) drawerView
									.findViewById(R.id.primaryicon);
							final TextView listviewItem = (TextView) drawerView
									.findViewById(R.id.itemTextView);

							linkCenterConnectIcon = (ImageView) drawerView
									.findViewById(R.id.itemimageview);
							String name = ((SomeObject) item.getWrappedObject())
									.getName();
							// Defaults first, then the highlight, so the group-specific colours
							// set below can still change them.
							setDefaultView(drawerView, name, true);
							setItemHighlight(item, drawerView);
							listviewItem.setTypeface(null, Typeface.BOLD);
							int groupId = item.getGroupId();
							if (groupId == GROUP_ID_LOCAL) {
								primaryIcon
										.setImageResource(R.drawable.menu_local_selector);
								linkCenterConnectIcon.setVisibility(View.GONE);
							} else if (groupId == GROUP_ID_LINKCENTER) {
								linkCenterConnectIcon
										.setVisibility(View.VISIBLE);
								linkCenterConnectIcon
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												mainActivityCallBack
														.setLinkHomeConnection();
											}
										});

								if (bServerConnected) {
									primaryIcon
											.setImageResource(R.drawable.menu_linkhome_selector);
									linkCenterConnectIcon
											.setImageResource(R.drawable.link_home_red);
									// A highlighted row returns here so its white text is not
									// replaced by the normal menu colour.
									if (primaryIcon.isSelected()) {
										return drawerView;
									}
									listviewItem
											.setTextColor(ILApplication
													.getContext()
													.getResources()
													.getColor(
															R.color.menu_text_color));
								} else {
									primaryIcon
											.setImageResource(R.drawable.menu_linkhome_disable);
									listviewItem
											.setTextColor(ILApplication
													.getContext()
													.getResources()
													.getColor(
															R.color.server_disable));
									linkCenterConnectIcon
											.setImageResource(R.drawable.link_home_disable);
								}
							} else if (groupId == GROUP_ID_USB) {
								// With USB connected the side icon becomes an eject action opening
								// a confirmation whose confirm button runs usbRemoveListener;
								// otherwise the row is greyed out and the icon hidden.
								if (bUSBConnected) {
									linkCenterConnectIcon
											.setVisibility(View.VISIBLE);
									linkCenterConnectIcon
											.setImageResource(R.drawable.link_home_red);
									linkCenterConnectIcon
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													MainActivity
															.setConfirmDialog(
																	ILApplication
																			.getContext()
																			.getResources()
																			.getString(
																					R.string.ILMessageTipRemoveUSBSafely),
																	usbRemoveListener);
												}
											});
									primaryIcon
											.setImageResource(R.drawable.menu_linkmobile_selector);
								} else {
									linkCenterConnectIcon
											.setVisibility(View.GONE);
									primaryIcon
											.setImageResource(R.drawable.menu_linkmobile_disable);
									listviewItem
											.setTextColor(ILApplication
													.getContext()
													.getResources()
													.getColor(
															R.color.server_disable));
								}
							} else if (groupId == GROUP_ID_SETTING) {
								primaryIcon
										.setImageResource(R.drawable.menu_settings_selector);
								linkCenterConnectIcon.setVisibility(View.GONE);
							}
							return drawerView;
						}
					});
			mDrawerList.add(grandParent);

			// The loop index is the group id, so the branch taken follows the order of
			// mGrandParentItems.
			if (i == GROUP_ID_LOCAL) {
				setTwoLevelListViewItems(inflater, localDeviceItem,
						primaryModuleList, i, grandParent);
			} else if (i == GROUP_ID_LINKCENTER) {
				setTwoLevelListViewItems(inflater, primaryModuleList, null, i,
						grandParent);
			} else if (i == GROUP_ID_USB) {
				setTwoLevelListViewItems(inflater, primaryModuleList, null, i,
						grandParent);
			} else {
				// Settings are refilled here because mNetFileRoot may have changed since the
				// labels were first built.
				setSettingsItems(mNetFileRoot);
				setTwoLevelListViewItems(inflater, settingsItems, null, i,
						grandParent);
			}
		}

		// A new adapter on every rebuild, with the click listener attached to the list again.
		drawerAdapter = new NLevelAdapter(mDrawerList);
		mDrawerListView.setAdapter(drawerAdapter);
		mDrawerListView.setOnItemClickListener(drawerListViewClickListener);
	}

	/**
	 * Starts the safe-removal sequence, then opens the system internal storage settings screen
	 * with request code 100.
	 */
	OnClickListener usbRemoveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			safeRemoveUSBDevice();

			final Intent callGPSSettingIntent = new Intent(
					android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
			startActivityForResult(callGPSSettingIntent, 100);
		}

	};

	/**
	 * The dialog is kept in progressDialog so safeRemoveRunnable can dismiss it; the user cannot
	 * cancel it.
	 */
	private void showProgressDialog(String string) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage(ILApplication.getContext().getResources()
				.getString(R.string.ILMessageTipSafelyRemoving));
		progressDialog.show();
	}

	Handler mTestHandler = new Handler();
	/**
	 * Runs ten seconds after safeRemoveUSBDevice: dismisses the progress dialog, shows the unplug
	 * message, forgets the USB root and rebuilds the menu, which also hides the player panel and
	 * drops Backup when no network root remains.
	 */
	Runnable safeRemoveRunnable = new Runnable() {
		@Override
		public void run() {
			// Skipped entirely once the fragment is removed, since the dialog and activity calls
			// below need it attached.
			if (!isAdded()) {
				return;
			}
			progressDialog.dismiss();
			DialogFactory.showSuccessMessage(
					ILApplication.getContext()
							.getResources()
							.getString(R.string.ILMessageTipUnPlug),
					getActivity());
			mTestHandler.removeCallbacks(safeRemoveRunnable);
			
			mUSBFileRoot = null;
			refreshMenuItems(mNetFileRoot, mUSBFileRoot);

		}
	};

	/**
	 * Calls onStartCommand on the running MetaDataService instance directly, with command 8 in the
	 * intent.
	 */
	private void doUnplug() {
		Intent intentPlay = new Intent(getActivity(), MetaDataService.class);
		intentPlay.putExtra("metaservice.command", 8);
		MetaDataService.getInstance().onStartCommand(intentPlay, 0, 0);
	}

	/**
	 * Appends a second-level row for each label, with group id i and parent id j. Under the Local
	 * group, each device label other than Contact and Backup also gets third-level module rows
	 * right after it, with child id k. SD card storage adds a read-only note to every module label
	 * and one more LINK App row.
	 */
	private void setTwoLevelListViewItems(final LayoutInflater inflater,
			List<String> localDeviceItems, final List<String> primaryModuleItems, final int i,
			NLevelItem grandParent) {
		if (localDeviceItems != null) {
			for (int j = 0; j < localDeviceItems.size(); j++) {
				final NLevelItem parent = new NLevelItem(new SomeObject(
						localDeviceItems.get(j)), grandParent, i, j, -1,
						new NLevelView() {
							@SuppressLint("ResourceAsColor")
							@Override
							public View getView(final NLevelItem item) {
								final View view = inflater.inflate(
										R.layout.drawer_listview_items, null);
								// Indentation reflects depth: 42 dp for Local device dots, 40 dp
								// for USB module icons, 10 dp plus 20 dp text padding for
								// settings.
								view.setBackgroundColor(ILApplication
										.getContext().getResources()
										.getColor(R.color.expanded_menu_color));
								final ImageView primaryIcon = (ImageView) view
										.findViewById(R.id.primaryicon);
								final TextView tv = (TextView) view
										.findViewById(R.id.itemTextView);
								tv.setSingleLine(false);
								String name = ((SomeObject) item
										.getWrappedObject()).getName();
								setDefaultView(view, name, false);
								setItemHighlight(item, view);
								if (item.getGroupId() == GROUP_ID_LOCAL) {
									primaryIcon
											.setImageResource(R.drawable.dot_selector);
									primaryIcon.setPadding(
											densityPadding(42), 0, 0, 0);
								} else if (item.getGroupId() == GROUP_ID_LINKCENTER
										|| item.getGroupId() == GROUP_ID_USB) {
									primaryIcon
											.setPadding(densityPadding(40), 0, 0,
													0);
									// Second-level module rows under USB carry the module index as
									// their parent id, so the switch reads the parent id.
									switch (item.getParentId()) {
									case MODULE_ID_PHOTOS:
										primaryIcon
												.setImageResource(R.drawable.menu_photos_selector);
										break;
									case MODULE_ID_VIDEOS:
										primaryIcon
												.setImageResource(R.drawable.menu_videos_selector);
										break;
									case MODULE_ID_MUSICS:
										primaryIcon
												.setImageResource(R.drawable.menu_music_selector);
										break;
									case MODULE_ID_FILES:
										primaryIcon
												.setImageResource(R.drawable.menu_files_selector);
										break;

									default:
										break;
									}
								} else if (item.getGroupId() == GROUP_ID_SETTING) {
									primaryIcon
											.setImageResource(R.drawable.dot_selector);
									primaryIcon.setPadding(
											densityPadding(10), 0, 0, 0);
									tv.setPadding(densityPadding(20), 0, 0,
											0);
								}
								// Version and Backup labels may wrap onto a second line.
								if (name.contains(ILApplication
										.getContext()
										.getResources()
										.getString(
												R.string.ILMessageCodeUILayoutVersion))) {
									tv.setSingleLine(false);
								}
								if (name.contains(ILApplication
										.getContext()
										.getResources()
										.getString(
												R.string.ILMessageCodeUILayoutBackup))) {
									tv.setSingleLine(false);
								}
								return view;
							}
						});
				mDrawerList.add(parent);
				// Contact and Backup are plain entries with no module rows beneath them.
				if (i == GROUP_ID_LOCAL
						&& (!localDeviceItems
								.get(j)
								.equals(ILApplication
										.getContext()
										.getResources()
										.getString(
												R.string.ILMessageCodeUILayoutContact)))
						&& (!localDeviceItems
								.get(j)
								.equals(ILApplication
										.getContext()
										.getResources()
										.getString(
												R.string.ILMessageCodeUILayoutBackup)))) {
					if (primaryModuleItems != null) {
						for (int k = 0; k < primaryModuleItems.size(); k++) {
							String moduleName = primaryModuleItems.get(k);
							// Example: under SD card the Photos row reads Photos, a line break,
							// then the read-only text; selectDrawerItems still finds Photos in it
							// because it matches with contains.
							if (isSdCardStorage(localDeviceItems.get(j))) {
								moduleName = primaryModuleItems.get(k) + "\n"
										+ getResources().getString(R.string.ILMessageCodeUILayoutReadOnly);
							}
							drawerModuleItems(inflater, i, j, parent, k,
									moduleName);
						}
					}
					// The LINK App row gets a child id equal to the module count, 4, which the
					// icon switch maps to MODULE_ID_LINK_APP_FOLDER.
					if (isSdCardStorage(localDeviceItems.get(j))) {
						drawerModuleItems(
								inflater,
								i,
								j,
								parent,
								primaryModuleItems.size(),
								getResources()
										.getString(
												R.string.ILMessageCodeUILayoutLINKApp));
					}
				}
			}
		}

	}

	/**
	 * True only when more than one local service exists now and the label is the SD card label.
	 */
	private boolean isSdCardStorage(String localDeviceItem) {
		return ILFileServiceMgr.getLocalFileServices().size() > 1 && localDeviceItem
				.equals(getResources().getString(
						R.string.ILMessageCodeUILayoutSDCard));
	}

	/**
	 * Appends one third-level row with ids (i, j, k); its icon comes from k, the module index, and
	 * it is indented 60 dp.
	 */
	private void drawerModuleItems(final LayoutInflater inflater,
			final int i, final int j, final NLevelItem parent, final int k,
			final String moduleName) {
		NLevelItem child = new NLevelItem(new SomeObject(moduleName), parent,
				i, j, k, new NLevelView() {
					@SuppressLint("ResourceAsColor")
					@Override
					public View getView(final NLevelItem item) {
						LogUtils.printLog(TAG, "module " + item.getGroupId() + " " + item.getParentId());
						final View view = inflater.inflate(
								R.layout.drawer_listview_items, null);
						view.setBackgroundColor(ILApplication.getContext()
								.getResources()
								.getColor(R.color.expanded_menu_color));
						final ImageView primaryIcon = (ImageView) view
								.findViewById(R.id.primaryicon);
						final String name = ((SomeObject) item
								.getWrappedObject()).getName();
						primaryIcon.setPadding(densityPadding(60), 0, 0, 0);
						setDefaultView(view, name, false);
						setItemHighlight(item, view);
						switch (item.getChildId()) {
						case MODULE_ID_PHOTOS:
							primaryIcon
									.setImageResource(R.drawable.menu_photos_selector);
							break;
						case MODULE_ID_VIDEOS:
							primaryIcon
									.setImageResource(R.drawable.menu_videos_selector);
							break;
						case MODULE_ID_MUSICS:
							primaryIcon
									.setImageResource(R.drawable.menu_music_selector);
							break;
						case MODULE_ID_FILES:
							primaryIcon
									.setImageResource(R.drawable.menu_files_selector);
							break;
						case MODULE_ID_LINK_APP_FOLDER:
							primaryIcon
									.setImageResource(R.drawable.menu_files_selector);
							break;
						default:
							break;
						}
						return view;
					}
				});
		mDrawerList.add(child);
	}

	/**
	 * Handles every row click, real or simulated, reading the row text from the adapter's own view
	 * for that position. A USB group click first checks that a USB service exists and stops with a
	 * dialog if not. The row is toggled, a finishFilter callback for automatic expansion is
	 * installed, a previously open group is collapsed, the filter runs, the selection is stored in
	 * selectingItem, and selectDrawerItems applies it.
	 */
	private final OnItemClickListener drawerListViewClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> arg0,
				final View view, final int position, final long id) {
			TextView listViewText = (TextView) ((NLevelAdapter) mDrawerListView.getAdapter())
					.getItem(position).getView().findViewById(R.id.itemTextView);

			LogUtils.printLog(LogUtils.DRAWER, "draweronitemclick " + listViewText.getText().toString());

			clickItem = listViewText.getText().toString();
			// Applies only when mGrandParentItems holds more than three labels and no server is
			// connected; it asks the host to connect instead of navigating.
			if (mGrandParentItems.size() > 3
					&& ((!bServerConnected
							&& mGrandParentItems.get(GROUP_ID_LINKCENTER)
									.equals(clickItem))
					||
					(!bServerConnected
							&& clickItem.equalsIgnoreCase(ILApplication
									.getContext()
									.getResources()
									.getString(
											R.string.ILMessageCodeUILayoutLinkCenter))))) {
				mainActivityCallBack.setLinkHomeConnection();
			} else {
				LogUtils.printLog("usbdebug", mGrandParentItems.get(GROUP_ID_USB) + " clickitem " + clickItem);
				// For the USB group the service is fetched on the spot; with none the group stays
				// closed and a not-connected message is shown.
				if (mGrandParentItems.get(GROUP_ID_USB).equals(clickItem)) {
					mUSBFileRoot =  ILFileServiceMgr.getUsbFileService();
					ToastMessage.showToastMessage(getActivity(), "" + "" + mUSBFileRoot);
					if (mUSBFileRoot == null) {
						DialogFactory.showSuccessMessage(
								ILApplication.getContext().getResources()
										.getString(R.string.ILMessageTipLINKUSBNotConnect),
								getActivity());
						return;
					}
					bUSBConnected = true;
					mainActivityCallBack.setUSBFileRoot(mUSBFileRoot);
				}

				((NLevelAdapter) mDrawerListView.getAdapter()).toggle(position);
				((NLevelAdapter) mDrawerListView.getAdapter())
						.init(new NLevelAdapter.DrawerAdapterCallbacks() {

							@Override
							public void finishFilter() {
								LogUtils.printLog("performAutoLead", "finishFilter " + bServerConnected + " position " + position + " expandFlag "
										+ expandFlag);
								// Automatic expansion follows only simulated clicks. After row 0
								// with more than four rows visible it clicks row 1; after row 1,
								// or whenever a server is connected, it clicks row 5, which sets
								// expandFlag and stops further rounds. The drawer is opened each
								// time so the result stays in view.
								if (performItemClick) {
									LogUtils.printLog("local", "position " + position + " clickitem " + clickItem);
									if (position == 0
												&& !expandFlag
												&& ((NLevelAdapter) mDrawerListView
														.getAdapter()).getCount() > 4) {
											if (((NLevelAdapter) mDrawerListView
													.getAdapter()).getCount() > 4) {
												expandMenuItem(1);
											}
											mDrawerLayout
													.openDrawer(mFragmentContainerView);
											LogUtils.printLog("testDrawer", "openDrawer perform " + isDrawerOpen());
									}
									if (position == 1
												&& !expandFlag) {
										expandMenuItem(5);
										mDrawerLayout.openDrawer(mFragmentContainerView);
									}
									if (bServerConnected
												&& !expandFlag) {
											expandMenuItem(5);
											mDrawerLayout.openDrawer(mFragmentContainerView);
									}
								}
								
							}
						});



				LogUtils.printLog(LogUtils.DRAWER, "togglestate "
						+ ((NLevelAdapter) mDrawerListView.getAdapter())
								.getToggleState(position));
				// When the click lands in a different group than the last one, the old group is
				// collapsed if expanded; mGroupId is passed to getToggleState and toggle as a list
				// position.
				if (mGroupId != ((NLevelAdapter) mDrawerListView.getAdapter())
						.getItem(position).getGroupId()
						&& mGroupId >= 0
						&& ((NLevelAdapter) mDrawerListView.getAdapter())
								.getToggleState(mGroupId)) {
					((NLevelAdapter) mDrawerListView.getAdapter())
							.toggle(mGroupId);
				}

				// With position 0 expanded and more than one device label, a click on a row with
				// parent id 0 collapses position 2 and one with parent id 1 collapses position 1,
				// when expanded.
				if (((NLevelAdapter) mDrawerListView.getAdapter())
						.getToggleState(0)
						&& localDeviceItem.size() > 1) {
					if (((NLevelAdapter) mDrawerListView.getAdapter()).getItem(
							position).getParentId() == 0) {
						if (((NLevelAdapter) mDrawerListView.getAdapter())
								.getToggleState(2)) {
							((NLevelAdapter) mDrawerListView.getAdapter())
									.toggle(2);
						}
					} else if (((NLevelAdapter) mDrawerListView.getAdapter())
							.getItem(position).getParentId() == 1) {
						if (((NLevelAdapter) mDrawerListView.getAdapter())
								.getToggleState(1)) {
							((NLevelAdapter) mDrawerListView.getAdapter()).toggle(1);
						}
					}
				}

				((NLevelAdapter) mDrawerListView.getAdapter()).getFilter()
						.filter();
				// The group and parent of the clicked position are kept for the next click's
				// collapse check and for setItemHighlight.
				mGroupId = ((NLevelAdapter) mDrawerListView.getAdapter())
						.getItem(position).getGroupId();
				mParentId = ((NLevelAdapter) mDrawerListView.getAdapter())
						.getItem(position).getParentId();
				LogUtils.printLog(LogUtils.DRAWER, "onItemClick - " + mGroupId + " parentId  " + mParentId);
				// Rows under a Local device store the device label as parent; group rows and rows
				// of other groups drop any older parent. Example: Photos under Primary stores
				// group Local, parent Primary, item Photos.
				if (mGroupId == GROUP_ID_LOCAL && mParentId != -1) {
					selectingItem.put("group", mGrandParentItems.get(mGroupId));
					selectingItem.put("parent",
							localDeviceItem.get(mParentId));
					selectingItem.put("item", clickItem);
				} else {
					selectingItem.put("group", mGrandParentItems.get(mGroupId));
					selectingItem.remove("parent");
					selectingItem.put("item", clickItem);
				}
				selectDrawerItems(mGroupId, mParentId, clickItem);
			}
		}

		// Simulates a click on a position only when the adapter has that many rows. Position 5
		// sets expandFlag first so later finishFilter calls stop expanding.
		@SuppressLint("NewApi")
		private void expandMenuItem(int position) {
			if (position == 5) {
				expandFlag  = true;
			}
			if(position < ((NLevelAdapter) mDrawerListView.getAdapter()).getCount())
			performItemClick = mDrawerListView.performItemClick(drawerAdapter.getView(position, null, null), position, 0);
		}
	};
	/**
	 * Reset to false by refreshMenuItems and performAutoLead so a new round of automatic expansion
	 * can start.
	 */
	private boolean expandFlag = false;

	/**
	 * The toggle gets the item first, so the home button opens or closes the drawer. Other items
	 * are matched by title text against the resource strings and passed to ActionBarManager with
	 * their icon; Sort and Upload lead to no call here. The menu is rebuilt after every item the
	 * toggle did not take.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (!item
				.getTitle()
				.equals(ILApplication
						.getContext()
						.getResources()
						.getString(
								R.string.ILMessageCodeUIActionBarFileSort))) {
			if (item.getTitle().equals(
					ILApplication
							.getContext()
							.getResources()
							.getString(
									R.string.ILMessageCodeUIActionBarPlay))) {

				actionBarManager.onMenuClicked(
						R.drawable.photos_slideshow_selector, item.getActionView());
			} else if (item
					.getTitle()
					.equals(mContext
							.getString(R.string.ILMessageCodeUIActionBarUpload))) {

			} else if (item
					.getTitle()
					.equals(ILApplication
							.getContext()
							.getResources()
							.getString(
									R.string.ILMessageCodeUIActionBarPlaylistAdd))) {

				actionBarManager.onMenuClicked(
						R.drawable.music_addplaylist_selector, item.getActionView());
			} else if (item
					.getTitle()
					.equals(ILApplication
							.getContext()
							.getResources()
							.getString(
									R.string.ILMessageCodeUIActionBarFolderAdd))) {

				actionBarManager.onMenuClicked(
						R.drawable.files_newfolder_selector, item.getActionView());
			} else if (item
					.getTitle()
					.equals(ILApplication
							.getContext()
							.getResources()
							.getString(
									R.string.ILMessageCodeUIActionBarGrid))) {

				actionBarManager.onMenuClicked(
						R.drawable.photos_gridview_selector, item.getActionView());
			} else if (item
					.getTitle()
					.equals(ILApplication
							.getContext()
							.getResources()
							.getString(
									R.string.ILMessageCodeUIActionBarList))) {

				actionBarManager.onMenuClicked(
						R.drawable.photos_listview_selector, item.getActionView());
			} else if (item
					.getTitle()
					.equals(ILApplication
							.getContext()
							.getResources()
							.getString(
									R.string.ILMessageCodeUIActionBarTrash))) {

				actionBarManager.onMenuClicked(
						R.drawable.items_del_selector, item.getActionView());
			}
		}

		getActivity().invalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the title with a dark background and, when the platform title view is found by name,
	 * makes its text white, bold and 20 sp.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF242528));
		
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) getActivity().findViewById(
					actionBarTitleId);
			if (title != null) {
				title.setTextColor(0xFFFFFFFF);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				title.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	/**
	 * Sets CurrentMode.currentMode from the row text by substring match, checked in the order
	 * Files 15, Videos 6, Photos 1, Music 9; text matching none keeps the old mode. Module and
	 * LINK App rows close the drawer and set the action bar title, LINK App using files; group,
	 * device and settings rows leave the drawer open. The host hears of every click while
	 * attached.
	 */
	@SuppressLint("NewApi")
	private void selectDrawerItems(int groupId, int parentId,
			String listViewItem) {

		if (listViewItem.contains(ILApplication.getContext().getResources()
						.getString(R.string.ILMessageCodeUILayoutFiles))) {
			CurrentMode.currentMode = 15;
			LogUtils.printLog("Files", "selectDrawerItems");
		} else if (listViewItem.contains(ILApplication.getContext().getResources()
						.getString(R.string.ILMessageCodeUILayoutVideos))){
			CurrentMode.currentMode = 6;
		} else if (listViewItem.contains(ILApplication.getContext().getResources()
						.getString(R.string.ILMessageCodeUILayoutPhotos))){
			CurrentMode.currentMode = 1;
		} else if (listViewItem.contains(ILApplication.getContext().getResources()
						.getString(R.string.ILMessageCodeUILayoutMusic))){
			CurrentMode.currentMode = 9;
			LogUtils.printLog("actionbar", "selectdrawer " + CurrentMode.currentMode);
		}

		if (listViewItem.contains(ILApplication
				.getContext()
				.getResources()
				.getString(R.string.ILMessageCodeUILayoutFiles))
				|| listViewItem.contains(ILApplication
						.getContext()
						.getResources()
						.getString(R.string.ILMessageCodeUILayoutPhotos))
				|| listViewItem.contains(ILApplication
						.getContext()
						.getResources()
						.getString(R.string.ILMessageCodeUILayoutVideos))
				|| listViewItem.contains(ILApplication
						.getContext()
						.getResources()
						.getString(R.string.ILMessageCodeUILayoutMusic))
				|| listViewItem.contains(ILApplication
						.getContext()
						.getResources()
						.getString(R.string.ILMessageCodeUILayoutLINKApp))) {
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawer(mFragmentContainerView);
			}
			if (actionBar != null) {
				if (listViewItem.contains(ILApplication.getContext().getResources()
								.getString(R.string.ILMessageCodeUILayoutLINKApp))) {
					actionBar.setTitle("files");
				} else
					actionBar.setTitle(listViewItem);
			}
		}

		 // mCurrentSelectedPosition is the restored position, not the one just clicked.
		 if (mDrawerListView != null)
		 mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

		if (mainActivityCallBack != null) {
			mainActivityCallBack.onNavigationDrawerItemSelected(groupId,
					parentId, listViewItem);
		}
	}

	/**
	 * Implemented by the host activity, which onAttach casts to this type. Among these, the drawer
	 * itself calls onNavigationDrawerItemSelected, setLinkHomeConnection, setUSBFileRoot,
	 * searchFileList, refreshPlayListDetail, refreshMusicAdapter, refreshMusicViews and
	 * refreshPhotoViews.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Receives the group id, the parent id in the position parameter, and the row text.
		 */
		void onNavigationDrawerItemSelected(int groupId, int position,
				String selectedItem);

		void onCreatePopupWindows(View view);

		void onCreatePopupWindowsForSort(View view);

		void onSlideShowMode();

		void onChangeViewMode(int position);

		void refreshLocalFileViews(ILFolder userCurrentFolder);

		void refreshNetFileViews(ILNetFolder userCurrentFolder);

		void searchFileList(String newText, boolean b);

		void setLinkHomeConnection();

		void setUSBFileRoot(ILLocalFileService mFileRoot);

		void refreshMusicViews(List<ILEntry> mCurFileNameList);

		void refreshMusicAdapter();

		void addPlayListFinish(int listId, String playListTitle);

		void refreshPlayListDetail();

		void refreshPhotoViews(List<ILEntry> mCurFileNameList);

	}

	/**
	 * Specific Item
	 */
	class SomeObject {
		/**
		 * Stays -1 for rows built with the one-argument constructor; only group rows pass their
		 * index.
		 */
		public int groupId = -1;
		public String name;

		public SomeObject(String name) {
			this.name = name;
		}

		public SomeObject(String name, int groupId) {
			this.name = name;
			this.groupId = groupId;
			LogUtils.printLog(LogUtils.DRAWER, "SomeObject : " + groupId + " name - " + name);
		}

		public String getName() {
			return name;
		}

		public int getGroupId() {
			return groupId;
		}
	}

	/**
	 * Appends the mode to mCurrentModeAryList and refreshes the action bar icons.
	 */
	public void setActionMenuItems(int currentMode, int titleAryListSize) {
		LogUtils.printLog("actionbar", "setActionMenuItems ");
		mCurrentModeAryList.add(currentMode);
		actionBarManager.updateActionBarMenuIcon();
	}

	/**
	 * Called when the network or USB service changes. Updates the connection flags, hides the
	 * player panel when USB is gone, keeps Backup in localDeviceItem once while either service
	 * exists and removes it when neither does, then rebuilds the rows and clicks the row
	 * performAutoLead picks. Does nothing while detached.
	 */
	public void refreshMenuItems(ILNetFileService netFileRoot,
			ILLocalFileService usbFileRoot) {
		if (getActivity() != null) {
			
			mNetFileRoot = netFileRoot;
			if (netFileRoot == null) {
				bServerConnected = false;
			}
			if (netFileRoot != null) {
				// A network root counts as connected only when it reports a login.
				bServerConnected = netFileRoot.hasLogin();
			} else {
				bServerConnected = false;
			}
			if (usbFileRoot == null) {
				bUSBConnected = false;
				setMusicLayoutGone();
			} else {
				bUSBConnected = true;
			}

			if (netFileRoot != null || usbFileRoot != null) {
				// The scan keeps repeated refreshes from adding a second Backup label.
				boolean alreadyHasBackupItem = false;
				for (int i = 0; i < localDeviceItem.size(); i++) {
					if (localDeviceItem
							.get(i)
							.equals(ILApplication
									.getContext()
									.getResources()
									.getString(
											R.string.ILMessageCodeUILayoutBackup))) {
						alreadyHasBackupItem = true;
					}
				}
				if (!alreadyHasBackupItem) {
					localDeviceItem
							.add(ILApplication
									.getContext()
									.getResources()
									.getString(
											R.string.ILMessageCodeUILayoutBackup));
				}
			} else if (netFileRoot == null && usbFileRoot == null) {
				for (int i = 0; i < localDeviceItem.size(); i++) {
					if (localDeviceItem
							.get(i)
							.equals(ILApplication
									.getContext()
									.getResources()
									.getString(
											R.string.ILMessageCodeUILayoutBackup))) {
						localDeviceItem.remove(i);
					}
				}
			}
			// Rebuilding rereads localDeviceItem, so the Backup change shows at once.
			setMenuGrandItems(mGrandParentItems);
			expandFlag = false;
			LogUtils.printLog("performAutoLead", "refreshMenuItems " + bServerConnected + " clickItem " + clickItem + " grand " + mGrandParentItems.get(2));
			performAutoLead();
		}
	}

	/**
	 * Clicks row 1 when a server is connected and row 0 otherwise, clearing expandFlag so
	 * finishFilter can expand from there; the offline case also pauses and hides the player panel.
	 */
	private void performAutoLead() {
		if (bServerConnected) {
			performItemClick = mDrawerListView.performItemClick(drawerAdapter.getView(1, null, null), 1, 0);
			expandFlag = false;
		} else if (!bServerConnected) {
			performItemClick = mDrawerListView.performItemClick(drawerAdapter.getView(0, null, null), 0, 0);
			expandFlag = false;
			LogUtils.printLog("performAutoLead", "mDrawerMusicLayout " + bServerConnected);
			setMusicLayoutGone();
		}
	}

	public void setMusicLayoutGone() {
		// Sends the pause command 2 and records state 3 so the next play tap resumes; the panel is
		// hidden only once its view exists.
		playState = 3;
		setPlayState(2);
		if (mDrawerMusicLayout != null) {
			mDrawerMusicLayout.setVisibility(View.GONE);
		}
		LogUtils.printLog("musicdrawer", "setMusicLayoutGone");
	}

	/**
	 * Polls for a USB service. Each message reads the current service; with none and the fragment
	 * attached it queues the next poll two seconds later, and once one appears it rebuilds the
	 * menu and drops queued polls. While detached nothing is queued, so the loop ends.
	 * ILUtil.BACKENABLE is set on every run.
	 */
	Handler usbListenerHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mUSBFileRoot =  ILFileServiceMgr.getUsbFileService();
			LogUtils.printLog("usbListener", "usbListener " + mUSBFileRoot);
			if (mUSBFileRoot == null && getActivity() != null) {
				usbListenerHandler.sendEmptyMessageDelayed(0, 2000);
			} else if (getActivity() != null) {
				refreshMenuItems(mNetFileRoot, mUSBFileRoot);
				usbListenerHandler.removeMessages(0);
			}
			ILUtil.BACKENABLE = true;
		}
	};

	/**
	 * Runs when a delete is confirmed and picks the action by mode: 48 removes the selected songs
	 * from their playlist by path and moves to mode 40, 39 deletes the selected playlists by id
	 * and moves to mode 13, and any other mode deletes mSrcOperateAryList through
	 * FileOperateHelper on the current root. The selection lists must be filled before
	 * confirmation.
	 */
	View.OnClickListener onConfirmDeleteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CurrentMode.currentMode == 48) {
				// remove song of specific playlist
				for (ILEntry mediaData : mSrcOperateAryList) {
					ILPlayListSongs mPlayListItem = new ILPlayListSongs();
					mPlayListItem.song_path = mediaData.getPath();
					ILPlayListInfoDAO.deletePlayListSongsWithPath(getActivity(), mPlayListItem);
				}

				// clean up 
				CurrentMode.currentMode = 40;
				mainActivityCallBack.refreshPlayListDetail();
				actionBarManager.updateActionBarMenuIcon();
				MainActivity.setConfirmDialogDismiss();
			} else if (CurrentMode.currentMode == 39) {
				// remove playlist from playlist DB
				for (ILPlayListInfo mPlayListInfo : mSelectedPlaylistAryList) {
					ILPlayListInfo mPlayListItem = new ILPlayListInfo();
					mPlayListItem.playlist_id = mPlayListInfo.playlist_id;
					ILPlayListInfoDAO.deletePlayListInfo(getActivity(), mPlayListItem);
				}

				// clean up 
				mainActivityCallBack.refreshMusicAdapter();
				CurrentMode.currentMode = 13;
				actionBarManager.updateActionBarMenuIcon();
				MainActivity.setConfirmDialogDismiss();
			} else {
				LogUtils.printApplauseLog("Music Delete", FileRoot.getMusicPage() + " Music Delete " + mSrcOperateAryList.size());
				FileOperateHelper helper = new FileOperateHelper(
						getActivity(), FileRoot.getFileRoot(),
						new ILRefreshViewSingleFile() {

							@Override
							public void setProgress(int rate) {
							}

							@Override
							public void refreshAdapter(
									List<ILEntry> fileNameList) {
								// After a file delete, mode 38 refreshes the music list, and modes
								// 1, 2, 5 and 44 refresh the photo views with the deleted
								// selection.
								if (CurrentMode.currentMode == 38) {
									mainActivityCallBack
											.refreshMusicViews(fileNameList);											
									actionBarManager
											.updateActionBarMenuIcon();
								} 
								if (CurrentMode.currentMode == 1 || CurrentMode.currentMode == 44 || CurrentMode.currentMode == 5 || CurrentMode.currentMode == 2){

									 mainActivityCallBack.refreshPhotoViews(mSrcOperateAryList);
								}
							}

							@Override
							public void showMessage(List<ILEntry> fileList,
									String message) {
							}

							@Override
							public void setFuture(Future<?> future) {

							}
							
							@Override
							public void setScreenOff() {
								ILUtil.setScreenStatus(getActivity(), false);
								
							}
							@Override
							public void showWarningMessage(String path) {
								DialogFactory.showWarningDialog(mContext, path);
								MainActivity.setConfirmDialogDismiss();
								
							}
						});

				// The root's class picks network or local deletion; a root of any other type
				// deletes nothing.
				if (FileRoot.getFileRoot() instanceof ILNetFileService) {
					helper.netDelete(mSrcOperateAryList);
					if (mSrcOperateAryList.size() > 0)
					LogUtils.printApplauseLog("Photos Delete", mSrcOperateAryList.get(0).getName());
				} else if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
					helper.localDelete(mSrcOperateAryList);
				}
			}
		}
	};

	/**
	 * Text changes are only logged; a submitted non-null query goes to the host with true, and
	 * both methods return true to mark the event handled.
	 */
	final OnQueryTextListener queryTextListener = new OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(final String newText) {
			LogUtils.printLog(LogUtils.DRAWER, "onQueryTextChange - " + newText);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(final String query) {
			if (query != null) {
				mainActivityCallBack.searchFileList(query, true);
			}
			return true;

		}

	};

	/**
	 * Stores the USB root and rebuilds the rows; unlike refreshMenuItems it changes neither Backup
	 * nor the network state and performs no automatic click.
	 */
	public void refreshUSBMenuItem(ILLocalFileService usbFileRoot) {
		mUSBFileRoot = usbFileRoot;
		if (usbFileRoot == null) {
			bUSBConnected = false;
		} else {
			bUSBConnected = true;
		}
		if (getActivity() != null)
			setMenuGrandItems(mGrandParentItems);
		
	}

	/**
	 * Shows or hides the drawer indicator on the home button; needs setUp to have run.
	 */
	public void setOnHomeSelected(boolean enableFlag) {
		mDrawerToggle.setDrawerIndicatorEnabled(enableFlag);
	}

	public void setCurrentLocalFolder(ILFolder currentFolder) {
		actionBarManager.setLocalFolder(currentFolder);
	}
	
	public void setCurrentNetFolder(ILNetFolder currentNetFolder) {
		actionBarManager.setNetFolder(currentNetFolder);
	}
	
	public void setSearchViewCollapse() {
		actionBarManager.setSearchViewCollapse();
	}

	/**
	 * The playlist's path and source come from the current root type. For a network root they are
	 * the service name and server IP. For a local non-USB root they are that root's storage name
	 * and mount path. For USB they are the USB service's name and mount path.
	 */
	void insertPlayListDB(String playlistTitle) {
		// The creation date is the current time. If the root matches none of the branches below,
		// path and source stay unset.
		final Date date = new Date();
		ILPlayListInfo mPlayListData = new ILPlayListInfo();
		mPlayListData.playlist_title = playlistTitle;
		mPlayListData.playlist_created = date;
		if (FileRoot.getFileRoot() instanceof ILNetFileService) {
			mPlayListData.playlist_db_path = mNetFileRoot
					.getName();
		} else if (FileRoot.getFileRoot() instanceof ILLocalFileService && !((ILLocalFileService)FileRoot.getFileRoot()).isUsb()) {
			// The current local root is the storage service itself, so its name is used.
			mPlayListData.playlist_db_path = ((ILLocalFileService) FileRoot.getFileRoot())
					.getName();
		} else if (FileRoot.getFileRoot() instanceof ILLocalFileService && ((ILLocalFileService)FileRoot.getFileRoot()).isUsb()) {
			// The USB branches read mUSBFileRoot, which is set by polling, a USB group click or
			// refreshUSBMenuItem.
			mPlayListData.playlist_db_path = mUSBFileRoot.getName();
		}
		if (FileRoot.getFileRoot() instanceof ILNetFileService) {
			mPlayListData.playlist_source = mNetFileRoot.getCredentail()
					.getIp();
		} else if (FileRoot.getFileRoot() instanceof ILLocalFileService && !((ILLocalFileService)FileRoot.getFileRoot()).isUsb()) {
			mPlayListData.playlist_source = ((ILLocalFileService) FileRoot.getFileRoot())
					.getMountPath();
		} else if (FileRoot.getFileRoot() instanceof ILLocalFileService && ((ILLocalFileService)FileRoot.getFileRoot()).isUsb()) {
			mPlayListData.playlist_source = mUSBFileRoot.getMountPath();
		}
		ILPlayListInfoDAO.insertPlayListInfo(getActivity(), mPlayListData);
	}

	/**
	 * Copies the entries into the field list, so later changes to the caller's list do not change
	 * which playlists a confirmed delete removes.
	 */
	public void setSelectedPlayList(List<ILPlayListInfo> selectedMusicItems) {
		mSelectedPlaylistAryList.clear();
		for (int i = 0; i < selectedMusicItems.size(); i++) {
			mSelectedPlaylistAryList.add(selectedMusicItems.get(i));
		}
	}

	/**
	 * Music and photo selections share mSrcOperateAryList; each call replaces its contents.
	 */
	public void setSelectedMusicToOperate(
			List<ILEntry> selectedMusicItems) {
		mSrcOperateAryList.clear();
		mSrcOperateAryList.addAll(selectedMusicItems);
		LogUtils.printLog("musicselect", "setSelectedMusicToOperate "
				+ mSrcOperateAryList.size());
	}

	public void setSelectedPhoto(List<ILEntry> selectedPhotoItems) {
		mSrcOperateAryList.clear();
		mSrcOperateAryList.addAll(selectedPhotoItems);
	}
	/**
	 * Added to ILPlayerMgr five seconds after onCreateView and removed in onDetach.
	 */
	private MusicService.MusicCallBack onMusicCallBack = new MusicService.MusicCallBack() {
		@Override
		public void onCallback(Bundle bundle) {
			processMPlayerCommand(bundle);
		}

	};
	private void registerMusicListener() {
		ILPlayerMgr.addListener(onMusicCallBack);
	}

	private void unregisterMusicListener() {
		ILPlayerMgr.removeListener(onMusicCallBack);
	}

	/**
	 * Only command 12 is handled: it carries the current entry and the player state, which redraw
	 * the panel; null bundles and other commands are ignored.
	 */
	private void processMPlayerCommand(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		final int cmd = bundle.getInt("BK_CMD", 0);
		switch (cmd) {
		case 12:
			final ILEntry entry = (ILEntry) bundle
					.getSerializable("musicEntry");
			updateMusicInfoViews(entry);
			final int state = bundle.getInt("BK_STATE", 0);
			updateMusicControllers(state);
			break;
		}
	}

	/**
	 * States 1 and 4 show the pause icon, 2, 3 and 9 the play icon, and other values keep the
	 * icon, though every value is stored in playState. The panel shows when a server is connected
	 * or no simulated click is pending. Example: offline right after performAutoLead,
	 * performItemClick is true, so the panel stays hidden until the user touches the list.
	 */
	public void updateMusicControllers(int state) {
			playState = state;
			switch (state) {
			case 1:
				mImgPlay.setImageResource(R.drawable.music_nowplaying_pauseicon);
				break;
			case 2:
			case 9:
				mImgPlay.setImageResource(R.drawable.music_nowplaying_playicon);
				break;
			case 3:
				mImgPlay.setImageResource(R.drawable.music_nowplaying_playicon);
				break;
			case 4: 
				mImgPlay.setImageResource(R.drawable.music_nowplaying_pauseicon);
				break;
			default:
				break;
			}
		LogUtils.printLog("drawermusic", "updateMusicControllers " + state);
		if (bServerConnected || !performItemClick) {
			mDrawerMusicLayout.setVisibility(View.VISIBLE);
			LogUtils.printLog("musicdrawer", "updatemusiccontrol visible");
		} else {
			mDrawerMusicLayout.setVisibility(View.GONE);
			LogUtils.printLog("musicdrawer", "updatemusiccontrol gone");
		}

	}
	
	public void updateMusicInfoViews(ILEntry entry) {
		if (entry == null) {
			return;
		}
		// Album art is requested at 180 by 180 pixels with two placeholder drawables.
		mAlbumIcon.setImageFileByResolution(entry, 180, 180, R.drawable.music_album_bg, R.drawable.music_album_l_bg, null);
		// Null or empty album and artist fall back to the unknown labels, and an empty song name
		// falls back the same way.
		if (entry.getMetaInfo().music_album_name != null && !entry.getMetaInfo().music_album_name.equals("")){
			mAlbumName.setText(entry.getMetaInfo().music_album_name);
		}else {
			mAlbumName.setText(ILApplication.getContext().getResources().getString(R.string.ILMessageCodeUILayoutUnknownAlbum));
		}
		if (entry.getMetaInfo().music_artist != null && !entry.getMetaInfo().music_artist.equals("")) {
			mArtistName.setText(entry.getMetaInfo().music_artist);
		} else {
			mArtistName.setText(ILApplication.getContext().getResources().getString(R.string.ILMessageCodeUILayoutUnknownArtist));
		}
		if (entry.getName().equals("")) {
			mSongName.setText(ILApplication.getContext().getResources().getString(R.string.ILMessageCodeUILayoutUnknownSongs));
		} else {
			mSongName.setText(entry.getName());
		}
		
	}
	
	/**
	 * Maps a panel action to player commands: 1 and 2 pass through, 4 sends 3 then 4, 5 sends 3
	 * then 5; other values send nothing.
	 */
	public void setPlayState(int type) throws ILInstantialError {
		switch (type) {
		case 1:
			sendMusicCommand(1);
			break;
		case 2:
			sendMusicCommand(2);
			break;
		case 4:
			sendMusicCommand(3);
			sendMusicCommand(4);
			break;
		case 5:		
			sendMusicCommand(3);
			sendMusicCommand(5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each command goes out as a Bundle under BK_CMD, the same key processMPlayerCommand reads
	 * from player callbacks.
	 */
	private void sendMusicCommand(int cmd) {
		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", cmd);
		ILPlayerMgr.doCommand(bundle);
	}

	/**
	 * Replaces the delete selection with the one given entry.
	 */
	public void setSrcOperateAryList(int mFlag, ILEntry selectItem) {
		mSrcOperateAryList.clear();
		mSrcOperateAryList.add(selectItem);
	}

	/**
	 * Set Item Default View
	 * 
	 * @param view
	 * @param itemName
	 */
	private void setDefaultView(View view, String itemName, boolean isGroup) {
		// Resets a freshly inflated row before setItemHighlight runs: group rows get a 50 dp
		// minimum height, other rows 40 dp and lose the side icon and focus marker. The icon is
		// unselected and the text set in the normal menu colour with 10 dp left padding.
		LogUtils.printLog(LogUtils.DRAWER, "Default -:" + itemName);

		final TextView tv = (TextView) view.findViewById(R.id.itemTextView);
		final ImageView linkHomeIcon = (ImageView) view.findViewById(R.id.itemimageview);
		final ImageView focus = (ImageView) view.findViewById(R.id.menufocusimage);
		final ImageView primaryIcon = (ImageView) view.findViewById(R.id.primaryicon);
		if (isGroup) {
			view.setMinimumHeight(densityPadding(50));
		} else {
			view.setMinimumHeight(densityPadding(40));
			linkHomeIcon.setVisibility(View.GONE);
			focus.setVisibility(View.GONE);
		}
		primaryIcon.setSelected(false);
		tv.setTextColor(ILApplication.getContext().getResources().getColor(R.color.menu_text_color));
		tv.setText(itemName);
		tv.setPadding(densityPadding(10), 0, 0, 0);
	}

	/**
	 * Colours a row from selectingItem and does nothing before the first click. A row named like
	 * the selected group gets white text and a selected icon. With Local selected, the parent row
	 * turns white, the matching item row gets white text, focus marker, black background and
	 * selected icon, and other rows reset. Otherwise a non-Local row named like the item gets that
	 * full highlight. Example: after Photos under Primary, Primary turns white and its Photos row
	 * is fully highlighted.
	 */
	private void setItemHighlight(final NLevelItem NItem, final View view) {
		view.setMinimumHeight(densityPadding(40));
		final TextView tv = (TextView) view.findViewById(R.id.itemTextView);
		final ImageView focus = (ImageView) view.findViewById(R.id.menufocusimage);
		final ImageView primaryIcon = (ImageView) view.findViewById(R.id.primaryicon);
		String groupName = mGrandParentItems.get(NItem.getGroupId());
		String selectedItemName = ((SomeObject) NItem.getWrappedObject()).getName();
		if (selectingItem.get("group") != null) {
			if (selectingItem.get("group").equals(selectedItemName)) {
				tv.setTextColor(ILApplication.getContext().getResources().getColor(R.color.white));
				primaryIcon.setSelected(true);
				LogUtils.printLog(LogUtils.DRAWER, "Highlight - group:" + selectedItemName);
			} else if (selectingItem.get("group").equals(
					ILApplication.getContext().getResources().getString(R.string.ILMessageCodeUILayoutLocal))) {
				if (selectingItem.get("parent") != null && selectingItem.get("parent").equals(selectedItemName)) {
					tv.setTextColor(ILApplication.getContext().getResources().getColor(R.color.white));
					LogUtils.printLog(LogUtils.DRAWER, "Highlight - local parent:" + selectedItemName);
				} else if (selectingItem.get("parent") != null
						&& selectingItem.get("group").equals(groupName)
						&& selectingItem.get("parent").equals(localDeviceItem.get(mParentId))
						&& selectingItem.get("item").equals(selectedItemName)) {
					LogUtils.printLog(LogUtils.DRAWER, "Highlight - local item:" + selectingItem.get("parent") + " "
							+ localDeviceItem.get(mParentId));
					tv.setTextColor(ILApplication.getContext().getResources().getColor(R.color.white));
					focus.setVisibility(View.VISIBLE);
					view.setBackgroundColor(ILApplication.getContext().getResources().getColor(R.color.black));
					primaryIcon.setSelected(true);
					LogUtils.printLog(LogUtils.DRAWER, "Highlight - local item:" + selectedItemName);
				} else {
					tv.setTextColor(ILApplication.getContext().getResources().getColor(R.color.menu_text_color));
					focus.setVisibility(View.GONE);
					view.setBackgroundColor(ILApplication.getContext().getResources().getColor(R.color.menu_color));
					primaryIcon.setSelected(false);
				}
			} else if (selectingItem.get("item").equals(selectedItemName)
					&& !groupName.equals(ILApplication.getContext().getResources().getString(R.string.ILMessageCodeUILayoutLocal))) {
				tv.setTextColor(ILApplication.getContext().getResources().getColor(R.color.white));

				focus.setVisibility(View.VISIBLE);
				view.setBackgroundColor(ILApplication.getContext().getResources().getColor(R.color.black));
				primaryIcon.setSelected(true);
				LogUtils.printLog(LogUtils.DRAWER, "Highlight - other item:" + selectedItemName);
			}
		}
	}



	/**
	 * Safely Remove USB Storage
	 */
	private void safeRemoveUSBDevice() {
		// Closes the confirmation, shows the progress dialog, queues safeRemoveRunnable ten
		// seconds out, then sends the unplug command; the menu changes only when the runnable
		// runs.
		MainActivity.setConfirmDialogDismiss();
		showProgressDialog(ILApplication.getContext().getResources().getString(
				R.string.ILMessageTipUnPlug));
		mTestHandler.postDelayed(safeRemoveRunnable, 10000);
		doUnplug();
	}
}
