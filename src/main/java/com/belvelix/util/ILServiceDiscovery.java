/*
 * Looks up HTTP services on the local network over multicast DNS with JmDNS. The constructor binds
 * a JmDNS instance to the device's current Wi-Fi IPv4 address, or throws ILInstantialError if that
 * fails. findServers acquires a multicast lock and registers a listener that passes each added
 * service's info to the caller's OnFoundListener. reset removes that listener, unregisters
 * services and releases the lock; close calls reset and then closes JmDNS.
 */
package com.belvelix.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belvelix.exception.ILInstantialError;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class ILServiceDiscovery {
    private static final String TAG = "ILServiceDiscovery";

    private static final String SERVICE_TYPE = "_http._tcp.local.";
    private static final String SERVICE_NAME = "LocalCommunication";

    private Context     mContext;
    private JmDNS       mJmDNS;

    private ServiceInfo mServiceInfo;
    private ServiceListener mServiceListener;

    private WifiManager.MulticastLock   mMulticastLock;

    public interface OnFoundListener{
        void onFound(ServiceInfo info);
    }

    public ILServiceDiscovery(Context context) throws ILInstantialError {
        mContext = context;

        try {
            //create jmDNS instance.
            // --- get current local IP address from WIFI info
            WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // The int holds the first octet in its low byte, so 0x0100A8C0 unpacks to bytes C0,
            // A8, 00, 01, which is 192.168.0.1.
            int intaddr = wifiInfo.getIpAddress();
            // unpack the little-endian int into the address bytes
            byte[] byteaddr = new byte[] {(byte)(intaddr & 0xff),(byte)((intaddr>>8) & 0xff),(byte)((intaddr>>16) & 0xff),(byte)((intaddr>>24) & 0xff) };
            mJmDNS = JmDNS.create(InetAddress.getByAddress(byteaddr),"MyHost");

        } catch (IOException e) {
            Log.e(TAG,"Error in JmDNS creation: " + e);
            // Any IOException from create is wrapped and rethrown, so an object that finishes
            // construction always has a non-null mJmDNS.
            throw new ILInstantialError("Error in JmDNS creation",e);
        }
    }


    public void findServers(OnFoundListener listener) {
        // The lock lets the device receive the multicast replies that browsing depends on, so it
        // is taken before the listener is added.
        boolean isWiFiOpen = wifiLock();
        if(isWiFiOpen) {
            // Each call overwrites mServiceListener, so reset removes only the listener from the
            // most recent call.
            mJmDNS.addServiceListener(SERVICE_TYPE, mServiceListener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent serviceEvent) {
                    // getServiceInfo resolves the service synchronously and can return null if no
                    // answer arrives in time; the caller's listener gets whatever it returns.
                    ServiceInfo info = mJmDNS.getServiceInfo(serviceEvent.getType(), serviceEvent.getName());
                    listener.onFound(info);
                }

                @Override
                public void serviceRemoved(ServiceEvent serviceEvent) {
                    LogUtils.printLog("bonjour", "service removed");
                }

                @Override
                public void serviceResolved(ServiceEvent serviceEvent) {
                    LogUtils.printLog("bonjour", "service Resolved");

                    // Asks JmDNS to query this service again with a 1 ms timeout; any answer
                    // arrives through listener callbacks, not as a return value.
                    mJmDNS.requestServiceInfo(serviceEvent.getType(), serviceEvent.getName(), 1L);
                }

                private void parseInfo(ServiceEvent event) {
                    ServiceInfo info = event.getInfo();
                    LogUtils.printLog("bonjour", info.getKey());
                    LogUtils.printLog("bonjour", event.getName());
                    LogUtils.printLog("bonjour", event.getType());
                    LogUtils.printLog("bonjour", info.getDomain());
                    LogUtils.printLog("bonjour", info.getProtocol());
                    LogUtils.printLog("bonjour", info.getApplication());
                    LogUtils.printLog("bonjour", info.getName());
                    LogUtils.printLog("bonjour", info.getSubtype());
                    LogUtils.printLog("bonjour", info.getServer());
                    LogUtils.printLog("bonjour", "port:" + info.getPort());
                    LogUtils.printLog("bonjour", "priority:" + info.getPriority());
                    LogUtils.printLog("bonjour", "weight:" + info.getWeight());
                    LogUtils.printLog("bonjour", "url:" + info.getURLs().clone());

                    Enumeration<String> names = info.getPropertyNames();
                    while (names.hasMoreElements()) {
                        String str_name = names.nextElement();
                        LogUtils.printLog("bonjour", str_name + ":" + info.getPropertyBytes(str_name));
                    }

                }
            });
        }
    }

    /**
     * Clearing the field after removal means a second reset does not try to remove the same
     * listener again.
     */
    public void reset() {
        if(mJmDNS != null) {
            if(mServiceListener != null) {
                mJmDNS.removeServiceListener(SERVICE_TYPE, mServiceListener);
                mServiceListener = null;
            }
            mJmDNS.unregisterAllServices();
        }
        // The lock is reference counted, so each release undoes one acquire; the field holds only
        // the lock from the latest findServers call.
        if(mMulticastLock != null && mMulticastLock.isHeld())
            mMulticastLock.release();
    }

    /**
     * reset runs first so the listener and lock are dropped even if closing JmDNS then throws;
     * that IOException is only logged.
     */
    public void close() {
        reset();
        if(mJmDNS != null) {
            try {
                mJmDNS.close();
            } catch (IOException e) {
                Log.w(TAG,"Error in JmDNS close: " + e);
            }
        }
    }

    /**
     * Returns false only when the Wi-Fi service is missing; otherwise it creates a new lock tagged
     * with SERVICE_NAME, stores it and acquires it.
     */
    private boolean wifiLock() {
        boolean isCorrect = true;
        WifiManager    wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null)
            isCorrect = false;
        else {
            mMulticastLock = wifiManager.createMulticastLock(SERVICE_NAME);
            mMulticastLock.setReferenceCounted(true);
            mMulticastLock.acquire();
        }
        return isCorrect;
    }
}
