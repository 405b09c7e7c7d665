package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentDialogServerFilesList;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows a launch screen, then the drawer and file list, and runs the dialogs for
 * picking USB, server and security folder locations.
 */
public class MainActivity extends FragmentActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks,
		ActionBar.TabListener {
	public static int mMusicCurrentPageSelected;
	private static NavigationDrawerFragment mNavigationDrawerFragment;
	private static String mListViewItem;
	private static List<ILEntry> mSrcOperateAryList;
	private static ActionBar mActionBar;
	private static Context mContext;
	private ViewPager mViewPager;
	private Fragment mFragment;
	private FragmentDialogFilesList mDialogFragment;
	private FragmentDialogServerFilesList mDialogServerFragment;
	private ArrayList<String> mArrayList;
	private ArrayList<String> mBackStackAryList;
	private ArrayList<FragmentDialogFilesList> mDialogInsList;
	private ArrayList<FragmentDialogServerFilesList> mDialogServerInsList;
	private ArrayList<Fragment> mFileInstanceAryList;
	private ArrayList<Fragment> mFilesServerInstanceAryList;
	private ArrayList<ILEntry> photoEntryAryList;
	private List<ILLocalFileService> mFileRoot;
	private ILNetFileService mNetFileRoot;
	private ILLocalFolder mToLocalFolder;
	private int mLocalDeviceItemClickPosition;
	private UsbManager mUsbManager;
	private List<String> shareFileNameAryList;
	private ArrayList<ILFolder> mCurrentFolderAryList;
	private static int dialogServerSN;
	private List<ILEntry> mDesOperateAryList;
	public int mParentId = 0;

	private ProgressDialog mProgress = null;
	private ImageView launchImageView;

	private ArrayList<String> mActionBarTitleAryLsit;
	private String mDialogServerBackName;
	private String mRestoreActionBarTitle = null;
	private LinkCenterInfoManager mLinkCenterInfoManager;
	private ArrayList<ILNetFolder> mCurrentServerFolderAryList;

	private ILFolder mCurrentFolder;

	private View.OnClickListener linkCenterDriveListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

		    // The server picker opens only with a logged-in network service; otherwise a message
		    // is shown and nothing else happens.
		    if (mNetFileRoot == null || !mNetFileRoot.hasLogin()) {
				DialogFactory.showSuccessMessage(getResources().getString(R.string.ILMessageTipLINKCenterNotConnect), MainActivity.this);
				return;
			}
			Bundle bundle;
			try {
				bundle = new Bundle();
				// The static counter gives each server dialog a distinct number, used both as its
				// DIALOGSTACKNAME argument and as its fragment tag, and keeps counting across
				// activity instances.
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
	private View.OnClickListener usbDriveListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			// The device list is rebuilt on each click, so it holds at most the one USB service,
			// and the click position resets to 0.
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
					// An empty folder leads to setting a new password. A folder holding any
					// unencrypted file is refused and never opened.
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
				e.printStackTrace();
			}
		}

	};

	private View.OnClickListener securityPassWordListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			//Check whether passwords are empty first
			if(passwordDialog.checkIsEditTextEmpty(passwordLabel.size()) != -1){
				// checkIsEditTextEmpty returns -1 when every field is filled, otherwise the index
				// of an empty one, which also picks the label named in the warning.
				DialogFactory.showWarningDialog(MainActivity.this, passwordLabel.get(passwordDialog.checkIsEditTextEmpty(passwordLabel.size())) + " " + mContext.getResources().getString(R.string.ILMessageTipEmpty));
				return;
			}
			try {
				if(ILUtil.isValidSecureFolderPassword(passwordDialog.getEditTextName(0))){
					passwordDialog.dismiss();
					// The password is stored only after it validates, so the next security folder
					// click with secure files selected opens the folder without asking.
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

	protected ArrayList<String> showQuesionLabel;
	protected MyEditDialog showQuestionDialog;
	protected ArrayList<ILLocalFileService> localDevice;
	private ILLocalFileService mUSBFileRoot;
	private MyEditDialog passwordDialog;
	private ArrayList<String> passwordLabel;
	private View.OnClickListener forgetPasswordListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			showQuestionDialog = new MyEditDialog(mContext, null);
			showQuestionDialog.setTitle(getResources().getString(R.string.ILMessageCodeUILayoutSecurityquestion));
			showQuesionLabel = new ArrayList<String>();
			showQuesionLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIQuestion));
			showQuesionLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIAnswer));
			showQuestionDialog.setMessageLayout(showQuesionLabel, true);
			// Index 0 holds the question and index 1 the answer, so focus goes to the answer
			// field.
			showQuestionDialog.setEditTextFocus(1);
			showQuestionDialog.show();

			// The question is read from the secure folder header and made read-only, so only the
			// answer is typed.
			showQuestionDialog.setEditText(0, ILUtil.getCHeaderInSecureFolder().getQuestion());
			showQuestionDialog.setEditTextUnEditable(0);
			showQuestionDialog.setOkButtonText(getResources().getString(R.string.ILMessageButtonConfirm), confirmAnswerListener);
			return;
		}

	};
	private AdapterView.OnItemClickListener selectLocalDeviceListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			mLocalDeviceItemClickPosition = position;
			ILLocalFolder localFolder = null;
			// Position 0 leaves the start folder null; any other device starts in the app's files
			// directory on that device.
			if(mLocalDeviceItemClickPosition != 0){
				localFolder = createILFolder(localDevice.get(position),"/Android/data/com.belvelix.imationlink/files/");
			}
			try {
				mDialogFragment = new FragmentDialogFilesList(MainActivity.this, mHandler, localFolder, getResources().getString(R.string.ILMessageCodeUILayoutSelectDrive),localDevice.get(position));
				launchDialogFiles();
				// The destination list then holds only the chosen folder, which is null for
				// position 0.
				mDesOperateAryList.clear();
				mDesOperateAryList.add(localFolder);
				mToLocalFolder = localFolder;

			} catch (ILInvalidArgumentException e){
				e.printStackTrace();
			}

		}
	};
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
				// The answer must match the stored one exactly, case included. On a match the
				// stored password is shown.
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
		mFileRoot = ILFileServiceMgr.getLocalFileServices();
		mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
		ILUtil.getVersionName();
		mContext = this;
		try {
			// Force the overflow menu to show even on devices with a hardware menu key
			ViewConfiguration config = ViewConfiguration.get(this);
			// The private field is cleared through reflection. On a platform without it,
			// getDeclaredField throws and the catch below leaves the menu behaviour unchanged.
			Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (field != null) {
				field.setAccessible(true);
				field.setBoolean(config, false);
			}

		} catch (Exception ex) {
		}

		MySharedPreferences.init(getApplicationContext());

		// The "Launch" flag is written right after, so doCreateTable runs only on the first start
		// while preferences persist. MySharedPreferences must be initialised above before this
		// read.
		if(MySharedPreferences.getBooleanData("Launch", false) == false){
			LogUtils.printLog("MainActivity", "doCreateTable");
			doCreateTable();
		}
		MySharedPreferences.setBooleanData("Launch", true);
		// The action bar stays hidden over the launch screen and is shown again just before the
		// main layout is set.
		this.getActionBar().hide();
		setContentView(R.layout.launch_screen);
		launchImageView = (ImageView) findViewById(R.id.launchImageView);

		// Show the launch screen for a second before building the main layout
		final Handler handler = new Handler();
		// Everything assigned inside this runnable, including localDevice and the operation lists,
		// stays null until it runs 1000 ms after onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.getActionBar().show();
				setContentView(R.layout.activity_main);

				// The drawer fragment and pager exist only in activity_main, so these lookups must
				// follow setContentView.
				mNavigationDrawerFragment = (NavigationDrawerFragment)
						getFragmentManager().findFragmentById(R.id.navigation_drawer);
				mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
						(DrawerLayout) findViewById(R.id.drawer_layout));
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mActionBar = getActionBar();
				if(mViewPager != null){
					mViewPager.setOnPageChangeListener(
							new ViewPager.OnPageChangeListener() {
								public void onPageSelected(int position) {
									LogUtils.printLog("changeMusicPageViews",
											"changeMusicPageViews - onPageSelected - " + position);
									mMusicCurrentPageSelected = position;
									changeMusicPageView();
									LogUtils.printLog("actionbar", "onPageSelected " + CurrentMode.currentMode);
									// Keeps the selected action bar tab in step with the swiped
									// page.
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
				// The progress dialog and title list are reused if already present; every other
				// list is recreated on each run.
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

				// Any existing share directory under the first local root is deleted before the
				// file list is built. This reads index 0, so at least one local file service is
				// expected.
				File file = new File(mFileRoot.get(0).getMountPath() + ILUtil.mSharePath);
				if(file.exists())
					DeleteRecursive(file);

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

				if(mFragment != null) {
					// The back stack is cleared first so the files fragment becomes the only
					// entry.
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
				updateDeviceList();
				serverUnconnected();
			}
		}, 1000);
	}
}
