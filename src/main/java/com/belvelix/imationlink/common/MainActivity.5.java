package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.manager.ILPlayerMgr;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.LongTextDialogProxy;
import com.belvelix.ui.dialog.OrientationObserver;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.ui.files.FragmentListFilesV2;
import com.belvelix.ui.files.FragmentServerListFiles;
import com.belvelix.ui.music.FragmentDialogSongs;
import com.belvelix.ui.photo.FragmentListPhoto;
import com.belvelix.ui.serverdiscovery.ServerDiscoveryActivity;
import com.belvelix.ui.settings.ContactBackup;
import com.belvelix.ui.settings.ILSetting;
import com.belvelix.ui.settings.SettingContext;
import com.belvelix.ui.settings.SettingFactory;
import com.belvelix.ui.settings.SettingLINKCenterAdmin;
import com.belvelix.ui.usbmetadata.MetaDataService;
import com.belvelix.ui.video.FragmentGridVideo;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, ActionBar.TabListener {

	private static Context mContext;

	private Fragment mFragment;
	public static int mGroupId;
	public int mParentId = 0;
	
	private static String mListViewItem;
	private static NavigationDrawerFragment mNavigationDrawerFragment;
	
	private ILFolder mCurrentFolder;
	private ArrayList<ILFolder> mCurrentFolderAryList;
	private ILNetFolder mCurrentNetFolder;
	private ArrayList<ILNetFolder> mCurrentServerFolderAryList;
	private ArrayList<String> mActionBarTitleAryLsit;
	private ArrayList<Fragment> mFileInstanceAryList;
	private ArrayList<Fragment> mFilesServerInstanceAryList;
	
	private int mMusicHistorySelected;
	private ViewPager mViewPager;
	
	protected UsbDevice mDevice;
	private UsbManager mUsbManager;
	private static ActionBar mActionBar;
	
	private List<ILLocalFileService> mFileRoot;
	private ILLocalFileService mUSBFileRoot;
	private ILNetFileService mNetFileRoot;
	
	private FragmentDialogSongs mMusicSongsDialog;
	private OrientationObserver orientationObserver;
	
	private LinkCenterInfoManager mLinkCenterInfoManager;
	private static boolean isUsbRunnableRunning = false;
	// minimum interval in ms between two runs of the meta data service
	private static long Meta_Service_Threshold = 60000L;
	private ProgressDialog mProgressDialog;
	
    private ImageView launchImageView;
    
    private ILSharePopupWindow listPopupWindow;

    private SettingContext settingContactContext;
	
	private void setNetworkChange() {
		ILNetUtil networkChange = new ILNetUtil(mContext);
		networkChange.setListener(new ILNetUtil.Listener() { 
		    @Override
		    public void onNetworkChange(final boolean isConnected) {
		    	// wifiInfoSSID is only non-empty after an earlier callback stored it, so this
		    	// warning can only appear once Wi-Fi was seen connected and has since been
		    	// switched off.
		    	if(!wifiInfoSSID.isEmpty() && !ILUtil.getWifiInfo(mContext).isWifiEnabled()) {
		    		DialogFactory.showWarningDialog(MainActivity.this, getString(R.string.ILMessageTipWifiDisable));
		    		mNavigationDrawerFragment.setMusicLayoutGone();
		    		serverUnconnected();
		    	}
		    	ToastMessage.showToastMessage(mContext, "isConnected - " + isConnected);
		    	LogUtils.printLog("networkChange","isConnected " + isConnected);
		    	
		    	if(!isConnected) {
		    		if(ILFileServiceMgr.getNetFileServices() == null) {
						serverUnconnected();
						clearMutipleSelectStatus();
						
						Bundle bundle = new Bundle();
						// The same player command is sent from onDestroy, so the player gets it
						// both on disconnect and on teardown.
						bundle.putInt("BK_CMD", 9999);
						ILPlayerMgr.doCommand(bundle);

						mNavigationDrawerFragment.setMusicLayoutGone();

						if(ILUtil.getWifiInfo(mContext).isWifiEnabled() && !wifiInfoSSID.isEmpty() && !wifiInfoSSID.equals(ILUtil.getWifiInfo(mContext))) {
							String SSID;
							// A null, empty or "0x" SSID is treated as having no usable name and
							// shown as the unknown text.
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
		    	
		    	// Stored after every callback, connected or not, so the checks above compare
		    	// against the network seen last time.
		    	wifiInfoSSID = ILUtil.getWifiInfo(mContext).getConnectionInfo().getSSID();
		    	LogUtils.printLog("wifiInfo", wifiInfoSSID);
		    }
		});
	}
	/**
	 * Starts empty so the first network callback never shows the Wi-Fi warnings.
	 */
	protected String wifiInfoSSID = "";

	/**
	 * With no device attached mDevice is reset to null; with several, the loop keeps the last one
	 * visited, and HashMap order decides which that is.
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
	
	public static int mScreenWidth;
	public static int mScreenHeight;
	public static int screenDensity;
	private boolean actionbarIcon;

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
	 * Screen sizes are static and shared, so they are refreshed here for every rotation.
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

		// The songs dialog is dismissed and built again so it matches the new configuration.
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
        // The home button state comes from the stored preference and defaults to shown.
        boolean homebutton = MySharedPreferences.getBooleanData("homebutton", true);
		changeActionBarHomeButton(homebutton);
		
		// Posted with a 200 ms delay, so the text size is changed after this configuration change
		// has been handled, not during it.
		Runnable changeActionBarTextWorker = new Runnable() {
            @Override
            public void run() {
           		MainActivity.this.changeActionBarTextSize();
            }
        };
        mainHandler.postDelayed(changeActionBarTextWorker, 200);
	}

	@Override
	public void onTrimMemory(int level) {
		LogUtils.printLog("onDestroy", " onTrimMemory ... level:" + level);
	}

	@Override
	public void onLowMemory() {	
		LogUtils.printLog("onDestroy", " onLowMemory ... ");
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
		if(usbReceiver != null)
			unregisterReceiver(usbReceiver);
		
		if(mUSBDetectReceiver != null)
			unregisterReceiver(mUSBDetectReceiver);
		
		//REMOVE NOTIFICATIONs
		ILUtil.getNotificationManager(mContext).cancelAll();
		
		Bundle bundle = new Bundle();
	    bundle.putInt("BK_CMD", 9999);
	    ILPlayerMgr.doCommand(bundle);
	    
	    ToastMessage.showToastMessage(mContext, "onDestroy");
	    
	    // Recycles the cached bitmap of the launch image, but only when a drawing cache exists.
	    if(launchImageView != null) {
	    	if(launchImageView.getDrawingCache() != null) {
	        	launchImageView.getDrawingCache().recycle();
	    	}
	    }
	}
	
    @Override
    protected void onResume() {
    	LogUtils.printLog("actionbar", "on resume: meta " + CurrentMode.currentMode);
    	
		// Called before super.onResume, so the throttled meta data run starts before the resume
		// completes.
		startMataDataService();
    	
    	// While the USB runnable is flagged as running, it is posted again 5000 ms after each
    	// resume.
    	if(isUsbRunnableRunning) {
    		mainHandler.postDelayed(usbConnectRunnable, 5000);
    	}
    	
    	LogUtils.printLog("actionbar", "on resume: meta1 " + CurrentMode.currentMode);
    		
		super.onResume();
	}
    Handler mainHandler = new Handler();
    
	/**
	 * Runs the meta data service at most once per Meta_Service_Threshold. The timestamp is saved
	 * before the service starts, so the interval counts even if starting fails. Example: last run
	 * at 1000000 ms, now 1059999 is skipped and 1060000 runs. The default of 0 lets the first call
	 * always run.
	 */
	private void startMataDataService() {
		long lastActive = MySharedPreferences.getLongData("metaService",0);
		
		long now = System.currentTimeMillis();
		
		if(now - lastActive >= Meta_Service_Threshold ) {
				MySharedPreferences.setLongData("metaService",now);
			    
			    //local meta service start location
				Intent metaService =  new Intent(MainActivity.this, MetaDataService.class);
				metaService.putExtra("metaservice.command", 1);

				// onStartCommand is called directly on the shared instance, so it runs on this
				// thread instead of through the service system.
				MetaDataService.getInstance().onStartCommand(metaService,0,0);
				
				//If there are usb
				ILLocalFileService usb = null;
	            usb = ILFileServiceMgr.getUsbFileService();
	            
	            // The USB pass is only requested when a USB file service exists at that moment.
	            if(usb != null) {
		            Intent usbService =  new Intent(MainActivity.this, MetaDataService.class);
		            usbService.putExtra("metaservice.command", 4);
		            MetaDataService.getInstance().onStartCommand(usbService, 0, 0);
	            }
		}
	}
	
	@Override
	public void setLinkHomeConnection() {
		Intent intentSrvDiscovery = new Intent();
		intentSrvDiscovery.setClass(this, ServerDiscoveryActivity.class);
		startActivityForResult(intentSrvDiscovery, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is only used for server discovery, so returning from it always re-runs
		// performAutoLead.
		if(requestCode == 0) { // Back from server discovery page
			performAutoLead();
		}
	}

	/**
	 * Clears every folder, title and fragment history and all tabs first, so the new selection
	 * starts with empty navigation state.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int groupId, int parentId, String listViewItem) {
		actionbarIcon = false;
		
		if(mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setSearchViewCollapse();
		}
		this.getActionBar().show();
		LogUtils.printLog("testDrawer", "onNavigationDrawerItemSelected " + MySharedPreferences.getIntData("listClickPosition", 0));
		
		LongTextDialogProxy longDialogProxy = new LongTextDialogProxy(this);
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
		
		// Logs the old group and parent ids, since they are assigned right after.
		LogUtils.printLog("MainActivity", "mGroupId - " + mGroupId + " mParentId" + mParentId + " " + listViewItem);
		mGroupId = groupId;
		// Groups 0 and 3 keep parentId only when it is not negative, so a negative value leaves
		// the previous mParentId. Every other group resets it to 0.
		if (groupId == 0 || groupId == 3) {
			if(parentId >= 0)
				mParentId = parentId;
		} else {
			mParentId = 0;
		}
		
		if( mGroupId == NavigationDrawerFragment.GROUP_ID_LINKCENTER){
			FileRoot.setFileRoot(mNetFileRoot);
			mListViewItem = listViewItem;
		}else if( mGroupId == NavigationDrawerFragment.GROUP_ID_LOCAL){
			// If mParentId is not a valid index, the file root set by an earlier selection stays
			// in place.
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
			
			// Matching uses contains and the first match wins, so the order of these checks
			// decides the module when one name contains another.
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
				// mFragment holds whatever the module handler created last, so it is only replaced
				// when one exists.
				if(mFragment != null) {
					replaceFragment(mFragment);
				}
			}
			
			//If click security, backup, storage and so forth, it will do the setting instead of bring viewpage fragment
			if(mGroupId == NavigationDrawerFragment.GROUP_ID_SETTING) {
				// The Setting header itself opens nothing. Only its items launch a setting.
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
		
		// Back handling is enabled here after a selection and disabled again in onDestroy.
		ILUtil.BACKENABLE = true;
	}

	private void onMusicModuleClicked() {
		FileRoot.setPrimaryType(ILPrimaryType.Music);
		
		mMusicHistorySelected = 0;
		changeToMusicFragment();
		CurrentMode.currentMode = 9;
		LogUtils.printLog("actionbar", "listclick " + CurrentMode.currentMode);
		
		changeActionBarHomeButton(true);
	}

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
	 * mCurrentFolder is reset to null before each branch, so no folder from the earlier selection
	 * carries over. The parentId argument is used as an index into mFileRoot and must be in range.
	 */
	private void onFileModuleClicked(int groupId,int parentId, boolean isLinkApp) {
		FileRoot.setPrimaryType(ILPrimaryType.Files);

		mCurrentFolder = null;
		
		if (mViewPager != null)
			mViewPager.setAdapter(null);
		
		if ( groupId == NavigationDrawerFragment.GROUP_ID_LOCAL ) {
			//Browser Local Files : Phone 
			if (isLinkApp) {
				// The LINKApp folder is always built on mFileRoot.get(1), whatever parentId is, so
				// at least two local roots must exist.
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
			try {
				// If the net file service throws, mFragment keeps its previous value and nothing
				// is added to the server list.
				mFragment = new FragmentServerListFiles(MainActivity.this, mHandler, mCurrentNetFolder,ILFileServiceMgr.getActiveNetFileService());
				mFilesServerInstanceAryList.add(mFragment);
			} catch (ILInvalidArgumentException e1) {
				e1.printStackTrace();
			}
		} else if (groupId == NavigationDrawerFragment.GROUP_ID_USB) {
			//Browser Local Files : USB
			try {
				mCurrentFolder = null;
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
	
	protected static int contactPosition;
	
	public static int getContactPosition() {
		return contactPosition;
	}
	
	/**
	 * A null state does nothing. Otherwise orientationObserver is set to the dialog in use, so
	 * onConfigurationChanged sends rotations to it.
	 */
	private void launchSettingItem(LongTextDialogProxy longDialogProxy, ILSetting state) {
		if(state != null){
			if(state instanceof SettingLINKCenterAdmin) {
				mLinkCenterInfoManager.getDeviceInfo();
				
				orientationObserver = mLinkCenterInfoManager.getListViewDialogProxy();
			} else if(state instanceof ContactBackup) {
				  orientationObserver = longDialogProxy;
			      
				  // This context is kept in a field, while other settings use a local one that is
				  // dropped after doAction.
				  settingContactContext = new SettingContext();
		          settingContactContext.setState(this, state);
		          settingContactContext.setOrientationObserver(longDialogProxy);
		          settingContactContext.doAction(this, new ContactBackup.ILContact() {
		                @Override
		                public void select(int position) {
		                    // Positions other than 0 and 1 leave contactPosition unchanged, but
		                    // the drive dialog is still shown.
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
}
