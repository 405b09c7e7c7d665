/*
 * Provides the screen for creating, editing and deleting one saved server profile: name, IP or
 * identifier, port, login name and password. onCreate finds and sizes the views in initView, fills
 * them from the mode and profile passed in the launching intent in initData, then wires the
 * buttons. Save copies the form back into the profile through getEditTextString, stops if
 * profileHasEmptyData finds a problem, and otherwise updates or inserts the profile through
 * ILServiceProfileDAO. Delete first asks for confirmation. Both save and delete end the screen
 * with result code 0x5001 and a "result" extra of true, and reset the active network file service
 * when the profile was passed in as active.
 */
package com.belvelix.ui.serverdiscovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvelix.dao.ILServiceProfile;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;

import java.util.regex.Matcher;

/**
 * The form rows are held in mSELayoutData and addressed by the DEF_SERVEREDIT_* indices.
 * mILServiceProfile is the single profile object that every handler reads from and writes to.
 */
public class ServerEditActivity extends Activity {
	
    /**
     * Values of the "ServerEditMode" intent extra. In insert mode the delete button is hidden and
     * the login name and password fields start blank.
     */
    public static final int DEF_SERVEREDIT_MODE_INSERT = 0;
    public static final int DEF_SERVEREDIT_MODE_UPDATE = 1;
    /**
     * Result code set after both a save and a delete, so the caller cannot tell them apart by the
     * code alone.
     */
    public static final int DEF_SERVEREDIT_RESULT_SAVE_DELETE = 0x5001;
    
    /**
     * Stays at update mode when the launching intent carries no extras.
     */
    private int mIntMode = DEF_SERVEREDIT_MODE_UPDATE;
    
    RelativeLayout mRlMainLayout = null;
    private ScrollView mSVContent = null;
    private TextView mTvTitle = null;
    private TextView mTvBack = null;
    private TextView mTvSave = null;
    private TextView mTvDelete = null;
    private TextView mTvDynamic = null;
    
    /**
     * Length of both mStrTitleAry and mSELayoutData. The six index constants below run from 0 to 5
     * and must stay below it.
     */
    private final int mIntLayoutDataCount = 6; 
    private final int DEF_SERVEREDIT_NAME = 0;
    private final int DEF_SERVEREDIT_IP = 1;
    private final int DEF_SERVEREDIT_PORT = 2;
    private final int DEF_SERVEREDIT_LOGIN_NAME = 3;
    private final int DEF_SERVEREDIT_PWD = 4;
    private final int DEF_SERVEREDIT_QRCODE = 5;
    private String[] mStrTitleAry = null;
    /**
     * Row views found in initView, one per index constant.
     */
    private ServerEditLayout[] mSELayoutData = null;

    
    /**
     * Reference to this activity, used as the Context for dialogs and DAO calls made from inside
     * the anonymous listeners.
     */
    private ServerEditActivity mInstance = null;
    private ILServiceProfile mILServiceProfile = null;
    /**
     * Read from the "ActiveProfile" extra. When true, saving or deleting resets the active network
     * file service to null.
     */
    private boolean isActiveProfile_ = false;

    //UI Size
    private float mfdensity = 1.0f;
    private int mIntScreenWidth = 480;
    private int mIntScreenHeight = 800;
    /**
     * Height of one form row in pixels, 50dp. It is set in initView and used by initData and the
     * keyboard listener.
     */
    private float mIntLineH = 0;
    
    AlertDialog.Builder mConnectAlertDlg = null;
    AlertDialog mAlertDlg = null; 
    
    private boolean mbConnectCheck = true;
    private MyEditDialog confirmDialog,warningDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	LogUtils.printApplauseLog("Launch LinkCenter EditPage","Launch LinkCenter EditPage");
        mInstance = this;
        setContentView(R.layout.activity_server_edit);
        
