package com.belvelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;

import java.time.Duration;

import host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in a test as the device would: storage and services set up, MainActivity past its launch screen. */
public final class AppStart {

    private AppStart() {
    }

    /** The device's part (AppHost.device): the app's data folder and free space on primary storage, the services bindable. */
    public static void device() {
        try {
            AppHost.device(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Launches MainActivity and idles past the launch screen. */
    public static MainActivity launch() {
        device();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        return activity;
    }

    /** Endless pollers run on the main looper, so idle for a time, not to the end of tasks. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the drawer row whose label is the given string, as a user would. */
    public static void drawer(MainActivity activity, int label) {
        String text = activity.getString(label);
        ListView drawer = activity.findViewById(R.id.drawerlistview);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (text.equals(((TextView) row.findViewById(R.id.itemTextView)).getText().toString())) {
                drawer.performItemClick(row, i, 0);
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }
}
