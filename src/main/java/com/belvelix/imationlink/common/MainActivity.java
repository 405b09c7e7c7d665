/*
 * Runs the app's main screen: it shows a launch image, and one second later builds the drawer
 * layout, the lists it shares with the fragments and the first file list. Fragments report
 * navigation and selection by sending integer-coded messages to mHandler. The handler keeps
 * CurrentMode.currentMode, the source list mSrcOperateAryList and the destination list
 * mDesOperateAryList up to date, and pushes folders and titles onto parallel stacks that
 * onBackPressed pops together. A copy, move or contact action opens showDriveSelectDialog; the
 * picker dialogs report the chosen destination through codes 24 and 25, and doPositiveClick then
 * runs the transfer through OperateFileFactory, with one of four refresh listeners driving the
 * progress dialog and the views. Most fields, including the operation lists and localDevice, stay
 * null until the delayed launch runnable in onCreate runs, so handler messages and drawer
 * callbacks assume that runnable has already run.
 */
package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.belvelix.asyntask.ILTask;
import com.belvelix.dao.ILPlayListInfo;
import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.manager.ILPlayerMgr;
import com.belvelix.share.ShareContext;
import com.belvelix.share.ShareFactory;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.LoadingDialog;
import com.belvelix.ui.dialog.LongTextDialogProxy;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyListDialog;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.ui.dialog.OrientationObserver;
import com.belvelix.ui.files.BackUpManager;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentDialogServerFilesList;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.ui.files.FragmentListFilesV2;
import com.belvelix.ui.files.FragmentServerListFiles;
import com.belvelix.ui.music.FragmentDialogSongs;
import com.belvelix.ui.music.FragmentMusicArtistAlbumDetail;
import com.belvelix.ui.music.FragmentMusicGenreDetail;
import com.belvelix.ui.music.FragmentMusicPlayListDetail;
import com.belvelix.ui.music.TabsPagerAdapter;
import com.belvelix.ui.photo.AnimationWork;
import com.belvelix.ui.photo.FragmentGridPhoto;
import com.belvelix.ui.photo.FragmentListPhoto;
import com.belvelix.ui.photo.FragmentSlidePhoto;
import com.belvelix.ui.photo.FragmentSlideShow;
import com.belvelix.ui.serverdiscovery.ServerDiscoveryActivity;
import com.belvelix.ui.settings.ContactBackup;
import com.belvelix.ui.settings.ILSetting;
import com.belvelix.ui.settings.SettingContext;
import com.belvelix.ui.settings.SettingFactory;
import com.belvelix.ui.settings.SettingLINKCenterAdmin;
import com.belvelix.ui.usbmetadata.MetaDataService;
import com.belvelix.ui.video.FragmentGridVideo;
import com.belvelix.ui.video.FragmentVideoDetail;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILDownloadResultsV2;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Activity that shows a launch screen, then the drawer and file list, and runs the dialogs for
 * picking USB, server and security folder locations.
 *
 * Hosts the navigation drawer, the music tabs in the action bar, and the dispatch of file copy and
 * move operations and contact import and export started from the drawer screens.
 *
 * Activity behind the navigation drawer. Most actions are routed by checking the runtime type of
 * mFragment or the value of CurrentMode.currentMode, and a type that matches no branch is ignored.
 */
