package com.belvelix.imationlink.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelix.imationlink.R;
import com.belvelix.p2p.ILP2pService;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.ui.music.MusicService;
import com.belvelix.ui.photo.FragmentListPhoto;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer: after the launch screen it shows the primary storage's files; a module row switches the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    /** The system's part: the bound service's binder is handed to the app. */
    private static void bindable(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, cls), service.onBind(intent));
    }

    @Test
    public void photosRowOpensThePhotoList() {
        bindable(ILP2pService.class);
        bindable(MusicService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Endless pollers run on the main looper, so idle for a time, not to the end of tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentListFiles);

        String photos = activity.getString(R.string.ILMessageCodeUILayoutPhotos);
        ListView drawer = activity.findViewById(R.id.drawerlistview);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (photos.equals(((TextView) row.findViewById(R.id.itemTextView)).getText().toString())) {
                drawer.performItemClick(row, i, 0);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentListPhoto);
        assertEquals(1, CurrentMode.currentMode);
        assertEquals(photos, activity.getActionBar().getTitle());
    }
}
