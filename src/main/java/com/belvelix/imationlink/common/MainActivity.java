package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyListDialog;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.ui.dialog.OrientationObserver;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentDialogServerFilesList;
import com.belvelix.ui.music.FragmentDialogSongs;
import com.belvelix.ui.music.TabsPagerAdapter;
import com.belvelix.ui.photo.FragmentSlideShow;
import com.belvelix.ui.settings.SettingContext;
import com.belvelix.util.ILQnA;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, ActionBar.TabListener {
	protected static final String TAG = "MainActivity";

	private static Context mContext;

	protected boolean _backKey;

	private static NavigationDrawerFragment mNavigationDrawerFragment;

	private static ActionBar mActionBar;

	private static TabsPagerAdapter mViewPagerAdapter;

	private ViewPager mViewPager;

	private static int serialNumber;

	// for tabs from fragments
	public static int mMusicCurrentPageSelected;

	private static List<ILEntry> mSrcOperateAryList;

	private static String mListViewItem;

	private ILNetFileService mNetFileRoot;

	private String mBackStackName;

	private static int dialogSerialNumber;

	private static int dialogServerSN;

	private FragmentDialogFilesList mDialogFragment;

	private ILFolder mCurrentFolder;

	private ILLocalFolder mToLocalFolder;

	private ILNetFolder mToNetFolder;

	private ILNetFolder mCurrentNetFolder;

	private String mDialogBackStackName;

	private ArrayList<Fragment> mFileInstanceAryList;

	private ArrayList<String> mBackStackAryList;

	private ArrayList<String> mArrayList;

	private List<ILEntry> mDesOperateAryList;

	private int detailPosition;

	private FileOperateHelper.ILOperateMode operateMode;

	private List<String> shareFileNameAryList;

	private FragmentDialogServerFilesList mDialogServerFragment;

	private String mDialogServerBackName;

	public static int mGroupId;

	private ArrayList<FragmentDialogServerFilesList> mDialogServerInsList;

	private ArrayList<FragmentDialogFilesList> mDialogInsList;

	private ProgressDialog mProgress = null;

	private int mMusicHistorySelected;

	private String mRestoreActionBarTitle = null;

	public int mParentId = 0;

	private ArrayList<String> mActionBarTitleAryLsit;

	private ArrayList<ILFolder> mCurrentFolderAryList;

	private ArrayList<String> confirmPasswordLabel;

	protected ArrayList<ILLocalFileService> localDevice;

	private MyEditDialog passwordDialog;

	protected int _spinnerSelectPosition;

	protected MyEditDialog showQuestionDialog;

	protected static int contactPosition;

	protected boolean dialogOnTouch;

	private int mLocalDeviceItemClickPosition;

	private ArrayList<ILNetFolder> mCurrentServerFolderAryList;

	private ArrayList<Fragment> mFilesServerInstanceAryList;

	private String mStrErrorShareMessage;

	protected static Future<?> mFuture;

	private String mSharePackName;

	public static MyEditDialog confirmDialog;

	/**
	 * This action must match the broadcast intent given to the USB permission request, or the
	 * receiver never sees the result.
	 */
	private static final String ACTION_USB_PERMISSION = "com.belvelix.USB_PERMISSION";

	private UsbManager mUsbManager;

	public static int screenDensity;

	public static int mScreenHeight;

	public static int mScreenWidth;

	private boolean mSearchFocus;

	protected static boolean progressCancel;

	private ImageView launchImageView;

	private ArrayList<ILEntry> photoEntryAryList;

	private FragmentSlideShow setPhotoShow;

	private Fragment slideFragment;

	public static ProgressDialog pLoadingDialog;

	public static final String ATTACH_UNATTACH_INTENT = "custom.intent.action.attached";

	private boolean replaceSameNameFiles;

	protected UsbDevice mDevice;

	private FragmentDialogSongs mMusicSongsDialog;

	private ListPopupWindowAdapter mListPopupWindowAdapter;

	private boolean actionbarIcon;

	protected boolean mPermissionRequestPending;

	private OrientationObserver orientationObserver;

	private ArrayList<ILEntry> mDetailList;

	protected static String versionName;

	private ArrayList<String> questionLabel;

	private MyEditDialog questionDialog;

	private ArrayList<String> passwordLabel;

	protected ArrayList<String> showQuesionLabel;

	private ILQnA QnA;

	private ProgressDialog mProgressDialog;

	private MyListDynamicDialog localDeviceSelect;

	private MyListDialog selectDriveDialog;

	private MyEditDialog linkHomeLoginDialog;

	private ILSharePopupWindow listPopupWindow;

	private List<ILLocalFileService> mFileRoot;

	private Fragment mFragment;

	private LinkCenterInfoManager mLinkCenterInfoManager;

	/**
	 * 60 * 1000 = 60000, held as a long.
	 */
	private static long Meta_Service_Threshold = 60 * 1000;
	private ILLocalFileService mUSBFileRoot;

	private static boolean isUsbRunnableRunning = false;

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that first loads this
	 * class; it is static and shared by every instance.
	 */
	private static Handler showUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message what == 1 with arg1 == 0 means dismiss the confirmation dialog, and only if
			// it is currently showing.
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

	private SettingContext settingContactContext;

	protected String wifiInfoSSID = "";

	// Logs the result of a USB permission request
	private final BroadcastReceiver mUSBDetectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks on the receiver object itself, so only one broadcast body runs inside this
				// block at a time.
				synchronized (this) {
					// "device" and "permission" are the extra keys UsbManager uses for the device
					// and the granted flag.
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra("device");
					LogUtils.printLog("usbconnect", "mUSBDetectReceiver "
							+ intent.getBooleanExtra("permission", false));
					// A missing permission extra reads as false and is logged as a denial.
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
	Runnable usbConnectRunnable = new Runnable() {

		@Override
		public void run() {
			// Shows whether a USB root was already held before this poll replaces it.
			ToastMessage.showToastMessage(mContext,
					"usbConnectRunnable mUSBFileRoot == null? "
							+ (mUSBFileRoot == null));
			mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
			if (mUSBFileRoot == null) {

				// Polls again in 5 * 1000 = 5000 ms, so this runnable keeps re-posting itself
				// until the USB file service becomes available.
				mainHandler.postDelayed(this, 5 * 1000);
			} else {
				// The flag is cleared only here, once a USB root has been found; while polling
				// continues it stays as the caller set it.
				isUsbRunnableRunning = false;
				// The drawer is refreshed only after a non-null USB root exists, so the menu never
				// gets built from a missing USB service.
				mNavigationDrawerFragment.refreshMenuItems(mNetFileRoot,
						mUSBFileRoot);

			}
		}

	};

	Runnable usbDisconnectRunnable = new Runnable() {

		@Override
		public void run() {
			ToastMessage.showToastMessage(mContext, "usbDisconnectRunnable");
			LogUtils.printLog("performAutoLead", "usbDisconnectRunnable");
			if (mUSBFileRoot != null) {
				// Re-checks every 5000 ms while a USB root is still held; this runnable does not
				// clear mUSBFileRoot itself.
				mainHandler.postDelayed(this, 5 * 1000);
			} else {
				// Once no USB root remains, any pending copy of this runnable is dropped so
				// polling stops.
				mainHandler.removeCallbacks(this);

			}
		}

	};

}