public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, ActionBar.TabListener {
	protected static final String TAG = "MainActivity";

	/**
	 * Static so the static dialog helpers (setProgressDialog, setLoadingDialog, setConfirmDialog)
	 * can build dialogs; it is set in onCreate, so those helpers need onCreate to have run first.
	 */
	private static Context mContext;

	/**
	 * Set to true whenever the back key arrives while ILUtil.BACKENABLE is on; the exit warning's
	 * cancel listener only logs it.
	 */
	protected boolean _backKey;

	/**
	 * Static so getDrawerFragment can hand it out; it is looked up from the layout inside the
	 * launch runnable, so it is null for the first second after onCreate.
	 */
	private static NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Receives the music tabs in NAVIGATION_MODE_TABS; handler codes 10, 43 and 36 remove them
	 * before a music detail screen is shown.
	 */
	private static ActionBar mActionBar;

	/**
	 * Created fresh by changeToMusicFragment each time Music is picked in the drawer;
	 * onCreateOptionsMenu attaches it to mViewPager when it builds the tabs.
	 */
	private static TabsPagerAdapter mViewPagerAdapter;

	private ViewPager mViewPager;

	/**
	 * Counter that replaceFragment raises before each replacement, so every main-container
	 * fragment gets a distinct STACKNAME argument and tag, for example "5" after the fifth call.
	 */
	private static int serialNumber = 0;

	// for tabs from fragments
    public static int mMusicCurrentPageSelected = 0;

    /**
     * Entries the user selected for copy, move, share or delete; handler codes replace its content
     * (clear, then addAll) rather than append, and msg.obj must be a List for those codes.
     */
    private static List<ILEntry> mSrcOperateAryList;

	/**
	 * Label of the last drawer item picked; it is matched with contains or equals against string
	 * resources to switch music, contact and home-button behaviour.
	 */
	private static String mListViewItem;

	/**
	 * Active server file service, re-read from ILFileServiceMgr before uploads, shares and drive
	 * selection; it is null when no server connection is active.
	 */
	private ILNetFileService mNetFileRoot;

	private String mBackStackName;

	private static int dialogSerialNumber;

    private static int dialogServerSN = 0;

	/**
	 * Most recent local picker dialog; launchDialogFiles shows it, and doPositiveClick uses its
	 * file list for the duplicate-name check.
	 */
	private FragmentDialogFilesList mDialogFragment;

	/**
	 * Local folder shown in the main list; null stands for the root of the current service.
	 */
	private ILFolder mCurrentFolder;

	/**
	 * Local destination used by downloads and by the contact export into the security folder; set
	 * by the picker, by the device list and by accessSecurityFolder.
	 */
	private ILLocalFolder mToLocalFolder;

	/**
	 * Server destination used by uploads and by contact export to a server; set when a server
	 * folder is picked or by setRootFolder.
	 */
	private ILNetFolder mToNetFolder;

	private ILNetFolder mCurrentNetFolder;

	private String mDialogBackStackName;

	/**
	 * Stack of local file-list fragments, one per folder opened; refresh, search, sort and
	 * clear-selection act on its top element, and onBackPressed pops it.
	 */
	private ArrayList<Fragment> mFileInstanceAryList;

	/**
	 * Tags of every fragment passed to replaceFragment; clearAllBackStack empties it together with
	 * the back stack.
	 */
	private ArrayList<String> mBackStackAryList;

	/**
	 * Reused label list for the action and sort popups; each popup clears it before filling it.
	 */
	private ArrayList<String> mArrayList;

    /**
     * Destination the picker reported: contact import reads its first entry, while copy, move and
     * export read its last entry.
     */
    private List<ILEntry> mDesOperateAryList;

	private int detailPosition;

	/**
	 * COPY or MOVE as picked by the user; doPositiveClick combines it with the destination entry
	 * to get CurrentMode.operator.
	 */
	private FileOperateHelper.ILOperateMode operateMode;

	/**
	 * Names of the source entries gathered before a server share download starts.
	 */
	private List<String> shareFileNameAryList;

	private FragmentDialogServerFilesList mDialogServerFragment;

	private String mDialogServerBackName;

	/**
	 * Drawer group of the last item picked; it decides whether FileRoot points at the server, a
	 * local service or the USB service.
	 */
	public static int mGroupId;

	/**
	 * Stack of open server picker dialogs, one per nested server folder; a non-folder click under
	 * code 24 dismisses and pops its top.
	 */
	private ArrayList<FragmentDialogServerFilesList> mDialogServerInsList;

	/**
	 * Stack of open local picker dialogs, kept the same way as the server stack under code 25.
	 */
	private ArrayList<FragmentDialogFilesList> mDialogInsList;

	private ProgressDialog mProgress = null;

    /**
     * Tab index restored when onCreateOptionsMenu rebuilds the music tabs; onTabUnselected records
     * it, and picking Music in the drawer resets it to 0.
     */
    private int mMusicHistorySelected;

    /**
     * Action bar title saved while the drawer is open, so it can be put back when the drawer
     * closes.
     */
    private String mRestoreActionBarTitle = null;

	/**
	 * Index into mFileRoot for the local service picked in the drawer; only groups 0 and 3 change
	 * it, and every other group sets it to 0.
	 */
	public int mParentId = 0;

	/**
	 * Title stack with one entry per level shown; back removes the top and shows the new top, and
	 * its size is passed to setActionMenuItems as the depth.
	 */
	private ArrayList<String> mActionBarTitleAryLsit;

	/**
	 * Local folder stack kept in step with the title stack; after a pop its new top becomes
	 * mCurrentFolder.
	 */
	private ArrayList<ILFolder> mCurrentFolderAryList;

	private ArrayList<String> confirmPasswordLabel;

	/**
	 * Services offered in the local picker; mLocalDeviceItemClickPosition indexes it when code 25
	 * opens a nested picker dialog.
	 */
	protected ArrayList<ILLocalFileService> localDevice;

	/**
	 * Shared by the create-password and enter-password dialogs, so it refers to whichever of them
	 * was built last.
	 */
	private MyEditDialog passwordDialog;

    /**
     * Question index picked in the spinner of the question dialog; questionOKListener copies it
     * into the ILQnA.
     */
    protected int _spinnerSelectPosition;

	protected MyEditDialog showQuestionDialog;

	/**
	 * 0 for contact import, 1 for contact export, set by the ContactBackup callback;
	 * doPositiveClick and checkIfContactFile branch on it.
	 */
	protected static int contactPosition;

	/**
	 * Set by a touch on the exit warning, so cancelling the warning after a touch keeps the app
	 * open; it is reset after each cancel.
	 */
	protected boolean dialogOnTouch;

    /**
     * Index into localDevice of the service picked in the local device list; the USB and
     * security-folder buttons reset it to 0.
     */
    private int mLocalDeviceItemClickPosition;

	/**
	 * Server folder stack kept in step with the title stack, popped by onBackPressed.
	 */
	private ArrayList<ILNetFolder> mCurrentServerFolderAryList;

    /**
     * Stack of server file-list fragments, handled like mFileInstanceAryList.
     */
    private ArrayList<Fragment> mFilesServerInstanceAryList;

	private String mStrErrorShareMessage;

	/**
	 * Task of the running transfer, set through the listeners' setFuture or onStarted; the
	 * progress cancel button cancels it, and warning dialogs appear only while it is null.
	 */
	protected static Future<?> mFuture;

	/**
	 * Share target package kept for downloadBeforeShareListener, which shares server files after
	 * they have been downloaded.
	 */
	private String mSharePackName;

	/**
	 * Static so setConfirmDialog can create it and showUiHandler can dismiss it from static code.
	 */
	public static MyEditDialog confirmDialog;

	/**
	 * Broadcast action that mUSBDetectReceiver listens for; the launch runnable registers the same
	 * string as its filter.
	 */
	private static final String ACTION_USB_PERMISSION = "com.belvelix.USB_PERMISSION";

	private UsbManager mUsbManager;

	/**
	 * Display density in dpi, read once in getScreenWidthHeight.
	 */
	public static int screenDensity;

	/**
	 * Pixel height, refreshed on every configuration change; the action popup sizes itself from
	 * it.
	 */
	public static int mScreenHeight = 0;

	public static int mScreenWidth = 0;

	/**
	 * Last search-focus flag passed to searchFileList; the slide photo fragment receives it with
	 * its photo list.
	 */
	private boolean mSearchFocus;

	/**
	 * Set by the progress dialog's cancel button; while true, setProgress calls are ignored until
	 * a showMessage call resets it.
	 */
	protected static boolean progressCancel=false;

	private ImageView launchImageView;

	/**
	 * Photos handed to the slide fragment; setSlidePhoto and setPhotoShowAryList replace its
	 * content.
	 */
	private ArrayList<ILEntry> photoEntryAryList;

	private FragmentSlideShow setPhotoShow;

	/**
	 * Current slide fragment; setPhotoShow builds a new one only while this is null, and
	 * setslideShow clears it.
	 */
	private Fragment slideFragment;

	/**
	 * The single indeterminate loading dialog; setLoadingDialog dismisses the previous one before
	 * it shows a new one.
	 */
	public static ProgressDialog pLoadingDialog;

	/**
	 * Same action string as the filter under which usbReceiver is registered.
	 */
	public static final String ATTACH_UNATTACH_INTENT = "custom.intent.action.attached";

    /**
     * Set when the user confirms the duplicate-name warning, so the next doPositiveClick skips the
     * check; it is reset as soon as that run starts.
     */
    private boolean replaceSameNameFiles;

	/**
	 * Device taken from UsbManager.getDeviceList by updateDeviceList; null when no device is
	 * listed.
	 */
	protected UsbDevice mDevice;

	/**
	 * Song picker of the playlist screen; onConfigurationChanged dismisses it and builds it again.
	 */
	private FragmentDialogSongs mMusicSongsDialog;

	private ListPopupWindowAdapter mListPopupWindowAdapter;

    /**
     * True after an action bar item with an icon is pressed; while true, onCreateOptionsMenu does
     * not rebuild the music tabs.
     */
    private boolean actionbarIcon = false;

	protected boolean mPermissionRequestPending;

	/**
	 * Receives configuration changes; set to whichever setting dialog proxy was launched last.
	 */
	private OrientationObserver orientationObserver;

	private ArrayList<ILEntry> mDetailList;

	protected static String versionName;

	private ArrayList<String> questionLabel;

	private MyEditDialog questionDialog;

	private ArrayList<String> passwordLabel;

	protected ArrayList<String> showQuesionLabel;

	/**
	 * Security question and answer entered when the password is created; handed to
	 * OperateFileFactory and to the secure copy, and null until the question dialog is confirmed.
	 */
	private ILQnA QnA;

	/**
	 * Horizontal progress dialog of the share or transfer in progress; the four refresh listeners
	 * and downloadBeforeShareListener update and close it.
	 */
	private ProgressDialog mProgressDialog;

	private MyListDynamicDialog localDeviceSelect;

	private MyListDialog selectDriveDialog;

	private MyEditDialog linkHomeLoginDialog;

	private ILSharePopupWindow listPopupWindow;

	/**
	 * Local file services; entry 0 holds the share staging folder, and mParentId picks the entry
	 * shown.
	 */
	private List<ILLocalFileService> mFileRoot;

	/**
	 * Fragment in the main container; most routing in this class tests its runtime type.
	 */
	private Fragment mFragment;

	private LinkCenterInfoManager mLinkCenterInfoManager;

	/**
	 * 60 * 1000 ms, so startMataDataService starts the metadata scan at most once a minute,
	 * measured with a timestamp kept in preferences.
	 */
	private static long Meta_Service_Threshold = 60 * 1000;
	/**
	 * USB file service, or null when no USB storage is attached; usbReceiver and several click
	 * listeners re-read it.
	 */
	private ILLocalFileService mUSBFileRoot;

	/**
	 * True while usbConnectRunnable is polling; onResume posts the poll again if it is still set.
	 */
	private static boolean isUsbRunnableRunning = false;

	/**
	 * Set only after the launch runnable has registered both receivers, so onDestroy skips
	 * unregistering if the activity goes away within the first second.
	 */
	private boolean mReceiversRegistered = false;

	/**
	 * Static handler for work posted from static helpers: what 1 with arg1 0 dismisses
	 * confirmDialog if it is showing, and other values do nothing visible.
	 */
	private static Handler showUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (msg.arg1 == 0) {
					if (confirmDialog != null && confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
				} else {
					final int showTime = msg.arg1;
				}

			} else {
				int test = msg.what;
			}
		}

	};

	/**
	 * Contact backup state, created when the Contact setting is launched; doPositiveClick and the
	 * contact download listener call it, so that setting must have been opened first.
	 */
	private SettingContext settingContactContext;

	/**
	 * SSID recorded after each network callback; empty until the first callback, and compared with
	 * the current SSID to notice a switch to another Wi-Fi network.
	 */
	protected String wifiInfoSSID = "";

	// Logs the result of a USB permission request
	private final BroadcastReceiver mUSBDetectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks on the receiver object itself; only a denied permission leads to a log
				// line, and a granted one causes no action here.
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra("device");
					LogUtils.printLog("usbconnect", "mUSBDetectReceiver "
							+ intent.getBooleanExtra("permission", false));
					if (!intent.getBooleanExtra("permission", false)) {
						LogUtils.printLog(TAG,
								"permission denied for accessory " + mDevice);
					}
				}
			}
		}

	};

	// USB device connect and disconnect timeout processing
	Handler mainHandler = new Handler();
	/**
	 * Polls every 5 s after an attach broadcast until ILFileServiceMgr reports a USB service; it
	 * then clears the running flag and refreshes the drawer. For example, with an attach at 0 s
	 * and the service ready at 7 s, checks run at 5 s (still null, repost) and 10 s (found).
	 */
	Runnable usbConnectRunnable = new Runnable() {

		@Override
		public void run() {
			ToastMessage.showToastMessage(mContext,
					"usbConnectRunnable mUSBFileRoot == null? "
							+ (mUSBFileRoot == null));
			mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
			if (mUSBFileRoot == null) {

				mainHandler.postDelayed(this, 5 * 1000);
			} else {
				isUsbRunnableRunning = false;
				mNavigationDrawerFragment.refreshMenuItems(mNetFileRoot,
						mUSBFileRoot);

			}
		}

	};

	/**
	 * Reposts itself every 5 s while mUSBFileRoot is set, and removes itself once it is null.
	 */
	Runnable usbDisconnectRunnable = new Runnable() {

		@Override
		public void run() {
			ToastMessage.showToastMessage(mContext, "usbDisconnectRunnable");
			LogUtils.printLog("performAutoLead", "usbDisconnectRunnable");
			if (mUSBFileRoot != null) {
				mainHandler.postDelayed(this, 5 * 1000);
			} else {
				mainHandler.removeCallbacks(this);

			}
		}

	};

    // Reacts to UI events sent by the fragments, keyed by message code
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.printLog("actionbar",
                    "handler " + msg.what + " " + CurrentMode.currentMode);
            // Codes 1, 2, 4, 7 and 6 only record the mode and selection and return early, so the
            // shared action-bar and home-button step at the end of this method does not run for
            // them.
            if (msg.what == 1) {
                CurrentMode.currentMode = 1;
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;
            } else if (msg.what == 2) {
                CurrentMode.currentMode = 2;
                // Selected photos replace the source list before the drawer is told, so the
                // drawer's photo actions see the new selection.
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                mNavigationDrawerFragment
                        .setSelectedPhoto(mSrcOperateAryList);
                // must come after setSelectedPhoto so the menu matches the mode
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;
            } else if (msg.what == 4) {
                CurrentMode.currentMode = 4;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                return;

            } else if (msg.what == 7) {
                CurrentMode.currentMode = 7;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                return;

            } else if (msg.what == 6) {
                CurrentMode.currentMode = 6;
                mSrcOperateAryList.clear();
                return;

            } else if (msg.what == 10) {

                // Code 10 opens an artist or album detail: the music tabs are taken down first so
                // the action bar goes back to standard mode.
                mViewPagerAdapter.setPosition(-1);
                if (mViewPager != null)
                    mViewPager.setAdapter(null);
                mActionBar.removeAllTabs();
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

                mDetailList = new ArrayList<ILEntry>();
                mDetailList.addAll((List) msg.obj);
                detailPosition = msg.arg2;
                // Popping first makes the detail replace the music screen instead of being stacked
                // above it.
                getFragmentManager().popBackStackImmediate();
                mFragment = new FragmentMusicArtistAlbumDetail(MainActivity.this,
                        FileRoot.getFileRoot(), mDetailList, mHandler,
                        detailPosition);
                mNavigationDrawerFragment.setSearchViewCollapse();

                replaceFragment(mFragment);

            } else if (msg.what == 43) {

                // Code 43 opens a genre detail; mode 43 is how searchFileList later sends queries
                // to the genre fragment.
                mViewPagerAdapter.setPosition(-1);
                CurrentMode.currentMode = 43;
                mViewPager.setAdapter(null);
                mActionBar.removeAllTabs();

                List<ILEntry> detailList = new ArrayList<ILEntry>();
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

                detailList.addAll((List) msg.obj);
                int position = msg.arg2;
                getFragmentManager().popBackStackImmediate();
                mFragment = new FragmentMusicGenreDetail(MainActivity.this,
                        FileRoot.getFileRoot(), detailList, mHandler, position);

                replaceFragment(mFragment);

            } else if (msg.what == 36) {
                // Code 36 opens a playlist detail: arg1 is the playlist position and msg.obj its
                // title, which is pushed onto the title stack so back can restore it.
                mViewPagerAdapter.setPosition(-1);
                mViewPager.setAdapter(null);
                mActionBar.removeAllTabs();
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                int position = msg.arg1;
                String title = (String) msg.obj;
                getFragmentManager().popBackStackImmediate();
                mFragment = new FragmentMusicPlayListDetail(MainActivity.this,
                        position, mHandler, FileRoot.getFileRoot());

                replaceFragment(mFragment);

                setActionBarTitle(title);

                mActionBarTitleAryLsit.add(title); // for actionbar back
                changeActionBarHomeButton(false);

            } else if (msg
                    .what == 39) {

                // Code 39 turns the picked playlist rows into file entries of the current root,
                // and gives the drawer both forms of the selection.
                List<ILPlayListInfo> mSelectedMusicItems = new ArrayList<ILPlayListInfo>();
                mSelectedMusicItems.addAll((List) msg.obj);

                mSrcOperateAryList.clear();
                mSrcOperateAryList
                        .addAll(ILUtil.musicPlayListchangeToILEntryList(
                                mContext, mSelectedMusicItems,
                                FileRoot.getFileRoot()));
                mNavigationDrawerFragment
                        .setSelectedMusicToOperate(mSrcOperateAryList);
                mNavigationDrawerFragment
                        .setSelectedPlayList(mSelectedMusicItems);

            } else if (msg.what == 48) {
                // Code 48 replaces the source list with the picked songs and hands the same
                // entries to the drawer.
                List<ILEntry> mSelectedMusicItems = new ArrayList<ILEntry>();
                mSelectedMusicItems.addAll((List) msg.obj);
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll(mSelectedMusicItems);
                mNavigationDrawerFragment
                        .setSelectedMusicToOperate(mSelectedMusicItems);
            } else if (msg
                    .what == 38) {
                // Code 38 copies the picked songs one by one into a new list before making them
                // the source list.
                List<ILEntry> mSelectedMusicItems = new ArrayList<ILEntry>();
                for (int i = 0; i < ((List<ILEntry>) msg.obj).size(); i++) {
                    mSelectedMusicItems.add(((List<ILEntry>) msg.obj).get(i));
                }
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll(mSelectedMusicItems);
                LogUtils.printLog("musicselect", "MUSIC_SELECTED "
                        + mSrcOperateAryList.size());
                mNavigationDrawerFragment
                        .setSelectedMusicToOperate(mSrcOperateAryList);

            } else if (msg.what == 8) {

                // Code 8 pushes a video detail screen.
                Fragment videoFragment = new FragmentVideoDetail(
                        getApplicationContext(), mHandler);

                replaceFragment(videoFragment);
            } else if (msg.what == 21) {
                // Code 21 opens a server subfolder: the folder and its title are pushed first, so
                // if the active service is rejected the stacks hold them without a matching
                // fragment.
                mCurrentNetFolder = (ILNetFolder) msg.obj;
                mCurrentServerFolderAryList.add(mCurrentNetFolder);

                mNavigationDrawerFragment
                        .setCurrentNetFolder(mCurrentNetFolder);

                setActionBarTitle(mCurrentNetFolder.getName());

                mActionBarTitleAryLsit.add(mCurrentNetFolder.getName()); // for actionbar back

                try {
                    mFragment = new FragmentServerListFiles(MainActivity.this,
                            mHandler, mCurrentNetFolder,
                            ILFileServiceMgr.getActiveNetFileService());

                    mFilesServerInstanceAryList.add(mFragment);
                    replaceFragment(mFragment);
                } catch (ILInvalidArgumentException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 22) {
                // Code 22 opens a local subfolder, pushing folder, title and fragment onto their
                // stacks together.
                mCurrentFolder = (ILFolder) msg.obj;
                mCurrentFolderAryList.add(mCurrentFolder);
                mNavigationDrawerFragment.setCurrentLocalFolder(mCurrentFolder);

                setActionBarTitle(mCurrentFolder.getName());

                mActionBarTitleAryLsit.add(mCurrentFolder.getName()); // for actionbar back

                mFragment = new FragmentListFiles(MainActivity.this, mHandler,
                        mCurrentFolder, FileRoot.getFileRoot());
                mFileInstanceAryList.add(mFragment);
                replaceFragment(mFragment);

            } else if (msg.what == 99) {

                // Code 99 comes from FragmentListFilesV2 moving inside itself; only the stacks and
                // the title change, and no fragment is replaced.
                mCurrentFolder = (ILFolder) msg.obj;
                mCurrentFolderAryList.add(mCurrentFolder);
                mNavigationDrawerFragment.setCurrentLocalFolder(mCurrentFolder);

                if (mFragment instanceof FragmentListFilesV2) {

                    if (((FragmentListFilesV2) mFragment).hasParentFolder()) {
                        setActionBarTitle(mCurrentFolder.getName());
                    } else {
                        setActionBarTitle(getResources()
                                .getString(
                                        R.string.ILMessageCodeUILayoutSDCard));
                    }
                }


                mActionBarTitleAryLsit.add(mCurrentFolder.getName()); // for actionbar back

            } else if (msg.what == 25) {

                // Code 25 is a click in the local picker; the top picker dialog refreshes and the
                // contact OK button is re-evaluated first.
                if (mDialogInsList.size() > 0) {
                    mDialogInsList.get(mDialogInsList.size() - 1)
                            .setRefreshAdapter();
                }

                checkIfContactFile();

                if (msg.obj instanceof ILFolder) {

                    ILFolder currentFolder = (ILFolder) msg.obj;
                    // A secure folder starts the password flow (create, enter, or refuse when
                    // unencrypted files are present) and returns before any destination is
                    // recorded.
                    if (ILUtil.checkIfSecureFolderToShowPassWord(currentFolder)) {

                        try {

                            if (ILUtil.isSecureFolderEmpty()) {
                                showConfirmPassWordDialog();
                            } else if (hasEncFileInSecureFolder()) {
                                showPassWordDialog();
                            } else {
                                DialogFactory.showErrorMessage(getString(R.string.ILMessageTipContainsUnencFile), MainActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    } else {
                        try {

                            // The nested picker opens on the service picked earlier in the device
                            // list, so localDevice must hold an entry at
                            // mLocalDeviceItemClickPosition.
                            if (localDevice.size() > mLocalDeviceItemClickPosition)
                                LogUtils.printLog("localDevice", localDevice
                                        .size()
                                        + " "
                                        + localDevice
                                        .get(mLocalDeviceItemClickPosition)
                                        .getName());

                            mDialogFragment = new FragmentDialogFilesList(
                                    MainActivity.this, mHandler, currentFolder,
                                    getResources()
                                            .getString(
                                                    R.string.ILMessageCodeUILayoutSelectDrive),
                                    localDevice
                                            .get(mLocalDeviceItemClickPosition));

                            FragmentTransaction ft = getFragmentManager()
                                    .beginTransaction();
                            FragmentDialogFilesList prev = (FragmentDialogFilesList) getFragmentManager()
                                    .findFragmentByTag("dialog");
                            if (prev != null) {
                                ft.remove(prev);
                            }

                            ft.addToBackStack(null);

                            launchDialogFiles();

                        } catch (ILInvalidArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                } else {

                    // A file click, or a null object, closes and pops the top local picker dialog
                    // when the back stack has an entry.
                    if (getFragmentManager().getBackStackEntryCount() >= 1) {
                        mDialogInsList.get(mDialogInsList.size() - 1)
                                .dismiss();
                        mDialogInsList.remove(mDialogInsList.size() - 1);
                    }
                }

                // The destination becomes the clicked entry; with a null object it becomes the
                // folder of the top picker, but only when more than one picker is open, otherwise
                // the list is left empty.
                if (msg.obj != null) {
                    mDesOperateAryList.clear();
                    mDesOperateAryList.add((ILEntry) msg.obj);
                } else {
                    mDesOperateAryList.clear();
                    if (mDialogInsList.size() > 1) {
                        mDesOperateAryList.add(mDialogInsList
                                .get(mDialogInsList.size() - 1)
                                .getmCurrentFolder());
                    }

                }

                // Only a local folder updates mToLocalFolder; a file click leaves the earlier
                // folder in place.
                if (mDesOperateAryList.size() > 0
                        && mDesOperateAryList != null
                        && mDesOperateAryList.get(mDesOperateAryList.size() - 1) != null) {

                    if (mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                            .isFolder()
                            && mDesOperateAryList
                            .get(mDesOperateAryList.size() - 1) instanceof ILLocalFolder) {
                        mToLocalFolder = (ILLocalFolder) mDesOperateAryList
                                .get(mDesOperateAryList.size() - 1);
                    }
                }

                LogUtils.printLog("setfolder", "localfolder "
                        + mToLocalFolder);
                ToastMessage.showToastMessage(mContext,
                        "DIALOG_FILE_LOCAL_ITEM_CLICK ");
                return;

            } else if (msg.what == 24) {
                // Code 24 mirrors code 25 for server pickers; each nested server folder raises
                // dialogServerSN and uses it as the dialog's tag.
                if (mDialogServerInsList.size() > 0) {
                    mDialogServerInsList.get(mDialogServerInsList.size() - 1)
                            .setRefreshAdapter();

                }

                checkIfContactFile();

                if (msg.obj instanceof ILNetFolder) {

                    try {

                        ILNetFolder currentFolder = (ILNetFolder) msg.obj;

                        Bundle bundleArgs = new Bundle();
                        dialogServerSN++;
                        bundleArgs.putInt(
                                "DIALOGSTACKNAME",
                                dialogServerSN);
                        mDialogServerBackName = String.valueOf(dialogServerSN);

                        mDialogServerFragment = new FragmentDialogServerFilesList(
                                MainActivity.this, mHandler, currentFolder,
                                getResources()
                                        .getString(
                                                R.string.ILMessageCodeUILayoutSelectDrive));
                        mDialogServerFragment.setArguments(bundleArgs);
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        Fragment prev = getFragmentManager()
                                .findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }

                        ft.addToBackStack(null);
                        mDialogServerFragment.show(ft, mDialogServerBackName);
                        mDialogServerInsList.add(mDialogServerFragment);

                    } catch (ILInvalidArgumentException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-folder click closes and pops the top server picker dialog.
                    if (getFragmentManager().getBackStackEntryCount() >= 1) {
                        mDialogServerInsList.get(
                                mDialogServerInsList.size() - 1).dismiss();
                        mDialogServerInsList
                                .remove(mDialogServerInsList.size() - 1);
                    }
                }
                // Same destination rule as code 25: the clicked entry, or the top server picker's
                // folder when more than one is open.
                if (msg.obj != null) {
                    mDesOperateAryList.clear();
                    mDesOperateAryList.add((ILEntry) msg.obj);
                } else {
                    mDesOperateAryList.clear();
                    if (mDialogServerInsList.size() > 1) {
                        mDesOperateAryList.add(mDialogServerInsList
                                .get(mDialogServerInsList.size() - 1)
                                .getmCurrentFolder());
                    }

                }

                // Only a server folder updates mToNetFolder, which uploads and contact export use.
                if (mDesOperateAryList.size() > 0
                        && mDesOperateAryList
                        .get(mDesOperateAryList.size() - 1) != null) {

                    if (mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                            .isFolder()
                            && mDesOperateAryList
                            .get(mDesOperateAryList.size() - 1) instanceof ILNetFolder) {
                        mToNetFolder = (ILNetFolder) mDesOperateAryList
                                .get(mDesOperateAryList.size() - 1);
                    }
                }

                LogUtils.printLog("setfolder", "netfolder "
                        + mToNetFolder);
                return;

            } else if (msg.what == 15) {
                // Code 15 is the local file list with nothing selected; searchFileList and the
                // sort popup use mode 15 to reach the local list.
                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;
            } else if (msg.what == 16) {
                // Code 16 is a local file selection; the source list takes the selected entries.
                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;

            } else if (msg.what == 28) {


                // Code 28 is the server file list with nothing selected.
                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;


            } else if (msg.what == 26) {
                // Code 26 is a server file selection.
                CurrentMode.currentMode = msg.what;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
                return;

            } else if (msg.what == 23) {

                // Codes 23 and 27 set a single destination and re-check the contact OK button.
                mDesOperateAryList.clear();
                mDesOperateAryList.add((ILEntry) msg.obj);
                checkIfContactFile();
            } else if (msg.what == 27) {

                mDesOperateAryList.clear();
                mDesOperateAryList.add((ILEntry) msg.obj);
                checkIfContactFile();

            } else if (msg
                    .what == 29) {

                // Codes 29 and 31 start a copy, and 30 and 32 a move; all four store the selection
                // and open the drive picker.
                operateMode = FileOperateHelper.ILOperateMode.COPY;

                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;
            } else if (msg
                    .what == 30) {

                operateMode = FileOperateHelper.ILOperateMode.MOVE;

                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;

            } else if (msg
                    .what == 49) {
                // Code 49 only stores the selection and returns; code 50 stores it and still runs
                // the shared tail below.
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                return;

            } else if (msg
                    .what == 31) {

                operateMode = FileOperateHelper.ILOperateMode.COPY;

                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;
            } else if (msg
                    .what == 32) {

                operateMode = FileOperateHelper.ILOperateMode.MOVE;
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);
                showDriveSelectDialog();
                return;

            } else if (msg
                    .what == 50) {
                mSrcOperateAryList.clear();
                mSrcOperateAryList.addAll((List) msg.obj);

            } else if (msg
                    .what == 51) {
                // Code 51 toggles the action bar between shown and hidden.
                if (getActionBar().isShowing()) {
                    getActionBar().hide();
                } else {
                    getActionBar().show();
                }
            }

            // Shared tail for every code that did not return: the drawer menu is refreshed with
            // the title-stack depth.
            if (mActionBarTitleAryLsit != null) {
                mNavigationDrawerFragment.setActionMenuItems(msg.what,
                        mActionBarTitleAryLsit.size());
            }

            // Outside Music, the home button shows the drawer icon at the top level and the back
            // arrow deeper down; V2 lists decide by hasParentFolder, other screens by whether the
            // back stack has an entry.
            if (!mListViewItem
                    .contains(getResources().getString(
                            R.string.ILMessageCodeUILayoutMusic))) {

                if (mFragment instanceof FragmentListFilesV2) {

                    FragmentListFilesV2 fragmentFile = (FragmentListFilesV2) mFragment;
                    // can show home button or not
                    if (fragmentFile.hasParentFolder()) {
                        changeActionBarHomeButton(false);
                    } else {
                        changeActionBarHomeButton(true);

                    }

                } else {
                    if (getFragmentManager().getBackStackEntryCount() >= 1) {
                        changeActionBarHomeButton(false);
                    } else {
                        changeActionBarHomeButton(true);
                    }
                }
            }

        }

    };
	
	/**
	 * Closes the popup once an entry in it is picked.
	 */
	ListPopupWindowAdapter.ListPopUpWindowCallBack listClickCallBack = new ListPopupWindowAdapter.ListPopUpWindowCallBack() {

		@Override
		public void setListSelected(int position) {

			listPopupWindow.dismiss();

		}
	};
	
	/**
	 * After a server contact file has been downloaded into the staging folder, imports the first
	 * file that succeeded; when an error is reported nothing is imported.
	 */
	ILFileService.OnDownloadCompleteListener downloadContactToRestoreListener = new ILFileService.OnDownloadCompleteListener(){

		@Override
		public void onStarted(Future<?> future) {		
		}

		@Override
		public void onProcess(float percentage) {
		}

		@Override
		public void onComplete(ILDownloadResultsV2 result, ILIError error) {
			if(error==null)
			{
				// Staging path is the mount path of local service 0 plus ILUtil.mSharePath, the
				// same folder the download was sent to.
				String downloadPath=mFileRoot.get(0).getMountPath()+ILUtil.mSharePath;
				if(result.getSuccessSrcFiles().size()>0)	
				{
					settingContactContext.importContact(downloadPath+result.getSuccessSrcFiles().get(0).getName());
				}
			}
		}
	
	};


	/**
	 * Progress callbacks for local copy and move; a result reaches the screen only while the
	 * progress dialog is showing.
	 */
	private ILRefreshViewSingleFile refreshLocalViewListener = new ILRefreshViewSingleFile(){
		@Override
		public void showMessage(List<ILEntry> aList,String aMessage) {	
			
			ToastMessage.showToastMessage(mContext, " showMessage "+aMessage);
			if(mProgressDialog!=null&&mProgressDialog.isShowing())
			{
				
				
				// A null list means success: the bar is set to 100 and a success message is shown;
				// otherwise the listed entries appear in a result dialog.
				if(aList==null){
					mProgressDialog.setProgress(100);
					DialogFactory.showSuccessMessage(aMessage, MainActivity.this);
				}
				else
					DialogFactory.showResultDialog(aList,aMessage, MainActivity.this);
				progressCancel=false;
				dismissAllDialog();
				clearMutipleSelectStatus();
			}

		}

		@Override
		public void setProgress(int percentage) {
			// Clamps the shown value: 0 shows as 1, 50 stays 50, and anything above 98 is ignored,
			// so the bar reaches 100 only through showMessage; after a cancel, all updates are
			// ignored.
			if(percentage<=98&&!progressCancel)				
				mProgressDialog.setProgress(percentage<=1?1:percentage);

			
		}

		@Override
		public void refreshAdapter(List<ILEntry> newlist) {
			refreshViews(newlist);
		}
		
		@Override
		public void showWarningMessage(String aMessage) {
			ToastMessage.showToastMessage(mContext, "showWarningMessage " + aMessage);
			// A warning dialog appears only while no task has been recorded; the keep-screen-on
			// state set by doPositiveClick is cleared in either case.
			if(mFuture==null)
			{
				DialogFactory.showWarningDialog(MainActivity.this, aMessage);
				MainActivity.setConfirmDialogDismiss();
				MainActivity.removeDialog();
			}
			ILUtil.setScreenStatus(MainActivity.this, false);
		}

		@Override
		public void setFuture(Future<?> future) {
			mFuture=future;
		}

		@Override
		public void setScreenOff() {
			ILUtil.setScreenStatus(MainActivity.this, false);
		}
	};

	
	/**
	 * Server-to-server copy and move; unlike the local listener, showMessage acts whenever the
	 * progress dialog exists, whether or not it is showing.
	 */
	private ILRefreshViewSingleFile refreshNetViewListener = new ILRefreshViewSingleFile(){
		@Override
		public void showMessage(List<ILEntry> aList,String aMessage) {	
			if(mProgressDialog!=null){
				if(aList==null){
					mProgressDialog.setProgress(100);
					DialogFactory.showSuccessMessage(aMessage, MainActivity.this);
				}
				else
					DialogFactory.showResultDialog(aList,aMessage, MainActivity.this);
				progressCancel=false;
				dismissAllDialog();
				clearMutipleSelectStatus();
			}
		}

		@Override
		public void setProgress(int percentage) {
			if(percentage<=98&&!progressCancel)				
				mProgressDialog.setProgress(percentage<=1?1:percentage);

			
		}

		@Override
		public void refreshAdapter(List<ILEntry> newlist) {
			refreshViews(newlist);
		}

		@Override
		public void showWarningMessage(String aMessage) {
			if(mFuture==null)
			{
				DialogFactory.showWarningDialog(MainActivity.this, aMessage);
				MainActivity.setConfirmDialogDismiss();
				MainActivity.removeDialog();
			}
			ILUtil.setScreenStatus(MainActivity.this, false);
		}

		@Override
		public void setFuture(Future<?> future) {
			mFuture=future;
		}

		@Override
		public void setScreenOff() {
			ILUtil.setScreenStatus(MainActivity.this, false);
		}
	};
	
	
	
	/**
	 * Upload callbacks, chosen by doPositiveClick for UPLOAD_COPY and UPLOAD_MOVE; they behave
	 * like the server listener.
	 */
	private ILRefreshViewSingleFile refreshUploadListener = new ILRefreshViewSingleFile(){

		@Override
		public void showMessage(List<ILEntry> aList,String aMessage) {	
			
			if(mProgressDialog!=null){
				if(aList==null){
					mProgressDialog.setProgress(100);
					DialogFactory.showSuccessMessage(aMessage, MainActivity.this);
				}
				else
					DialogFactory.showResultDialog(aList,aMessage, MainActivity.this);
				progressCancel=false;
				dismissAllDialog();	
				clearMutipleSelectStatus();
			}
		}

		@Override
		public void setProgress(int percentage) {	
			if(percentage<=98&&!progressCancel)				
				mProgressDialog.setProgress(percentage<=1?1:percentage);
				}

		@Override
		public void setFuture(Future<?> future) {
			mFuture=future;
		}

		@Override
		public void refreshAdapter(List<ILEntry> newlist) {
			refreshViews(newlist);		
		
			
		}

		@Override
		public void showWarningMessage(String aMessage) {
			if(mFuture==null)
			{
				DialogFactory.showWarningDialog(MainActivity.this, aMessage);
				MainActivity.setConfirmDialogDismiss();
				MainActivity.removeDialog();
			}	
			ILUtil.setScreenStatus(MainActivity.this, false);
		}

		@Override
		public void setScreenOff() {
			ILUtil.setScreenStatus(MainActivity.this, false);
			LogUtils.printLog("screen", "screenoff");
		}
	};

	
	
	/**
	 * Download callbacks, chosen for DOWNLOAD_COPY and DOWNLOAD_MOVE; they add log lines around
	 * the same handling.
	 */
	private ILRefreshViewSingleFile refreshViewDownloadListener = new ILRefreshViewSingleFile(){
		@Override
		public void showMessage(List<ILEntry> aList,String aMessage) {	
			LogUtils.printLog("download", "setMessage -refreshUploadListener "+progressCancel+" mProgressDialog "+mProgressDialog);
			if(mProgressDialog!=null)
			{
				if(aList==null){
					mProgressDialog.setProgress(100);
					DialogFactory.showSuccessMessage(aMessage, MainActivity.this);
				}
				else
					DialogFactory.showResultDialog(aList,aMessage, MainActivity.this);
				progressCancel=false;
				dismissAllDialog();	
				clearMutipleSelectStatus();
			}
		}

		@Override
		public void setProgress(int percentage) {
			LogUtils.printLog("download", "setProgress -refreshUploadListener "+progressCancel);
			if(percentage<=98&&(!progressCancel))				
				mProgressDialog.setProgress(percentage<=1?1:percentage);

			
			
		}

		@Override
		public void setFuture(Future<?> future) {
			mFuture=future;
		}

		@Override
		public void refreshAdapter(List<ILEntry> newlist) {	
			LogUtils.printLog("refresh", "listsize "+(newlist==null?null:newlist.size()));
			refreshViews(newlist);	

		}

		@Override
		public void showWarningMessage(String aMessage) {
			if(mFuture==null)
			{
				DialogFactory.showWarningDialog(MainActivity.this, aMessage);
				MainActivity.setConfirmDialogDismiss();
				MainActivity.removeDialog();
			}
			ILUtil.setScreenStatus(MainActivity.this, false);
		}

		@Override
		public void setScreenOff() {
			ILUtil.setScreenStatus(MainActivity.this, false);
		}};
	/**
	 * Reacts to the attach broadcast: attached starts the 5 s USB poll, and detached clears the
	 * USB service and stops the poll.
	 */
	BroadcastReceiver usbReceiver = new BroadcastReceiver(){
		// Stays true after the first detach, so the not-connected message is shown once per
		// receiver instance.
		private boolean usbDisconnect;

		@Override
		public void onReceive(Context context, Intent intent) {
			ToastMessage.showToastMessage(mContext, "onReceive");
			if(intent.getBooleanExtra("attached",false))
			{
				ToastMessage.showToastMessage(mContext, "attached");
				mainHandler.postDelayed(usbConnectRunnable, 5000);
				isUsbRunnableRunning=true;
				// Refreshes mDevice from the USB manager as soon as the attach arrives, before the
				// poll finds the file service.
				updateDeviceList();
			}else
			{
				mUSBFileRoot = null;
				mNavigationDrawerFragment.refreshMenuItems(mNetFileRoot, mUSBFileRoot);
				ToastMessage.showToastMessage(mContext, "unattached");
				isUsbRunnableRunning=false;
				if(!usbDisconnect)
					DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipLINKUSBNotConnect), MainActivity.this);
				usbDisconnect=true;
				mainHandler.removeCallbacks(usbConnectRunnable);
			}
			
			
		}};
		View.OnClickListener onBackPressListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		};
	
	/**
	 * Sends the typed password to the server login; the loading dialog shown after the call is
	 * closed by loginOKListener.
	 */
	View.OnClickListener linkHomeLoginListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String password = linkHomeLoginDialog.getEditText();
			mNetFileRoot.login(password, loginOKListener);
			setLoadingDialog(getResources().getString(R.string.ILMessageTipConnecting),false);
		}
		
	};

	/**
	 * Adopts the active server service only when connected, then refreshes the drawer with
	 * whatever services are known.
	 */
	ILFileService.OnServiceConnectListener autoLoginOkListener = new ILFileService.OnServiceConnectListener(){

		@Override
		public void onResponse(boolean isConnected, ILLoginInfo loginInfo, ILIError error) {			
			if(isConnected){
				mNetFileRoot=ILFileServiceMgr.getActiveNetFileService();
				
			}
			mNavigationDrawerFragment.refreshMenuItems(mNetFileRoot, mUSBFileRoot);
		}};
	/**
	 * On success, loads the device information and makes its dialog proxy the orientation
	 * observer; on failure, shows a one-button error. The loading dialog is closed in both cases.
	 */
	ILFileService.OnServiceConnectListener loginOKListener = new ILFileService.OnServiceConnectListener(){

		@Override
		public void onResponse(boolean isSuccess, ILLoginInfo loginInfo, ILIError error) {			
			if(isSuccess){
				mLinkCenterInfoManager.getDeviceInfo();	
				orientationObserver=mLinkCenterInfoManager.getListViewDialogProxy();
			}else
			{
				MyEditDialog connectErrorDialog = new MyEditDialog(MainActivity.this,null);
				connectErrorDialog.setTitle("");
				connectErrorDialog.setOneEditVisibility(false);
				connectErrorDialog.setOneButton();
				connectErrorDialog.setMessage(getResources().getString(R.string.ILMessageTipConnectFail), true);
				connectErrorDialog.show();
			}	
			pLoadingDialog.dismiss();
		}};
		
		/**
		 * Handles the download that comes before sharing server files: it stores the task for
		 * cancelling and clamps progress to at least 1.
		 */
		ILFileService.OnDownloadCompleteListener downloadBeforeShareListener = new ILFileService.OnDownloadCompleteListener(){

			@Override
			public void onStarted(Future<?> future) {
				mFuture = future;				
			}

			@Override
			public void onProcess(float percentage) {
				mProgressDialog.setProgress(((int) percentage)>1?((int) percentage):1);
			}

			@Override
			public void onComplete(ILDownloadResultsV2 result, ILIError error) {
				// A lack-of-space error shows one combined warning and shares nothing; any other
				// result reports failures and shares the files that were downloaded.
				if(error!=null&&error instanceof ILNoEnoughSpaceError){		
					DialogFactory.showWarningDialog(MainActivity.this, getString(R.string.ILErrorCodeFileStorageNotEnough)+"\n"+getResources().getString(R.string.ILErrorCodeFileDownloadFailForShare));
				}else{											
					// For example, 3 files requested with 1 failure shows fail items 1 and success
					// items 2, then shares the 2 downloaded copies.
					if(result.getFailFiles().size() != 0)
						DialogFactory.showWarningDialog(MainActivity.this, "fail items : " + result.getFailFiles().size() + "\nsuccess items : " + result.getSuccessSrcFiles().size());
					if(result.getSuccessDstFiles().size() > 0){						
						LogUtils.printLog("share", "share "+result.getSuccessDstFiles().get(0).getAbsolutePath_DA());
						try{
							ShareContext shareContext = new ShareContext();
							shareContext.setShareApp(ShareFactory.createShareApp(mContext, mSharePackName));
							shareContext.selectShareApp(result.getSuccessDstFiles());
						}catch(ActivityNotFoundException e){
							DialogFactory.showWarningDialog(MainActivity.this, mStrErrorShareMessage);
							e.printStackTrace();
						}
					}
				}
				// Both lists are refreshed and the progress dialog closed whatever the outcome.
				refreshLocalFileViews(mCurrentFolder);
				refreshNetFileViews(mCurrentNetFolder);
				mProgressDialog.dismiss();
			}
			
		};
		


		/**
		 * Needs a non-empty answer in field 1; it stores the spinner index and answer as the
		 * security question, then opens the security folder.
		 */
		private View.OnClickListener questionOKListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				if(questionDialog.getEditTextName(1).equals("")){
					DialogFactory.showErrorMessage(mContext.getString(R.string.ILMessageTipSecurityAnswerEmpty),mContext);
				}
				else{
					QnA=new ILQnA(_spinnerSelectPosition,questionDialog.getEditTextName(1));
					questionDialog.dismiss();
					try {
						accessSecurityFolder();
					} catch (ILInvalidArgumentException e) {
						e.printStackTrace();
					}
				}
			}
			
		};

		
		/**
		 * checkIsEditTextEmpty gives the index of the first empty field or -1; both fields must
		 * match before the password is saved and the question dialog follows, so creation runs
		 * password, question, then folder.
		 */
		private View.OnClickListener confirmPasswordListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(passwordDialog.checkIsEditTextEmpty(confirmPasswordLabel.size())!=-1){
					DialogFactory.showWarningDialog(MainActivity.this, confirmPasswordLabel.get(passwordDialog.checkIsEditTextEmpty(confirmPasswordLabel.size()))+" "+mContext.getResources().getString(R.string.ILMessageTipEmpty));
				}
				else{
					if(passwordDialog.checkEditTextSame(0,1)){
						MySharedPreferences.setStringData("securepassword", passwordDialog.getEditTextName(0));
						passwordDialog.dismiss();
						showQuestionDialog();						
					}else
						DialogFactory.showWarningDialog(MainActivity.this, confirmPasswordLabel.get(0)+","+confirmPasswordLabel.get(1)+" "+getResources().getString(R.string.ILMessageTipShouldBeSame));
				}
			}
		};
		
		/**
		 * Rebuilds localDevice from the manager and labels entry 0 as primary storage and entry 1
		 * as SD card; any further entries get an empty label.
		 */
		private View.OnClickListener localDriveListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				localDevice.clear();
				int Locneed = ILFileServiceMgr.getLocalFileServices().size();
				for (int i = 0; i < Locneed; i++) {
					localDevice.add(ILFileServiceMgr.getLocalFileServices().get(i));
				}
				ArrayList<String> localDeviceNames = new ArrayList<String>();
				for (int i = 0; i < Locneed; i++) {
					String localDeviceName = "";
					if (i == 0)
						localDeviceName = getResources().getString(R.string.ILMessageCodeUILayoutPrimary);
					if (i == 1)
						localDeviceName = getResources().getString(R.string.ILMessageCodeUILayoutSDCard);
					localDeviceNames.add(localDeviceName);
				}

				localDeviceSelect = new MyListDynamicDialog(MainActivity.this, selectLocalDeviceListener, localDeviceNames);
				localDeviceSelect.show();
				
			}};

	/**
	 * Needs a logged-in server; it opens the root server picker with a null folder, tagged with
	 * the next dialogServerSN.
	 */
	private View.OnClickListener linkCenterDriveListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

		    if (mNetFileRoot == null || !mNetFileRoot.hasLogin()) {
				DialogFactory.showSuccessMessage(getResources().getString(R.string.ILMessageTipLINKCenterNotConnect), MainActivity.this);
				return;
			}
			Bundle bundle;
			try {
				bundle = new Bundle();
				dialogServerSN ++;
				bundle.putInt("DIALOGSTACKNAME", dialogServerSN);
				mDialogServerBackName = String.valueOf(dialogServerSN);
				mDialogServerFragment = new FragmentDialogServerFilesList(MainActivity.this, mHandler, null,
						getResources().getString(R.string.ILMessageCodeUILayoutSelectLocation));
				mDialogServerFragment.setArguments(bundle);
				mDialogServerFragment.show(getFragmentManager(), mDialogServerBackName);
				mDialogServerInsList.add(mDialogServerFragment);
			} catch (ILInvalidArgumentException e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * The picker is limited to the USB service (localDevice holds only it when attached), so
	 * nested folders under code 25 resolve against index 0.
	 */
	private View.OnClickListener usbDriveListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			mLocalDeviceItemClickPosition = 0;
			localDevice.clear();
			mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
			if (mUSBFileRoot != null){
				localDevice.add(mUSBFileRoot);
			}
			mDialogFragment = new FragmentDialogFilesList(MainActivity.this, mHandler, null, getResources().getString(R.string.ILMessageCodeUILayoutSelectDrive), mUSBFileRoot);

			launchDialogFiles();
		}
	};
	/**
	 * Chooses the security-folder path: with a stored password and sources already in the folder
	 * it opens directly; otherwise an empty folder asks for a new password, an encrypted one asks
	 * for the password, and unencrypted content is refused.
	 */
	private View.OnClickListener securityFolderListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			mLocalDeviceItemClickPosition = 0;
			localDevice.clear();
			mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
			if (mUSBFileRoot != null){
				localDevice.add(mUSBFileRoot);
			}

			String securePassWord = MySharedPreferences.getStringData("securepassword", "");
			boolean isInSecurityFolder = ILUtil.checkIfSecureFiles(mSrcOperateAryList);

			try{
				//If the stored password is empty or the selected files are not in security folder,
				//we need to check the security folder status,
				//which includes whether it has been created and whether it contains unencrypted files.
				if(isInSecurityFolder && !securePassWord.isEmpty()){
					accessSecurityFolder();
				}else {
					if(ILUtil.isSecureFolderEmpty()){
						showConfirmPassWordDialog();
					}else{
						if(hasEncFileInSecureFolder()){	// The security folder has files in and all those files are encrypted
							showPassWordDialog();
						}else{
							DialogFactory.showErrorMessage(getString(R.string.ILMessageTipContainsUnencFile), MainActivity.this);
							return;
						}
					}
				}
			} catch (Exception e){
				DialogFactory.showWarningDialog(MainActivity.this, e.toString());
				e.printStackTrace();
			}
		}

	};

	/**
	 * Empty fields are reported by label; a password that ILUtil accepts is saved to preferences
	 * before the folder opens.
	 */
	private View.OnClickListener securityPassWordListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			//Check whether passwords are empty first
			if(passwordDialog.checkIsEditTextEmpty(passwordLabel.size()) != -1){
				DialogFactory.showWarningDialog(MainActivity.this, passwordLabel.get(passwordDialog.checkIsEditTextEmpty(passwordLabel.size())) + " " + mContext.getResources().getString(R.string.ILMessageTipEmpty));
				return;
			}
			try {
				if(ILUtil.isValidSecureFolderPassword(passwordDialog.getEditTextName(0))){
					passwordDialog.dismiss();
					MySharedPreferences.setStringData("securepassword", passwordDialog.getEditTextName(0));
					accessSecurityFolder();
				}else{
					// incorrect password
					DialogFactory.showWarningDialog(MainActivity.this, getString(R.string.ILMessageTipInvalidPassword));
				}

			} catch (Exception e) {
				if(e != null)
					DialogFactory.showWarningDialog(MainActivity.this, e.toString());

				e.printStackTrace();
			}
		}

	};
	/**
	 * Shows the stored security question read from the folder header as read-only text, with focus
	 * on the answer field.
	 */
	private View.OnClickListener forgetPasswordListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			showQuestionDialog = new MyEditDialog(mContext, null);
			showQuestionDialog.setTitle(getResources().getString(R.string.ILMessageCodeUILayoutSecurityquestion));
			showQuesionLabel = new ArrayList<String>();
			showQuesionLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIQuestion));
			showQuesionLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIAnswer));
			showQuestionDialog.setMessageLayout(showQuesionLabel, true);
			showQuestionDialog.setEditTextFocus(1);
			showQuestionDialog.show();

			showQuestionDialog.setEditText(0, ILUtil.getCHeaderInSecureFolder().getQuestion());
			showQuestionDialog.setEditTextUnEditable(0);
			showQuestionDialog.setOkButtonText(getResources().getString(R.string.ILMessageButtonConfirm), confirmAnswerListener);
			return;
		}

	};
	/**
	 * Device 0 opens at its root with a null folder; any other device opens the app's data folder,
	 * created under that device's mount path, which also becomes the destination.
	 */
	private AdapterView.OnItemClickListener selectLocalDeviceListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			mLocalDeviceItemClickPosition = position;
			ILLocalFolder localFolder = null;
			if(mLocalDeviceItemClickPosition != 0){
				localFolder = createILFolder(localDevice.get(position),"/Android/data/com.belvelix.imationlink/files/");
			}
			try {
				mDialogFragment = new FragmentDialogFilesList(MainActivity.this, mHandler, localFolder, getResources().getString(R.string.ILMessageCodeUILayoutSelectDrive),localDevice.get(position));
				launchDialogFiles();
				mDesOperateAryList.clear();
				mDesOperateAryList.add(localFolder);
				mToLocalFolder = localFolder;

			} catch (ILInvalidArgumentException e){
				e.printStackTrace();
			}

		}
	};
	/**
	 * Compares the answer exactly with the one stored in the folder header; a match shows the
	 * stored password in a message.
	 */
	private View.OnClickListener confirmAnswerListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			String answer = showQuestionDialog.getEditTextName(1);
			//Check whether the question and answer are empty first
			if(showQuestionDialog.checkIsEditTextEmpty(showQuesionLabel.size()) != -1){
				DialogFactory.showWarningDialog(MainActivity.this, showQuesionLabel.get(showQuestionDialog.checkIsEditTextEmpty(showQuesionLabel.size())) + " " + mContext.getResources().getString(R.string.ILMessageTipEmpty));
				return;
			}
			try {
				if(answer.equals(ILUtil.getCHeaderInSecureFolder().getAnswer())){
					DialogFactory.showSuccessMessage(getResources().getString(R.string.ILMessageCodeUILayoutPassWord) + " : " + ILUtil.getCHeaderInSecureFolder().getPassword(), MainActivity.this);
					showQuestionDialog.dismiss();
				}else{
					// wrong answer
					DialogFactory.showWarningDialog(MainActivity.this, getString(R.string.ILMessageTipWrongAnswer));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Local and USB services are read before anything else, so the launch runnable and the
		// drawer callbacks see them.
		mFileRoot = ILFileServiceMgr.getLocalFileServices();
		mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
		ILUtil.getVersionName();
		mContext = this;
		try {
			// Force the overflow menu to show even on devices with a hardware menu key
			ViewConfiguration config = ViewConfiguration.get(this);
			Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (field != null) {
				field.setAccessible(true);
				field.setBoolean(config, false);
			}

		} catch (Exception ex) {
		}

		MySharedPreferences.init(getApplicationContext());

		// The service profile table is created only on the first launch, which the Launch
		// preference marks right after.
		if(MySharedPreferences.getBooleanData("Launch", false) == false){
			LogUtils.printLog("MainActivity", "doCreateTable");
			doCreateTable();
		}
		MySharedPreferences.setBooleanData("Launch", true);
		// The action bar stays hidden while the launch image is shown.
		this.getActionBar().hide();
		setContentView(R.layout.launch_screen);
		launchImageView = (ImageView) findViewById(R.id.launchImageView);

		// Show the launch screen for a second before building the main layout
		// Everything assigned inside this runnable, including localDevice and the operation lists,
		// stays null until it runs 1000 ms after onCreate.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.getActionBar().show();
				setContentView(R.layout.activity_main);

				mNavigationDrawerFragment = (NavigationDrawerFragment)
						getFragmentManager().findFragmentById(R.id.navigation_drawer);
				mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
						(DrawerLayout) findViewById(R.id.drawer_layout));
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mActionBar = getActionBar();
				// Keeps the selected music tab in step with swipes and reloads the page that is
				// now shown.
				if(mViewPager != null){
					mViewPager.setOnPageChangeListener(
							new ViewPager.OnPageChangeListener() {
								public void onPageSelected(int position) {
									LogUtils.printLog("changeMusicPageViews",
											"changeMusicPageViews - onPageSelected - " + position);
									mMusicCurrentPageSelected = position;
									changeMusicPageView();
									LogUtils.printLog("actionbar", "onPageSelected " + CurrentMode.currentMode);
									mActionBar.setSelectedNavigationItem(mMusicCurrentPageSelected);
								}

								public void onPageScrollStateChanged(int state) {
									LogUtils.printLog("MainActivity",
											"changeMusicPageViews - onPageScrollStateChanged - " + state);
								}

								public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

								}
							});
				}
				if(mProgress == null)
					mProgress = new ProgressDialog(MainActivity.this);
				if(mActionBarTitleAryLsit == null)
					mActionBarTitleAryLsit = new ArrayList<String>();
				mDialogInsList = new ArrayList<FragmentDialogFilesList>();
				mDialogServerInsList = new ArrayList<FragmentDialogServerFilesList>();
				mFileInstanceAryList = new ArrayList<Fragment>();
				mFilesServerInstanceAryList = new ArrayList<Fragment>();
				mCurrentFolderAryList = new ArrayList<ILFolder>();
				mCurrentServerFolderAryList = new ArrayList<ILNetFolder>();
				mSrcOperateAryList = new ArrayList<ILEntry>();
				mDesOperateAryList = new ArrayList<ILEntry>();
				mBackStackAryList = new ArrayList<String>();
				photoEntryAryList = new ArrayList<ILEntry>();
				mArrayList = new ArrayList<String>();
				shareFileNameAryList = new ArrayList<String>();
				localDevice = new ArrayList<ILLocalFileService>();
				mLinkCenterInfoManager = new LinkCenterInfoManager(MainActivity.this);
				getScreenWidthHeight();
				ILPlayListInfoDAO.createPlayListTable(MainActivity.this);
				ILPlayListInfoDAO.createPLSongsTable(MainActivity.this);

				// Clears whatever is left in the share staging folder at start-up.
				File file = new File(mFileRoot.get(0).getMountPath() + ILUtil.mSharePath);
				if(file.exists())
					DeleteRecursive(file);

				// The first screen is the root file list (null folder) of local service mParentId,
				// which is 0 at start-up.
				mFragment = new FragmentListFiles(MainActivity.this, mHandler, mCurrentFolder, mFileRoot.get(mParentId));
				LogUtils.printLog("MainActivity", "replaceFragment new :" +  String.valueOf(mCurrentFolder));
				mFileInstanceAryList.clear();
				mFileInstanceAryList.add(mFragment);
				if (mFileRoot.size() > mParentId) {
					FileRoot.setFileRoot(mFileRoot.get(mParentId));
				}
				LogUtils.printApplauseLog("Belvelix", "CHANGE MARKET MODE TEST");
				mRestoreActionBarTitle = getResources().getString(R.string.ILMessageCodeUILayoutFiles);
				mActionBarTitleAryLsit.add(getResources().getString(R.string.ILMessageCodeUILayoutFiles));

				// Empties the back stack so the first fragment becomes its only entry.
				if(mFragment != null) {
					clearAllBackStack();
					replaceFragment(mFragment);
				}
				mListViewItem = getResources().getString(R.string.ILMessageCodeUILayoutFiles);
				registerReceiver(usbReceiver, new IntentFilter("custom.intent.action.attached"));
				if (getActionBar() != null) {
					getActionBar().setHomeButtonEnabled(true);
					getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
				}
				mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
				setNetworkChange();
				IntentFilter i = new IntentFilter("com.belvelix.USB_PERMISSION");
				MainActivity.this.registerReceiver(mUSBDetectReceiver, i);
				mReceiversRegistered = true;
				updateDeviceList();
				// Starts with no active server, so the drawer first shows only local and USB
				// entries.
				serverUnconnected();
			}
		}, 1000);
	}
	
	/**
	 * Watches connectivity: it warns when Wi-Fi is turned off after a network was known, and
	 * clears the server state when the connection drops.
	 */
	private void setNetworkChange() {
		ILNetUtil networkChange = new ILNetUtil(mContext);
		networkChange.setListener(new ILNetUtil.Listener() { 
		    @Override
		    public void onNetworkChange(final boolean isConnected) {
		    	if(!wifiInfoSSID.isEmpty() && !ILUtil.getWifiInfo(mContext).isWifiEnabled()) {
		    		DialogFactory.showWarningDialog(MainActivity.this, getString(R.string.ILMessageTipWifiDisable));
		    		mNavigationDrawerFragment.setMusicLayoutGone();
		    		serverUnconnected();
		    	}
		    	ToastMessage.showToastMessage(mContext, "isConnected - " + isConnected);
		    	LogUtils.printLog("networkChange","isConnected " + isConnected);
		    	
		    	// With no connection and no server services left, it clears the selection, sends
		    	// the player the same stop command bundle as onDestroy and hides the music layout.
		    	if(!isConnected) {
		    		if(ILFileServiceMgr.getNetFileServices().isEmpty()) {
						serverUnconnected();
						clearMutipleSelectStatus();
						
						Bundle bundle = new Bundle();
						bundle.putInt("BK_CMD", 9999);
						ILPlayerMgr.doCommand(bundle);

						mNavigationDrawerFragment.setMusicLayoutGone();

						// Warns about a switch only when Wi-Fi is on and the SSID differs from the
						// one last recorded; a null, empty or "0x" SSID is shown with the unknown
						// label.
						if(ILUtil.getWifiInfo(mContext).isWifiEnabled() && !wifiInfoSSID.isEmpty() && !wifiInfoSSID.equals(ILUtil.getWifiInfo(mContext).getConnectionInfo().getSSID())) {
							String SSID;
							if(ILUtil.getWifiInfo(mContext).getConnectionInfo().getSSID() != null && 
									!ILUtil.getWifiInfo(mContext).getConnectionInfo().getSSID().isEmpty() && 
									!ILUtil.getWifiInfo(mContext).getConnectionInfo().getSSID().equalsIgnoreCase("0x")) {
								 SSID = ILUtil.getWifiInfo(mContext).getConnectionInfo().getSSID();
							} else {
								 SSID = getResources().getString(R.string.ILMessageTipUnknown);
							}
							DialogFactory.showWarningDialog(MainActivity.this, getString(R.string.ILMessageTipChangeToOtherWifi) + " " + SSID);	
							
							if(mProgressDialog != null) {
								mProgressDialog.cancel();
								mProgressDialog.dismiss();
							}
						}
					}
		    	}
		    	
		    	// The SSID is recorded after every callback, so the next callback compares against
		    	// this one.
		    	wifiInfoSSID = ILUtil.getWifiInfo(mContext).getConnectionInfo().getSSID();
		    	LogUtils.printLog("wifiInfo", wifiInfoSSID);
		    }
		});
	}

	/**
	 * Keeps the last device returned by iteration; HashMap order is unspecified, so with several
	 * devices which one is kept is not defined.
	 */
	private void updateDeviceList() {
		HashMap<String, UsbDevice> connectedDevices = mUsbManager.getDeviceList();
		if(connectedDevices.isEmpty()){
			mDevice = null;
		} else {
			for (UsbDevice device : connectedDevices.values()) {
				mDevice = device;
			}
		}
	}

	/**
	 * Width and height come from the resources' display metrics, and density from the window's
	 * default display.
	 */
	private void getScreenWidthHeight(){
    	DisplayMetrics display = this.getResources().getDisplayMetrics();
    	mScreenWidth = display.widthPixels;
    	mScreenHeight = display.heightPixels;
        
        DisplayMetrics metrics = new DisplayMetrics();
    	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	    screenDensity = metrics.densityDpi;
    	    
    	LogUtils.printLog("MainActivity", mScreenWidth + " " + mScreenHeight + " " + screenDensity);
    	ToastMessage.showToastMessage(mContext, "density " + screenDensity);
	}
	
	/**
	 * Re-reads the screen size, forwards the change to the current setting dialog and rebuilds the
	 * song picker so it matches the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.printLog("actionbar", "onConfigurationChanged");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenHeight = metrics.heightPixels;
		mScreenWidth = metrics.widthPixels;
		
		if(orientationObserver != null) {
			orientationObserver.UpdateOrientation(newConfig);
		}

		if(mMusicSongsDialog != null) {
		    mMusicSongsDialog.dismiss();
		    mMusicSongsDialog.createDialog();
		}

		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = newConfig.orientation;
		}
		
		if(listPopupWindow != null) {
			listPopupWindow.dismiss();
		}
        // Restores the home-button state that changeActionBarHomeButton saved, so the icon
        // survives the configuration change.
        boolean homebutton = MySharedPreferences.getBooleanData("homebutton", true);
		changeActionBarHomeButton(homebutton);
		
		Runnable changeActionBarTextWorker = new Runnable() {
            @Override
            public void run() {
           		MainActivity.this.changeActionBarTextSize();
            }
        };
        // Restyles the title 200 ms later, giving the action bar time to rebuild its views.
        mainHandler.postDelayed(changeActionBarTextWorker, 200);
	}

	@Override
	public void onTrimMemory(int level) {
		LogUtils.printLog("onDestroy", " onTrimMemory ... level:" + level);
	}

	@Override
	public void onLowMemory() {	
		LogUtils.printLog("onDestroy", " onLowMemory ... ");
		// Low memory cancels every notification shown by the app.
		ILUtil.getNotificationManager(mContext).cancelAll();
	}
	
	@Override
	public void onStop() {
		super.onStop();	
		LogUtils.printLog("onDestroy", " onStop ... ");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.printLog("onDestroy", "MAIN-onDestroy");
		ILUtil.BACKENABLE = false;
		// Removes the launch runnable and any USB polls still queued on mainHandler.
		mainHandler.removeCallbacksAndMessages(null);
		if(usbReceiver != null && mReceiversRegistered)
			unregisterReceiver(usbReceiver);
		
		if(mUSBDetectReceiver != null && mReceiversRegistered)
			unregisterReceiver(mUSBDetectReceiver);
		
		//REMOVE NOTIFICATIONs
		ILUtil.getNotificationManager(mContext).cancelAll();
		
		// Same player command bundle as in the network callback, sent while the activity is
		// destroyed.
		Bundle bundle = new Bundle();
	    bundle.putInt("BK_CMD", 9999);
	    ILPlayerMgr.doCommand(bundle);
	    
	    ToastMessage.showToastMessage(mContext, "onDestroy");
	    
	    if(launchImageView != null) {
	    	if(launchImageView.getDrawingCache() != null) {
	        	launchImageView.getDrawingCache().recycle();
	    	}
	    }
	}
	
    @Override
    protected void onResume() {
    	LogUtils.printLog("actionbar", "on resume: meta " + CurrentMode.currentMode);
    	
		// The metadata scan is started here so that every resume can trigger it, limited by the
		// one-minute threshold.
		startMataDataService();
    	
    	// Resumes the USB poll if an attach was seen and the service has not appeared yet.
    	if(isUsbRunnableRunning) {
    		mainHandler.postDelayed(usbConnectRunnable, 5000);
    	}
    	
    	LogUtils.printLog("actionbar", "on resume: meta1 " + CurrentMode.currentMode);
    		
		super.onResume();
	}
    
	/**
	 * For example, a scan 30 000 ms ago is skipped, while one 60 000 ms or more ago runs and
	 * stores the current time. Command 1 is sent each time the scan runs, and command 4 as well
	 * when USB is present; onStartCommand is called directly on the service's singleton.
	 */
	private void startMataDataService() {
		long lastActive = MySharedPreferences.getLongData("metaService",0);
		
		long now = System.currentTimeMillis();
		
		if(now - lastActive >= Meta_Service_Threshold ) {
				MySharedPreferences.setLongData("metaService",now);
			    
			    //local meta service start location
				Intent metaService =  new Intent(MainActivity.this, MetaDataService.class);
				metaService.putExtra("metaservice.command", 1);

				MetaDataService.getInstance().onStartCommand(metaService,0,0);
				
				//If there are usb
				ILLocalFileService usb = null;
	            usb = ILFileServiceMgr.getUsbFileService();
	            
	            if(usb != null) {
		            Intent usbService =  new Intent(MainActivity.this, MetaDataService.class);
		            usbService.putExtra("metaservice.command", 4);
		            MetaDataService.getInstance().onStartCommand(usbService, 0, 0);
	            }
		}
	}
	
	@Override
	public void setLinkHomeConnection() {
		// Uses request code 0, which onActivityResult treats as a return from server discovery.
		Intent intentSrvDiscovery = new Intent();
		intentSrvDiscovery.setClass(this, ServerDiscoveryActivity.class);
		startActivityForResult(intentSrvDiscovery, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0) { // Back from server discovery page
			// Re-reads the active server and USB services so the drawer shows what discovery
			// connected.
			performAutoLead();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int groupId, int parentId, String listViewItem) {
		actionbarIcon = false;
		
		if(mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setSearchViewCollapse();
		}
		this.getActionBar().show();
		LogUtils.printLog("testDrawer", "onNavigationDrawerItemSelected " + MySharedPreferences.getIntData("listClickPosition", 0));
		
		LongTextDialogProxy longDialogProxy = new LongTextDialogProxy(this);
		// Leaving a screen resets every per-screen stack, so back navigation starts again from the
		// new screen.
		if(mCurrentFolderAryList != null) {
			mCurrentFolderAryList.clear();
		}
		if(mCurrentServerFolderAryList != null) {
			mCurrentServerFolderAryList.clear();
		}
		if(mActionBarTitleAryLsit != null) {
			mActionBarTitleAryLsit.clear();
		}
		if(mFileInstanceAryList != null) {
			mFileInstanceAryList.clear();
		}
		if(mFilesServerInstanceAryList != null) {
			mFilesServerInstanceAryList.clear();
		}
		
		if(mActionBar != null) {
			mActionBar.removeAllTabs();
		}
		
		LogUtils.printLog("MainActivity", "mGroupId - " + mGroupId + " mParentId" + mParentId + " " + listViewItem);
		mGroupId = groupId;
		// Groups 0 and 3 keep a non-negative parentId as the local service index; every other
		// group resets it to 0.
		if (groupId == 0 || groupId == 3) {
			if(parentId >= 0)
				mParentId = parentId;
		} else {
			mParentId = 0;
		}
		
		// Points FileRoot at the service that matches the group; other groups, such as settings,
		// leave it unchanged.
		if( mGroupId == NavigationDrawerFragment.GROUP_ID_LINKCENTER){
			FileRoot.setFileRoot(mNetFileRoot);
			mListViewItem = listViewItem;
		}else if( mGroupId == NavigationDrawerFragment.GROUP_ID_LOCAL){
			if( mFileRoot.size() > mParentId)
				FileRoot.setFileRoot(mFileRoot.get(mParentId));
			mListViewItem = listViewItem;
		}else if( mGroupId == NavigationDrawerFragment.GROUP_ID_USB) {
			FileRoot.setFileRoot(mUSBFileRoot);
			mListViewItem = listViewItem;
		}

		if(listViewItem != null) {
			
			if(listViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutContact))
					|| listViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutBackup))
					) {
				launchSettingItem(longDialogProxy, SettingFactory.createSettingState(listViewItem));
			}
			
			//Files, photo, video, music, LINKapp
			String drawerFileNameString = getResources().getString(R.string.ILMessageCodeUILayoutFiles);
			String drawerMusicNameString = getResources().getString(R.string.ILMessageCodeUILayoutMusic);
			String drawerPhotoNameString = getResources().getString(R.string.ILMessageCodeUILayoutPhotos);
			String drawerVideoNameString = getResources().getString(R.string.ILMessageCodeUILayoutVideos);
			String drawerLinkAPPNameString = getResources().getString(R.string.ILMessageCodeUILayoutLINKApp);
			
			// Labels are matched with contains in this order, so the first match wins, for example
			// Files before Photos.
			if (listViewItem.contains(drawerFileNameString)) {
				onFileModuleClicked(groupId, parentId);
			} else if (listViewItem.contains(drawerPhotoNameString)) {
				onPhotoModuleClicked();
			} else if (listViewItem.contains(drawerVideoNameString)) {
				onVideoModuleClicked();
			}else if (listViewItem.contains(drawerMusicNameString)) {
				onMusicModuleClicked();
			}else if (listViewItem.contains(drawerLinkAPPNameString)) {
		    	onLINKAppFolderClicked(groupId, parentId);
			}
			
			//put the list view item in the title list and show its fragment
			if (listViewItem.contains(drawerPhotoNameString) || listViewItem.contains(drawerVideoNameString) 
		    		|| listViewItem.contains(drawerLinkAPPNameString) || listViewItem.contains(drawerFileNameString)) {
				LogUtils.printLog("actionbar", "onNavigationDrawerItemSelected");
				if(listViewItem.contains(drawerLinkAPPNameString)) {
					changeActionBarHomeButton(false);
				} else {
					changeActionBarHomeButton(true);
				}
				mActionBarTitleAryLsit.add(listViewItem);
				clearAllBackStack();
				if(mFragment != null) {
					replaceFragment(mFragment);
				}
			}
			
			//If click security, backup, storage and so forth, it will do the setting instead of bring viewpage fragment
			if(mGroupId == NavigationDrawerFragment.GROUP_ID_SETTING) {
				// The Setting header itself does nothing; any other setting item launches its
				// action with the settings primary type.
				if(!listViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutSetting))) {
					FileRoot.setPrimaryType(ILPrimaryType.Settings);
					mLinkCenterInfoManager.setNetFileRoot(mNetFileRoot);
					launchSettingItem(longDialogProxy, SettingFactory.createSettingState(listViewItem));
				}
			}
		
			if(FileRoot.getPrimaryType() != null) {
				LogUtils.printApplauseLog(FileRoot.getPrimaryType().toString(), FileRoot.getPrimaryType().toString());
			}
		}
		
		// Turns back handling on for onBackPressed and onKeyDown.
		ILUtil.BACKENABLE = true;
	}

	/**
	 * Music is shown by tabs rather than a container fragment, so mFragment is cleared and mode 9
	 * set; onCreateOptionsMenu then builds the tabs.
	 */
	private void onMusicModuleClicked() {
		FileRoot.setPrimaryType(ILPrimaryType.Music);
		
		mMusicHistorySelected = 0;
		changeToMusicFragment();
		CurrentMode.currentMode = 9;
		LogUtils.printLog("actionbar", "listclick " + CurrentMode.currentMode);
		
		changeActionBarHomeButton(true);
	}

	/**
	 * Mode 6 is what searchFileList uses to reach the video grid.
	 */
	private void onVideoModuleClicked() {
		FileRoot.setPrimaryType(ILPrimaryType.Videos);
		
		if (mViewPager != null)
			mViewPager.setAdapter(null);
		mFragment = new FragmentGridVideo(MainActivity.this, mHandler, FileRoot.getFileRoot());		
		
		CurrentMode.currentMode = 6;
	}

	private void onPhotoModuleClicked() {
		FileRoot.setPrimaryType(ILPrimaryType.Photos);
		if (mViewPager != null)
			mViewPager.setAdapter(null);
		LogUtils.printLog("MainActivity", "mFragment - onNavigationItem");
		
		mFragment = new FragmentListPhoto(MainActivity.this, mHandler,FileRoot.getFileRoot());
	}
	
	private void onLINKAppFolderClicked(int groupId,int parentId) {
		onFileModuleClicked(groupId,parentId, true);
	}
	
	/**
	 * LINK app mode opens the app data folder on local service 1 while the fragment gets service
	 * parentId; plain file mode opens the root of service parentId.
	 */
	private void onFileModuleClicked(int groupId,int parentId, boolean isLinkApp) {
		FileRoot.setPrimaryType(ILPrimaryType.Files);

		mCurrentFolder = null;
		
		if (mViewPager != null)
			mViewPager.setAdapter(null);
		
		if ( groupId == NavigationDrawerFragment.GROUP_ID_LOCAL ) {
			//Browser Local Files : Phone 
			if (isLinkApp) {
				mCurrentFolder = createILFolder(mFileRoot.get(1), "/Android/data/com.belvelix.imationlink/files/");
				
				mFragment = new FragmentListFilesV2(MainActivity.this, mHandler, mCurrentFolder,mFileRoot.get(parentId));	
				
				mNavigationDrawerFragment.setCurrentLocalFolder(mCurrentFolder);
			} else {
				mFragment = new FragmentListFiles(MainActivity.this, mHandler, mCurrentFolder,mFileRoot.get(parentId));	
			}
			
			mFileInstanceAryList.add(mFragment);
			
		} else if (groupId == NavigationDrawerFragment.GROUP_ID_LINKCENTER) {
			//Browser LINk Center : Router
			mCurrentNetFolder = null;
			// If the net file service throws, mFragment is left null and nothing is pushed onto
			// the server stack.
			try {
				// If the net file service throws, mFragment is cleared and nothing
				// is added to the server list.
				mFragment = new FragmentServerListFiles(MainActivity.this, mHandler, mCurrentNetFolder,ILFileServiceMgr.getActiveNetFileService());
				mFilesServerInstanceAryList.add(mFragment);
			} catch (ILInvalidArgumentException e1) {
				mFragment = null;
				e1.printStackTrace();
			}
		} else if (groupId == NavigationDrawerFragment.GROUP_ID_USB) {
			//Browser Local Files : USB
			try {
				mCurrentFolder = null;
				// USB browsing opens the USB service at its root.
				mFragment = new FragmentListFiles(MainActivity.this, mHandler, mCurrentFolder,mUSBFileRoot);	
				LogUtils.printLog("MainActivity", "replaceFragment new :" + mCurrentFolder);
				mFileInstanceAryList.add(mFragment);
			} catch (ILInvalidArgumentException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private void onFileModuleClicked(int groupId, int parentId) {
		onFileModuleClicked(groupId, parentId, false);
	}
	

	public static String getListViewClickItem() {
		return mListViewItem;
	}
	
	public static int getContactPosition() {
		return contactPosition;
	}
	
	/**
	 * The LINK Center admin setting loads device data, the contact setting keeps its context for
	 * doPositiveClick, and any other setting runs its action once with no callback.
	 */
	private void launchSettingItem(LongTextDialogProxy longDialogProxy, ILSetting state) {
		if(state != null){
			if(state instanceof SettingLINKCenterAdmin) {
				mLinkCenterInfoManager.getDeviceInfo();
				
				orientationObserver = mLinkCenterInfoManager.getListViewDialogProxy();
			} else if(state instanceof ContactBackup) {
				  orientationObserver = longDialogProxy;
			      
				  settingContactContext = new SettingContext();
		          settingContactContext.setState(this, state);
		          settingContactContext.setOrientationObserver(longDialogProxy);
		          settingContactContext.doAction(this, new ContactBackup.ILContact() {
		                @Override
		                public void select(int position) {
		                    // Only positions 0 and 1 change contactPosition; both then open the
		                    // drive picker, whose confirm ends in doPositiveClick.
		                    if(position == 0) {
		                        contactPosition = 0;
		                    }else if(position == 1){
		                        contactPosition = 1;
		                    }
		                    showDriveSelectDialog();
		                }
		            });
			}else {
				orientationObserver = longDialogProxy;
		         
		         SettingContext settingContext = new SettingContext();
		         settingContext.setState(this, state);
		         settingContext.setOrientationObserver(longDialogProxy);
		         settingContext.doAction(this, null);
			}
		}
	}




	private void doUnplug() {
		Intent intentPlay = new Intent(mContext, MetaDataService.class);
		intentPlay.putExtra("metaservice.command",
				8);
		// Sends the metadata service command 8 by calling onStartCommand directly on its
		// singleton.
		MetaDataService.getInstance().onStartCommand(intentPlay, 0, 0);
	}

	@Override
	public void onChangeViewMode(int photosListviewSelector) {
		clearAllBackStack();
		// The selector drawable id decides grid or list; an id matching neither shows the current
		// mFragment again.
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


	/**
	 * For example, with serialNumber at 4 the fragment gets STACKNAME 5 and the tag "5"; every
	 * replacement goes onto the back stack, so back can undo it. A null fragment still raises the
	 * counter but changes nothing.
	 */
	private void replaceFragment(Fragment fragment) {

		Bundle bundleArgs = new Bundle();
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

			transaction.replace(R.id.container, fragment, mBackStackName);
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
		// The popup is half the screen height in portrait and two thirds in landscape, for example
		// 960 px for a 1920 px portrait height.
		if(mScreenWidth<mScreenHeight){
			mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList, getApplicationContext(),mScreenHeight/2,listClickCallBack);
		}else{
			mListPopupWindowAdapter = new ListPopupWindowAdapter(mArrayList, getApplicationContext(),mScreenHeight*2/3,listClickCallBack);
		}
		mListPopupWindowAdapter.setMode(1);
		listPopupWindow = new ILSharePopupWindow(this);
		listPopupWindow.setAdapter(mListPopupWindowAdapter);

		// The share entries are limited according to the current selection before the popup is
		// shown.
		listPopupWindow.blockSocialMedia(mSrcOperateAryList);
		listPopupWindow.show();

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

								// Positions 0 and 1 set copy or move and open the drive picker;
								// positions 2 to 7 pass a package name and error message to
								// shareToOtherApp, 2 with empty strings and positions above 7 with
								// nulls.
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
		// Picks the photo sort labels when the primary type text contains the Files label, and the
		// file sort labels otherwise.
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
		// Modes 15 and 28 sort files and modes 1 and 3 sort photos; in any other mode no sort list
		// is shown.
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

					// A V2 list inside a subfolder moves up one level and keeps the screen.
					if (fragmentFile.hasParentFolder()) {
						fragmentFile.toParentFolder();
						return;
					}
				}
				// More than two back stack entries shows the back arrow; otherwise the drawer
				// icon.
				if(getFragmentManager() == null||backCount > 2) {
					changeActionBarHomeButton(false);
				}
				else {
					changeActionBarHomeButton(true);
				}
				// Music detail screens only get the Music title back here; closing them goes
				// through onKeyDown and the options menu.
				if (FileRoot.getPrimaryType() != null && FileRoot.getPrimaryType().toString().contains(ILPrimaryType.Music.toString())
						&& (mFragment instanceof FragmentMusicGenreDetail
						|| mFragment instanceof FragmentMusicArtistAlbumDetail
						|| mFragment instanceof FragmentMusicPlayListDetail)) {
					setActionBarTitle(getResources().getString(R.string.ILMessageCodeUILayoutMusic));

				}else if (backCount > 1&&getFragmentManager() != null) {
					// Pops one screen, then drops the top of each parallel stack so folders,
					// fragments and titles stay in step; for example, three titles become two and
					// the second one is shown.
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
						if (mActionBarTitleAryLsit.size() > 0) {
							setActionBarTitle(mActionBarTitleAryLsit
									.get(mActionBarTitleAryLsit.size() - 1));
						}
					}

				} else {
					// With nothing left to pop, back opens the drawer instead of leaving the app.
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
		// A new adapter for the current root; mFragment is cleared so onCreateOptionsMenu takes
		// the music tab branch.
		mViewPagerAdapter = new TabsPagerAdapter(this,
				getSupportFragmentManager(), mHandler, FileRoot.getFileRoot());

		// When the last music page was 3, mode 13 is restored and one title entry dropped.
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
        // super is not called here or in onSaveInstanceState, so the base class neither saves nor
        // restores view and fragment state.
        LogUtils.printLog("MainActivity", "onRestoreInstanceState "+getActionBar().getSelectedNavigationIndex());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        LogUtils.printLog("MainActivity", "onSaveInstanceState "+getActionBar().getSelectedNavigationIndex());
	}
	
	public void setActionBarTitle(String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
	}
	
	/**
	 * Looks up the platform's up view: true shows the drawer icon, which opens the drawer; false
	 * shows the back icon with a click handler that does nothing. The flag is saved under
	 * homebutton for onConfigurationChanged.
	 */
	public void changeActionBarHomeButton(boolean flag) {
		LogUtils.printLog("actionbar", "changeActionBarHomeButton "+CurrentMode.currentMode);
		ActionBar actionBar = getActionBar();
		
		
		int upId = Resources.getSystem().getIdentifier("up", "id",
				"android");
		if (flag) {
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
		// Back with back handling on: an open drawer shows an exit warning, tab mode is switched
		// off, and music details only refresh the menu without passing the key on.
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
				// For a music detail, the menu is rebuilt so onCreateOptionsMenu restores the
				// tabs, and the key is not passed to super.onKeyDown.
				if ((mFragment != null) && (mFragment instanceof FragmentMusicGenreDetail
						|| mFragment instanceof FragmentMusicArtistAlbumDetail
						|| mFragment instanceof FragmentMusicPlayListDetail)) {
					invalidateOptionsMenu();
					return hand;
				}
			}else{
				// With back handling off, the key is consumed without reaching super.
				return  hand;
			}
		}
		hand = super.onKeyDown(keyCode, event);
		return hand;
	
	}
	
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		// Fixed opaque background color and a transparent icon for the action bar.
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff242528));
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
	}
	
	private void changeActionBarTextSize() {

		// The platform's action bar title view is restyled to 20 sp, white and bold when it can be
		// found.
		final int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");

		if (actionBarTitleId > 0) {

			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {

				title.setTextColor(Color.WHITE);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				title.setTypeface(null, Typeface.BOLD);

				LogUtils.printLog("title", "title");

			}
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = false;
        // Before the launch runnable runs there is no drawer, so the default menu is used.
        if (null == mNavigationDrawerFragment) {
            boolean superReturn = super.onCreateOptionsMenu(menu);
            return superReturn;
        }
        LogUtils.printLog("actionbar", "onCreateOptionsMenu"
                + CurrentMode.currentMode);
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
                // Builds the music tabs unless an icon item was just pressed: the adapter is
                // attached, old tabs removed to avoid duplicates, and mMusicHistorySelected
                // reselected.
                if(!actionbarIcon  &&(mListViewItem.contains(getResources().getString(R.string.ILMessageCodeUILayoutMusic))|| (mFragment instanceof FragmentMusicGenreDetail) || (mFragment instanceof FragmentMusicArtistAlbumDetail)
                        || (mFragment instanceof FragmentMusicPlayListDetail) || (CurrentMode.currentMode == 9)|| (CurrentMode.currentMode == 13))) {
                    if (null != mViewPager) {
                        if (null != mViewPagerAdapter) {
                            mViewPager.setAdapter(mViewPagerAdapter);
                        }
                    }
                    // Specify that tabs should be displayed in the action bar.
                    if(null != mActionBar ) {
                        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                        // First remove all tabs, avoid duplicate
                        mActionBar.removeAllTabs();
                        for (Integer tab_icon : Constants.musicIcon) {
                            mActionBar.addTab(mActionBar.newTab().setIcon(tab_icon)
                            .setTabListener(this));
                        }
                        mActionBar.setSelectedNavigationItem(mMusicHistorySelected);
                    }
                    // Clearing mFragment marks music as the active screen, which
                    // onOptionsItemSelected and onKeyDown rely on.
                    mFragment = null;
                }
                //refresh the mRestoreActionBarTitle & the action bar title
                if(null != getActionBar().getTitle()){
                    // Any title other than the drawer title is kept as the restore title and shown
                    // again.
                    if(!getActionBar().getTitle().toString().equals("Belvelix LINK")){
                        mRestoreActionBarTitle = getActionBar().getTitle().toString();
                    }
                    setActionBarTitle(mRestoreActionBarTitle);
                }
                //If current is not music list, check home button
                if (!mListViewItem.contains(getResources().getString(R.string.ILMessageCodeUILayoutMusic))) {
                    if(getFragmentManager().getBackStackEntryCount() <= 1 ){
                        changeActionBarHomeButton(true);
                    }
                    if(mFragment instanceof FragmentListFilesV2){
                        FragmentListFilesV2 fragmentFiles =((FragmentListFilesV2)mFragment);
                        if(fragmentFiles.hasParentFolder( )){
                            changeActionBarHomeButton(false);
                        }else{  
                            changeActionBarHomeButton(true);
                        }
                    }
                }
                // The main menu is inflated only while the drawer is closed.
                getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            ret = true;
            LogUtils.printLog("actionbar", "onCreateOptions " +
                    +CurrentMode.currentMode);
        } else {
            // Collapse the search view
            mNavigationDrawerFragment.setSearchViewCollapse();
            //Save current actionbar title to restore
            if(null != getActionBar().getTitle() && !getActionBar().getTitle().toString().equals("Belvelix LINK")){
                mRestoreActionBarTitle = getActionBar().getTitle().toString();
            }
            //Set actionbar layout for NavigationView
            setActionBarTitle("Belvelix LINK");
            // While the drawer is open, the search view collapses and the screen title is saved so
            // it can be restored when the drawer closes.
            changeActionBarHomeButton(true);
            changeActionBarTextSize();

            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Icon items only set the flag for onCreateOptionsMenu; the home item has no icon and runs
        // the navigation below.
        if(null != item.getIcon()){
            actionbarIcon = true;
        } else{
            actionbarIcon = false;
            
            if (mListViewItem.contains(getResources().getString(R.string.ILMessageCodeUILayoutMusic))) {
                // In Music, a non-null mFragment means a detail screen, so home acts as back;
                // otherwise it goes to the drawer.
                if (null != mFragment) {
                    onBackPressed();
                    mNavigationDrawerFragment.setOnHomeSelected(false);
                } else {
                    mNavigationDrawerFragment.setOnHomeSelected(true);
                    ret = super.onOptionsItemSelected(item);
                }
            } else {
                if(mFragment instanceof FragmentListFilesV2){
                    FragmentListFilesV2 fragmentFiles =((FragmentListFilesV2)mFragment);
                    if(fragmentFiles.hasParentFolder( )){
                        onBackPressed();
                        mNavigationDrawerFragment.setOnHomeSelected(false);
                    }else{
                        mNavigationDrawerFragment.setOnHomeSelected(true);
                    }
                    ret = super.onOptionsItemSelected(item);
                }  else {
                    // More than one back stack entry makes home act as back.
                    if (getFragmentManager().getBackStackEntryCount() > 1) {
                        onBackPressed();
                        mNavigationDrawerFragment.setOnHomeSelected(false);
                    } else {
                        mNavigationDrawerFragment.setOnHomeSelected(true);
                        ret = super.onOptionsItemSelected(item);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Change music page view
     */
    private void changeMusicPageView() throws ILInvalidArgumentException {
        LogUtils.printLog("actionbar", "changeMusicPageView " + CurrentMode.currentMode);
        mMusicSongsDialog = null;
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);
        LogUtils.printLog("changeMusicPageViews", "changeMusicPageViews - " + mMusicCurrentPageSelected);
        // Page 3 sends code 13 and every other page code 9; neither code has a branch in mHandler,
        // so only its shared tail runs.
        switch (mMusicCurrentPageSelected) {
            case 0:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            case 1:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            case 2:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            case 3:
                mHandler.sendEmptyMessage(13);
                CurrentMode.currentMode = 13;
                break;
            case 4:
                mHandler.sendEmptyMessage(9);
                CurrentMode.currentMode = 9;
                break;
            default:
                break;
        }
        // The page is reloaded after the mode is set, so the new content matches the mode.
        mViewPagerAdapter.startLoadingData(mMusicCurrentPageSelected);
        mViewPagerAdapter.notifyDataSetChanged();
    }

    //Music tab listener
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        try {
            LogUtils.printLog("actionbar", "onTabSelected " + CurrentMode.currentMode);
            // When the given tab is selected, switch to the corresponding page in
            // the ViewPager.
            LogUtils.printLog("changeMusicPageViews", "changeMusicPageViews - onTabSelected - " + tab.getPosition());
            mMusicCurrentPageSelected = tab.getPosition();
            changeMusicPageView();
        } catch (ILInvalidArgumentException e) {
            e.printStackTrace();
        }
		// Moves the pager to the tab that was picked.
		if (mViewPager != null)
			mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        LogUtils.printLog("MainActivity", "changeMusicPageViews - onTabUnselected - " + tab.getPosition());
        // The tab being left is recorded and becomes the tab restored next time the tabs are
        // built.
        mMusicHistorySelected = tab.getPosition();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        LogUtils.printLog("MainActivity", "changeMusicPageViews - onTabReselected - " + tab.getPosition());
    }

    @Override
    public void onSlideShowMode() {
        if (CurrentMode.currentMode != 44) {
            int oldCurrentMode = CurrentMode.currentMode;
        }
        
        setPhotoShow = new FragmentSlideShow(getApplicationContext());
        replaceFragment(setPhotoShow);
        // The slide show is told the previous mode; mode 3 then becomes 46 and mode 1 becomes 45.
        FragmentSlideShow.setPhotoMode(CurrentMode.currentMode);
        if (CurrentMode.currentMode == 3) {
            CurrentMode.currentMode = 46;
        } else if (CurrentMode.currentMode == 1) {
            CurrentMode.currentMode = 45;
        }
    }

    public void doPositiveClick() {

        // Everything except the contact screen is a copy or move of mSrcOperateAryList; a folder
        // inside the security folder cannot be a source.
        if (!(mListViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutContact)))) {
            for (int i = 0; i < mSrcOperateAryList.size(); i++) {
                if (mSrcOperateAryList.get(i).isFolder()
                        && ILUtil
                        .checkIfDestinationInSecurityFolder((ILFolder) mSrcOperateAryList
                                .get(i))) {
                    DialogFactory
                            .showWarningDialog(
                                    this,
                                    getString(R.string.ILMessageTipCannotCopySecurityFolder));
                    return;
                }
            }

            if (mDesOperateAryList.size() > 0) {
                // The operator is derived from COPY or MOVE and the type of the first destination
                // entry.
                CurrentMode.operator = operateMode.getOperateType(mDesOperateAryList.get(0));
            }

            if (mSrcOperateAryList.size() > 0 && mDesOperateAryList.size() > 0) {
                LogUtils.printApplauseLog(CurrentMode.operator.toString(),
                          "***** " +
                          CurrentMode.operator +
                          " *****" +
                          mSrcOperateAryList.get(0).getPath() +
                          " *****To***** " +
                          mDesOperateAryList.get(0).getParentPathname() +
                          mDesOperateAryList.get(0).getPath());
                // A folder whose full path equals the destination path is refused, for example
                // copying "/a/b" into "/a/b".
                String des= mDesOperateAryList.get(0).getParentPathname()+mDesOperateAryList.get(0).getPath().toString();
                for (int i = 0; i < mSrcOperateAryList.size(); i++) {
                    if(mSrcOperateAryList.get(i).isFolder()&&(mSrcOperateAryList.get(i).getParentPathname()+mSrcOperateAryList.get(i).getPath().toString()).equals(des)){
                        DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipCopyIntoItself));
                        return;
                    }
                }
                LogUtils.printLog("dopositive",
                        "***** " +
                        CurrentMode.operator +
                        " *****" +
                        mSrcOperateAryList.get(0).getParentPathname() + 
                        " getPath " + mSrcOperateAryList.get(0).getPath() +
                        " *****To***** " +
                        mDesOperateAryList.get(0).getParentPathname() + 
                        " " + mDesOperateAryList.get(0).getPath());
            }
            // Clears the old task so warnings can show again, and keeps the screen on during the
            // transfer.
            mFuture = null;
            ILUtil.setScreenStatus(this, true);

            // Handle Overwrite start
            if (replaceSameNameFiles || mDialogFragment == null
                    || mDialogFragment.getFileList() == null) {
                replaceSameNameFiles = false;
                if (mDesOperateAryList.size() > 0) {
                    ToastMessage.showToastMessage(
                            mContext,
                            mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                                    .getName());
                }
                mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
                OperateFileFactory operateFileFactory;
                try {
                    operateFileFactory = new OperateFileFactory(mContext,
                            FileRoot.getFileRoot(), refreshLocalViewListener);
                    operateFileFactory.setSecureQNA(QnA);
                    OperateFileFactory.FileTransfer transfer;
                    // A local root handles local copy or move to the last destination, and uploads
                    // to mToNetFolder after the size limit check.
                    if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                        transfer = operateFileFactory.getFileTransfer();

                        if (mSrcOperateAryList.size() == 0) {
                            return;
                        }

                        if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_COPY) {
                            ToastMessage.showToastMessage(mContext, "localCopy");
                            transfer.Copy(mSrcOperateAryList,
                                    (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_MOVE) {
                            transfer.Move(mSrcOperateAryList,
                                    (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_COPY) {
                            if (mNetFileRoot != null) {
                                if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                    DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                    return;
                                }
                                operateFileFactory.setRefreshView(refreshUploadListener);
                                transfer = operateFileFactory.getFileTransfer();
                                transfer.Copy(mSrcOperateAryList, mToNetFolder);
                            }
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_MOVE) {
                            if (mNetFileRoot != null) {
                                if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                    DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                    return;
                                }
                                operateFileFactory.setRefreshView(refreshUploadListener);
                                transfer = operateFileFactory.getFileTransfer();
                                transfer.Move(mSrcOperateAryList, mToNetFolder);
                            }
                        }
                        return;

                    }
                    // A server root downloads into mToLocalFolder and copies or moves between
                    // server folders to the last destination.
                    if (FileRoot.getFileRoot() instanceof ILNetFileService) {
                        transfer = operateFileFactory.getFileTransfer();
                        operateFileFactory.setRefreshView(refreshViewDownloadListener);
                        if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_COPY) {
                            transfer = operateFileFactory.getFileTransfer();
                            transfer.Copy(mSrcOperateAryList, mToLocalFolder);
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_MOVE) {
                            transfer = operateFileFactory.getFileTransfer();
                            transfer.Move(mSrcOperateAryList, mToLocalFolder);
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_COPY) {
                            if (mNetFileRoot != null) {
                                operateFileFactory.setRefreshView(refreshNetViewListener);
                                transfer = operateFileFactory.getFileTransfer();
                                transfer.Copy(mSrcOperateAryList, (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                            }
                        } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_MOVE) {
                            if (mNetFileRoot != null) {
                                operateFileFactory.setRefreshView(refreshNetViewListener);
                                transfer = operateFileFactory.getFileTransfer();
                                transfer.Move(mSrcOperateAryList,
                                        (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                            }
                        }
                        return;
                    }

                } catch (ILInvalidArgumentException e) {
                    e.printStackTrace();
                }
                return;
            } else {
                if (!mListViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutContact))) // none
                                                                                                            // contact
                {
                    // Duplicates are names shared among the sources, or source names already in
                    // the picker's folder listing.
                    List<ILEntry> sameNameList = new ArrayList<ILEntry>();
                    sameNameList.addAll(ILUtil.ifDesNameTheSameWithSource(mSrcOperateAryList,
                                    mDialogFragment.getFileList()));

                    if (ILUtil.ifSrcNameTheSame(mSrcOperateAryList)
                            || sameNameList.size() > 0) {
                        final MyEditDialog editDialog = new MyEditDialog(
                                mContext, null);
                        // Continue sets replaceSameNameFiles and runs doPositiveClick again, which
                        // then goes straight to the transfer.
                        editDialog
                                .setOkButtonText(
                                        getResources().getString(
                                                R.string.ILMessageButtonContinue),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                replaceSameNameFiles = true;
                                                editDialog.dismiss();
                                                doPositiveClick();
                                            }
                                        });
                        editDialog
                                .setMessage(
                                        getResources()
                                                .getString(
                                                        R.string.ILMessageTipDuplicateFile),
                                        false);
                        editDialog.setOneEditVisibility(false);
                        editDialog.setTitle(getResources().getString(
                                R.string.ILMessageTipWarning));
                        editDialog.show();
                        return;
                    } else {
                        // No duplicates: same dispatch as the confirmed path above.
                        replaceSameNameFiles = false;
                        if (mDesOperateAryList.size() > 0) {
                            ToastMessage.showToastMessage(
                                    mContext,
                                    mDesOperateAryList.get(mDesOperateAryList.size() - 1)
                                            .getName());
                        }
                        mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
                        OperateFileFactory operateFileFactory;

                        try {
                            operateFileFactory = new OperateFileFactory(mContext,
                                    FileRoot.getFileRoot(),
                                    refreshLocalViewListener);
                            operateFileFactory.setSecureQNA(QnA);
                            OperateFileFactory.FileTransfer transfer;
                            if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                                transfer = operateFileFactory.getFileTransfer();
                                if (mSrcOperateAryList.size() == 0) {
                                    return;
                                }
                                if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_COPY) {
                                    ToastMessage.showToastMessage(mContext,
                                            "localCopy");
                                    transfer.Copy(
                                            mSrcOperateAryList,
                                            (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.LOCAL_MOVE) {
                                    transfer.Move(
                                            mSrcOperateAryList,
                                            (ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_COPY) {
                                    if (mNetFileRoot != null) {
                                        if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                            DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                            return;
                                        }
                                        operateFileFactory.setRefreshView(refreshUploadListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Copy(mSrcOperateAryList, mToNetFolder);
                                    }
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.UPLOAD_MOVE) {
                                    if (mNetFileRoot != null) {
                                        if(ILUtil.ifDataOverLimit(mSrcOperateAryList)){
                                            DialogFactory.showWarningDialog(this, getString(R.string.ILMessageTipOverLimit));
                                            return;
                                        }
                                        operateFileFactory.setRefreshView(refreshUploadListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Move(mSrcOperateAryList, mToNetFolder);
                                    }
                                }
                            } else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
                                transfer = operateFileFactory.getFileTransfer();
                                operateFileFactory.setRefreshView(refreshViewDownloadListener);
                                if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_COPY) {
                                    transfer = operateFileFactory.getFileTransfer();
                                    transfer.Copy(mSrcOperateAryList, mToLocalFolder);
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.DOWNLOAD_MOVE) {
                                    transfer = operateFileFactory.getFileTransfer();
                                    transfer.Move(mSrcOperateAryList, mToLocalFolder);
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_COPY) {
                                    if (mNetFileRoot != null) {
                                        operateFileFactory.setRefreshView(refreshNetViewListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Copy(mSrcOperateAryList, (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                    }
                                } else if (CurrentMode.operator == FileOperateHelper.ILOperateType.NET_MOVE) {
                                    if (mNetFileRoot != null) {
                                        operateFileFactory.setRefreshView(refreshNetViewListener);
                                        transfer = operateFileFactory.getFileTransfer();
                                        transfer.Move(mSrcOperateAryList, (ILNetFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1));
                                    }
                                }
                            }
                        } catch (ILInvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
        } else{// contact: import (position 0) or export (position 1)
            
            // Contact import and export both stage files in the share folder on local service 0;
            // the folder is created if it is missing.
            ILLocalFolder toLocalSettingFolder = createILFolder(mFileRoot.get(0), ILUtil.mSharePath);
            
            if (contactPosition == 0) {   
                // Import reads the first destination entry: a local file is imported directly, a
                // network file is downloaded into the staging folder first, and a file in the
                // secure folder goes to the last case, which copies it out decrypted there.
                if (mDesOperateAryList.get(0) instanceof ILLocalFile
                        && !ILUtil.checkIfSelectSecureFile(mDesOperateAryList)) {
                    LogUtils.printLog("setfolder", "setRootFolder dopositive " + mDesOperateAryList.get(0).getAbsolutePath_DA());
                    // The local contact file is imported from its absolute path.
                    settingContactContext.importContact(mDesOperateAryList.get(0)
                            .getAbsolutePath_DA());
                } else if (mDesOperateAryList.get(0) instanceof ILNetFile) {
                        // A server file is downloaded into the staging folder;
                        // downloadContactToRestoreListener imports it afterwards.
                        mNetFileRoot.download(mDesOperateAryList, toLocalSettingFolder,
                            downloadContactToRestoreListener);
                }
                else if(ILUtil.checkIfSelectSecureFile(mDesOperateAryList)){
                    // A secure file is copied out of the USB security folder into the staging
                    // folder, and the first file copied is imported.
                    String securePassWord  = MySharedPreferences.getStringData("securepassword", "");
                    if(ILFileServiceMgr.getUsbFileService()!= null){
                    ILFileServiceMgr.getUsbFileService().copyFilesSecure(mDesOperateAryList, toLocalSettingFolder,
                                        securePassWord, QnA,
                            new ILFileService.OnCopyFilesCompleteListener() {
                                @Override
                                public void onStarted(Future<?> future) {
                                }

                                @Override
                                public void onProcess(float zeroToHundred) {
                                }

                                @Override
                                public void onError(ILIError error) {

                                }

                                @Override
                                public void onComplete(List<ILEntry> from,
                                        ILEntry to, ILCopyResults results) {
                                    String downloadPath =mFileRoot.get(0).getMountPath()+ILUtil.mSharePath;
                                    if (results.getSuccessDstFiles().size() > 0) {
                                        settingContactContext.importContact(downloadPath
                                                + ((ILEntry) results.getSuccessDstFiles().get(0))
                                                        .getName());
                                    }
                                }
                            });
                    }
                }
            } else if (contactPosition == 1) {
                // Export uses the last destination entry; a local folder in the security folder
                // goes to the ILFolder case, which encrypts the export there.
                if (mDesOperateAryList.get(mDesOperateAryList.size() - 1) instanceof ILLocalFolder
                        && !ILUtil.checkIfDestinationInSecurityFolder((ILFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1))) {
                    if (settingContactContext.exportContact((ILLocalFolder) mDesOperateAryList.get(mDesOperateAryList.size() - 1))) {
                        settingContactContext.dismissBackingDialog();
                    }   
                } else if (mDesOperateAryList.get(mDesOperateAryList.size() - 1) instanceof ILNetFolder) {
                    // A server destination is reached by exporting locally and then uploading to
                    // mToNetFolder.
                    settingContactContext.exportContact(toLocalSettingFolder);
                    settingContactContext.exportContactUpload(mToNetFolder);
                
                }else if(mDesOperateAryList.get(mDesOperateAryList.size() - 1) instanceof ILFolder) {
                    if (ILUtil
                            .checkIfDestinationInSecurityFolder((ILFolder) mDesOperateAryList
                                    .get(mDesOperateAryList.size() - 1))) {
                        String securePassWord  = MySharedPreferences.getStringData("securepassword", "");
                        // A security-folder destination is exported locally first, then written
                        // into mToLocalFolder with the stored password and question.
                        settingContactContext.exportContact(toLocalSettingFolder);
                        settingContactContext.exportContactToSecureFolder(mToLocalFolder, securePassWord, QnA);
                    }
                }
            }
        }
        // Only the contact path reaches here, since every other path returns earlier;
        // settingContactContext must exist.
        settingContactContext.dismissDialog();
        dismissAllDialog();
    }

    /**
     * File lists clear the selection on the top of their stack; a server list falls back to
     * mFragment when its stack is empty.
     */
    private void clearMutipleSelectStatus() {
        if (mFragment instanceof FragmentGridPhoto) {
            ((FragmentGridPhoto) mFragment).clearMutipleSelectStatus();
        } else if (mFragment instanceof FragmentListPhoto) {
            ((FragmentListPhoto) mFragment).clearMutipleSelectStatus();
        } else if (mFragment instanceof FragmentGridVideo) {
            ((FragmentGridVideo) mFragment).clearMutipleSelectStatus();
        } else if (mFragment instanceof FragmentListFiles) {
            if (mFileInstanceAryList.size() > 0) {
                ((FragmentListFiles) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                        .clearMutipleSelectStatus();
            }
        } else if (mFragment instanceof FragmentListFilesV2) {
            if (mFileInstanceAryList.size() > 0) {
                ((FragmentListFilesV2) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                        .clearMutipleSelectStatus();
            }
        } else if (mFragment instanceof FragmentServerListFiles) {
            if (mFilesServerInstanceAryList.size() > 0) {
                ((FragmentServerListFiles) mFilesServerInstanceAryList
                        .get(mFilesServerInstanceAryList.size() - 1)).clearMutipleSelectStatus();
            } else {
                ((FragmentServerListFiles) mFragment).clearMutipleSelectStatus();
            }
        }
    }

    /**
     * Closes every picker dialog and empties both stacks, then closes the device list.
     */
    public void doNegativeClick() {
        for (int i = 0; i < mDialogServerInsList.size(); i++) {
            mDialogServerInsList.get(i).dismiss();
        }
        for (int i = 0; i < mDialogInsList.size(); i++) {
            mDialogInsList.get(i).dismiss();
        }
        if (mDialogInsList.size() > 0) {
            mDialogInsList.removeAll(mDialogInsList);
        }
        if (mDialogServerInsList.size() > 0) {
            mDialogServerInsList.removeAll(mDialogServerInsList);
        }
        if (localDeviceSelect != null) {
            localDeviceSelect.dismiss();
        }
    }

    /**
     * Detail screens reload their own data, playlist detail through refreshPlayListDetail, and the
     * tab adapter is refreshed in each case.
     */
    @Override
    public void refreshMusicViews(List<ILEntry> selectEntryAryList) {
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);

        if (mFragment instanceof FragmentMusicArtistAlbumDetail) {
            ((FragmentMusicArtistAlbumDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicGenreDetail) {
            ((FragmentMusicGenreDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicPlayListDetail) {
            refreshPlayListDetail();
        }
        updateMusicAdapter();
    }

    // select all button by music & music detail
    public void selectAllMusic() {
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);

        if (mFragment instanceof FragmentMusicArtistAlbumDetail) {
            ((FragmentMusicArtistAlbumDetail) mFragment).selectAll();
        } else if (mFragment instanceof FragmentMusicGenreDetail) {
            ((FragmentMusicGenreDetail) mFragment).selectAll();
        } else if (mFragment instanceof FragmentMusicPlayListDetail) {
            ((FragmentMusicPlayListDetail) mFragment).selectAll();
        } else {
            try {
                if (mViewPagerAdapter != null) {
                    mViewPagerAdapter.selectAll(mMusicCurrentPageSelected);
                    mViewPagerAdapter.notifyDataSetChanged();
                }
            } catch (ILInvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateMusicAdapter() {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.refreshAdapter(mMusicCurrentPageSelected);
            mViewPagerAdapter.notifyDataSetChanged();
        }

        // stay in mode 13, otherwise fall back to the music mode (9)
        if (CurrentMode.currentMode != 13) {
            CurrentMode.currentMode = 9;
        }

        // refresh the action bar menu icon
        mNavigationDrawerFragment.updateActionBarMenuIcon();
    }

    /***
     * Sends the given files by e-mail through a chooser.
     *
     * @param context
     */
    public static void sendEmail(Context context, List<String> selectAryList) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        File fileIn;
        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : selectAryList) {
            fileIn = new File(file);
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Two password fields, password and confirmation, checked by confirmPasswordListener.
     */
    public void showConfirmPassWordDialog() {
        passwordDialog = new MyEditDialog(mContext, null);
        passwordDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPassWord));
        // Set the encrypt file tip wording
        confirmPasswordLabel = new ArrayList<>();
        confirmPasswordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPwd));
        confirmPasswordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIConfirmPassword));
        passwordDialog.setMessageLayout(confirmPasswordLabel, true);
        passwordDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                confirmPasswordListener);
        passwordDialog.setInputTypePassword(0, 20);
        passwordDialog.setInputTypePassword(1, 20);
        passwordDialog.show();
    }

    /**
     * The spinner in row 0 records the chosen question index, and the answer is entered in row 1.
     */
    private void showQuestionDialog() {
        questionDialog = new MyEditDialog(mContext, null);
        questionDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSecurityquestion));
        // Set up the edit dialog
        questionLabel = new ArrayList<>();
        questionDialog.setMessage(getResources().getString(R.string.ILMessageTipSecurityQuestionMessage), false);

        questionLabel.add(getResources().getString(R.string.ILMessageCodeUIQuestion));
        questionLabel.add(getResources().getString(R.string.ILMessageCodeUIAnswer));
        questionDialog.setMessageLayout(questionLabel, false);

        questionDialog.setOneEditVisibility(false);

        questionDialog.setSpinnerLayout(0, new QuestionAdapter.ILQuestionChoose() {
            @Override
            public void select(int position) {
                LogUtils.printLog("spinner", "select - " + position);
                _spinnerSelectPosition = position;
            }
        });
        questionDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                questionOKListener);
        questionDialog.show();
    }

    // ****************Security folder********************//
    /**
     * Check if there is any encrypted files in Security folder.
     *
     * @return true - if there are files in security folder
     */
    private boolean hasEncFileInSecureFolder() {
        return ILUtil.getCHeaderInSecureFolder() != null;
    }

    /**
     * One password field, with a third button that starts recovery through the security question.
     */
    public void showPassWordDialog() {
        passwordDialog = new MyEditDialog(mContext, null);
        // Set the encrypt file tip wording
        passwordLabel = new ArrayList<>();
        passwordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPwd));
        passwordDialog.setMessageLayout(passwordLabel, true);

        passwordDialog.setInputTypePassword(0, 20);
        passwordDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                securityPassWordListener);
        passwordDialog.addThirdButton(getResources().getString(R.string.ILMessageCodeUILayoutRecover),
                forgetPasswordListener);
        passwordDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPassWord));
        passwordDialog.show();
    }

    @Override
    public void refreshLocalFileViews(ILFolder currentFolder) {
        // The top file fragment is reloaded for the folder; any type other than FragmentListFiles
        // is treated as FragmentListFilesV2.
        if (mFileInstanceAryList.size() > 0) {
            Fragment fragmentFile = mFileInstanceAryList.get(mFileInstanceAryList.size() - 1);
            if (fragmentFile instanceof FragmentListFiles) {
                ((FragmentListFiles) fragmentFile).setAdapter(currentFolder);
            } else {
                ((FragmentListFilesV2) fragmentFile).setAdapter(currentFolder);
            }
        }
    }

    protected void refreshVideoViews(List<ILEntry> currentAryList) {
        if (mFragment instanceof FragmentGridVideo) {
            ((FragmentGridVideo) mFragment).refreshViews(currentAryList);
        }
    }

    @Override
    public void refreshNetFileViews(ILNetFolder currentNetFolder) {
        if (mFilesServerInstanceAryList.size() > 0) {
            try {
                ((FragmentServerListFiles) mFilesServerInstanceAryList.get(mFilesServerInstanceAryList.size() - 1))
                        .setAdapter(currentNetFolder);
            } catch (ILInvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // In mode 4 the photo grid is also refreshed.
        if (CurrentMode.currentMode == 4) {
            ((FragmentGridPhoto) mFragment).setRefreshAdapter();
        }
    }

    /**
     * Sorting goes to the top list fragment of the matching stack, or to the photo fragment,
     * depending on the root type.
     */
    public void sortFileList(int resId) {
        if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
            if (mFragment instanceof FragmentListFiles) {
                if (mFileInstanceAryList.size() > 0) {
                    ((FragmentListFiles) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                            .sortFileList(resId);
                }
            } else if (mFragment instanceof FragmentListFilesV2) {
                if (mFileInstanceAryList.size() > 0) {
                    ((FragmentListFilesV2) mFileInstanceAryList.get(mFileInstanceAryList.size() - 1))
                            .sortFileList(resId);
                }
            } else if (mFragment instanceof FragmentListPhoto) {
                ((FragmentListPhoto) mFragment).sortPhotos(resId);
            } else if (mFragment instanceof FragmentGridPhoto) {
                ((FragmentGridPhoto) mFragment).sortPhotos(resId);
            }
        } else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
            LogUtils.printLog("sortFileList", "Main");

            if (mFragment instanceof FragmentServerListFiles) {
                if (mFilesServerInstanceAryList.size() > 0) {
                    LogUtils.printLog("sortFileList",
                            "Main " + mFilesServerInstanceAryList.size());
                    ((FragmentServerListFiles) mFilesServerInstanceAryList
                            .get(mFilesServerInstanceAryList.size() - 1)).sortFileList(resId);
                }
            } else if (mFragment instanceof FragmentListPhoto) {
                ((FragmentListPhoto) mFragment).sortPhotos(resId);
            } else if (mFragment instanceof FragmentGridPhoto) {
                ((FragmentGridPhoto) mFragment).sortPhotos(resId);
            }
        }
    }

    @Override
    public void searchFileList(String newText, boolean focus) {
        LogUtils.printLog("actionbar", "searchFocus " + focus);
        mSearchFocus = focus;

        // local file
        if (CurrentMode.currentMode == 15) {
            Fragment fragmentFile = mFileInstanceAryList.get(mFileInstanceAryList.size() - 1);
            if (fragmentFile instanceof FragmentListFiles) {
                ((FragmentListFiles) fragmentFile).searchFileList(newText, focus);
            } else {
                ((FragmentListFilesV2) fragmentFile).searchFileList(newText, focus);
            }
            // net file
        } else if (CurrentMode.currentMode == 28) {
            ((FragmentServerListFiles) mFilesServerInstanceAryList.get(mFilesServerInstanceAryList.size() - 1))
                    .searchFileList(newText, focus);

            // music
        } else if (CurrentMode.currentMode == 9
                || CurrentMode.currentMode == 13) {
            if (mViewPagerAdapter != null) {
                mViewPagerAdapter.searchFile(newText, focus);
            }
        } else if (CurrentMode.currentMode == 43) {
            if (mFragment instanceof FragmentMusicGenreDetail) {
                ((FragmentMusicGenreDetail) mFragment).searchFile(newText,
                        focus);
            }

            // photo
        } else if (CurrentMode.currentMode == 1
                || CurrentMode.currentMode == 2) {
            if (mFragment instanceof FragmentListPhoto) {
                ((FragmentListPhoto) mFragment).searchFile(newText, focus);
            }
        } else if (CurrentMode.currentMode == 3
                || CurrentMode.currentMode == 4) {
            if (mFragment instanceof FragmentGridPhoto) {
                ((FragmentGridPhoto) mFragment).searchFile(newText, focus);
            }
            // video
        } else if (CurrentMode.currentMode == 6) {
            if (mFragment instanceof FragmentGridVideo) {
                ((FragmentGridVideo) mFragment).searchFile(newText, focus);
            }
        }
        LogUtils.printLog(LogUtils.DRAWER,
                "onQueryTextChange - MAIN " + newText + " CurrentMode - " + CurrentMode.currentMode);
    }

    /**
     * A single photo becomes the whole selection.
     */
    public void setSelectPhoto(ILEntry entry) {
        mSrcOperateAryList.clear();
        mSrcOperateAryList.add(entry);
        mNavigationDrawerFragment.setSelectedPhoto(mSrcOperateAryList);
    }

    // ****************PHOTOS********************//
    public void setSlidePhoto(ILFileService fileRoot, ArrayList<ILEntry> photoAryList, int position,
            int firstVisibleItem, String from) {

        // Stores the list, marks the clicked photo as the selection and opens the slide view at
        // that position.
        photoEntryAryList.clear();
        photoEntryAryList.addAll(photoAryList);
        mNavigationDrawerFragment.updateActionBarMenuIcon();

        // initial the index source data
        mNavigationDrawerFragment.setSrcOperateAryList(position, photoAryList.get(position));

        mSrcOperateAryList.clear();
        mSrcOperateAryList.add(photoAryList.get(position));

        slideFragment = new FragmentSlidePhoto(this, mHandler, fileRoot,
                photoEntryAryList,
                position, firstVisibleItem);

        ((FragmentSlidePhoto) slideFragment).setPhotoEntryList(photoEntryAryList, mSearchFocus);

        replaceFragment(slideFragment);

        // One or more back stack entries shows the back arrow.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            changeActionBarHomeButton(false);
        } else {
            changeActionBarHomeButton(true);
        }
        LogUtils.printApplauseLog("Photos One Photo View", "Photos One Photo View");
    }

    public void setPhotoShow(AnimationWork.Type type, int slidePhotoInterval) {
        // Pops the back stack down to one entry; only if something was popped and no slide
        // fragment exists is a new slide show built.
        CurrentMode.currentMode = 44;

        mNavigationDrawerFragment.updateActionBarMenuIcon();

        FragmentManager manager = getFragmentManager();

        boolean popupBack = false;

        while (manager.getBackStackEntryCount() > 1) {
            popupBack = manager.popBackStackImmediate();
        }

        if (popupBack) {

            if (slideFragment == null) {
                slideFragment = new FragmentSlidePhoto(this, mHandler, FileRoot.getFileRoot(), type,
                        slidePhotoInterval);
                if (photoEntryAryList.size() > 0) {
                    ((FragmentSlidePhoto) slideFragment).setPhotoEntryList(photoEntryAryList, mSearchFocus);
                }
                replaceFragment(slideFragment);
            }
        }

        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            changeActionBarHomeButton(false);
        } else {
            changeActionBarHomeButton(true);
        }
    }

    /**
     * Playlist detail returns without refreshing the tabs; the other screens reload and refresh
     * them.
     */
    @Override
    public void refreshMusicAdapter() {
        LogUtils.printLog("changeMusicPageViews",
                "changeMusicPageViews - refreshMusicAdapter " + mMusicCurrentPageSelected + " "
                        + mFragment);
        mViewPager.setCurrentItem(mMusicCurrentPageSelected);
        if (mFragment instanceof FragmentMusicArtistAlbumDetail) {
            ((FragmentMusicArtistAlbumDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicGenreDetail) {
            ((FragmentMusicGenreDetail) mFragment).setLoadingData();
        } else if (mFragment instanceof FragmentMusicPlayListDetail) {
            return;
        }
        updateMusicAdapter();
    }

	@Override
	public void addPlayListFinish(int playListId, String playListName) {
		// The song picker lists songs from the local, server or USB service that matches the
		// current root.
		if (FileRoot.getFileRoot() instanceof ILLocalFileService
				&& !((ILLocalFileService) FileRoot.getFileRoot()).isUsb()) {
			mMusicSongsDialog = new FragmentDialogSongs(this, mHandler, playListId, playListName,
					getResources().getString(R.string.ILMessageCodeUILayoutPlaylistAddNewSongs),
					mFileRoot.get(mParentId));
			mMusicSongsDialog.init(new FragmentDialogSongs.ILDialog() {

				@Override
				public void setOkListener() {
					// OK shows a loading dialog tagged with the next dialog serial number while
					// songs are added.
					LoadingDialog dialog = new LoadingDialog(mContext, "loading");
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					FragmentDialogFilesList prev = (FragmentDialogFilesList) getFragmentManager()
							.findFragmentByTag("dialog");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);
					Bundle bundleArg = new Bundle();
					dialogSerialNumber++;
					bundleArg.putInt("DIALOGSTACKNAME", dialogSerialNumber);
					mDialogBackStackName = String.valueOf(dialogSerialNumber);
					dialog.show(ft, mDialogBackStackName);
				}

				@Override
				public void dismissListener() {
					mMusicSongsDialog = null;
				}
			});
		} else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
			mMusicSongsDialog = new FragmentDialogSongs(this, mHandler, playListId, playListName,
					getResources().getString(R.string.ILMessageCodeUILayoutPlaylistAddNewSongs), mNetFileRoot);
		} else if (FileRoot.getFileRoot() instanceof ILLocalFileService
				&& ((ILLocalFileService) FileRoot.getFileRoot()).isUsb()) {
			mMusicSongsDialog = new FragmentDialogSongs(this, mHandler, playListId, playListName,
					getResources().getString(R.string.ILMessageCodeUILayoutPlaylistAddNewSongs), mUSBFileRoot);
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		FragmentDialogFilesList prev = (FragmentDialogFilesList) getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// The music view is refreshed before the song picker opens over it.
		refreshMusicAdapter();
		ft.addToBackStack(null);
		Bundle bundleArg = new Bundle();
		dialogSerialNumber++;
		bundleArg.putInt("DIALOGSTACKNAME", dialogSerialNumber);
		mDialogBackStackName = String.valueOf(dialogSerialNumber);
		mMusicSongsDialog.show(ft, mDialogBackStackName);

	}

	@Override
	public void refreshPlayListDetail() {
		if (mFragment instanceof FragmentMusicPlayListDetail) {
			((FragmentMusicPlayListDetail) mFragment).refreshAdapter();
		}

	}

	/**
	 * A loading dialog covers the build; the server button depends on a logged-in server and the
	 * USB button on an attached USB service.
	 */
	private void showDriveSelectDialog() {
		setLoadingDialog(getResources().getString(R.string.ILMessageTipLoading), false);
		mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
		selectDriveDialog = new MyListDialog(this, localDriveListener, linkCenterDriveListener, securityFolderListener);
		if (mNetFileRoot != null && mNetFileRoot.hasLogin()) {
			selectDriveDialog.setButtonStatus(true);
		} else {
			selectDriveDialog.setButtonStatus(false);
		}
		if (mUSBFileRoot != null) {
			selectDriveDialog.setUSBConnected(true);
		} else {
			selectDriveDialog.setUSBConnected(false);
		}
		selectDriveDialog.setUsbClick(usbDriveListener);
		selectDriveDialog.show();
		pLoadingDialog.dismiss();
	}

	@Override
	public void refreshPhotoViews(List<ILEntry> deleted) {
		// Mode 2 refreshes the photo list, mode 5 refreshes the grid or list and the slide view,
		// and any other mode refreshes the grid or list.
		if (deleted != null) {
			LogUtils.printLog(LogUtils.DRAWER, "onDeleteFilesCompleteListener - onSlidePhotoDeleted " + deleted.size());
		}
		if (CurrentMode.currentMode == 2) {
			if (mFragment instanceof FragmentListPhoto) {
				if (deleted == null) {
					((FragmentListPhoto) mFragment).refreshAdapter();
				} else {
					((FragmentListPhoto) mFragment).refreshAdapter(deleted);
				}
			}
		} else if (CurrentMode.currentMode == 5) {
			if (mFragment instanceof FragmentGridPhoto) {
				((FragmentGridPhoto) mFragment).refreshAdapter(deleted);
			} else if (mFragment instanceof FragmentListPhoto) {
				((FragmentListPhoto) mFragment).refreshAdapter(deleted);
			}
			if (deleted != null && slideFragment != null && slideFragment instanceof FragmentSlidePhoto) {
				((FragmentSlidePhoto) slideFragment).refreshAdapter();
			}
		} else {
			if (mFragment instanceof FragmentGridPhoto) {
				((FragmentGridPhoto) mFragment).refreshAdapter(deleted);
			} else if (mFragment instanceof FragmentListPhoto) {
				((FragmentListPhoto) mFragment).refreshAdapter(deleted);
			}
		}
	}

	@Override
	public void setUSBFileRoot(ILLocalFileService usbFileRoot) {
		this.mUSBFileRoot = usbFileRoot;
	}

	/**
	 * share the files actually to other APPs
	 * 
	 * @param packageName
	 *            the package name
	 * @param errorMsg
	 *            the error message
	 * @throws ILInvalidArgumentException
	 */
	public void shareToOtherApp(String packageName, String errorMsg, List<ILEntry> srcOperateAryList)
			throws ILInvalidArgumentException {
		// Local files are shared at once; server files are first downloaded into the staging
		// folder, and downloadBeforeShareListener shares them.
		ShareContext shareContext = new ShareContext();
		mSharePackName = packageName;
		mStrErrorShareMessage = errorMsg;
		if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
			try {
				shareContext.setShareApp(ShareFactory.createShareApp(mContext, packageName));
				shareContext.selectShareApp(srcOperateAryList);
			} catch (ActivityNotFoundException e) {
				Log.e("test", "ActivityNotFoundException", e);
				DialogFactory.showWarningDialog(this, mStrErrorShareMessage);
			}
		} else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
			mProgressDialog = setProgressDialog(false, getResources().getString(R.string.ILMessageTipDownloading), true);
			if (createDirIfNotExists(ILUtil.mSharePath)) {
				shareServerFiles();
			}

		}
	}

	/**
	 * Downloads the current mSrcOperateAryList into the staging folder on local service 0.
	 */
	private void shareServerFiles() throws ILInvalidArgumentException {
		shareFileNameAryList.clear();
		for (int i = 0; i < mSrcOperateAryList.size(); i++) {
			shareFileNameAryList.add(mSrcOperateAryList.get(i).getName());
		}
		try {
			ILLocalFolder localFolder = createILFolder(mFileRoot.get(0), ILUtil.mSharePath);
			mNetFileRoot.download(mSrcOperateAryList, localFolder, downloadBeforeShareListener);
		} catch (ILInstantialError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pops one more time than the count, for example 4 pops for 3 entries, so the stack ends
	 * empty.
	 */
	private void clearAllBackStack() {
		int backStackCount = 0;
		if (getFragmentManager() != null) {
			backStackCount = getFragmentManager().getBackStackEntryCount();
		}
		for (int i = 0; i <= backStackCount; i++) {
			getFragmentManager().popBackStackImmediate();
			FragmentTransaction tansaction = getFragmentManager().beginTransaction();
			tansaction.commit();
		}

		if (mBackStackAryList != null) {
			mBackStackAryList.clear();
		}
	}

	/**
	 * A non-empty child directory survives the first delete call; the recursive call then empties
	 * and deletes it.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				child.delete();
				DeleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}

	/**
	 * The path is taken relative to local service 0's mount path; returns true if the directory
	 * exists or was created.
	 */
	public boolean createDirIfNotExists(String path) {
		boolean ret = true;
		File file = new File(mFileRoot.get(0).getMountPath(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.mProgressDialog = progressDialog;
	}

	/**
	 * Progress runs from 0 to 100 and starts at 1; cancel sets progressCancel, cancels the
	 * recorded task and the backup, so later progress calls are ignored.
	 */
	public static ProgressDialog setProgressDialog(boolean cancelable, String message, boolean NegativeButton) {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMax(100);
		progressDialog.setProgressNumberFormat(null);
		if (NegativeButton) {
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mContext.getResources().getString(R.string.ILMessageButtonCancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressCancel = true;
							progressDialog.cancel();
							if (mFuture != null) {
								LogUtils.printLog("setFuture", "cancel " + ((FutureTask<?>) mFuture).cancel(true));
							}
							BackUpManager.setCancel(true);
						}
					});
		}
		progressDialog.show();
		progressDialog.setProgress(1);
		return progressDialog;
	}

	/**
	 * Dismisses any earlier loading dialog first, so only one is shown.
	 */
	public static void setLoadingDialog(String message, boolean cancelable) {
		removeDialog();
		pLoadingDialog = new ProgressDialog(mContext);
		pLoadingDialog.setCancelable(cancelable);
		pLoadingDialog.setMessage(message);
		pLoadingDialog.show();
	}

	public static void removeDialog() {
		if (pLoadingDialog != null && pLoadingDialog.isShowing()) {
			pLoadingDialog.dismiss();
		}
	}

	/**
	 * A warning dialog that only its buttons can close, since touches outside it are ignored.
	 */
	public static void setConfirmDialog(String message, View.OnClickListener okListener) {
		confirmDialog = new MyEditDialog(mContext, okListener);
		confirmDialog.setTitle(mContext.getResources().getString(R.string.ILMessageTipWarning));
		confirmDialog.setMessage(message, false);
		confirmDialog.setOneEditVisibility(false);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}
	
	/**
	 * Posts to showUiHandler, so the dismissal happens on a later turn of the message loop.
	 */
	public static void setConfirmDialogDismiss() {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = 0;
		showUiHandler.sendMessage(msg);
		
	}

	/**
	 * Dismisses every dialog but leaves the picker stacks as they are.
	 */
	private void dismissAllDialog() {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mDialogFragment != null) {
			mDialogFragment.dismiss();
		}
		if (mDialogServerFragment != null) {
			mDialogServerFragment.dismiss();
		}
		if (selectDriveDialog != null && selectDriveDialog.isShowing()) {
			selectDriveDialog.dismiss();
		}
		if (localDeviceSelect != null && localDeviceSelect.isShowing()) {
			localDeviceSelect.dismiss();
		}

		if (mDialogInsList.size() > 0) {
			for (FragmentDialogFilesList fragment : mDialogInsList) {
				fragment.dismiss();
			}
		}
		if (mDialogServerInsList.size() > 0) {
			for (FragmentDialogServerFilesList fragment : mDialogServerInsList) {
				fragment.dismiss();
			}
		}
		removeDialog();
	}

	/**
	 * update drawer menu
	 *
	 */
	public void refreshActionItems() {
		LogUtils.printLog("actionbar", "refreshActionItems ");
		mNavigationDrawerFragment.updateActionBarMenuIcon();
	}

	/**
	 * A local service gets its "/" folder under the mount path, and any other service its root
	 * folder, cast to ILNetFolder.
	 */
	public void setRootFolder(ILFileService service) {
		mDesOperateAryList.clear();
		ILFolder folder = null;
		if (service instanceof ILLocalFileService) {
			folder = createILFolder(service, "/");
			mToLocalFolder = (ILLocalFolder) folder;
		} else {
			folder = service.getRootFolder();
			mToNetFolder = (ILNetFolder) folder;
		}
		mDesOperateAryList.add(folder);
		LogUtils.printLog("setfolder", "setRootFolder " + mToLocalFolder);
	}

	/**
	 * Opens the picker on the USB security folder and makes it the destination.
	 */
	private void accessSecurityFolder() {
		ILLocalFolder localFolder = createILFolder(mUSBFileRoot, "/securefolder/");

		mDialogFragment = new FragmentDialogFilesList(this, mHandler, localFolder,
				getResources().getString(R.string.ILMessageCodeUILayoutSelectDrive), mUSBFileRoot);
		launchDialogFiles();
		mDesOperateAryList.clear();
		mDesOperateAryList.add((ILLocalFolder) localFolder);
		mToLocalFolder = (ILLocalFolder) localFolder;
	}

	/**
	 * Creates the directory on disk as a side effect, for example mount path plus
	 * "/securefolder/"; the result of mkdirs is ignored.
	 */
	private ILLocalFolder createILFolder(ILFileService service, String folderName) {
		LogUtils.printLog("createILFolder", service.getMountPath() + folderName);
		ILCredential localCredential = new ILCredential(service.getMountPath());
		File localFile = new File(service.getMountPath() + folderName);
		localFile.mkdirs();
		ILLocalFolder localFolder = new ILLocalFolder(localCredential, localFile);
		return localFolder;
	}

	private void refreshViews(List<ILEntry> list) {
		// Picks the refresh by primary type, then closes dialogs and clears the selection.
		String primaryType = FileRoot.getPrimaryType().toString();
		if (primaryType.contains(ILPrimaryType.Photos.toString())) {
			refreshPhotoViews(list);
		} else if (primaryType.contains(ILPrimaryType.Music.toString())) {
			refreshMusicViews(list);
		} else if (primaryType.contains(ILPrimaryType.Videos.toString())) {
			refreshVideoViews(list);
		} else if (primaryType.contains(ILPrimaryType.Files.toString())) {
			if (FileRoot.getFileRoot() instanceof ILNetFileService) {
				refreshNetFileViews(mCurrentNetFolder);
			} else {
				refreshLocalFileViews(mCurrentFolder);
			}
		}
		dismissAllDialog();
		clearMutipleSelectStatus();
	}

	public static NavigationDrawerFragment getDrawerFragment() {
		return mNavigationDrawerFragment;
	}

	/**
	 * Only a null argument clears the selection; any other argument is ignored.
	 */
	public static void setSrcOperateFiles(List<ILEntry> entry) {
		if (entry == null) {
			mSrcOperateAryList.clear();
		}
	}

	public void setslideShow() {
		slideFragment = null;
	}

	public void setPhotoShowAryList(ArrayList<ILEntry> entryAryList) {
		photoEntryAryList.clear();
		photoEntryAryList.addAll(entryAryList);
	}

	/**
	 * Re-reads the active server and USB services and rebuilds the drawer menu from them.
	 */
	private void performAutoLead() {
		mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		this.mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
		mNavigationDrawerFragment.refreshMenuItems(mNetFileRoot, mUSBFileRoot);
		LogUtils.printLog("drawermusic", "performAutoLead " + mNetFileRoot + " " + mUSBFileRoot);
	}

	public void resetSrcOperateFiles(List<ILEntry> srcFileList) {
		mSrcOperateAryList.clear();
		mSrcOperateAryList.addAll(srcFileList);
	}

	/**
	 * Drops the active server, then refreshes the drawer without it.
	 */
	private void serverUnconnected() {
		ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
		performAutoLead();
	}

	/**
	 * Tags the picker with the next dialog serial number and pushes it onto mDialogInsList, so
	 * code 25 can pop it.
	 */
	private void launchDialogFiles() {
		Bundle bundleArgs = new Bundle();
		dialogSerialNumber++;
		bundleArgs.putInt("DIALOGSTACKNAME", dialogSerialNumber);
		mDialogFragment.setArguments(bundleArgs);
		mDialogBackStackName = String.valueOf(dialogSerialNumber);
		mDialogFragment.show(getFragmentManager(), mDialogBackStackName);

		mDialogInsList.add((FragmentDialogFilesList) mDialogFragment);
	}

	private void checkIfContactFile() {
		// On contact import, OK is enabled only when the first destination's path ends with "vcf".
		if (mListViewItem.equals(getResources().getString(R.string.ILMessageCodeUILayoutContact))
				&& contactPosition == 0) {
			if (mDesOperateAryList != null && mDesOperateAryList.size() > 0) {
				if (mDesOperateAryList.get(0) != null && mDesOperateAryList.get(0).getPath().endsWith("vcf")) {
					if (mDialogFragment != null) {
						mDialogFragment.setOkButtonStatus(true);
					}
					if (mDialogServerFragment != null && mDialogServerInsList.size() > 0) {
						mDialogServerFragment.setOkButtonStatus(true);
					}
				} else {
					if (mDialogFragment != null) {
						mDialogFragment.setOkButtonStatus(false);
					}
					if (mDialogServerFragment != null && mDialogServerInsList.size() > 0) {
						mDialogServerInsList.get(mDialogServerInsList.size() - 1).setOkButtonStatus(false);
					}
				}
			}
		}
	}

	/**
	 * Stores the task so the progress cancel button can cancel it.
	 */
	public void setFuture(Future<?> future) {
		LogUtils.printLog("setFuture", "Main setFuture " + (future instanceof ILTask));
		mFuture = future;
	}

}
