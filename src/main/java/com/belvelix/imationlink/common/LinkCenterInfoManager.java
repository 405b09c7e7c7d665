/*
 * Collects device details into an ordered list of title and detail rows and shows them through a
 * ListViewDialogProxy. getDeviceInfo starts two queries on the net file service whose results come
 * back through listeners, fills ten rows at fixed indexes with placeholders, then creates the
 * dialog. The disk and firmware listeners later overwrite rows 2 and 3 in the same list and push
 * it to the dialog again. setNetFileRoot must be called before getDeviceInfo, which uses the
 * service straight away.
 */
package com.belvelix.imationlink.common;

import android.content.Context;
import android.content.res.Resources;

import com.belvelix.datamanager.LinkHomeWrapper;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.ListViewDialogProxy;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LinkCenterInfoManager {
	private Context mContext;
	private ArrayList<LinkHomeWrapper> linkHomeAryList;
	private Resources mResources;
	private ListViewDialogProxy dialogProxy;
	/**
	 * Shown in the disk and firmware rows until the matching listener replaces it.
	 */
	private String mDiskInfo = "Loading...";
	private String mFirmWareVersion = "Loading...";
	private ILNetFileService mNetFileRoot;

	public LinkCenterInfoManager(Context context) {
		mContext = context;
		mResources = context.getResources();
		linkHomeAryList = new ArrayList<LinkHomeWrapper>();
	}

	public void setNetFileRoot(ILNetFileService FileRoot) {
		mNetFileRoot = FileRoot;
	}

	public ListViewDialogProxy getListViewDialogProxy() {
		return dialogProxy;
	}

	public void getDeviceInfo() {

		// hostname stored in preferences, falling back to the service's host name
        String hostname = MySharedPreferences.getStringData("deviceName",mNetFileRoot.getHostName());

		LogUtils.printLog("deviceInfo", "getHostName " + hostname);

		// Results come back through the listeners below; the rows filled next carry the
		// placeholder values until then.
		mNetFileRoot.getDiskInfo(diskInfoListener);
		mNetFileRoot.getFirmwareVersion(firmwareListener);

		// Indexes 0 to 9 are filled in order, so each call appends on the first run and replaces
		// on later runs; rows 0, 4 and 7 are section headers with empty details.
		setLinkHomeData("Info", "", 0);
		setLinkHomeData(mResources.getString(R.string.ILMessageCodeUILayoutDeviceName),
				hostname, 1);
		setLinkHomeData(mResources.getString(R.string.ILMessageCodeUILayoutDiskSpace),
				mDiskInfo, 2);
		setLinkHomeData(mResources.getString(R.string.ILMessageCodeUILayoutFirmwareVersion),
				mFirmWareVersion, 3);

		setLinkHomeData("LINK Center", "", 4);
		setLinkHomeData(mResources.getString(R.string.ILMessageCodeUILayoutRestore), "",
				5);
		setLinkHomeData(mResources.getString(R.string.ILMessageCodeUILayoutShutdown), "", 6);

		setLinkHomeData("User Management", "", 7);
		setLinkHomeData(mResources.getString(R.string.ILMessageCodeUILayoutAddNewUser),
				"", 8);
		setLinkHomeData(mResources.getString(R.string.ILMessageCodeUILayoutChangePassword),
				"", 9);

		// A new dialog is built on each call and given the shared list, which the listeners keep
		// updating.
		dialogProxy = new ListViewDialogProxy(mContext);
		dialogProxy.setNetFileRoot(mNetFileRoot);
		dialogProxy.setData(linkHomeAryList);
		dialogProxy.createDialog();
	}

	ILFileService.OnSettingCompleteListener diskInfoListener = new ILFileService.OnSettingCompleteListener() {

		@Override
		public void onComplete(int statusCode, String statusMsg,
				Map<String, String> map, ILIError error) {
			if (error == null) {
				LogUtils.printLog("MainActivity", "diskInfoListener");
				// A null or empty map leaves mDiskInfo unchanged, so the row keeps its earlier
				// text.
				if (map != null && !map.isEmpty()) {
					mDiskInfo = "";
					String availableSpace = map.get("availableSpace");
					String totalSpace = map.get("totalSpace");
					// Values are byte counts as decimal strings, and Long.parseLong throws on
					// anything else; if either size is missing the row reads 0B / 0B.
					if (availableSpace != null) {
						availableSpace = ILUtil.bytesToKMGUnit(
								Long.parseLong(availableSpace), true);
					}
					if (totalSpace != null) {
						totalSpace = ILUtil.bytesToKMGUnit(
								Long.parseLong(totalSpace), true);
					}
					if (availableSpace != null && totalSpace != null)
						mDiskInfo = availableSpace + " / " + totalSpace;
					else
						mDiskInfo = "0B / 0B";
				}
			} else {
				mDiskInfo = mResources.getString(R.string.ILMessageTipAvailableSpaceNotEnought);
				LogUtils.printLog("MainActivity", "diskinfomsg - "
						+ statusMsg + " error - " + error.toString());
			}

			setLinkHomeData(
					mResources.getString(R.string.ILMessageCodeUILayoutDiskSpace),
					mDiskInfo, 2);
			// dialogProxy is null until getDeviceInfo has finished, so a result that arrives
			// earlier only updates the list.
			if (dialogProxy != null) {
				dialogProxy.setData(linkHomeAryList);
			}
		}
	};

	ILFileService.OnSettingCompleteListener firmwareListener = new ILFileService.OnSettingCompleteListener() {

		@Override
		public void onComplete(int statusCode, String statusMsg,
				Map<String, String> map, ILIError error) {
			if (error == null) {
				if (map != null && !map.isEmpty()) {
					Iterator<Map.Entry<String, String>> iter = map.entrySet()
							.iterator();
					// Every entry's value is assigned in turn, so the last one the iterator yields
					// wins; a one-entry map gives its only value.
					if (iter != null) {
						while (iter.hasNext()) {
							Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
									.next();
							mFirmWareVersion = entry.getValue();
						}
					}
				}
			} else {
				// On error the firmware row shows 0.0 instead of the placeholder.
				mFirmWareVersion = "0.0";
				LogUtils.printLog("MainActivity", "firmwaremsg - "
						+ statusMsg + " error - " + error.toString());
			}

			setLinkHomeData(
					mResources.getString(R.string.ILMessageCodeUILayoutFirmwareVersion),
					mFirmWareVersion, 3);
			if (dialogProxy != null) {
				dialogProxy.setData(linkHomeAryList);
			}
		}
	};

	/**
	 * Replaces the row at i when the list already has one there, otherwise appends; an append
	 * lands at the end rather than at i, so rows are expected to be filled in index order (on an
	 * empty list, an i of 2 ends up at index 0).
	 */
	private void setLinkHomeData(String title, String detail, int i) {
		LinkHomeWrapper linkHomeWrapper = new LinkHomeWrapper();
		linkHomeWrapper.setTitle(title);
		linkHomeWrapper.setDetail(detail);
		if (linkHomeAryList.size() > i) {
			linkHomeAryList.set(i, linkHomeWrapper);
		} else {
			linkHomeAryList.add(linkHomeWrapper);
		}

		LogUtils.printLog("setLinkHomeData", i + " " + detail);
	}
}