        // initView must run first, because initData writes into the row views it finds and
        // setListener attaches to the buttons it assigns.
        initView();
        initData();
        setListener();
	}
	
	protected void onResume() {
	 
	 super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

    private void initView() {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	mfdensity = getResources().getDisplayMetrics().density;
    	mIntScreenWidth = dm.widthPixels;
		mIntScreenHeight = dm.heightPixels;
		
    	// Example: at density 1.5 a row is 75 px, so the scroll height used while the keyboard is
    	// open becomes 375 px.
    	mIntLineH = 50 * mfdensity;
    	
    	//Main
    	mRlMainLayout = (RelativeLayout) findViewById(R.id.RLayout_Main);
        float fCorner = 10 * mfdensity;
        // Both gradient colors are equal, so this gives a solid fill with 10dp rounded corners and
        // a 1dp border of the same color.
        GradientDrawable SDrlMainLayout = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff333333, 0xff333333 });
        SDrlMainLayout.setCornerRadius(fCorner);
        SDrlMainLayout.setStroke((int)(1 * mfdensity), 0xff333333);
        mRlMainLayout.setBackgroundDrawable(SDrlMainLayout);

        RelativeLayout.LayoutParams rllpmRlMainLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The screen counts as landscape when it is wider than tall. A density of exactly 1 with
        // either side at 900 px or more gets fixed pixel margins. Every other screen gets margins
        // scaled by density; at density 2 in landscape that is 50 px top and bottom and 120 px
        // left and right.
        if (mIntScreenWidth > mIntScreenHeight) {
            if (mfdensity == 1 && (mIntScreenWidth >= 900 || mIntScreenHeight >= 900)) {
                rllpmRlMainLayout.topMargin = 75;
                rllpmRlMainLayout.bottomMargin = 75;
                rllpmRlMainLayout.leftMargin = 180;
                rllpmRlMainLayout.rightMargin = 180;
            } else {
                rllpmRlMainLayout.topMargin = (int) (25 * mfdensity);
                rllpmRlMainLayout.bottomMargin = (int) (25 * mfdensity);
                rllpmRlMainLayout.leftMargin = (int) (60 * mfdensity);
                rllpmRlMainLayout.rightMargin = (int) (60 * mfdensity);
            }
        } else {
            if (mfdensity == 1 && (mIntScreenWidth >= 900 || mIntScreenHeight >= 900)) {
                rllpmRlMainLayout.topMargin = 150;
                rllpmRlMainLayout.bottomMargin = 150;
                rllpmRlMainLayout.leftMargin = 90;
                rllpmRlMainLayout.rightMargin = 90;
            } else {
                rllpmRlMainLayout.topMargin = (int) (50 * mfdensity);
                rllpmRlMainLayout.bottomMargin = (int) (50 * mfdensity);
                rllpmRlMainLayout.leftMargin = (int) (30 * mfdensity);
                rllpmRlMainLayout.rightMargin = (int) (30 * mfdensity);
            }
        }
        mRlMainLayout.setLayoutParams(rllpmRlMainLayout);

        // Shrink the content area while the soft keyboard is shown
        mRlMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Last measured covered height. The scroll view is resized only when this changes, so
            // repeated layout passes with the keyboard in the same state do nothing.
            int mIntPreDiff = 0;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect(); 
                mRlMainLayout.getWindowVisibleDisplayFrame(r);
                // Height of the root view that lies outside the visible window frame, which grows
                // by the keyboard's height when it opens. At density 2, a 1600 px root with a 1000
                // px visible frame gives 600, above the 100 px threshold, so the content is capped
                // at 5 rows, or 500 px.
                int heightDiff = mRlMainLayout.getRootView().getHeight() - (r.bottom - r.top);
                
                if (mIntPreDiff != heightDiff) {
                    if (heightDiff > (int) (50 * mfdensity)) {
                        RelativeLayout.LayoutParams rllpmSVContent = (RelativeLayout.LayoutParams) mSVContent.getLayoutParams();
                        rllpmSVContent.height = (int) (mIntLineH * 5);
                        mSVContent.setLayoutParams(rllpmSVContent);
                    } else {
                    	RelativeLayout.LayoutParams rllpmSVContent = (RelativeLayout.LayoutParams) mSVContent.getLayoutParams();
                        // Once the difference drops to 50dp or less, the scroll view returns to
                        // its natural height.
                        rllpmSVContent.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mSVContent.setLayoutParams(rllpmSVContent);
                    }
                }
                mIntPreDiff = heightDiff;
            }
        });

        //TitleBar
        RelativeLayout rlTitleLayout = (RelativeLayout) findViewById(R.id.RLayout_TitleBar);
        // Radii are given as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners are rounded to match the main layout. The two equal gradient colors
        // below give a solid fill.
        ShapeDrawable SDrlTitleLayout = new ShapeDrawable(new RoundRectShape(new float[] { fCorner, fCorner, 
        		fCorner, fCorner, 0, 0, 0, 0 }, null, null));
        SDrlTitleLayout.getPaint().setShader(new LinearGradient(0, 0, mIntScreenWidth, mIntLineH,
                new int[] { 0xff292929, 0xff292929 }, null, Shader.TileMode.CLAMP));
        rlTitleLayout.setBackgroundDrawable(SDrlTitleLayout);
        
        //Content
        mSVContent = (ScrollView) findViewById(R.id.SView_Content);
        mSVContent.smoothScrollTo(0, 0);
       
        //Button
        mTvBack = (TextView) findViewById(R.id.TView_Back);
        
        mTvSave = (TextView) findViewById(R.id.TView_Save);
        
        mTvDelete = (TextView) findViewById(R.id.TView_Delete);
        
        mTvDynamic = (TextView) findViewById(R.id.TView_Dynamic);
        GradientDrawable SDmTvConnect = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff555555, 0xff555555 });
        SDmTvConnect.setCornerRadius(5 * mfdensity);
        SDmTvConnect.setStroke((int)(1 * mfdensity), 0xff404040);
        
        //Title
        mTvTitle = (TextView) findViewById(R.id.TView_Title);
        
        // The array is created only once. initView runs again on configuration changes and then
        // reuses the same array.
        if(mSELayoutData == null) {
            mSELayoutData = new ServerEditLayout[mIntLayoutDataCount];
        }
        
        mSELayoutData[DEF_SERVEREDIT_NAME] = (ServerEditLayout) findViewById(R.id.SELayout_Name);
        // Each edit field is 2/5 of the screen width, for example 432 px on a screen 1080 px wide.
        mSELayoutData[DEF_SERVEREDIT_NAME].setEditTextWidth(mIntScreenWidth * 2 / 5);

        mSELayoutData[DEF_SERVEREDIT_IP] = (ServerEditLayout) findViewById(R.id.SELayout_Ip);
        mSELayoutData[DEF_SERVEREDIT_IP].setEditTextWidth(mIntScreenWidth * 2 / 5);
        
        mSELayoutData[DEF_SERVEREDIT_PORT] = (ServerEditLayout) findViewById(R.id.SELayout_Port);
        mSELayoutData[DEF_SERVEREDIT_PORT].setEditTextWidth(mIntScreenWidth * 2 / 5);
        
        mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME] = (ServerEditLayout) findViewById(R.id.SLLayout_LoginName);
        mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME].setEditTextWidth(mIntScreenWidth * 2 / 5);
        
        mSELayoutData[DEF_SERVEREDIT_PWD] = (ServerEditLayout) findViewById(R.id.SLLayout_Pwd);
        mSELayoutData[DEF_SERVEREDIT_PWD].setEditTextWidth(mIntScreenWidth * 2 / 5);
        mSELayoutData[DEF_SERVEREDIT_PWD].setEditPwd();
        
        mSELayoutData[DEF_SERVEREDIT_QRCODE] = (ServerEditLayout) findViewById(R.id.SLLayout_QRCode);
        mSELayoutData[DEF_SERVEREDIT_QRCODE].setEditTextWidth(mIntScreenWidth * 2 / 5);
    }
    
    private void initData() {
    	mStrTitleAry = new String[6];
    	
    	mStrTitleAry[DEF_SERVEREDIT_NAME] = getResources().getString(R.string.ILMessageCodeUILayoutName);
    	mStrTitleAry[DEF_SERVEREDIT_IP] = getResources().getString(R.string.ILMessageCodeUILayoutQRCodeInfo);
    	mStrTitleAry[DEF_SERVEREDIT_PORT] = getResources().getString(R.string.ILMessageCodeUILayoutPort);
    	mStrTitleAry[DEF_SERVEREDIT_LOGIN_NAME] =getResources().getString(R.string.ILMessageCodeUILayoutLoginName);
    	mStrTitleAry[DEF_SERVEREDIT_PWD] = getResources().getString(R.string.ILMessageCodeUILayoutPassword);
        mStrTitleAry[DEF_SERVEREDIT_QRCODE] = getResources().getString(R.string.ILMessageCodeUILayoutQRCodeInfo);
    	
        // The fields below read mILServiceProfile, which is assigned only when the launching
        // intent carries extras. A null "ServiceProfile" extra is replaced with a new empty
        // profile.
        Bundle getBundle = getIntent().getExtras();
        if(getBundle != null){
        	mIntMode = getBundle.getInt("ServerEditMode");
        	mILServiceProfile = (ILServiceProfile)getBundle.getSerializable("ServiceProfile");
        	isActiveProfile_ = getBundle.getBoolean("ActiveProfile");

            if(mILServiceProfile == null ){
                mILServiceProfile = new ILServiceProfile();
            }
            
            if ( mIntMode == DEF_SERVEREDIT_MODE_INSERT ) {
                // INVISIBLE keeps the button's space in the layout, so the bar does not shift
                // between insert and update mode.
                mTvDelete.setVisibility(TextView.INVISIBLE);
            }
            else {
                mTvDelete.setVisibility(TextView.VISIBLE);
            }
        }
        
        mTvDelete.setHeight((int) mIntLineH);

         // Name
        mSELayoutData[DEF_SERVEREDIT_NAME].setTitleText(mStrTitleAry[DEF_SERVEREDIT_NAME]);
        mSELayoutData[DEF_SERVEREDIT_NAME].setTitleTextColor(0xff8c8c8c);
        mSELayoutData[DEF_SERVEREDIT_NAME].setLayoutHeight((int) mIntLineH);
        mSELayoutData[DEF_SERVEREDIT_NAME].setEditTextString(mILServiceProfile.sname);

        // IP
        String showInIpField = "";
        String ipTitleText = mStrTitleAry[DEF_SERVEREDIT_IP] ;

        // The field shows sinfo when it is set and falls back to sip. When both are null or empty,
        // the field stays blank.
        if(mILServiceProfile.sinfo != null && !mILServiceProfile.sinfo.isEmpty() )
        {
            showInIpField = mILServiceProfile.sinfo;
            ipTitleText = mStrTitleAry[DEF_SERVEREDIT_QRCODE];
        }
        else if(mILServiceProfile.sip != null && !mILServiceProfile.sip.isEmpty() )
        {
            showInIpField = mILServiceProfile.sip;
        }
        
        mSELayoutData[DEF_SERVEREDIT_IP].setTitleText(ipTitleText);
        mSELayoutData[DEF_SERVEREDIT_IP].setTitleTextColor(0xff8c8c8c);
        mSELayoutData[DEF_SERVEREDIT_IP].setLayoutHeight((int) mIntLineH);
        // Unlike the other rows, the IP row also gets a layout width of one third of the screen.
        mSELayoutData[DEF_SERVEREDIT_IP].setlayoutWidth(mIntScreenWidth / 3);
        mSELayoutData[DEF_SERVEREDIT_IP].setEditTextString(showInIpField);
        
       
        // Port
        mSELayoutData[DEF_SERVEREDIT_PORT].setTitleText(mStrTitleAry[DEF_SERVEREDIT_PORT]);
        mSELayoutData[DEF_SERVEREDIT_PORT].setTitleTextColor(0xff8c8c8c);
        mSELayoutData[DEF_SERVEREDIT_PORT].setLayoutHeight((int) mIntLineH);
        
        // A port of 0 or less leaves the field empty instead of showing 0.
        if ( mILServiceProfile.sport > 0) {
        	mSELayoutData[DEF_SERVEREDIT_PORT].setEditTextString(String.valueOf(mILServiceProfile.sport));
        }
        
         // Login Name
        mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME].setTitleText(mStrTitleAry[DEF_SERVEREDIT_LOGIN_NAME]);
        mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME].setTitleTextColor(0xff8c8c8c);
        mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME].setLayoutHeight((int) mIntLineH);
        // A new profile always starts with empty credentials, even if the profile passed in
        // carries some.
        if ( mIntMode == DEF_SERVEREDIT_MODE_INSERT ) {
        	mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME].setEditTextString("");
        }
        else {
        	mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME].setEditTextString(mILServiceProfile.saccount);
        }

        LogUtils.printLog("loginname","name " + mILServiceProfile.saccount);
        // Password
        mSELayoutData[DEF_SERVEREDIT_PWD].setTitleText(mStrTitleAry[DEF_SERVEREDIT_PWD]);
        mSELayoutData[DEF_SERVEREDIT_PWD].setTitleTextColor(0xff8c8c8c);
        mSELayoutData[DEF_SERVEREDIT_PWD].setLayoutHeight((int) mIntLineH);
        if ( mIntMode == DEF_SERVEREDIT_MODE_INSERT ) {
        	mSELayoutData[DEF_SERVEREDIT_PWD].setEditTextString("");
        }
        else {
        	mSELayoutData[DEF_SERVEREDIT_PWD].setEditTextString(mILServiceProfile.spassword);
        }
        
        // QRCode
        mSELayoutData[DEF_SERVEREDIT_QRCODE].setTitleText(mStrTitleAry[DEF_SERVEREDIT_QRCODE]);
        mSELayoutData[DEF_SERVEREDIT_QRCODE].setTitleTextColor(0xff8c8c8c);
        mSELayoutData[DEF_SERVEREDIT_QRCODE].setLayoutHeight((int) mIntLineH);
        mSELayoutData[DEF_SERVEREDIT_QRCODE].setEditTextString(mILServiceProfile.sinfo);        
    }
    
    /**
     * One shared listener handles all three buttons by comparing the clicked view.
     */
    private void setListener() {
        mTvBack.setOnClickListener(layoutClickListener);
        mTvSave.setOnClickListener(layoutClickListener);
        mTvDelete.setOnClickListener(layoutClickListener);
    }

    private boolean isIpString(String ipOrUid)
    {
        Matcher matcher = Patterns.IP_ADDRESS.matcher(ipOrUid);
        return matcher.matches();
    }

    /**
     * Copies every form row into mILServiceProfile, overwriting it in place. It must run before
     * profileHasEmptyData, which checks the copied values.
     */
    private void getEditTextString(){
        mILServiceProfile.sname = mSELayoutData[DEF_SERVEREDIT_NAME].getEditTextString();

        // Low priority LinkCenter device
        String ip =  mSELayoutData[DEF_SERVEREDIT_IP].getEditTextString();
        mSELayoutData[DEF_SERVEREDIT_QRCODE].getEditTextString();

        if(ip != null && !ip.isEmpty()) {
            if( isIpString(ip))  {
                mILServiceProfile.sip = ip;
                mILServiceProfile.sinfo = "";
            }else {
                mILServiceProfile.sinfo = ip;
                mILServiceProfile.sip = "127.0.0.1";
            }
        }else{
            mILServiceProfile.sip = "";
            mILServiceProfile.sinfo = "";
        }
        
        // Hight priority IP or UDI update
        String ipOrUid = mSELayoutData[DEF_SERVEREDIT_IP].getEditTextString();

        if(ipOrUid != null && !ipOrUid.isEmpty()) {
            if( isIpString(ipOrUid)  ){
                mILServiceProfile.sip = ipOrUid;
                mILServiceProfile.sinfo = "";
            }else {
                mILServiceProfile.sinfo = ipOrUid;
                mILServiceProfile.sip = "127.0.0.1";
            }
        }else{
            mILServiceProfile.sip = "";
            mILServiceProfile.sinfo = "";
        }


        String port = mSELayoutData[DEF_SERVEREDIT_PORT].getEditTextString();

        // Only all-digit text is parsed. "", "80a" and "-1" all become 0, and 0 leaves the port
        // field blank when the screen is shown again. A digit string beyond int range, such as
        // 99999999999, also becomes 0.
        if(port.matches("[0-9]+"))// is numeric
            try {
                mILServiceProfile.sport = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                mILServiceProfile.sport = 0;
            }
        else
            mILServiceProfile.sport = 0;

        // The login name and password are stored exactly as typed, with no trimming.
        mILServiceProfile.saccount = mSELayoutData[DEF_SERVEREDIT_LOGIN_NAME].getEditTextString();
        mILServiceProfile.spassword = mSELayoutData[DEF_SERVEREDIT_PWD].getEditTextString();
    }

    /**
     * Shows a one-button message dialog. The listener set on it moves focus back to the name row,
     * which suits its use when the chosen name is already taken.
     */
    private void alert(String msg)
    {
        MyEditDialog errorMessageDialog = new MyEditDialog(mInstance, null);
        errorMessageDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSELayoutData[DEF_SERVEREDIT_NAME].setEditTextFocuse();
            }
        });

        errorMessageDialog.setTitle("ALERT");

        errorMessageDialog.setOneEditVisibility(false);
        errorMessageDialog.setMessage(msg, false);
        errorMessageDialog.setOneButton();
        errorMessageDialog.show();
    }
    
    
    //Button event
    View.OnClickListener layoutClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Back closes the screen without setting a result.
            if (v == mTvBack) {
                finish();
            }
            else if ( v == mTvSave ) {
                getEditTextString();

                // profileHasEmptyData shows its own error dialog, so on failure the screen stays
                // open with the entered values kept.
                if ( !profileHasEmptyData()) {
                    if(mIntMode == DEF_SERVEREDIT_MODE_UPDATE || mIntMode == DEF_SERVEREDIT_MODE_INSERT )
                    {
                        // A non-negative sid marks a profile that is already stored, and it is
                        // updated in place. Otherwise the profile is inserted, but only after
                        // ILServiceProfileDAO reports no profile with the same name; a duplicate
                        // shows an alert and returns without saving or closing.
                        if ( mILServiceProfile.sid >= 0) {
                            ILServiceProfileDAO.updateServiceProfile(mInstance,mILServiceProfile);
                        } else {
                            boolean isExist = ILServiceProfileDAO.isExistByName(mInstance, mILServiceProfile.sname);
                            if(isExist){
                                alert("Same name exists,please change name");
                                return;
                            }
                            ILServiceProfileDAO.insertServiceProfile(mInstance, mILServiceProfile);
                        }
                    }

                    // After an active profile has changed, the active network file service is
                    // reset to null.
                    if(isActiveProfile_) {
                        ILFileServiceMgr.setActiveNetFileService((com.belvelix.manager.ILNetFileService) null);
                    }

                    Intent intentResult = new Intent();
                    Bundle bundleResult = new Bundle();
                    bundleResult.putBoolean("result", true);
                    intentResult.putExtras(bundleResult);
                    setResult(DEF_SERVEREDIT_RESULT_SAVE_DELETE, intentResult);
                    finish();
                }
           
                
            }
            else if ( v == mTvDelete ) {
            	// Deleting needs confirmation; the actual work happens in onDeleteListenr.
            	setConfirmDialog(mInstance.getResources().getString(R.string.ILMessageTipDeleteDevice), onDeleteListenr);
            }
        }
    };
    
    
    
    //--------------------------------Sub-Function------------------------------------

    private boolean profileHasEmptyData() {
        // Returns true when the profile must not be saved and explains why in an error dialog. An
        // "admin" login name in any letter case is rejected on its own. Otherwise each empty name,
        // IP, login name or password field is appended to the message. The port is not checked.
        boolean result = false;
        String dialogInfo = "Please enter";

        if(mILServiceProfile.saccount.equalsIgnoreCase("admin")) {
            dialogInfo = "Please use a regular user account other than admin ";
            result = true;
        }
        else {
            if(mILServiceProfile.sname.isEmpty()) {
                dialogInfo += " Name,";
                result = true;
            }

            if(mILServiceProfile.sip.isEmpty()) {
                dialogInfo += " IP,";
                result = true;
            }

            if(mILServiceProfile.saccount.isEmpty()) {
                dialogInfo += " Login Name,";
                result = true;
            }

            if(mILServiceProfile.spassword.isEmpty()) {
                dialogInfo += " Password,";
                result = true;
            }
        }

        // Drops the last character, which is the trailing comma of the field list: "Please enter
        // Name, IP," becomes "Please enter Name, IP". For the admin message it drops the trailing
        // space.
        dialogInfo = dialogInfo.substring(0, dialogInfo.length() - 1);

        if ( result ) {
            MyEditDialog errorMessageDialog = new MyEditDialog(mInstance, null);

            errorMessageDialog.setTitle(mInstance.getResources().getString(R.string.ILMessageTipError));

            errorMessageDialog.setOneEditVisibility(false);
            errorMessageDialog.setMessage(dialogInfo, false);
            errorMessageDialog.setOneButton();
            errorMessageDialog.show();
        }

        return result;
    }
    
    /**
     * Both keyboard helpers target the name row: hiding uses its window token, and showing uses
     * the view itself.
     */
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSELayoutData[DEF_SERVEREDIT_NAME].getWindowToken(), 0);
    }
    
    private void showKeyboard() {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSELayoutData[DEF_SERVEREDIT_NAME],0);
    	
    }
    

	/**
	 * This runs only when the activity is declared to handle orientation changes itself; otherwise
	 * Android recreates the activity and onCreate runs instead. For landscape or portrait it
	 * re-measures the screen, resizes the views and refills the fields from the intent extras.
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
	};

    /*
      Deletes the profile once the user confirms the dialog
       */
    private View.OnClickListener onDeleteListenr = new View.OnClickListener()
    {
        // Deletes through ILServiceProfileDAO and reports the outcome in a toast, which includes
        // the sid on failure. It then ends the screen with the same result as a save, whether or
        // not the deletion succeeded.
        @Override
        public void onClick(View v) {

            LogUtils.printApplauseLog("LinkCenter Delete", "LinkCenter Delete");
            ILServiceProfile profile = new ILServiceProfile();
            profile.sid = mILServiceProfile.sid;
            profile.sname = mILServiceProfile.sname;
            profile.sip = mILServiceProfile.sip;
            profile.saccount = mILServiceProfile.saccount;
            profile.spassword = mILServiceProfile.spassword;
            if (profile != null) {
                boolean bDel = ILServiceProfileDAO.deleteServiceProfile(mInstance, mILServiceProfile);

                if(bDel)
                    ToastMessage.showToastMessage(mInstance,  "Delete Success!");
                else
                    ToastMessage.showToastMessage(mInstance,  "Delete Fail!" + profile.sid);
            }
            // This is the same active-service reset as after a save.
            if(isActiveProfile_) {
                ILFileServiceMgr.setActiveNetFileService((com.belvelix.manager.ILNetFileService) null);
            }
            Intent intentResult = new Intent();
            Bundle bundleResult = new Bundle();
            bundleResult.putBoolean("result", true);
            intentResult.putExtras(bundleResult);
            setResult(DEF_SERVEREDIT_RESULT_SAVE_DELETE, intentResult);
            finish();

        }
    };


    /**
     * Builds a new dialog on each call and keeps it in confirmDialog. okListener is handed to the
     * dialog's constructor; for delete it is onDeleteListenr.
     */
    public void setConfirmDialog(String message, View.OnClickListener okListener)
    {
        confirmDialog = new MyEditDialog(mInstance, okListener);
        confirmDialog.setTitle(mInstance.getResources().getString(R.string.ILMessageTipWarning));
        confirmDialog.setMessage(message, false);
        confirmDialog.setOneEditVisibility(false);
        confirmDialog.show();
    }
}
