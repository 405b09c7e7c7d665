/*
 * Drives the settings part of the main drawer and checks three of its rows. The test opens the
 * settings group, reads the last drawer row and clicks it, then expects that no activity was
 * started. It then picks About and Help and compares the text each started document activity shows
 * with the raw resource it should come from. shown checks the intent's target class before
 * building that activity, and raw reads a resource as UTF-8 text for the comparison.
 */
package com.belvelix.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvelix.AppStart;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.imationlink.common.PDFActivity;
import com.belvelix.imationlink.common.UserGuideActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: About and Help open their documents; the Version row shows the version and opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the activity the intent names and returns the text it shows. */
    private static String shown(Intent intent, Class<? extends Activity> cls) {
        // A wrong target fails here as a class-name mismatch, before any activity is built from
        // the intent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Activity doc = Robolectric.buildActivity(cls, intent).setup().get();
        // The text is found by position: the content's first child must be a ScrollView whose
        // first child is the TextView, so a changed layout makes these casts throw.
        ScrollView scroll = (ScrollView) ((ViewGroup) doc.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    private static String raw(Activity activity, int id) throws Exception {
        // try-with-resources closes the resource stream whether or not reading succeeds.
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutAndHelpShowTheirDocumentsVersionRowShowsTheVersion() throws Exception {
        MainActivity activity = AppStart.launch();
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutSetting);
        ListView drawer = activity.findViewById(R.id.drawerlistview);
        // The version row is taken as the last adapter position, so any row added after it would
        // be read here instead.
        int last = drawer.getAdapter().getCount() - 1;
        View versionRow = drawer.getAdapter().getView(last, null, drawer);
        assertEquals("Version\nV1.0", ((TextView) versionRow.findViewById(R.id.itemTextView)).getText().toString());
        drawer.performItemClick(versionRow, last, 0);
        // The pause leaves time for any start the click might post, so the null check that follows
        // is meaningful.
        AppStart.idle(500);
        // getNextStartedActivity removes what it returns, so null here means the version click
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutAbout);
        // Reading About's intent consumes it, so the next call sees only the intent that Help
        // starts.
        assertEquals(raw(activity, R.raw.about), shown(shadowOf(activity).getNextStartedActivity(), PDFActivity.class));
        AppStart.drawer(activity, R.string.ILMessageCodeUILayoutHelp);
        assertEquals(raw(activity, R.raw.user_guide), shown(shadowOf(activity).getNextStartedActivity(), UserGuideActivity.class));
    }
}
