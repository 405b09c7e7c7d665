/*
 * Turns Android system events into condition trees and forwards only what changed to the owning
 * client. hook starts the broadcast receivers, location listener, phone-state listener or memory
 * file observer for one filter and records the filter in hooks; unhook and unhookAll undo this.
 * Every callback builds a Tree of path-style keys and hands it to reportChange. reportChange diffs
 * it against one current snapshot shared by all filters and calls client.reportConditionChange
 * with the changed keys only. Callbacks that produce null or empty data report nothing.
 */
package com.norvavo.android.logic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.norvavo.android.common.Tree;
import com.norvavo.android.conditions.BluetoothNetworkingCondition;
import com.norvavo.android.conditions.LocationCondition;
import com.norvavo.android.conditions.NetworkingCondition;
import com.norvavo.android.conditions.PowerCondition;
import com.norvavo.android.conditions.ScreenCondition;
import com.norvavo.android.device.DeviceUtils;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.util.Files;

import java.io.File;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

/**
 * Hooks into Android broadcast receivers to get system change notifications and report them
 * to Applause.
 */
public class ConditionWatcher {

    public static final String TAG = ConditionWatcher.class.getSimpleName();

    /** Minimum time between location updates, in seconds. */
    public static final int LOCATION_MIN_UPDATE_TIME = 300;
    /** Minimum time between signal level reports, in seconds. */
    public static final int SIGNAL_LEVEL_REPORT_INTERVAL = 30;

    /**
     * Receives the diffs and network-connection callbacks; the constructor rejects null.
     */
    private final AbstractClient client;
    /**
     * Taken once from the client's context and used for every registration and system-service
     * lookup, so the client's context must already be set when the watcher is constructed.
     */
    private Context applicationContext;
    /**
     * Merged snapshot of every key reported so far, across all filters. It stays null until the
     * first non-null report; after that keys are overwritten but never removed.
     */
    private Tree current = null;
    /**
     * Filters currently hooked. The power receiver checks it before reporting, and unhook refuses
     * filters that are absent from it.
     */
    private EnumSet<ConditionFilters.Filter> hooks;

    public ConditionWatcher(AbstractClient client) {
        if (client == null) throw new IllegalArgumentException("Client must not be null");
        this.client = client;
        applicationContext = client.getContext().getApplicationContext();
        hooks = EnumSet.noneOf(ConditionFilters.Filter.class);
    }

    public boolean isHooked(ConditionFilters.Filter filter) {
        return hooks.contains(filter);
    }

    public void hook(ConditionFilters.Filter filter) {
        // Checked up front because a switch on a null enum would throw NullPointerException
        // instead of this message.
        if (filter == null) throw new IllegalArgumentException("Filter cannot be null");

        switch (filter) {
            case SCREEN: {
                initializeScreenWatchers();
                break;
            }
            case POWER: {
                initializePowerWatchers();
                break;
            }
            case LOCATION: {
                initializeLocationWatchers();
                break;
            }
            case NETWORK: {
                initializeNetworkWatchers();
                break;
            }
            case TELEPHONY: {
                initializeTelephonyWatchers();
                break;
            }
            case SYSTEM: {
                initializeSystemWatchers();
                break;
            }
        }

        // The filter is recorded only after its watchers are registered. Because the power
        // receiver consults hooks, it drops battery broadcasts handled before this point.
        hooks.add(filter);
    }

