/*
 * Builds one server list row by inflating layout_server_list into itself: icon, title, status and
 * edit images, a progress bar, loading text and two dividers. The row keeps its list position.
 * Clicks on the icon or edit image go either to a caller's listener or through eventClickListener,
 * which turns them into Handler messages carrying that position. setTitleLayout and
 * restoreTitleLayout swap the title's layout params, and the DEF_SERVERLIST_LAYOUT_* values select
 * which child a setter affects.
 */
package com.belvelix.ui.serverdiscovery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.imationlink.R;

public class ServerListLayout extends RelativeLayout {

    public static int DEF_SERVERLIST_LAYOUT_ICON        = 0;
    public static int DEF_SERVERLIST_LAYOUT_TITLE       = 1;
    public static int DEF_SERVERLIST_LAYOUT_STATUS      = 2;
    public static int DEF_SERVERLIST_LAYOUT_EDIT        = 3;
    public static int DEF_SERVERLIST_LAYOUT_DIVIDE_TOP     = 4;
    public static int DEF_SERVERLIST_LAYOUT_DIVIDE_BOTTOM = 5;
    /**
     * Saved title params; initView stores the inflated ones, and each setTitleLayout call
     * overwrites them just before replacing the title's params.
     */
    private LayoutParams orgTvTitleLayoutParams;

    //the main context
    private Context mContext = null;

    //UI Controls
    private RelativeLayout mRlContent  = null;
    private ImageView mIvIcon          = null;
    private TextView mTvTitle          = null;
    private ImageView mIvStatus        = null;
    private ImageView mIvEdit          = null;
    private ImageView mIvDivideTop     = null;
    private ImageView mIvDivideBottom  = null;

    /**
     * Reported as arg1 in click messages; stays 0 until setPosition is called.
     */
    private int mIntPosition = 0;

    /**
     * One handler shared by icon and edit clicks; each setComponentHandler call replaces it for
     * both.
     */
    private Handler mhClickedHandler = null;

    private ProgressBar mPBar = null;
    private TextView mTvLoading = null;

    public ServerListLayout(Context context) {
        super(context);

        mContext = context;

        initView();
    }

