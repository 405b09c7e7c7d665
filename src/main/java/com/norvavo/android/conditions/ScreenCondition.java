/*
 * Maps the configuration orientation and the display rotation to plain values and puts both in a
 * tree. getFullCondition calls the two getters directly rather than asTree.
 */
package com.norvavo.android.conditions;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.norvavo.android.common.Tree;

/**
 * Orientation and rotation of the screen.
 */
public class ScreenCondition extends Condition {

    public ScreenCondition(Context context) {
        super(context);
    }

    public String getScreenOrientation() {
        switch (getContext().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
            // Any other value, such as ORIENTATION_UNDEFINED, gives "undefined".
            default:
                return "undefined";
        }
    }

    /**
     * The rotation in degrees: 0, 90, 180 or 270.
     */
    public int getScreenRotation() {
        // Surface rotation constants are mapped to degrees: for example ROTATION_270 gives 270,
        // and ROTATION_0 or any unknown value falls to the default 0.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    public Tree asTree() {
        Tree tree = new Tree();
        tree.setValue("orientation", getScreenOrientation());
        tree.setValue("rotation", getScreenRotation());
        return tree;
    }
}
