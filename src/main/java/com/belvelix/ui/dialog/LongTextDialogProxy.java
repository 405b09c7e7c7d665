/*
 * Owns a MyLongTextDialog in about or help mode, sized from the screen dimensions. Like the list
 * proxy, it rebuilds the dialog on rotation so the size follows the new orientation.
 */
package com.belvelix.ui.dialog;

import android.content.Context;
import android.content.res.Configuration;

import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.util.ILUtil;
import com.belvelix.util.ToastMessage;

public class LongTextDialogProxy implements OrientationObserver {
    
    /**
     * Defaults to 0 until setDialogMode is called.
     */
    private int dialogMode;
    
    private MyLongTextDialog dialog;
    private Context mContext;
    
    public LongTextDialogProxy(Context context) {
        mContext = context;
    }
    /** Mode should be MODE_ABOUT (0) or MODE_HELP (1) */
    public void setDialogMode(int Mode) {
        // Only 0 or 1 is accepted. Any other value throws, for example 2 throws
        // IllegalArgumentException and leaves the mode unchanged.
        if(Mode == 0 || Mode == 1 ) {
            dialogMode = Mode;
        } else {
            throw new IllegalArgumentException("Mode should be MODE_ABOUT or MODE_HELP, mode:"+Mode);
        }
    }
    
    public void createDialog() {
    	// Each creation shows a toast with the current screen width and height.
    	ToastMessage.showToastMessage(mContext, MainActivity.mScreenWidth+" "+MainActivity.mScreenHeight);
        dialog = new MyLongTextDialog(mContext);
        dialog.getWindow().setLayout(
                ILUtil.makeProperWidth(MainActivity.mScreenWidth),
                ILUtil.makeProperHeight(MainActivity.mScreenHeight));
        dialog.setDialogMode(dialogMode);
        dialog.show();
    }
    
    public void UpdateOrientation(Configuration newConfig) {
        
        int orientation  = newConfig.orientation;
        
        // Acts only while the dialog is showing. Landscape and portrait both rebuild the dialog
        // with the stored mode.
        if(dialog!=null && dialog.isShowing()) {
            
            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {       
                dialog.dismiss();
                this.createDialog();
            } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                dialog.dismiss();
                this.createDialog();
            }
        }
    }
    
}
