/*
 * Reads whether Wi-Fi is on and, when connected, the current link's SSID, BSSID, signal strength
 * and speed into a tree.
 */
package com.norvavo.android.conditions;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.norvavo.android.common.Tree;

/**
 * State of the Wi-Fi interface. Reading it may throw SecurityException without
 * ACCESS_WIFI_STATE.
 */
public class WifiNetworkingCondition extends Condition {

    public WifiNetworkingCondition(Context context) {
        super(context);
    }

    @Override
    public Tree asTree() {
        Tree tree = new Tree();
        WifiManager wm = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service the tree comes back empty.
        if (wm == null) {
            return tree;
        }
        tree.setValue("enabled", wm.isWifiEnabled());
        WifiInfo info = wm.getConnectionInfo();
        // A network id of -1 means no network is connected, so only enabled is reported.
        if (info != null && info.getNetworkId() != -1) {
            tree.setValue("ssid", info.getSSID());
            tree.setValue("bssid", info.getBSSID());
            tree.setValue("rssi", info.getRssi());
            tree.setValue("link-speed", info.getLinkSpeed());
        }
        return tree;
    }
}
