/*
 * Gathers the whole device state into one tree: build facts, screen, power, networking, telephony,
 * locale and memory. Each part comes from a Condition subclass or a system source and is stored at
 * a slash path, the same keys later condition changes use. Subclasses keep the context given at
 * construction and return their own part from asTree.
 */
package com.norvavo.android.conditions;

import android.content.Context;
import android.os.Build;

import com.norvavo.android.common.Tree;
import com.norvavo.android.util.Files;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * A snapshot of one part of the device's state as a tree.
 */
public abstract class Condition {

    private final Context context;

    public Condition(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract Tree asTree();

    /**
     * The whole device state sent as initial condition, under the keys the condition changes use.
     */
    public static Tree getFullCondition(Context context) {
        Tree tree = new Tree();
        tree.setValue("device/manufacturer", Build.MANUFACTURER);
        tree.setValue("device/model", Build.MODEL);
        tree.setValue("device/os-version", Build.VERSION.RELEASE);
        tree.setValue("device/api-level", Build.VERSION.SDK_INT);

        // The screen values are read through the two getters and set under screen/, matching the
        // orientation and rotation keys of ScreenCondition.asTree.
        ScreenCondition screen = new ScreenCondition(context);
        tree.setValue("screen/orientation", screen.getScreenOrientation());
        tree.setValue("screen/rotation", screen.getScreenRotation());
        tree.attachTree("power", new PowerCondition(context).asTree());
        tree.attachTree("networking", new NetworkingCondition(context).asTree());
        tree.attachTree("telephony", new TelephonyCondition(context).asTree());

        tree.setValue("system/locale", Locale.getDefault().getDisplayName());
        // Map.get gives null for a key missing from the map.
        Map<String, String> memInfo = Files.readMap(new File("/proc/meminfo"));
        tree.setValue("system/memory/total", memInfo.get("MemTotal"));
        tree.setValue("system/memory/free", memInfo.get("MemFree"));
        return tree;
    }
}
