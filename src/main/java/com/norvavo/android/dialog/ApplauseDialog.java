/*
 * Full-screen overlay dialog that adds itself straight to the WindowManager rather than using an
 * Activity dialog. attachViews builds a tappable background with the inflated content layout on
 * top. show and dismiss add and remove this view from the window. When both dimensions change, as
 * on rotation, it saves subclass state, removes itself, rebuilds and re-adds the views, then
 * restores that state. Subclasses hook in by overriding saveState and restoreState.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.norvavo.android.R;

/**
 * Simple generic customizable dialog base class that covers the entire device screen.
 * It creates the views, re-attaches them when the view size changes (rotation),
 * optionally dismisses on a tap on the background outside the content,
 * and optionally dismisses on the back key.
 */
@SuppressLint("ViewConstructor")
public class ApplauseDialog extends FrameLayout {

    /**
     * Called only on a background tap when dismissOnClickOutside is true. The back key and
     * programmatic dismiss do not invoke it.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public boolean getDismissOnClickOutside() {
        return dismissOnClickOutside;
    }

    public void setDismissOnClickOutside(boolean dismissOnClickOutside) {
        this.dismissOnClickOutside = dismissOnClickOutside;
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    protected WindowManager windowManager;
    public PopupWindow.OnDismissListener onDismissListener;
    /**
     * Both flags are checked at event time, so changing them after show takes effect at once.
     */
    public boolean dismissOnClickOutside = true;
    public boolean dismissOnBack = true;

    /**
     * The layout inflated as the dialog content. It is inflated again on every attachViews call.
     */
    public int resId;
    public final Application application;
    public final Handler uiHandler;

    public ApplauseDialog(Context context, int resId) {
        super(context);

        this.resId = resId;

        application = (Application) context.getApplicationContext();
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        attachViews();
        // Tasks posted to this handler, such as the delayed rebuild in rotate, run on the looper
        // of the thread that built the dialog.
        uiHandler = new Handler(Looper.myLooper());
    }

    void attachViews() {
        // Clears the previous views first, so calling this again on rotation does not stack a
        // second background and content.
        removeAllViews();
        FrameLayout flBackground = new FrameLayout(application);
        flBackground.setBackgroundResource(R.drawable.applause_background);

        // Inflated with the application context and no parent, so it is sized by the LayoutParams
        // added below.
        View flDialog = LayoutInflater.from(application).inflate(resId, null);
        addView(flBackground);

        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        int horizontalMargin = (int) application.getResources().getDimension(R.dimen.applause_dialog_horizontal_margin);
        int verticalMargin = (int) application.getResources().getDimension(R.dimen.applause_dialog_vertical_margin);

        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        addView(flDialog, layoutParams);
        // The listener runs before the dialog is removed. When outside taps are disabled, the tap
        // is consumed and nothing happens.
        flBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClickOutside) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                    ApplauseDialog.this.dismiss();
                }
            }
        });

        // Without this listener, taps on empty parts of the content would reach the background
        // below and dismiss the dialog.
        flDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // just eat the event
            }
        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of both sizes from a nonzero previous size, such as 1080x1920 to 1920x1080,
        // counts as a rotation. The first layout, which comes from 0x0, and one-axis changes such
        // as a keyboard resize are ignored.
        if (oldh != 0 && oldw != 0 && w != oldw && h != oldh) {
            rotate();
        }
    }

    void rotate() {
        // The 10 ms post moves the rebuild out of the current layout pass. The state is saved
        // before dismiss and restored after show, so subclasses read from the old views and write
        // into the freshly inflated ones.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Bundle b = saveState();
                dismiss();
                attachViews();
                show();
                restoreState(b);
            }
        }, 10);
    }


    /**
     * The base dialog has no state and returns an empty bundle. Overrides must return something
     * that restoreState can accept.
     */
    protected Bundle saveState() {
        return new Bundle();
    }

    protected void restoreState(Bundle bundle) {
    }

    public void show() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(0);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        // A transparent pixel format lets the background drawable's translucency show the app
        // underneath.
        lp.format = PixelFormat.TRANSPARENT;
        windowManager.addView(this, lp);
    }

    public void dismiss() {
        try {
            // removeViewImmediate throws if the view is not attached. Swallowing that makes a
            // repeated dismiss, or a dismiss before show, harmless.
            windowManager.removeViewImmediate(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed; it dismisses only when allowed
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (dismissOnBack) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
