package com.belvelix.imationlink.common;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.share.ShareContext;
import com.belvelix.share.ShareFactory;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.ui.dialog.OrientationObserver;
import com.belvelix.ui.settings.SettingContext;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;
import com.belvelix.worker.result.ILDownloadResultsV2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class MainActivity extends FragmentActivity 
		implements NavigationDrawerFragment.NavigationDrawerCallbacks,ActionBar.TabListener{
	private static NavigationDrawerFragment mNavigationDrawerFragment;
	private List<ILLocalFileService> mFileRoot;
	private ILNetFileService mNetFileRoot;
	private ILLocalFileService mUSBFileRoot;
	protected static Future<?> mFuture;
	protected static boolean progressCancel=false;
	private ILNetFolder mCurrentNetFolder;
	private ILFolder mCurrentFolder;
	public static ProgressDialog pLoadingDialog;
	private ProgressDialog mProgressDialog;
	protected int _spinnerSelectPosition;
	private MyListDynamicDialog localDeviceSelect;
	protected ArrayList<ILLocalFileService> localDevice;
	protected MyEditDialog showQuestionDialog;
	private MyEditDialog linkHomeLoginDialog,questionDialog;
	private MyEditDialog passwordDialog;
	private ArrayList<String> confirmPasswordLabel;
	private ILQnA QnA;
	private ILSharePopupWindow listPopupWindow;
	private String mSharePackName;
	private String mStrErrorShareMessage;
	private LinkCenterInfoManager mLinkCenterInfoManager;
	Handler mainHandler = new Handler();
	private OrientationObserver orientationObserver;
	private SettingContext settingContactContext;
	private static Context mContext;
	private static boolean isUsbRunnableRunning=false;
	
	ListPopupWindowAdapter.ListPopUpWindowCallBack listClickCallBack = new ListPopupWindowAdapter.ListPopUpWindowCallBack(){

		@Override
		public void setListSelected(int position) {
			listPopupWindow.dismiss();
		}
		
	};
	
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
				String downloadPath=mFileRoot.get(0).getMountPath()+ILUtil.mSharePath;
				if(result.getSuccessSrcFiles().size()>0)	
				{
					settingContactContext.importContact(downloadPath+result.getSuccessSrcFiles().get(0).getName());
				}
			}
		}
	
	};


	private ILRefreshViewSingleFile refreshLocalViewListener = new ILRefreshViewSingleFile(){
		@Override
		public void showMessage(List<ILEntry> aList,String aMessage) {	
			
			ToastMessage.showToastMessage(mContext, " showMessage "+aMessage);
			if(mProgressDialog!=null&&mProgressDialog.isShowing())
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
	BroadcastReceiver usbReceiver = new BroadcastReceiver(){
		private boolean usbDisconnect;

		@Override
		public void onReceive(Context context, Intent intent) {
			ToastMessage.showToastMessage(mContext, "onReceive");
			if(intent.getBooleanExtra("attached",false))
			{
				ToastMessage.showToastMessage(mContext, "attached");
				mainHandler.postDelayed(usbConnectRunnable, 5000);
				isUsbRunnableRunning=true;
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
	
	View.OnClickListener linkHomeLoginListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String password = linkHomeLoginDialog.getEditText();
			mNetFileRoot.login(password, loginOKListener);
			setLoadingDialog(getResources().getString(R.string.ILMessageTipConnecting),false);
		}
		
	};

	ILFileService.OnServiceConnectListener autoLoginOkListener = new ILFileService.OnServiceConnectListener(){

		@Override
		public void onResponse(boolean isConnected, ILLoginInfo loginInfo, ILIError error) {			
			if(isConnected){
				mNetFileRoot=ILFileServiceMgr.getActiveNetFileService();
				
			}
			mNavigationDrawerFragment.refreshMenuItems(mNetFileRoot, mUSBFileRoot);
		}};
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
				if(error!=null&&error instanceof ILNoEnoughSpaceError){		
					DialogFactory.showWarningDialog(MainActivity.this, getString(R.string.ILErrorCodeFileStorageNotEnough)+"\n"+getResources().getString(R.string.ILErrorCodeFileDownloadFailForShare));
				}else{											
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
				refreshLocalFileViews(mCurrentFolder);
				refreshNetFileViews(mCurrentNetFolder);
				mProgressDialog.dismiss();
			}
			
		};
		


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

		
		private View.OnClickListener confirmPasswordListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(passwordDialog.checkIsEditTextEmpty(confirmPasswordLabel.size())!=-1){
					DialogFactory.showWarningDialog(MainActivity.this, confirmPasswordLabel.get(passwordDialog.checkIsEditTextEmpty(confirmPasswordLabel.size()))+" "+mContext.getResources().getString(R.string.ILMessageTipEmpty));
				}
				else{
					if(passwordDialog.checkEditTextSame(0,1)){
						MySharedPreferences.setStringData("securepassword", passwordDialog.getEditTextName(0));
						showQuestionDialog();						
					}else
						DialogFactory.showWarningDialog(MainActivity.this, confirmPasswordLabel.get(0)+","+confirmPasswordLabel.get(1)+" "+getResources().getString(R.string.ILMessageTipShouldBeSame));
				}
				passwordDialog.dismiss();
			}
		};
		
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
	
}
