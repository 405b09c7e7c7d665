/*
 * Shows a screen for picking a network file server: the active server in a top row, a list of
 * saved and discovered servers split into intranet and internet sections, and rows for scanning a
 * QR code or entering a server by hand. onCreate finds the views (initView), styles them
 * (initData) and attaches listeners; onResume and every network change call reloadData, which
 * redraws the top row, rebuilds the list from ILServiceProfileDAO through sortAddHeder and then
 * starts discovery, which inserts found servers into that rebuilt list. Tapping a row saves that
 * profile as active and calls ILFileServiceMgr.autoConnectV2. The flags mItemClickFlag and
 * isStopReload and the shared pdialog carry state between the tap, the credential dialog, the
 * connect callback and onResume.
 */
package com.belvelix.ui.serverdiscovery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.belvelix.dao.ILServiceProfile;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DUserPassDialog;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ServerDiscoveryActivity extends Activity {
	public final static String TAG = ServerDiscoveryActivity.class.getName();
	
	/**
	 * Static, so one instance is shared by every instance of this activity; the listener is added
	 * in onCreate and removed in onDestroy, on Done and on a successful tap-started connect.
	 */
	private static ILNetUtil netUtil = new ILNetUtil(ILApplication.getContext());

	/**
	 * Kept so anonymous listeners and handlers can pass the activity as a Context, where "this"
	 * would be the inner class.
	 */
	private ServerDiscoveryActivity mInstance = null;

	private float mfdensity = 1.0f;
	/**
	 * Always false here, so header and placeholder rows get setClickable(true) and device rows get
	 * setClickable(false), leaving device taps to the list's item click listener.
	 */
	private static boolean CAN_CLICK = false;
	// Screen
	private int mIntScreenWidth = 480;
	private int mIntScreenHeight = 800;
	/**
	 * Base row height in pixels, set in initView to 50dp; section headers use half of it and
	 * refreshSearchLayout sizes the list from it.
	 */
	private float mIntLineH = 0.0f;

	private ScrollView svContent_ = null;

	private ListView mLViewDevice = null;
	private SearchServerAdapter mSearchServerAdapter = null;
	private TextView mTvDone = null;
	private TextView mTvTitle = null;

	private ServerListLayout mSLLayoutMaster = null;
	private ServerListLayout mSLLayoutListTitle = null;
	private ServerListLayout mSLLayoutActionHeaders = null;
	private ServerListLayout mSLLayoutQRCode = null;
	private ServerListLayout mSLLayoutOther = null;

	/**
	 * Set when the credential dialog is cancelled; the next onResume then only dismisses the
	 * progress dialog and clears mItemClickFlag instead of reloading.
	 */
	private boolean isStopReload = false;
	protected ILLoginInfo loginInfo;
	private ProgressDialog pdialog;
	/**
	 * True from a list tap until the connect callback or a cancel; only while it is true does a
	 * successful connect finish the activity and a failed one show a warning.
	 */
	protected boolean mItemClickFlag;
	/**
	 * Height of the icon in the last non-header row built by getView; refreshSearchLayout uses it
	 * as the row height when it exceeds mIntLineH.
	 */
	private int cellIconHeight = 0;

	/**
	 * On any connectivity change, connected or not, the active service is cleared and the whole
	 * screen is reloaded, so the top row falls back to the no-device text.
	 */
	private ILNetUtil.Listener netMonitorListener = new ILNetUtil.Listener() {

		@Override
		public void onNetworkChange(boolean isConnected) {

			ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
			reloadData();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData uses the views found by initView, and setListener needs both the
		// views and the adapter set up by initData.
		super.onCreate(savedInstanceState);

		mInstance = this;
		setContentView(R.layout.activity_server_discovery);

		initView();
		initData();
		setListener();
		
		netUtil.addListener(netMonitorListener);
	}

	@Override
	protected void onDestroy() {
		// netUtil is static, so without this the listener, and through it this activity, would
		// stay registered after the activity is destroyed.
		netUtil.removeListener(netMonitorListener);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		LogUtils.printLog("819", "on Resume");
		super.onResume();

		// Normal path: rebuild everything on each resume, including the return from
		// ServerEditActivity or the QR scanner.
		if (!isStopReload) {
			reloadData();

		} else {
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
			this.mItemClickFlag = false;
		}
		// Reset here so a cancelled credential dialog skips only one reload.
		isStopReload = false;

	}

	@Override
	public void onPause() {
		saveData();
		super.onPause();
	}

	/**
	 * Redraws the top row first, then rebuilds the list, then starts discovery; discovery adds
	 * found servers into the list just rebuilt, so it has to run last.
	 */
	private void reloadData() {
		setupMaster();
		setupServiceListView();
		setBonjour();
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
	}

	/**
	 * Asks ILFileServiceMgr to connect using the profile just saved as active; the result decides
	 * whether the screen closes or a warning appears. The dismissal goes through runOnUiThread and
	 * the warning through showUiHandler, so both reach the main thread whichever thread delivers
	 * the callback.
	 */
	private void doSelectServer() {
		ILFileServiceMgr.autoConnectV2(new ILFileService.OnServiceConnectListener() {

			@Override
			public void onResponse(boolean isConnect, ILLoginInfo info, ILIError error) {
				if (isConnect) {
					// Only a tap-started connect closes the screen; the listener is removed before
					// finish so no further reload can run.
					if (mItemClickFlag) {
						netUtil.removeListener(netMonitorListener);
						finish();
					}
					setupMaster();
					setupServiceListView();
					setBonjour();

				} else {
					// A failure may report no error object; a default ILError is built so the
					// warning text can still include one.
					ILError upErr = (ILError) error;
					if (upErr == null) {
						upErr = new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.SOCKET_TIMEOUT,
								ILIError.UAction.DO_LATER, null, false);
					}
					if (mItemClickFlag) {
						String errMsg = getResources().getString(R.string.ILMessageTipConnectFail) + " : "
								+ upErr.toString();
						ShowWarningDialog(errMsg);
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
						}
						
					}
				});
				// Cleared on both success and failure so a later callback is not treated as
				// tap-started.
				mItemClickFlag = false;
			}
		});
	}

	private void saveData() {
	}

	/**
	 * Splits profiles by sinfo: null or empty sinfo goes under the intranet header, anything else
	 * (such as a QR-code profile from doQRCodeResp) under the internet header, and an empty
	 * section gets a placeholder row. Example: A with no sinfo and B with sinfo gives [intranet
	 * header, A, internet header, B]; an empty input gives [header, placeholder, header,
	 * placeholder], a count of 4.
	 */
	private List<ILServiceProfile> sortAddHeder(List<ILServiceProfile> org) {
		List<ILServiceProfile> ipProf = new ArrayList<ILServiceProfile>();
		List<ILServiceProfile> qrcodeProf = new ArrayList<ILServiceProfile>();
		for(ILServiceProfile p : org){
			if(p.sinfo==null || p.sinfo.isEmpty()){
				ipProf.add(p);
			}else{
				qrcodeProf.add(p);
			}
		}
		List<ILServiceProfile> sorted = new ArrayList<ILServiceProfile>();
		sorted.add(makeHeader(getResources().getString(R.string.ILMessageCodeUILayoutIntranet)));
		if(ipProf.size()==0){
			sorted.add(makeEmpty(getResources().getString(R.string.ILMessageCodeUINoDevice)));
		}else{
			sorted.addAll(ipProf);
		}
		sorted.add(makeHeader(getResources().getString(R.string.ILMessageCodeUILayoutInternet)));
		if(qrcodeProf.size()==0){
			sorted.add(makeEmpty(getResources().getString(R.string.ILMessageCodeUINoDevice)));
		}else{
			sorted.addAll(qrcodeProf);
		}
		return sorted;
	}
	
	/**
	 * Builds a display-only profile whose sname holds the section title; getView draws it as a
	 * half-height header.
	 */
	ILServiceProfile makeHeader(String title){
		ILServiceProfile header = new ILServiceProfile();
		header.isHeader = true;
		header.sname = title;
		return header;
	}
	/**
	 * Builds the "no device" placeholder; insertDevice removes it from the intranet section when a
	 * discovered device is inserted there.
	 */
	ILServiceProfile makeEmpty(String title){
		ILServiceProfile header = new ILServiceProfile();
		header.isEmpty = true;
		header.sname = title;
		return header;
	}

	/**
	 * initDevice drops the active server from the list before the adapter is refreshed, and
	 * refreshSearchLayout then resizes the list to the new count.
	 */
	private void setupServiceListView() {
		List<ILServiceProfile> profiles = ILServiceProfileDAO.queryAllProfiles(ILApplication.getContext());
		List<ILServiceProfile> prfWithHeader = sortAddHeder(profiles);
		mSearchServerAdapter.initDevice(prfWithHeader);
		mSearchServerAdapter.notifyDataSetChanged();
		refreshSearchLayout();
	}

	private void setBonjour() {
		doDiscovery();
		
	}

	/**
	 * Created once and reused on later taps; it can be cancelled with the back key.
	 */
	private void showProgressDialog() {
		if (pdialog == null) {
			pdialog = new ProgressDialog(mInstance);
			pdialog.setCancelable(true);
			pdialog.setMessage(getResources().getString(R.string.ILMessageTipConnecting));
		}
		pdialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.printLog("819", "on Act result");
		// Branches on the result code: the scanner's result code selects QR handling, and 20481,
		// the request code this activity also passes to ServerEditActivity, selects the editor
		// result. A true "result" extra clears the active service so the top row is redrawn on the
		// following onResume.
		if (resultCode == CaptureActivity.DEF_ACTIVITY_RESULT_CODE) {
			doQRCodeResp(data);
		} else if (resultCode == 20481) {
			boolean result = (data.getExtras()).getBoolean("result");
			if(result){
				ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
			}
		}
	}

	private void doQRCodeResp(Intent data) {
		if (data == null || data.getExtras() == null)
			return;

		Bundle respBundle = data.getExtras();
		boolean bResult = respBundle.getBoolean("result");

		String strQRStr = respBundle.getString("qr_string");

		if (!bResult || strQRStr == null || strQRStr.isEmpty())
			return;
		
		ILServiceProfile profile = new ILServiceProfile();
		profile.sname = "";
		profile.sip = "127.0.0.1";
		profile.sinfo = strQRStr;

		Intent intentServeEdit = new Intent(mInstance, ServerEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ServerEditMode", 0);
		bundle.putSerializable("ServiceProfile", profile);
		intentServeEdit.putExtras(bundle);
		startActivityForResult(intentServeEdit, 20481);
	}

	public int mIntHeaderLineH = 60;

	/**
	 * Reads the screen size and density, derives the row height, styles the main and title
	 * backgrounds and looks up every view the other methods use. It runs again on each orientation
	 * change so the margins follow the new screen size.
	 */
	private void initView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mfdensity = getResources().getDisplayMetrics().density;

		mIntScreenWidth = dm.widthPixels;
		mIntScreenHeight = dm.heightPixels;

		// Example: density 1.5 gives 75px rows, 37px headers after int truncation.
		mIntLineH = 50 * mfdensity;

		// ========= Main Layout =========
		RelativeLayout rlMainLayout = (RelativeLayout) findViewById(R.id.RLayout_Main);

		float fCorner = 10 * mfdensity;
		int intFirColor = 0xFF333333;
		int intSecColor = 0xFF333333;

		// Both colours are equal, so the gradient draws one flat colour with 10dp rounded corners
		// and a 1dp stroke.
		GradientDrawable SDrlMainLayout = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				intFirColor, intSecColor });
		SDrlMainLayout.setCornerRadius(fCorner);
		SDrlMainLayout.setStroke((int) (1 * mfdensity), 0xFF333333);
		rlMainLayout.setBackgroundDrawable(SDrlMainLayout);

		RelativeLayout.LayoutParams rllprlMainLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Margins are chosen by orientation; at density 1.0 with either side at least 900px, fixed
		// pixel values are used, otherwise dp values scaled by density. Example: 1280x800 at
		// density 1.0 gives 75px top and 180px side margins; at density 2.0 in landscape it gives
		// 50px and 120px.
		if (mIntScreenWidth > mIntScreenHeight) {
			// Landscape Mode
			if (mfdensity == 1.0f && (mIntScreenWidth >= 900 || mIntScreenHeight >= 900)) {
				rllprlMainLayout.topMargin = 75;
				rllprlMainLayout.bottomMargin = 75;
				rllprlMainLayout.leftMargin = 180;
				rllprlMainLayout.rightMargin = 180;

			} else {
				rllprlMainLayout.topMargin = (int) (25 * mfdensity);
				rllprlMainLayout.bottomMargin = (int) (25 * mfdensity);
				rllprlMainLayout.leftMargin = (int) (60 * mfdensity);
				rllprlMainLayout.rightMargin = (int) (60 * mfdensity);
			}
		} else {
			// Portrait Mode
			if (mfdensity == 1.0f && (mIntScreenWidth >= 900 || mIntScreenHeight >= 900)) {
				rllprlMainLayout.topMargin = 150;
				rllprlMainLayout.bottomMargin = 150;
				rllprlMainLayout.leftMargin = 90;
				rllprlMainLayout.rightMargin = 90;

			} else {
				rllprlMainLayout.topMargin = (int) (50 * mfdensity);
				rllprlMainLayout.bottomMargin = (int) (50 * mfdensity);
				rllprlMainLayout.leftMargin = (int) (30 * mfdensity);
				rllprlMainLayout.rightMargin = (int) (30 * mfdensity);
			}
		}

		rlMainLayout.setLayoutParams(rllprlMainLayout);

		// ========= Title Layout =========
		RelativeLayout rlTitleLayout = (RelativeLayout) findViewById(R.id.RLayout_TitleBar);

		// The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left;
		// only the top two corners are rounded, so the bar's bottom edge stays square against the
		// content below.
		ShapeDrawable SDrlTitleLayout = new ShapeDrawable(new RoundRectShape(new float[] { fCorner, fCorner, fCorner,
				fCorner, 0, 0, 0, 0 }, null, null));
		SDrlTitleLayout.getPaint().setShader(
				new LinearGradient(0, 0, mIntScreenWidth, mIntLineH, new int[] { 0xFF292929, 0xFF292929 }, null,
						Shader.TileMode.CLAMP));

		rlTitleLayout.setBackgroundDrawable(SDrlTitleLayout);

		// ========= ScrollView =========
		svContent_ = (ScrollView) findViewById(R.id.SView_Content);
		// Starts the content scrolled to the top.
		svContent_.smoothScrollTo(0, 0);

		mLViewDevice = (ListView) findViewById(R.id.LView_Device);
		mTvDone = (TextView) findViewById(R.id.TView_Done);
		mTvTitle = (TextView) findViewById(R.id.TView_TitleBar);

		mSLLayoutMaster = (ServerListLayout) findViewById(R.id.SLLayout_Master);
		mSLLayoutListTitle = (ServerListLayout) findViewById(R.id.SLLayout_ListTitle);
		mSLLayoutActionHeaders = (ServerListLayout) findViewById(R.id.ButtonHeader);
		mSLLayoutQRCode = (ServerListLayout) findViewById(R.id.SLLayout_QRCode);
		mSLLayoutOther = (ServerListLayout) findViewById(R.id.SLLayout_Other);
	}

	protected MyEditDialog warningDialog;

	/**
	 * Shows the row's spinner and loading indicator and queues an empty message for 5 seconds
	 * later; that message carries no row, so mCountdownTimerHandler ignores it, and the hiding
	 * comes from the separate message getView sends with the row.
	 */
	private void showLoadingBar(ServerListLayout rlSrvList) {
		rlSrvList.setProgressBarVisible(View.VISIBLE);
		rlSrvList.setLoadingVisible(View.VISIBLE);
		mCountdownTimerHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Styles a layout as a half-height grey section header and places it below the device list.
	 */
	private void setSectionHeader(ServerListLayout layout) {
		layout.setClickable(!CAN_CLICK);
		layout.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, View.INVISIBLE);
		layout.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, View.INVISIBLE);
		layout.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, View.INVISIBLE);
		layout.setContentLayoutColor(getResources().getColor(R.color.expanded_menu_color));
		layout.setTitleText(getResources().getString(R.string.ILMessageCodeUIAddDevice));
		layout.setTitleSize(16);
		layout.setTitleColor(0xFF8C8C8C);
		layout.setTitleGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		layout.setLayoutHeight((int) (mIntLineH / 2));

		RelativeLayout.LayoutParams rllpmLViewDevice = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllpmLViewDevice.addRule(RelativeLayout.BELOW, mLViewDevice.getId());
		layout.setLayoutParams(rllpmLViewDevice);
	}

	/**
	 * The adapter is created only when none exists, so a rerun after an orientation change keeps
	 * the current list contents.
	 */
	private void initData() {

		if (mSearchServerAdapter == null) {
			mSearchServerAdapter = new SearchServerAdapter(this);
		}
		mLViewDevice.setAdapter(mSearchServerAdapter);
		mTvDone.setText(getResources().getString(R.string.ILMessageButtonDone));
		mTvDone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		mTvTitle.setHeight((int) mIntLineH);
		mTvTitle.setText(getResources().getString(R.string.ILMessageCodeUILayoutLINKCenterConnect));
		mTvTitle.setTextColor(0xFF8C8C8C);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setupMaster();

		mSLLayoutListTitle.setClickable(!CAN_CLICK);
		mSLLayoutListTitle.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, View.INVISIBLE);
		mSLLayoutListTitle.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, View.INVISIBLE);
		mSLLayoutListTitle.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, View.INVISIBLE);
		mSLLayoutListTitle.setContentLayoutColor(getResources().getColor(R.color.expanded_menu_color));
		mSLLayoutListTitle
				.setTitleText(getResources().getString(R.string.ILMessageCodeUILayoutChooseLINKCenter));
		mSLLayoutListTitle.setTitleSize(16);
		mSLLayoutListTitle.setTitleColor(0xFF8C8C8C);
		mSLLayoutListTitle.setLayoutHeight((int) (mIntLineH / 2));
		mSLLayoutListTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		setSectionHeader(mSLLayoutActionHeaders);

		mSLLayoutQRCode.setIconResId(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, R.drawable.connect_qrcode);
		mSLLayoutQRCode.setContentLayoutColor(0xFF333333);
		mSLLayoutQRCode.setIconMarginLeft((int) (10 * mfdensity));
		mSLLayoutQRCode.setTitleText(getResources().getString(R.string.ILMessageCodeUILayoutQRCode));
		mSLLayoutQRCode.setTitleSize(16);
		mSLLayoutQRCode.setTitleColor(0xFF8C8C8C);
		mSLLayoutQRCode.setTitleGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mSLLayoutQRCode.setLayoutHeight((int) mIntLineH);
		
		
		// The QR row stays visible only when the device reports both a front and a rear camera; a
		// device with only a rear camera hides it.
		PackageManager pm = getPackageManager();
		boolean frontCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		boolean rearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if(!(frontCam && rearCam)){
			mSLLayoutQRCode.setVisibility(View.GONE);
		}

		mSLLayoutOther.setIconResId(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, R.drawable.connect_other);
		mSLLayoutOther.setContentLayoutColor(0xFF333333);
		mSLLayoutOther.setIconMarginLeft((int) (10 * mfdensity));
		mSLLayoutOther.setTitleText(getResources().getString(R.string.ILMessageCodeUILayoutOther));
		mSLLayoutOther.setTitleSize(16);
		mSLLayoutOther.setTitleColor(0xFF8C8C8C);
		mSLLayoutOther.setTitleGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mSLLayoutOther.setLayoutHeight((int) mIntLineH);

		refreshSearchLayout();
	}

	/**
	 * Resets the top row on every call, then fills it from the active service: its name, plus the
	 * status icon when hasLogin() returns true. With no active service it shows the no-device text
	 * in the disabled colour and hides the edit and icon parts.
	 */
	private void setupMaster() {
		mSLLayoutMaster.setIconResId(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, R.drawable.link_home_red);
		mSLLayoutMaster.setIconResId(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, R.drawable.connect_discovery_linking);
		mSLLayoutMaster.setContentLayoutColor(0xFF333333);
		mSLLayoutMaster.setIconMarginLeft((int) (10 * mfdensity));
		mSLLayoutMaster.setLayoutHeight((int) mIntLineH);
		mSLLayoutMaster.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, View.VISIBLE);
		mSLLayoutMaster.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, View.INVISIBLE);
		mSLLayoutMaster.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, View.VISIBLE);
		mSLLayoutMaster.setTitleColor(0xFF8C8C8C);

		ILNetFileService fs = ILFileServiceMgr.getActiveNetFileService();
		if (fs != null) {
			mSLLayoutMaster.setVisibility(View.VISIBLE);
			mSLLayoutMaster.setTitleText(fs.getName());
			if(fs.hasLogin()){
				mSLLayoutMaster.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS,
						View.VISIBLE);
			}
			
			mSLLayoutMaster.restoreTitleLayout();
			mSLLayoutMaster.setTitleSize(16);
			mSLLayoutMaster.setLayoutHeight((int) mIntLineH);

		} else {
			mSLLayoutMaster.setTitleText(getResources().getString(R.string.ILMessageCodeUINoDevice));
			mSLLayoutMaster.setTitleColor(getResources().getColor(R.color.server_disable));
			mSLLayoutMaster.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, View.INVISIBLE);
			mSLLayoutMaster.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, View.INVISIBLE);

			mSLLayoutMaster.restoreTitleLayout();
			mSLLayoutMaster.setTitleSize(16);
			mSLLayoutMaster.setLayoutHeight((int) mIntLineH);
		}
	}

	/**
	 * Done, the top row, QR and Other share layoutClickListener; the top row's edit part opens the
	 * editor for the active profile in mode 1 with ActiveProfile set.
	 */
	private void setListener() {
		mTvDone.setOnClickListener(layoutClickListener);
		mSLLayoutMaster.setOnClickListener(layoutClickListener);
		mSLLayoutMaster.setComponentListener(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ILNetFileService fs = ILFileServiceMgr.getActiveNetFileService();
				if (fs != null) {
					ILServiceProfile profile = fs.getProfile();
					startEditActForUpdate(profile, true);
				}
			}
		});

		mLViewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The position indexes the adapter's list directly; getDeviceByPosition returns null
			// only when it is out of range. Profiles with both account and password stored connect
			// at once, others go through the credential dialog first.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showProgressDialog();
				ILServiceProfile profile = mSearchServerAdapter.getDeviceByPosition(position);
				mItemClickFlag = true;
				if (profile != null) {
					if (profile.saccount != null && !profile.saccount.isEmpty() && profile.spassword != null
							&& !profile.spassword.isEmpty()) {
						updateOrInsertProfile(profile);
						doSelectServer();
					} else {
						askAccountPasswd(profile);
					}

					LogUtils.printApplauseLog("LinkCenter Connect", "LinkCenter Connect " + profile.sip);
				}
			}

			// Marks the profile active with the current time; an sid of 0 or more updates an
			// existing row, a negative sid inserts a new one.
			private void updateOrInsertProfile(ILServiceProfile profile) {
				profile.is_active = true;
				profile.last_active = new Date();
				if (profile.sid >= 0) {
					ILServiceProfileDAO.updateServiceProfile(getApplicationContext(), profile);
				} else {
					ILServiceProfileDAO.insertServiceProfile(getApplicationContext(), profile);
				}
			}

			// OK stores the entered credentials on the profile and continues like the
			// stored-credentials path. Cancel sets isStopReload, dismisses the progress dialog and
			// clears mItemClickFlag so the pending tap is abandoned.
			private ILServiceProfile askAccountPasswd(ILServiceProfile p) {
				DUserPassDialog userPassDialog = new DUserPassDialog(mInstance,
						new DUserPassDialog.UserPassDialogListener() {

							@Override
							public void onOkClicked(String username, String pass) {
								isStopReload = false;
								p.saccount = username;
								p.spassword = pass;
								ILServiceProfile profile = p;
								updateOrInsertProfile(profile);
								doSelectServer();
								LogUtils.printLog("login", "username - " + username);

							}

							@Override
							public void onCancelClicked() {
								isStopReload = true;
								if (pdialog != null) {
									pdialog.dismiss();
								}
								mItemClickFlag = false;
							}
						});
				userPassDialog.show();
				return p;
			}
		});
		mSLLayoutQRCode.setOnClickListener(layoutClickListener);
		mSLLayoutOther.setOnClickListener(layoutClickListener);
	}

	public void showSuccessMessage(String message) {
		MyEditDialog allSuccessDialog = new MyEditDialog(this, null);
		allSuccessDialog.setTitle(getResources().getString(R.string.ILMessageTipInformation));
		allSuccessDialog.setOneEditVisibility(false);
		allSuccessDialog.setMessage(message, false);
		allSuccessDialog.setOneButton();
		allSuccessDialog.show();
	}

	/**
	 * Created on the main thread, so each message builds and shows a new one-button warning dialog
	 * there, using msg.obj as the text; errors while building or showing it are printed and
	 * dropped.
	 */
	private Handler showUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			warningDialog = new MyEditDialog(mInstance, null);
			try {
				warningDialog.setOneEditVisibility(false);
				warningDialog.setOneButton();
				warningDialog.setTitle(getResources().getString(R.string.ILMessageTipWarning));
				warningDialog.setMessage((String) msg.obj, false);
				if (!warningDialog.isShowing()) {
					warningDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Routes the text through showUiHandler, so it may be called from a connect callback on any
	 * thread.
	 */
	public void ShowWarningDialog(String message) {
		Message msg = new Message();
		msg.obj = message;
		showUiHandler.sendMessage(msg);
	}

	/**
	 * Picks the action by comparing the clicked view with each field; a click on the top row does
	 * nothing here, since its edit part has its own listener.
	 */
	View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mTvDone) {
				netUtil.removeListener(netMonitorListener);
				finish();
			} else if (v == mSLLayoutMaster) {

			} else if (v == mSLLayoutQRCode) {
				Intent intentQRCode = new Intent();
				intentQRCode.setClass(mInstance, CaptureActivity.class);
				// Uses the scanner's result-code constant as the request code; onActivityResult
				// recognises a QR result by that same constant as the result code.
				startActivityForResult(intentQRCode, CaptureActivity.DEF_ACTIVITY_RESULT_CODE);

				LogUtils.printApplauseLog("LinkCenter QR code", "LinkCenter QR code");

			} else if (v == mSLLayoutOther) {
				LogUtils.printApplauseLog("LinkCenter ManuallyConnect", "LinkCenter ManuallyConnect");
				// Opens the editor in mode 0 with no profile, so the user enters the server from
				// scratch.
				Intent intentServeEdit = new Intent();
				intentServeEdit.putExtra("ServerEditMode", 0);
				intentServeEdit.setClass(mInstance, ServerEditActivity.class);
				startActivityForResult(intentServeEdit, 20481);
			}
		}
	};

	/**
	 * Measures the list unconstrained and multiplies its measured height by the item count, adding
	 * one divider per item. Example: 50px measured, 3 items, 1px divider gives 153.
	 */
	private int getListViewHeight(ListView list) {
		ListAdapter adapter = list.getAdapter();

		list.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		return list.getMeasuredHeight() * adapter.getCount() + adapter.getCount() * list.getDividerHeight();
	}

	/**
	 * Sets the list height from the item count so every row fits; nothing happens unless there are
	 * more than one item. headerCount is 2 because sortAddHeder always adds two headers. Example:
	 * mIntLineH 75, cellIconHeight 60, count 5 gives 3*75 + 37*2 + 18 = 317px.
	 */
	private void refreshSearchLayout() {
		if (mSearchServerAdapter != null) {
			int iSearchCount = mSearchServerAdapter.getCount();
			int headerCount = 2;
			if (iSearchCount > 1 && mLViewDevice != null) {
				
				int cellHeight = (int) mIntLineH;
				
				// A row icon taller than the base row height stretches every device row to that
				// height.
				if(mIntLineH < cellIconHeight){
					cellHeight = cellIconHeight;
				}
				
				int totalHeight = (iSearchCount - headerCount) * cellHeight + (int) (mIntLineH / 2) * headerCount + (int)(mIntLineH / 4) * 1;
				LogUtils.printLog(ServerDiscoveryActivity.TAG, "search "+iSearchCount+" header "+ headerCount+" "+cellHeight+" "+ (int)(mIntLineH / 2)+" total "+ totalHeight);
				RelativeLayout.LayoutParams rllpmLViewDevice = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
				rllpmLViewDevice.addRule(RelativeLayout.BELOW, mSLLayoutMaster.getId());
				mLViewDevice.setLayoutParams(rllpmLViewDevice);

			}
		}
	}

	/**
	 * Mode 1 opens the editor on an existing profile; ActiveProfile tells it whether this is the
	 * connected server.
	 */
	private void startEditActForUpdate(ILServiceProfile profile, boolean isActive) {
		Intent intentServeEdit = new Intent(mInstance, ServerEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ServerEditMode", 1);
		bundle.putBoolean("ActiveProfile", isActive);
		bundle.putSerializable("ServiceProfile", profile);
		intentServeEdit.putExtras(bundle);

		startActivityForResult(intentServeEdit, 20481);
	}

	/**
	 * Clears the recorded discovery names and addresses, then searches only while a network is
	 * connected. Each found service is handled on the main thread: the name loses its "- Web
	 * administration" text and is trimmed, and a match by address and name against saved profiles
	 * decides between inserting a new live row and marking the existing row live.
	 */
	private void doDiscovery() {
		LogUtils.printLog("discovery", "doDiscovery");
		mSearchServerAdapter.cleanBonjourDevice();
		if (netUtil.isConnected(getApplicationContext())) {
			ILFileServiceMgr.discoverNetServices(this, new ILFileServiceMgr.OnServiceFoundListener() {

				@Override
				public void onServiceFound(String name, String ip, String p2pUid) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LogUtils.printLog("discovery", "serviceFound - " + name);
							String shortName = name.replace("- Web administration", "");
							shortName = shortName.trim();
							mSearchServerAdapter.addBoujourDevice(shortName, ip);
							List<ILServiceProfile> profiles = ILServiceProfileDAO.queryServiceProfileByIp_name(
									getApplicationContext(), ip, shortName);
							if (profiles.size() == 0) {
								ILServiceProfile profileDiscovery = new ILServiceProfile();
								profileDiscovery.sname = shortName;
								profileDiscovery.sip = ip;
								profileDiscovery.isLive = true;
								mSearchServerAdapter.insertDevice(profileDiscovery);
							} else {
								mSearchServerAdapter.updateLiveState(profiles.get(0));
							}
							mSearchServerAdapter.notifyDataSetChanged();
							refreshSearchLayout();
							// Posts a further step to the main looper that hides the list title's
							// progress bar, but only while the progress dialog is showing and the
							// title row is visible.
							Handler h = new Handler(mInstance.getMainLooper()); 
						    h.post(new Runnable() 
						    { 
						        @Override 
						        public void run() 
						        {
						        	if (pdialog != null && pdialog.isShowing()) {
										if(mSLLayoutListTitle != null && mSLLayoutListTitle.getVisibility() == View.VISIBLE ){
											mSLLayoutListTitle.setProgressBarVisible(View.INVISIBLE);
										}
									}
						        } 
						    });
							}
						});
				}
			});
		}
	}

	/**
	 * Holds headers, placeholders and device profiles in display order in one list, so a list
	 * position maps straight to an entry; discovered names and addresses are also recorded in two
	 * parallel lists.
	 */
	private class SearchServerAdapter extends BaseAdapter {
		private LinkedList<ILServiceProfile> servers = new LinkedList<ILServiceProfile>();
		private Context mAdapterContext = null;
		private List<String> bounjourNames = new ArrayList<String>();
		private List<String> bounjourIps = new ArrayList<String>();

		public SearchServerAdapter(Context context) {
			mAdapterContext = context;
		}

		/**
		 * The active server is matched by both name and address and left out, so it appears only
		 * in the top row.
		 */
		public void initDevice(List<ILServiceProfile> listDevice) {
			servers.clear();
			cleanBonjourDevice();
			// The currently connected server is excluded from the list
			ILNetFileService fs = ILFileServiceMgr.getActiveNetFileService(); 
			if (fs != null) {
				ILServiceProfile excludeProfile = fs.getProfile();
				for (ILServiceProfile p : listDevice) {
					if(excludeProfile.sname.equals(p.sname) && excludeProfile.sip.equals(p.sip)){
						continue;
					}
					servers.add(p);
				}
			} else {
				servers.addAll(listDevice);
			}
			
		}

		/**
		 * Ignores profiles that fail isValid(). Inserts at index 1, just after the intranet
		 * header, then finds the second header and removes the entry before it if it is the
		 * placeholder. Example: [H1, P, H2, P] plus D becomes [H1, D, P, H2, P]; i stops at 3,
		 * index 2 is P and is removed, giving [H1, D, H2, P].
		 */
		public void insertDevice(ILServiceProfile profile) {
			if(!profile.isValid()){
				return;
			}
			servers.add(1, profile);
			int i;
			int count = 0;
			for (i = 0; i < servers.size(); i++) {
				ILServiceProfile p = servers.get(i);
				if (p.isHeader) {
					if (++count == 2) {
						break;
					}
				}
			}
			ILServiceProfile isEmpty = servers.get(i - 1);
			if (isEmpty.isEmpty) {
				servers.remove(i - 1);
			}
		}

		public void addBoujourDevice(String name, String ip) {
			bounjourIps.add(ip);
			bounjourNames.add(name);
		}

		public void cleanBonjourDevice() {
			bounjourNames.clear();
			bounjourIps.clear();
		}

		/**
		 * Marks only the first non-header entry matching both name and address; the list order
		 * does not change.
		 */
		public void updateLiveState(ILServiceProfile updated) {
			for (ILServiceProfile p : servers) {
				if (!p.isHeader) {
					if (updated.sname.equals(p.sname) && updated.sip.equals(p.sip)) {
						p.isLive = true;
						break;
					}
				}
			}
		}

		public ILServiceProfile getDeviceByPosition(int iPosition) {
			if (iPosition >= 0 && iPosition < servers.size()) {
				return servers.get(iPosition);
			}
			return null;
		}

		@Override
		public int getCount() {
			// Logs every entry name on each call, so the log grows with each layout pass.
			for (int i = 0; i < servers.size(); i++) {
				LogUtils.printLog("height", "getCount Name " + servers.get(i).sname);
			}
			return servers.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < 0 || position >= servers.size()) {
				return null;
			}
			return servers.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Builds a new row view on every call and does not reuse convertView. Headers get a
		 * half-height grey style and a loading indicator hidden after 5 seconds; placeholders get
		 * the disabled colour; devices get an edit button wired to discoveryHandler and an icon
		 * chosen by inInternet().
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ServerListLayout rlSrvList = new ServerListLayout(mAdapterContext);
			ILServiceProfile profile = servers.get(position);
			if(profile.isHeader){
				LogUtils.printLog(TAG, "adapter header " + profile.isHeader+" "+servers.get(position).sname);
				rlSrvList.setClickable(!CAN_CLICK);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, View.INVISIBLE);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, View.INVISIBLE);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, View.INVISIBLE);
				showLoadingBar(rlSrvList);
				rlSrvList.setPosition(position);
				rlSrvList.setContentLayoutColor(getResources().getColor(R.color.expanded_menu_color));
				rlSrvList.setTitleText(profile.sname);
				rlSrvList.setTitleSize(16);
				rlSrvList.setTitleColor(0xFF8C8C8C);
				rlSrvList.setTitleGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				rlSrvList.setLayoutHeight((int) (mIntLineH / 2));
				rlSrvList.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				Message msg = new Message();
				msg.obj = rlSrvList;
				// Carries the row itself so mCountdownTimerHandler can hide this header's
				// indicator after 5 seconds.
				mCountdownTimerHandler.sendMessageDelayed(msg, 5000);
				
				
			}else if(profile.isEmpty){
				LogUtils.printLog(TAG, "adapter empty " + profile.isHeader+" "+servers.get(position).sname);
				rlSrvList.setClickable(!CAN_CLICK);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, View.INVISIBLE);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, View.INVISIBLE);
				rlSrvList.setPosition(position);
				rlSrvList.setContentLayoutColor(0xFF333333);
				rlSrvList.setIconMarginLeft((int) (10 * mfdensity));
				rlSrvList.setTitleText(profile.sname);
				rlSrvList.setLayoutHeight((int) mIntLineH);
				rlSrvList.setTitleColor(getResources().getColor(R.color.server_disable));
				rlSrvList.setTitleGravity(Gravity.CENTER_VERTICAL);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, View.INVISIBLE);
				rlSrvList.setTitleSize(16);
				// Recorded so refreshSearchLayout can size rows to the icon; placeholder and
				// device rows update it, headers do not.
				cellIconHeight = rlSrvList.getIconHeight();
			}else {
				LogUtils.printLog(TAG, "adapter none " + profile.isHeader+" "+servers.get(position).sname);
				rlSrvList.setClickable(CAN_CLICK);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, View.VISIBLE);
				rlSrvList.setComponentHandler(ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT, discoveryHandler);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, View.VISIBLE);
				rlSrvList.setIconResId(ServerListLayout.DEF_SERVERLIST_LAYOUT_ICON, profile.inInternet() ? R.drawable.files_home_normal2 : R.drawable.connect_discovery_linking);
				rlSrvList.setPosition(position);
				rlSrvList.setContentLayoutColor(0xFF333333);
				rlSrvList.setIconMarginLeft((int) (10 * mfdensity));
				rlSrvList.setTitleText(profile.sname);
				rlSrvList.setLayoutHeight((int) mIntLineH);
				rlSrvList.setTitleColor(0xFF8C8C8C);
				rlSrvList.setTitleGravity(Gravity.CENTER_VERTICAL);
				rlSrvList.setIconResId(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, R.drawable.icon_connect);
				rlSrvList.setComponentVisible(ServerListLayout.DEF_SERVERLIST_LAYOUT_STATUS, View.INVISIBLE);
				rlSrvList.setTitleSize(16);
				cellIconHeight = rlSrvList.getIconHeight();

			}
			return rlSrvList;
		}
	}

	/**
	 * Reads the row position from arg1 when the message's what is the edit constant and opens the
	 * editor for that entry in mode 1 with ActiveProfile false.
	 */
	private Handler discoveryHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ServerListLayout.DEF_SERVERLIST_LAYOUT_EDIT) {
				int iPosition = msg.arg1;
				ILServiceProfile profile = mSearchServerAdapter.getDeviceByPosition(iPosition);
				if (profile != null) {
					startEditActForUpdate(profile, false);
				}
			}
		};
	};

	/**
	 * Hides the spinner and loading indicator on the row carried in obj; messages without a row do
	 * nothing.
	 */
	private Handler mCountdownTimerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ServerListLayout view = (ServerListLayout)msg.obj;
			if (view != null) {
				view.setProgressBarVisible(View.INVISIBLE);
				view.setLoadingVisible(View.INVISIBLE);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Both orientations rerun initView and initData so margins and sizes match the new screen;
	 * without setContentView the same views are found again, so the listeners from setListener
	 * stay attached.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initView();
			initData();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			initView();
			initData();
		}
		super.onConfigurationChanged(newConfig);
	}
}
