/*
 * Builds an editable settings row by inflating layout_server_edit into itself: a title label, a
 * text field and top and bottom divider images. Callers shape it through setters, most of which
 * skip a child that was not found. The DEF_SERVEREDIT_LAYOUT_* values select which child
 * setComponentVisible changes. setEditTextFocuse focuses the field and, after a delay, feeds it a
 * synthetic tap.
 */
package com.belvelix.ui.serverdiscovery;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.imationlink.R;

public class ServerEditLayout extends RelativeLayout {

    /**
     * Selector values passed as iNo to setComponentVisible; any other value changes nothing there.
     */
    public static int DEF_SERVEREDIT_LAYOUT_EDIT         = 0;
    public static int DEF_SERVEREDIT_LAYOUT_DIVIDE_TOP     = 1;
    public static int DEF_SERVEREDIT_LAYOUT_DIVIDE_BOTTOM = 2;

    //the main context
    private Context mContext = null;

    //UI Controls
    private TextView mTvTitle         = null;
    private EditText mEvData        = null;
    private ImageView mIvDivideTop    = null;
    private ImageView mIvDivideBottom = null;

    public ServerEditLayout(Context context) {
        super(context);

        mContext = context;

        initView();
    }

    public ServerEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initView();
    }

    /**
     * Inflates with this layout as root, so findViewById searches the inflated children; both
     * constructors call it, so the view fields are filled before any setter can run.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_server_edit, this);

        mTvTitle         = (TextView) findViewById(R.id.TView_Title);
        mEvData        = (EditText) findViewById(R.id.EText_EditData);
        mIvDivideTop    = (ImageView) findViewById(R.id.IView_DivideTop);
        mIvDivideBottom = (ImageView) findViewById(R.id.IView_DivideBottom);
    }

    /**
     * Focus is taken at once, while the ACTION_DOWN/ACTION_UP pair at coordinate 0,0 is posted 200
     * ms later on the field's queue and goes through normal touch dispatch, so a listener set with
     * setETOnTouch also receives it.
     */
    public void setEditTextFocuse() {
        mEvData.requestFocus();

        mEvData.postDelayed(new Runnable() {
            public void run() {
                mEvData.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                mEvData.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
    }

    public void setTitleText(String strTitle) {
        if(mTvTitle != null) {
            mTvTitle.setText(strTitle);
        }
    }

    /**
     * Only the title TextView's height is set; the field and dividers keep their own sizing.
     */
    public void setLayoutHeight(int iHeight) {
        if(mTvTitle != null) {
            mTvTitle.setHeight(iHeight);
        }
    }

    public void setTitleTextColor(int iColor) {
        if(mTvTitle != null) {
            mTvTitle.setTextColor(iColor);
        }
    }

    public void setEditTextString(String strEdit) {
        if(mEvData != null) {
            mEvData.setText(strEdit);
        }
    }

    /**
     * Builds new params instead of editing the inflated ones, so any rules from the XML are
     * dropped: width becomes iWidth, centered vertically and pinned to the right edge. It also
     * forces single-line input.
     */
    public void setEditTextWidth(int iWidth) {
        if(mEvData != null) {
            RelativeLayout.LayoutParams rllpmEvData = new RelativeLayout.LayoutParams(iWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllpmEvData.addRule(RelativeLayout.CENTER_VERTICAL);
            rllpmEvData.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mEvData.setLayoutParams(rllpmEvData);

            mEvData.setSingleLine();
        }
    }

    /**
     * Returns an empty string rather than null when the field was not found.
     */
    public String getEditTextString() {
        String strEditString = "";

        if(mEvData != null) {
            strEditString = mEvData.getText().toString();
        }

        return strEditString;
    }

    public void setETOnTouch(android.view.View.OnTouchListener otl) {
        if(mEvData != null) {
            mEvData.setOnTouchListener(otl);
        }
    }
    /**
     * Masks the displayed characters only; getEditTextString still returns the real text.
     */
    public void setEditPwd(){
        mEvData.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * iVisible goes straight to setVisibility, for example View.GONE.
     */
    public void setComponentVisible(int iNo, int iVisible) {
        if(iNo == DEF_SERVEREDIT_LAYOUT_EDIT) {
            if(mEvData != null) mEvData.setVisibility(iVisible);
        }else if(iNo == DEF_SERVEREDIT_LAYOUT_DIVIDE_TOP) {
            if(mIvDivideTop != null)    mIvDivideTop.setVisibility(iVisible);
        }else if(iNo == DEF_SERVEREDIT_LAYOUT_DIVIDE_BOTTOM) {
            if(mIvDivideBottom != null) mIvDivideBottom.setVisibility(iVisible);
        }

    }

    /**
     * Fixes the title width and cuts overflowing text with a trailing ellipsis on one line instead
     * of wrapping.
     */
    public void setlayoutWidth(int width) {
        if(mTvTitle != null) {
            mTvTitle.setWidth(width);
            mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
            mTvTitle.setSingleLine();
        }
    }
}