    /**
     * Reports orientation and rotation on configuration changes. Any other action leaves data
     * null, which reportChange ignores. Configuration changes of other kinds also arrive here, but
     * unchanged orientation and rotation values fall out in the diff.
     */
    private final BroadcastReceiver screenBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Tree data = null;

            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                data = new Tree();
                ScreenCondition ss = new ScreenCondition(context);
                data.setValue("screen/orientation", ss.getScreenOrientation());
                data.setValue("screen/rotation", ss.getScreenRotation());
            }

            reportChange(data, ConditionFilters.Filter.SCREEN);
        }
    };

    private void initializeScreenWatchers() {
        applicationContext.registerReceiver(screenBroadcastReceiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    /**
     * Registered for battery-changed, power-connected and power-disconnected. Only battery-changed
     * intents produce a report, and only while POWER is hooked; connect and disconnect broadcasts
     * fall through with nothing sent. The PowerCondition is built from the received intent and
     * attached under power.
     */
    private final BroadcastReceiver powerAndCustomBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (isHooked(ConditionFilters.Filter.POWER)) {
                    Tree data = new Tree();

                    PowerCondition pc = new PowerCondition(context, intent);
                    data.attachTree("power", pc.asTree());

                    reportChange(data, ConditionFilters.Filter.POWER);
                }
            }
        }
    };

    private void initializePowerWatchers() {

        // Battery-changed is a sticky broadcast that can only be received through a receiver
        // registered at runtime like this.
        applicationContext.registerReceiver(powerAndCustomBroadcastReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // API 4
        if (DeviceUtils.supportsApiVersion(Build.VERSION_CODES.DONUT)) {

            // Connect and disconnect actions are added only on API 4 and later. The same receiver
            // instance ends up with up to three registrations, and unregistering it later removes
            // all of them at once.
            applicationContext.registerReceiver(powerAndCustomBroadcastReceiver,
                    new IntentFilter(Intent.ACTION_POWER_CONNECTED));

            applicationContext.registerReceiver(powerAndCustomBroadcastReceiver,
                    new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));

        }

    }

    /**
     * Each fix from either provider is wrapped by LocationCondition and reported under location.
     * Provider status, enable and disable callbacks are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }

        @Override
        public void onLocationChanged(Location location) {
            Tree data = new Tree();
            LocationCondition loc = new LocationCondition(applicationContext, location);
            data.attachTree("location", loc.asTree());
            reportChange(data, ConditionFilters.Filter.LOCATION);
        }
    };

    /**
     * Requests network and GPS updates at most every 300 s (LOCATION_MIN_UPDATE_TIME 300 times
     * 1000 gives 300,000 ms) with no minimum distance. Updates are delivered on the main looper,
     * so the calling thread needs no looper of its own.
     */
    private void initializeLocationWatchers() {

        // Every outcome breaks out of the loop.
        while (true) {
            try {
                // If this lookup returned null, the resulting NullPointerException would land in
                // the generic RuntimeException branch below.
                LocationManager locationManager = (LocationManager)
                    applicationContext.getSystemService(Context.LOCATION_SERVICE);

                // cell and WiFi positioning
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        LOCATION_MIN_UPDATE_TIME * 1000, 0, locationListener, Looper.getMainLooper());

                // GPS positioning
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LOCATION_MIN_UPDATE_TIME * 1000, 0, locationListener, Looper.getMainLooper());
                // The loop body runs only once, since success and every catch end in break. If the
                // network request throws, the GPS request is never attempted.
                break;

            } catch (IllegalArgumentException e) {
                // ignore
                break;

            } catch (SecurityException e) {
                // SecurityException is a subclass of RuntimeException, so this branch must stay
                // above the generic one to log the permission message.
                LibLog.w(TAG, "Permission denied for requesting location updates" +
                        " (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
                break;

            } catch (RuntimeException e) {
                LibLog.w(TAG, "Could not request location updates");
                break;

            }
        }

    }

    /**
     * Builds network data per action. Connectivity changes give the networking tree or a none
     * marker. RSSI changes give an empty tree, which reports nothing. Bluetooth adapter changes
     * give the Bluetooth tree, and bond changes give a newly paired device. Unknown actions leave
     * data null.
     */
    private final BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Tree data = null;

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                data = new Tree();

                boolean noConn = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                // With no connectivity only active-interface is set to none, so other networking
                // keys in current keep their last values.
                if (noConn) {
                    LibLog.d(TAG, "Detected no connectivity.");
                    data.setValue("networking/active-interface", "none");

                } else {
                    NetworkingCondition networking = new NetworkingCondition(context);
                    Tree networkingTree = networking.asTree();

                    // An empty networking tree is not attached, leaving data empty so that
                    // reportChange sends nothing for it.
                    if (networkingTree.getItems().size() > 0) {
                        data.attachTree("networking", networkingTree);
                    }

                    NetworkInfo info = intent.getParcelableExtra(
                            ConnectivityManager.EXTRA_NETWORK_INFO);

                    // onNetworkConnection runs on a freshly started thread so its work stays off
                    // the main thread that delivers broadcasts. A new thread is created for every
                    // connected broadcast.
                    if (info.isConnected()) {
                        Thread handleNetworkConnectionThread = new Thread() {
                            @Override
                            public void run() {
                                client.onNetworkConnection();
                            }
                        };
                        handleNetworkConnectionThread.start();
                    }
                }

            } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // An empty tree yields an empty diff, so RSSI changes never reach the client. If
                // this were the very first report, the empty tree would still become current.
                data = new Tree();

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                data = new Tree();
                Tree btTree = BluetoothNetworkingCondition.getSafely(applicationContext).asTree();
                // The whole Bluetooth tree goes under this path, and the diff then reports only
                // the leaves that changed since the last report.
                data.attachTree("networking/interfaces/bluetooth", btTree);

            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                data = new Tree();
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.BOND_NONE);

                // Only the transition to bonded is reported, as a one-element array under
                // paired-devices. Other bond states or a missing device leave the tree empty, so
                // nothing is sent.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (device != null) {
                        Tree description = BluetoothNetworkingCondition
                                .describeBluetoothDevice(device);

                        if (description != null) {
                            data.setValue(
                                    "networking/interfaces/bluetooth/medium/paired-devices",
                                    new Tree[] { description });
                        }
                    }
                }

            }

            reportChange(data, ConditionFilters.Filter.NETWORK);
        }

    };

    private void initializeNetworkWatchers() {

        applicationContext.registerReceiver(networkBroadcastReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        applicationContext.registerReceiver(networkBroadcastReceiver,
                new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

        // Android 2.0 stuff - API 5
        if (DeviceUtils.supportsApiVersion(Build.VERSION_CODES.ECLAIR)) {

            // Connectivity and RSSI are always registered; the Bluetooth adapter-state and
            // bond-state actions are added only on API 5 and later.
            applicationContext.registerReceiver(networkBroadcastReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

            applicationContext.registerReceiver(networkBroadcastReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        }

    }

    /**
     * Service-state changes report the carrier name and roaming under TELEPHONY. Cell-location
     * changes are reported under the LOCATION filter even though they arrive through the telephony
     * hook. Signal-strength changes are throttled to one report per interval.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        private long lastReportTime = System.currentTimeMillis(); // first report waits a full interval

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Tree data = new Tree();
            data.setValue("telephony/carrier", serviceState.getOperatorAlphaLong());
            data.setValue("telephony/roaming", serviceState.getRoaming());
            reportChange(data, ConditionFilters.Filter.TELEPHONY);
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            Tree data = new Tree();
            LocationCondition loc = new LocationCondition(applicationContext, location);
            data.attachTree("location", loc.asTree());
            reportChange(data, ConditionFilters.Filter.LOCATION);
        }

        @Override
        public void onSignalStrengthChanged(int asu) {
            long currTime = System.currentTimeMillis();
            // With SIGNAL_LEVEL_REPORT_INTERVAL 30, the gap must reach 30,000 ms. Example: with
            // the listener created at t=0, a change at 10 s is dropped. One at 31 s is reported
            // and moves lastReportTime to 31 s, so the next accepted change needs 61 s or later.
            // Dropped values are not kept for later.
            if (currTime - lastReportTime >= SIGNAL_LEVEL_REPORT_INTERVAL * 1000L) {
                Tree data = new Tree();
                data.setValue("telephony/signal-level", asu);
                reportChange(data, ConditionFilters.Filter.TELEPHONY);
                lastReportTime = currTime;
            }
        }

    };

    /**
     * TelephonyManager.listen replaces the listener's whole event mask on each call, so each call
     * passes the accumulated mask rather than a single event. If the cell-location call throws,
     * the mask from the previous successful call stays in effect.
     */
    private void initializeTelephonyWatchers() {

        // get the TelephonyManager service
        TelephonyManager telephonyManager = (TelephonyManager) applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        // carrier and roaming
        int events = PhoneStateListener.LISTEN_SERVICE_STATE;
        telephonyManager.listen(phoneStateListener, events);

        // Signal strength
        try {
            telephonyManager.listen(phoneStateListener,
                    events | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
            // Only reached when the listen call above did not throw, so a denied permission keeps
            // signal strength out of the cell-location call's mask.
            events |= PhoneStateListener.LISTEN_SIGNAL_STRENGTH;
        } catch (SecurityException e) {
            LibLog.w(TAG, "Permission denied for requesting singnal strength updates"
                    + " (READ_PHONE_STATE)");
        }

        // Cell Locations
        try {
            telephonyManager.listen(phoneStateListener,
                    events | PhoneStateListener.LISTEN_CELL_LOCATION);
        } catch (SecurityException exc) {
            LibLog.w(TAG, "Permission denied for requesting cell location updates"
                    + " (ACCESS_COARSE_LOCATION)");
        }
    }

    /**
     * Only locale changes produce data, reported as the display name of the default locale.
     * Storage-low, storage-ok and media broadcasts routed here leave data null and are ignored by
     * reportChange.
     */
    private BroadcastReceiver systemBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Tree data = null;

            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                data = new Tree();
                data.setValue("system/locale", Locale.getDefault().getDisplayName());
            }

            reportChange(data, ConditionFilters.Filter.SYSTEM);
        }
    };

    /**
     * Re-reads the whole of /proc/meminfo into a map on every modify event and reports the
     * MemTotal and MemFree entries as read. After the first report, an unchanged total drops out
     * of the diff. A missing key stores null. FileObserver delivers onEvent on its own background
     * thread, not the main thread.
     */
    private final FileObserver memoryObserver = new FileObserver("/proc/meminfo",
            FileObserver.MODIFY) {

        @Override
        public void onEvent(int event, String path) {
            Tree data = new Tree();

            File file = new File("/proc/meminfo");
            Map<String, String> memInfo = Files.readMap(file);

            String totalKey = "system/memory/total";
            data.setValue(totalKey, memInfo.get("MemTotal"));

            String freeKey = "system/memory/free";
            data.setValue(freeKey, memInfo.get("MemFree"));

            reportChange(data, ConditionFilters.Filter.SYSTEM);
        }
    };

    /**
     * Starts the memory observer and registers the storage and media actions. The locale action is
     * added only on API 7 and later.
     */
    private void initializeSystemWatchers() {

        memoryObserver.startWatching();

        applicationContext.registerReceiver(systemBroadcastReceiver,
                new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));

        applicationContext.registerReceiver(systemBroadcastReceiver,
                new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK));

        applicationContext.registerReceiver(systemBroadcastReceiver,
                new IntentFilter(Intent.ACTION_MEDIA_MOUNTED));

        applicationContext.registerReceiver(systemBroadcastReceiver,
                new IntentFilter(Intent.ACTION_MEDIA_BAD_REMOVAL));

        applicationContext.registerReceiver(systemBroadcastReceiver,
                new IntentFilter(Intent.ACTION_MEDIA_REMOVED));

        if (DeviceUtils.supportsApiVersion(Build.VERSION_CODES.ECLAIR_MR1)) {
            applicationContext.registerReceiver(systemBroadcastReceiver,
                    new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        }
    }

    /**
     * Merges data into the shared snapshot and reports just the changed entries. A null data is
     * ignored outright. On the first non-null report, data becomes current and is reported whole.
     * Later, both trees are flattened into key-to-value maps, and a key counts as changed if it is
     * new or its value differs by equals; two nulls count as equal. Keys absent from data are left
     * untouched, so a report never deletes earlier values.
     */
    private void reportChange(Tree data, ConditionFilters.Filter filter) {

        if (data != null) {
            Tree diff;
            if (current == null) {
                // No copy is made: later merges write into this same Tree object that the first
                // callback built.
                current = data;
                diff = data;

            } else {
                // otherwise let's find the difference
                Map<String, Object> flatCurrent = current.toFlat();
                Map<String, Object> flatNew = data.toFlat();

                diff = new Tree();
                // Example: current holds screen/orientation=1 and power/level=50, and data holds
                // screen/orientation=1 and screen/rotation=2. Orientation matches and is skipped
                // while rotation is new, so diff is just screen/rotation=2, and power/level stays
                // in current.
                for (Map.Entry<String, Object> e : flatNew.entrySet()) {
                    boolean add = false;
                    if (!flatCurrent.containsKey(e.getKey())) {
                        add = true;
                    } else {
                        Object currVal = flatCurrent.get(e.getKey());
                        if (currVal != null) {
                            if (!currVal.equals(e.getValue())) {
                                add = true;
                            }
                        } else {
                            if (e.getValue() != null) {
                                add = true;
                            }
                        }
                    }
                    if (add) {
                        diff.setValue(e.getKey(), e.getValue());
                    }
                    // Every incoming key is written back, whether or not it changed, so current
                    // always reflects the latest value seen.
                    current.setValue(e.getKey(), e.getValue());
                }
            }

            // An empty diff is not sent, so repeated identical readings and empty trees cause no
            // client callback.
            if (diff.getItems().size() > 0) {
                client.reportConditionChange(diff, filter);
            }
        }
    }

    /**
     * A filter that is not hooked only triggers a warning, so unhooking twice does nothing else.
     * Otherwise the filter's watchers are stopped first and then the filter is removed from hooks.
     */
    public void unhook(ConditionFilters.Filter filter) {
        if (!isHooked(filter)) {
            LibLog.w(TAG, "Attempted to unhook condition filter " + filter.toString()
                    + " when it wasn't hooked");

            return;
        }

        switch (filter) {
            case SCREEN: {
                finalizeScreenWatchers();
                break;
            }
            case POWER: {
                finalizePowerWatchers();
                break;
            }
            case LOCATION: {
                finalizeLocationWatchers();
                break;
            }
            case NETWORK: {
                finalizeNetworkWatchers();
                break;
            }
            case TELEPHONY: {
                finalizeTelephonyWatchers();
                break;
            }
            case SYSTEM: {
                finalizeSystemWatchers();
                break;
            }
        }

        hooks.remove(filter);
    }

    /*
     * Cleanup methods for BroadcastReceivers attached with context.registerReceiver
     * * * * * * * * * * * */

    private void finalizeScreenWatchers() {
        com.norvavo.android.util.System.unregisterReceiverSafely(applicationContext, screenBroadcastReceiver);
    }

    private void finalizePowerWatchers() {
        com.norvavo.android.util.System.unregisterReceiverSafely(applicationContext, powerAndCustomBroadcastReceiver);
    }

    private void finalizeLocationWatchers() {
        LocationManager locationManager = (LocationManager)
                applicationContext.getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates drops this listener from both the network and GPS providers in a single
        // call.
        locationManager.removeUpdates(locationListener);
    }

    private void finalizeNetworkWatchers() {
        com.norvavo.android.util.System.unregisterReceiverSafely(applicationContext, networkBroadcastReceiver);
    }

    private void finalizeTelephonyWatchers() {
        TelephonyManager telephonyManager =
                (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE clears the whole mask, stopping service-state, signal-strength and
        // cell-location callbacks together.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void finalizeSystemWatchers() {
        com.norvavo.android.util.System.unregisterReceiverSafely(applicationContext, systemBroadcastReceiver);
        // The memory observer is stopped here as well, because it was started alongside the system
        // receivers.
        memoryObserver.stopWatching();
    }

    /**
     * Unhooks all hooks.
     */
    public void unhookAll() {
        // Iterates Filter.values() rather than hooks itself, because unhook removes entries from
        // hooks. Checking isHooked first keeps unhook's warning from firing for filters that were
        // never hooked.
        LibLog.v(TAG, "Unhooking all condition watcher subsystems");

        for (ConditionFilters.Filter f : ConditionFilters.Filter.values()) {
            if (isHooked(f)) {
                unhook(f);
            }
        }

        LibLog.d(TAG, "Unhooked all condition watcher subsystems");
    }
}
