/*
 * Launches MainActivity under Robolectric after AppStart.device() and checks that the launch image
 * shows first. It then idles two seconds and expects the drawer, the pager and a files list in the
 * container. Finally it picks the photos row from the drawer and checks that the container
 * fragment, the shared mode value and the action bar title all change with it.
 */
package com.belvelix.imationlink.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.belvelix.AppStart;
import com.belvelix.imationlink.R;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.ui.photo.FragmentListPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher path: the launch screen, then the drawer with the primary storage's files; a drawer row switches the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {

    @Test
    public void launchScreenThenFilesThenPhotosFromTheDrawer() {
        AppStart.device();
        // setup() runs create, start and resume in one step, so AppStart.device() has to come
        // first for anything it sets up to be seen by the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.launchImageView));

        // The launch view is checked before this idle and the drawer views after it, so the switch
        // to the main layout must happen within the two seconds this idle advances.
        AppStart.idle(2000);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.findViewById(R.id.pager) instanceof ViewPager);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentListFiles);

        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutPhotos);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentListPhoto);
        // Choosing the photos row must also set the static CurrentMode.currentMode to 1, beside
        // the fragment swap and the title change.
        assertEquals(1, CurrentMode.currentMode);
        assertEquals(activity.getString(R.string.ILMessageCodeUILayoutPhotos), activity.getActionBar().getTitle());
    }
}
