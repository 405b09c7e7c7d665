/*
 * Builds and shows a drop-down popup with copy, move, share and delete buttons, placed under a
 * given anchor view. showFileActionWindow stores the anchor, then setFileWindowResources inflates
 * and measures the layout, createPopupWindow sizes a new window from tablet status and screen
 * density, and the window is configured and its buttons are wired to the caller's listeners. Only
 * after that does getFileWindowXOff compute a leftward shift for landscape phones, and the window
 * is shown at that negative x offset. Each call replaces mPopupWindow with a new window and
 * returns it.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.util.ILUtil;

public class PopupWindowFactory
{
    /**
     * Set once and used for resources, density, the inflater and the tablet check.
     */
    private final Context mContext;

    /**
     * Anchor view; it must be set before setFileWindowResources, which reads its window location.
     */
    private View contentView;

    private BelvelixPopupWindow mPopupWindow;

    public PopupWindowFactory(Context context)
    {
        mContext = context;
    }

    public BelvelixPopupWindow showFileActionWindow(View view, View.OnClickListener copy, View.OnClickListener move,
            View.OnClickListener share, View.OnClickListener delete)
    {
        contentView = view;
        // Must run before the offset and show calls, because it creates the mPopupWindow they use.
        setFileWindowResources(copy, move, share, delete);

        int x = getFileWindowXOff();
        // x is zero or positive, so negating it moves the popup left of the anchor's left edge; a
        // y offset of 0 puts it directly below the anchor.
        mPopupWindow.showAsDropDown(contentView, -x, 0);

        return mPopupWindow;
    }

    /**
     * Returns a pixel shift that is a multiple of the system navigation bar height; it is zero on
     * tablets, in portrait, and for densities not listed.
     */
    private int getFileWindowXOff()
    {

        int xOff = 0;
        // Turns the density scale into dpi so it can match the DisplayMetrics constants; for
        // example, a scale of 3.0 gives 480, which is DENSITY_XXHIGH. A scale whose product is not
        // exactly one of the listed constants falls to default and gives 0.
        int densityDpi = (int) (ILUtil.getDensity(mContext) * 160);

        // Only phones in landscape get shifted by a multiple of the navigation bar height
        if (!ILUtil.isTablet(mContext) && (MainActivity.mScreenHeight <= MainActivity.mScreenWidth))
        {

            switch (densityDpi)
            {
                case DisplayMetrics.DENSITY_HIGH:
                case DisplayMetrics.DENSITY_XHIGH:
                    // For example, a 96 px bar on an xhigh phone gives (int)(5.5 * 96) = 528 px.
                    xOff = (int) (5.5 * getNavigationBarHeight());
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    xOff = 5 * getNavigationBarHeight();
                    break;

                case DisplayMetrics.DENSITY_XXXHIGH:
                    xOff = (int) (4.5 * getNavigationBarHeight());
                    break;

                default:
                    break;
            }
        }
        return xOff;
    }

    private int getNavigationBarHeight()
    {
        Resources mResources = mContext.getResources();
        // The platform dimension is looked up by name; getIdentifier returns 0 when no such
        // resource exists, which leads to the 0 return below.
        int resourceId = mResources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0)
        {
            return mResources.getDimensionPixelSize(resourceId);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Sizes are in raw pixels. Tablets get a fixed 550x210 at any density, phones get a size by
     * density bucket, and other densities fall back to the view's measured size. The deprecation
     * suppression covers nothing inside this method.
     */
    @SuppressWarnings("deprecation")
    private void createPopupWindow(View view)
    {
        int width = 0;
        int height = 0;
        int densityDpi = (int) (ILUtil.getDensity(mContext) * 160);

        if (ILUtil.isTablet(mContext))
        {
            width = 550;
            height = 210;
        }
        else
        {
            switch (densityDpi)
            {

                case DisplayMetrics.DENSITY_HIGH:
                    width = 400;
                    height = 210;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    width = 600;
                    height = 210;
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    width = 830;
                    height = 310;
                    break;

                case DisplayMetrics.DENSITY_XXXHIGH:
                    width = 950;
                    height = 420;
                    break;

                default:
                    // Gives real sizes only because the caller measured the view with unspecified
                    // specs before calling this.
                    width = view.getMeasuredWidth();
                    height = view.getMeasuredHeight();
                    break;
            }
        }
        mPopupWindow = new BelvelixPopupWindow(view, width, height);
    }

    /**
     * The deprecation suppression covers Resources.getDrawable(int), which is called without a
     * theme.
     */
    @SuppressWarnings("deprecation")
    private void setFileWindowResources(View.OnClickListener copy, View.OnClickListener move,
            View.OnClickListener share, View.OnClickListener delete)
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.file_popupwindows, null);
        // Measures the content at its wanted size so that the default branch in createPopupWindow
        // has measurements to use.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        createPopupWindow(view);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(true);

        int location[] = new int[2];
        contentView.getLocationInWindow(location);

        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pop), mContext
                .getResources().getDrawable(R.drawable.pop2));

        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        // Runs after the window options are set; the focus and touch flags are set afterwards.
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);

        // Each id must be present in file_popupwindows; a missing one makes findViewById return
        // null, and the setOnClickListener call below then throws.
        View copyBtn = view.findViewById(R.id.btn_copy);
        View moveBtn = view.findViewById(R.id.btn_move);
        View shareBtn = view.findViewById(R.id.btn_share);
        View deleteBtn = view.findViewById(R.id.btn_delete);

        copyBtn.setOnClickListener(copy);
        moveBtn.setOnClickListener(move);
        shareBtn.setOnClickListener(share);
        deleteBtn.setOnClickListener(delete);
    }
}
