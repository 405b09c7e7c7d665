/*
 * Owns a MyListViewDialog that lists LinkHomeWrapper entries for admin use. It rebuilds the dialog
 * on orientation changes so it is sized again from the current screen size. setNetFileRoot and
 * setData should come before createDialog, because createDialog passes in their stored values. The
 * adapter callback disconnects the active net service, refreshes the navigation drawer and closes
 * the dialog.
 */
package com.belvelix.ui.dialog;

import android.content.Context;
import android.content.res.Configuration;

import com.belvelix.datamanager.LinkHomeWrapper;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.NavigationDrawerFragment;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.settings.LINKHomeAdminAdapter;
import com.belvelix.util.ILUtil;

import java.util.List;

public class ListViewDialogProxy implements OrientationObserver {
    
    private MyListViewDialog dialog;
    private List<LinkHomeWrapper> linkHomeAryList;
    private ILNetFileService mNetFileRoot;
    private Context mContext;
    private final int MAX_DIALOG_HEIGHT = 900;
    
   	/**
   	 * Only used when the next dialog is created, so an already shown dialog keeps its old root.
   	 */
   	public void setNetFileRoot(ILNetFileService FileRoot){

        mNetFileRoot = FileRoot;
    	
    }
    public ListViewDialogProxy(Context context){
        mContext = context;
    }
    
    public void createDialog() {
        
        // A new dialog is built on every call, and the field always points to the latest one.
        dialog = new MyListViewDialog(mContext,mNetFileRoot);
        dialog.setData(linkHomeAryList);
        dialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutLINKCenterAdmin));
       
        dialog.setCallBack(this.LinkHomeAdminAdapterCallback);
        
        // MainActivity's screen size is read on every call, so each rebuild uses the current
        // values.
        int width = ILUtil.makeProperWidth(MainActivity.mScreenWidth);
        int height = ILUtil.makeProperHeight(MainActivity.mScreenHeight);
        dialog.getWindow().setLayout(width,height);
        
        dialog.show();
       
    }
    /**
     * Acts only while the dialog is showing. Landscape and portrait both dismiss and rebuild it,
     * and any other orientation value leaves it as it is.
     */
    public void UpdateOrientation(Configuration newConfig) {
        
        int orientation  = newConfig.orientation;
        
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


    /**************SETTERS**********************/
    public void setData(List<LinkHomeWrapper> linkHomeLists){
    	
    	// Stored for later dialogs, and also pushed into the dialog currently shown.
    	linkHomeAryList=linkHomeLists;
    	if(dialog!=null && dialog.isShowing())
    	dialog.setData(linkHomeLists);
    	
    }
    /************** END**********************/

    private LINKHomeAdminAdapter.LinkHomeAdminAdapterCallbacks LinkHomeAdminAdapterCallback = new LINKHomeAdminAdapter.LinkHomeAdminAdapterCallbacks() {
        // Clears the active net service first, then reads it back so mNetFileRoot matches the
        // manager. It then redraws the drawer menu with the net and USB roots and dismisses the
        // dialog.
        public void setMenuDisConnect() {
            ILFileServiceMgr.setActiveNetFileService((ILNetFileService) null);
            mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
            ILLocalFileService mUSBFileRoot = ILFileServiceMgr.getUsbFileService();
            NavigationDrawerFragment drawer = MainActivity.getDrawerFragment();
            drawer.refreshMenuItems(mNetFileRoot, mUSBFileRoot);
            dialog.dismiss();
        }
       
    };
    
}
