/*
 * Collects the device's network capabilities into a Tree when the object is built, so asTree only
 * returns what was gathered. The constructor injects the configuration first and then runs three
 * lookups in order: Wi-Fi, Bluetooth, then the active interface. Each lookup writes its own keys
 * into the shared tree. In QA mode the Wi-Fi and Bluetooth entries hold full subtrees; otherwise
 * they are just true flags.
 */
package com.norvavo.android.conditions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

import com.norvavo.android.Applause;
import com.norvavo.android.common.Tree;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.LibLog;

import ext.com.google.inject.Inject;

/**
 * An aggregating condition providing information on device's network capabilities
 * Related condition are {@link WifiNetworkingCondition},
 * {@link BluetoothNetworkingCondition}.
 */
public class NetworkingCondition extends Condition {

    private static final String TAG = NetworkingCondition.class.getSimpleName();

    /**
     * Filled once by the constructor; later changes on the device are not reflected.
     */
    private Tree resultTree = new Tree();
    @Inject
    Configuration configuration;
    private ConnectivityManager connectivityManager;

    public NetworkingCondition(Context context) {
        super(context);
        // Must come before fetchNetworkingConditionInfo, because the Wi-Fi and Bluetooth lookups
        // read configuration.mode.
        AppInjector.injectMembers(this);
        connectivityManager = AppInjector.getInstance(ConnectivityManager.class);
        fetchNetworkingConditionInfo();
    }

    @Override
    public Tree asTree() {
        return resultTree;
    }

    private void fetchNetworkingConditionInfo() {
        fetchWifiInterfaceInfo();
        fetchBluetoothInterfaceInfo();
        fetchActiveInterface();
    }

    private void fetchWifiInterfaceInfo() {
        try {
            // QA mode attaches the whole Wi-Fi subtree. Any other mode records only that a Wi-Fi
            // interface entry exists.
            if (configuration.mode == Applause.Mode.QA) {
                WifiNetworkingCondition wnc = new WifiNetworkingCondition(getContext());
                resultTree.attachTree("interfaces/wifi", wnc.asTree());
            } else {
                resultTree.setValue("interfaces/wifi", true);
            }
        } catch (SecurityException e) {
            LibLog.w(TAG, "Permission denied for reading network state (ACCESS_NETWORK_STATE or ACCESS_WIFI_STATE)", e);
        }
    }

    private void fetchBluetoothInterfaceInfo() {
        // A null result means no Bluetooth entry is written at all, not a false flag.
        BluetoothNetworkingCondition bnc = BluetoothNetworkingCondition.getSafely(getContext());
        if (bnc != null) {
            if (configuration.mode == Applause.Mode.QA) {
                resultTree.attachTree("interfaces/bluetooth", bnc.asTree());
            } else {
                resultTree.setValue("interfaces/bluetooth", true);
            }
        }
    }

    private void fetchActiveInterface() {
        String activeInterface;

        try {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // Locale.ROOT keeps the lowercasing independent of the device language, so "WIFI"
            // becomes "wifi" even under a Turkish locale. No active network gives null.
            activeInterface = (netInfo == null) ? null : netInfo.getTypeName().toLowerCase(Locale.ROOT);
        } catch (SecurityException e) {
            LibLog.w(TAG, "Permission denied for getting active network interface (ACCESS_NETWORK_STATE)");
            activeInterface = null;
        }

        // When there is no active network or the permission is denied, the "active-interface" key
        // is omitted rather than set to null.
        if (activeInterface != null) {
            resultTree.setValue("active-interface", activeInterface);
        }
    }
}
