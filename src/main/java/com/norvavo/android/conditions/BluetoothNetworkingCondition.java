/*
 * Reports whether the Bluetooth adapter is on and describes each paired device it can read, as a
 * tree. getSafely is the way in: it wraps the default adapter or returns null instead of throwing,
 * so callers need only a null check. asTree then walks the bonded devices and describes each one
 * through describeBluetoothDevice. A missing permission never escapes from these methods; it only
 * shortens the tree.
 */
package com.norvavo.android.conditions;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.norvavo.android.common.Tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * State of the Bluetooth adapter and its paired devices.
 */
public class BluetoothNetworkingCondition extends Condition {

    /**
     * getSafely builds a condition only when the default adapter is not null.
     */
    private final BluetoothAdapter adapter;

    BluetoothNetworkingCondition(Context context, BluetoothAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    /**
     * Null when the device has no adapter or the app may not use it.
     */
    @SuppressWarnings("deprecation")
    public static BluetoothNetworkingCondition getSafely(Context context) {
        // Any RuntimeException is caught, not just SecurityException, so every failure of the
        // platform call gives null.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? null : new BluetoothNetworkingCondition(context, adapter);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Name, address and class of a device, or null when they may not be read.
     */
    public static Tree describeBluetoothDevice(BluetoothDevice device) {
        try {
            Tree tree = new Tree();
            tree.setValue("name", device.getName());
            tree.setValue("address", device.getAddress());
            BluetoothClass btClass = device.getBluetoothClass();
            // getBluetoothClass may return null, and the class key is then left out.
            if (btClass != null) {
                tree.setValue("class", btClass.getDeviceClass());
            }
            return tree;
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public Tree asTree() {
        Tree tree = new Tree();
        // A SecurityException thrown after enabled was set leaves enabled in the tree and no
        // device list. A device whose own details cannot be read is skipped, so three bonded
        // devices with one unreadable give an array of two.
        try {
            tree.setValue("enabled", adapter.isEnabled());
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            List<Tree> devices = new ArrayList<Tree>();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    Tree description = describeBluetoothDevice(device);
                    if (description != null) {
                        devices.add(description);
                    }
                }
            }
            tree.setValue("medium/paired-devices", devices.toArray(new Tree[devices.size()]));
        } catch (SecurityException e) {
            // state not readable without the Bluetooth permissions
        }
        return tree;
    }
}