    public ServerListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_server_list, this);

        mRlContent     = (RelativeLayout) findViewById(R.id.RLayout_Content);
        mIvIcon        = (ImageView) findViewById(R.id.IView_Icon);
        mTvTitle       = (TextView) findViewById(R.id.TView_Title);
        mIvStatus      = (ImageView) findViewById(R.id.IView_Status);
        mIvEdit        = (ImageView) findViewById(R.id.IView_Edit);
        mPBar          = (ProgressBar) findViewById(R.id.PBar_Title);
        mTvLoading     = (TextView) findViewById(R.id.tvLoading);
        mIvDivideTop    = (ImageView) findViewById(R.id.IView_DivideTop);
        mIvDivideBottom = (ImageView) findViewById(R.id.IView_DivideBottom);
        // mTvTitle is used here without the null checks the setters have, so the inflated layout
        // must contain TView_Title.
        orgTvTitleLayoutParams = (LayoutParams) mTvTitle.getLayoutParams();
    }

    /**
     * Sends what = the component constant and arg1 = the position read at click time, so a row
     * given a new position reports the new one; an edit click on a row at position 5 sends what 3,
     * arg1 5. Clicks are dropped when no handler is set.
     */
    OnClickListener eventClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mIvIcon) {
                if(mhClickedHandler != null) {
                    Message msgH = Message.obtain();
                    msgH.what = DEF_SERVERLIST_LAYOUT_ICON;
                    msgH.arg1 = mIntPosition;
                    mhClickedHandler.sendMessage(msgH);
                }
            } else if(v == mIvEdit) {
                if(mhClickedHandler != null) {
                    Message msgH = Message.obtain();
                    msgH.what = DEF_SERVERLIST_LAYOUT_EDIT;
                    msgH.arg1 = mIntPosition;
                    mhClickedHandler.sendMessage(msgH);
                }
            }
        }
    };

    /**
     * Replaces any listener on that image, including eventClickListener; only ICON and EDIT are
     * handled.
     */
    public void setComponentListener(int iNo, OnClickListener ocl) {
        if(iNo == DEF_SERVERLIST_LAYOUT_ICON) {
            if(mIvIcon != null) mIvIcon.setOnClickListener(ocl);
        } else if(iNo == DEF_SERVERLIST_LAYOUT_EDIT) {
            if(mIvEdit != null) mIvEdit.setOnClickListener(ocl);
        }
    }

    /**
     * The handler is stored even when iNo matches neither image; to route both clicks, call once
     * with ICON and once with EDIT.
     */
    public void setComponentHandler(int iNo, Handler h) {
        mhClickedHandler = h;

        if(iNo == DEF_SERVERLIST_LAYOUT_ICON) {
            if(mIvIcon != null) mIvIcon.setOnClickListener(eventClickListener);
        } else if(iNo == DEF_SERVERLIST_LAYOUT_EDIT) {
            if(mIvEdit != null) mIvEdit.setOnClickListener(eventClickListener);
        }
    }

    public int getosition(){
        return mIntPosition;
    }

    /**
     * The icon's laid-out height, 0 before the first layout pass.
     */
    public int getIconHeight(){
        return mIvIcon.getHeight();
    }

    public void setPosition(int iPoition) {
        mIntPosition = iPoition;
    }

    /**
     * TITLE and divider selectors are ignored here.
     */
    public void setIconResId(int iNo, int iRecId) {
        if(iNo == DEF_SERVERLIST_LAYOUT_ICON) {
            if(mIvIcon != null) mIvIcon.setImageResource(iRecId);
        } else if(iNo == DEF_SERVERLIST_LAYOUT_STATUS) {
            if(mIvStatus != null) mIvStatus.setImageResource(iRecId);
        } else if(iNo == DEF_SERVERLIST_LAYOUT_EDIT) {
            if(mIvEdit != null) mIvEdit.setImageResource(iRecId);
        }
    }

    /**
     * The same value is used for left and right margins; the params are edited in place and set
     * back so the change is applied.
     */
    public void setIconMarginLeft(int iLeft) {
        if(mIvIcon != null) {
            RelativeLayout.LayoutParams rllpmIvIcone = (LayoutParams) mIvIcon.getLayoutParams();
            rllpmIvIcone.leftMargin  = iLeft;
            rllpmIvIcone.rightMargin = iLeft;
            mIvIcon.setLayoutParams(rllpmIvIcone);
        }
    }

    public void setContentLayoutColor(int iColor) {
        if(mRlContent != null) {
            mRlContent.setBackgroundColor(iColor);
        }
    }

    public void setTitleText(String strTitle) {
        if(mTvTitle != null) {
            mTvTitle.setText(strTitle);
            mTvTitle.setSingleLine();
        }
    }

    /**
     * Size is in sp, so it follows the user's font scale.
     */
    public void setTitleSize(float fTextSize) {
        if(mTvTitle != null) {
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
        }
    }

    public void setTitleColor(int iColor) {
        if(mTvTitle != null) {
            mTvTitle.setTextColor(iColor);
        }
    }

    public void setTitleGravity(int iGravity) {
        if(mTvTitle != null) {
            mTvTitle.setGravity(iGravity);
        }
    }

    public void setTitlePadding(int iLeft, int iTop, int iRight, int iBottom) {
        if(mTvTitle != null) {
            mTvTitle.setPadding(iLeft, iTop, iRight, iBottom);
        }
    }

    /**
     * Saves the current params, then replaces them with match-parent width, a fixed 150 px height,
     * vertical centering and a 50 px left margin. Two calls in a row leave the first call's params
     * saved, not the inflated ones.
     */
    public void setTitleLayout() {
        orgTvTitleLayoutParams = (LayoutParams) mTvTitle.getLayoutParams();

        if(mTvTitle != null) {
            RelativeLayout.LayoutParams rllpmTvTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150);
            rllpmTvTitle.addRule(RelativeLayout.CENTER_VERTICAL);
            rllpmTvTitle.leftMargin    = 50;
            rllpmTvTitle.bottomMargin = 0;
            mTvTitle.setLayoutParams(rllpmTvTitle);
        }
    }

    /**
     * Puts back the params saved by the last setTitleLayout call, or the inflated ones if
     * setTitleLayout was never called.
     */
    public void restoreTitleLayout() {
        mTvTitle.setLayoutParams(orgTvTitleLayoutParams);
    }

    /**
     * Makes the icon a square at half the title height with integer division: iHeight 151 gives
     * 151*1/2 = 75, so the icon is 75 by 75, cropped to fill it.
     */
    public void setLayoutHeight(int iHeight) {
        if(mTvTitle != null) {
            mTvTitle.setHeight(iHeight);
        }

        if(mIvIcon != null) {
            mIvIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RelativeLayout.LayoutParams rllpmIvIcone = (LayoutParams) mIvIcon.getLayoutParams();
            rllpmIvIcone.addRule(RelativeLayout.CENTER_VERTICAL);
            rllpmIvIcone.width  = iHeight*1/2;
            rllpmIvIcone.height = iHeight*1/2;
            mIvIcon.setLayoutParams(rllpmIvIcone);
        }
    }

    /**
     * ICON is tested in its own if before the chain; the TITLE value matches no branch, so the
     * title's visibility cannot be set here.
     */
    public void setComponentVisible(int iNo, int iVisible) {
        if(iNo == DEF_SERVERLIST_LAYOUT_ICON) {
            if(mIvIcon != null)   mIvIcon.setVisibility(iVisible);
        }

        if(iNo == DEF_SERVERLIST_LAYOUT_STATUS) {
            if(mIvStatus != null) mIvStatus.setVisibility(iVisible);
        }else if(iNo == DEF_SERVERLIST_LAYOUT_EDIT) {
            if(mIvEdit != null)   mIvEdit.setVisibility(iVisible);
        }else if(iNo == DEF_SERVERLIST_LAYOUT_DIVIDE_TOP) {
            if(mIvDivideTop != null)    mIvDivideTop.setVisibility(iVisible);
        }else if(iNo == DEF_SERVERLIST_LAYOUT_DIVIDE_BOTTOM) {
            if(mIvDivideBottom != null) mIvDivideBottom.setVisibility(iVisible);
        }

    }
    /**
     * Progress bar and loading text are toggled separately, so callers show or hide each one on
     * its own.
     */
    public void setProgressBarVisible(int iVisible) {
        if(mPBar != null)   mPBar.setVisibility(iVisible);
    }
    public void setLoadingVisible(int iVisible) {
        if(mTvLoading != null)   mTvLoading.setVisibility(iVisible);
    }
}
