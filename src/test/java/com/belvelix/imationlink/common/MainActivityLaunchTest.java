package com.belvelix.imationlink.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.belvelix.imationlink.R;
import com.belvelix.p2p.ILP2pService;
import com.belvelix.ui.music.MusicService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The launcher path: the launch screen, then after a second the drawer layout with its fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {

    /** Binds the app's services as the system would: the service is created and its onBind binder handed on. */
    private static void bindable(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, cls), service.onBind(intent));
    }

    @Before
    public void services() {
        bindable(ILP2pService.class);
        bindable(MusicService.class);
    }

    @Test
    public void launchScreenThenDrawerLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.launchImageView));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.findViewById(R.id.container) instanceof ViewGroup);
        assertTrue(activity.findViewById(R.id.pager) instanceof ViewPager);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.navigation_drawer)
                instanceof NavigationDrawerFragment);
    }
}
