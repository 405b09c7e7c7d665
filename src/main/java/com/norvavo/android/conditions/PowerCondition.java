/*
 * Reports the battery's charging state and charge level as a Tree. The data can come from a
 * battery-changed Intent passed to the constructor, which is parsed at once. Otherwise asTree
 * fetches the sticky broadcast on first use. parseBatteryIntent writes "state" and "battery/level"
 * into the tree that asTree returns.
 */
package com.norvavo.android.conditions;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.norvavo.android.common.Tree;
import com.norvavo.android.device.DeviceUtils;

/**
 * Qualification condition looking at the device's battery state.
 */
public class PowerCondition extends Condition {

    /**
     * Stays null until an intent is supplied or asTree obtains one. asTree uses this to decide
     * whether to fetch.
     */
    private Intent batteryIntent = null;
    private Tree resultTree;

    public PowerCondition(Context context) {
        super(context);
        resultTree = new Tree();
    }

    public PowerCondition(Context context, Intent batteryIntent) {
        this(context);

        // Only intents with the ACTION_BATTERY_CHANGED action are accepted. Anything else is
        // rejected with IllegalArgumentException before any parsing.
        if (batteryIntent == null) {
            throw new IllegalArgumentException("Intent must not be null.");
        }

        if (!batteryIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            throw new IllegalArgumentException("Invalid intent action (should be " + Intent.ACTION_BATTERY_CHANGED + ")");
        }

        this.batteryIntent = batteryIntent;
        parseBatteryIntent();
    }

    @Override
    public Tree asTree() {
        if (batteryIntent == null) {
            // Registering with a null receiver returns the last sticky battery broadcast without
            // subscribing. If it returns null, the field stays null and the next asTree call tries
            // again.
            batteryIntent = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) parseBatteryIntent();
        }

        return resultTree;
    }

    private void parseBatteryIntent() {
        // Below this API level nothing is parsed and the tree stays empty.
        if (DeviceUtils.supportsApiVersion(Build.VERSION_CODES.ECLAIR)) {
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            // Detecting the charging state
            String state;
            // A missing plug extra (-1) stores a null state. 0 means running on battery. Any
            // plugged value, including sources not listed, reports "charging" until level reaches
            // scale. For example, level 45 and scale 100 gives "charging", and 100 of 100 gives
            // "charged".
            switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
                case -1:
                    state = null;
                    break;
                case 0:
                    state = "battery";
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                case BatteryManager.BATTERY_PLUGGED_USB:
                default:
                    state = (scale > 0 && level < scale) ? "charging" : "charged";
            }

            resultTree.setValue("state", state);

            if (batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)) {
                // The level is turned into a percentage: level 45 with scale 200 stores 22.5. If
                // scale is missing or 0, the raw level is stored unchanged and no division by zero
                // happens.
                float f = (scale > 0) ? (((float) level / scale) * 100) : level;
                resultTree.setValue("battery/level", f);
            }
        }
    }
}
