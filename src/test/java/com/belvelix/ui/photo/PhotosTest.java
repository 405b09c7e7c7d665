/*
 * Tests the Photos screen against three JPEG files in DCIM that the app's start-up scan records in
 * its metadata database. photos() writes the files, starts the app, polls scanned() until the
 * database holds three photo rows, and then opens Photos from the drawer. shown() reads the names
 * from the list's adapter, and the list, sort and search steps poll it with await. screen()
 * returns the fragment in the container, so each menu action is checked by the fragment class it
 * brings up. The viewer steps swipe the slide pager with synthetic touch events, and the slideshow
 * test steps its ViewAnimator's in-animation by hand through transition().
 */
package com.belvelix.ui.photo;

import static com.belvelix.ui.files.LocalFilesTest.await;
import static com.belvelix.ui.files.LocalFilesTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.belvelix.AppStart;
import com.belvelix.dao.ILFileMetaInfoDAO;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.ui.files.LocalFilesTest;
import com.belvelix.util.ILUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Photos of the primary storage, as the start's metadata scan finds them: list, grid, sort, search, viewer, slideshow. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /** Three photos on the primary storage; the app opens on Photos once they are scanned. */
    static MainActivity photos() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String name : new String[] {"dog", "cat", "eel"}) {
            image(new File(root, "DCIM/" + name + ".jpg"));
        }
        MainActivity a = LocalFilesTest.start();
        String db = root + ILUtil.SDCARD_METADB_FILE;
        // The count is polled rather than read once, because the scan runs after start and scanned
        // answers 0 until it is done.
        await(() -> scanned(a, db) == 3);
        LocalFilesTest.drawer(a, R.string.ILMessageCodeUILayoutPhotos);
        return a;
    }

    /** Photos in the metadata database; none while the scan has not made its tables yet. */
    static int scanned(Activity a, String db) {
        try {
            return ILFileMetaInfoDAO.queryMetaInfoByType(a, db, ILMetaType.META_PHOTO, "file_meta").size();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Object screen(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The photo names the list shows, in its order. */
    static List<String> shown(Activity a) {
        ListView l = a.findViewById(R.id.photolistview);
        List<String> names = new ArrayList<String>();
        // The null check covers a screen without this list, such as the grid, where the result is
        // empty and a size poll keeps waiting.
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
            names.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.photoname)).getText().toString());
        }
        return names;
    }

    @Test
    public void listSortSearchGridAndTheFullScreenViewer() throws Exception {
        MainActivity a = photos();
        await(() -> shown(a).size() == 3);
        Menu menu = shadowOf(a).getOptionsMenu();

        menu.performIdentifierAction(R.id.action_upload, 0);  // the sort slot
        ListView sorts = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        sorts.getAdapter().getView(1, null, sorts).findViewById(R.id.listlayout).performClick();  // Z to A
        // Z to A of cat, dog, eel gives eel, dog, cat.
        await(() -> shown(a).equals(List.of("eel.jpg", "dog.jpg", "cat.jpg")));

        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dog", true);
        // Only dog.jpg contains the query dog.
        await(() -> shown(a).equals(List.of("dog.jpg")));
        search.collapseActionView();
        // Collapsing the search view brings all three rows back.
        await(() -> shown(a).size() == 3);

        menu.performIdentifierAction(R.id.action_grid, 0);  // to the grid
        AppStart.idle(500);
        // The same menu id switches between FragmentListPhoto and FragmentGridPhoto, as the next
        // steps check.
        assertTrue(screen(a) instanceof FragmentGridPhoto);
        await(() -> ((AbsListView) a.findViewById(R.id.photogridview)).getAdapter().getCount() == 3);
        menu.performIdentifierAction(R.id.action_grid, 0);  // back to the list
        AppStart.idle(500);
        assertTrue(screen(a) instanceof FragmentListPhoto);
        await(() -> shown(a).size() == 3);

        ListView l = a.findViewById(R.id.photolistview);
        // Position 1 is dog.jpg in either sort order, the second of three, hence "2 of 3" in the
        // title.
        l.getAdapter().getView(1, null, l).performClick();  // dog.jpg
        AppStart.idle(500);
        assertTrue(screen(a) instanceof FragmentSlidePhoto);
        assertEquals(a.getString(R.string.ILMessageCodeUILayoutPhotos) + " 2 of 3", a.getActionBar().getTitle());
        SlideViewPager pager = a.findViewById(R.id.slideViewPager);
        // A right-to-left swipe moves to the next photo, so "2 of 3" becomes "3 of 3".
        swipeLeft(pager);
        AppStart.idle(500);
        assertEquals(a.getString(R.string.ILMessageCodeUILayoutPhotos) + " 3 of 3", a.getActionBar().getTitle());
        // findViewWithTag(2) finds the page tagged with position 2, the third photo, which is now
        // shown.
        SlideImageView page = (SlideImageView) pager.findViewWithTag(2);
        // The page counts as loaded once its drawable is a BitmapDrawable; before that, a tap
        // could land on an empty page.
        await(() -> page.getDrawable() instanceof BitmapDrawable);
        page.performClick();  // a tap on the photo hides the action bar
        AppStart.idle(100);
        assertFalse(a.getActionBar().isShowing());
    }

    /** A finger moving from right to left across the view. */
    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // The swipe runs along the vertical middle of the view.
        float y = v.getHeight() / 2f;
        float w = v.getWidth();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart take x down by 0.12 of the width each: on a 1000 px view, 800
            // at DOWN, then 680, 560, 440, 320, 200, and UP at 200 after 60 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.8f - 0.12f * i), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
    }

    @Test
    public void slideshowWithAChosenTransitionAndDurationAdvancesUntilATap() throws Exception {
        MainActivity a = photos();
        await(() -> shown(a).size() == 3);
        shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_play, 0);  // the slideshow slot
        AppStart.idle(500);
        assertTrue(screen(a) instanceof FragmentSlideShow);
        ListView settings = a.findViewById(R.id.photolistview);
        // Each settings row opens a choice list that the next pick answers: row 0 then choice 2
        // sets the transition, and row 1 then choice 0 sets the duration.
        pick(settings, 0);  // transitions
        pick(settings, 2);  // the third, scrolling up
        pick(settings, 1);  // durations
        pick(settings, 0);  // 2 seconds
        // text() joins a row's label and its current value with a comma.
        assertEquals("Transitions,Scroll up", text(settings, 0));
        assertEquals("Play each slide for,2 seconds", text(settings, 1));
        a.findViewById(R.id.startslideshow).performClick();
        AppStart.idle(100);
        assertTrue(screen(a) instanceof FragmentSlidePhoto);
        ViewAnimator show = a.findViewById(R.id.viewFlipper);
        AppStart.idle(1500);
        // At 1.5 s the first photo is still shown, and at 2.5 s the second one is, so the switch
        // falls between the two.
        assertEquals(0, show.getDisplayedChild());
        AppStart.idle(1000);  // two seconds a slide
        assertEquals(1, show.getDisplayedChild());
        float[] start = transition(show);
        assertEquals(0f, start[Matrix.MTRANS_X], 0f);  // the next photo scrolls up from below
        // Scroll up starts the incoming photo one full view height below with no sideways shift:
        // at height 800 the first frame translates by (0, 800).
        assertEquals(show.getHeight(), start[Matrix.MTRANS_Y], 0.5f);
        AppStart.idle(2000);
        // The child index is 0 again after the second advance, though the photo reached is the
        // third ("3 of 3" below), so the index does not number the photos.
        assertEquals(0, show.getDisplayedChild());
        transition(show);

        show.performClick();  // a tap stops the show on the photo it reached
        assertEquals(View.VISIBLE, a.findViewById(R.id.slideViewPager).getVisibility());
        assertEquals(a.getString(R.string.ILMessageCodeUILayoutPhotos) + " 3 of 3", a.getActionBar().getTitle());
        AppStart.idle(4000);
        // Four more seconds, two slide periods, leave the index at 0, so nothing advanced after
        // the tap.
        assertEquals(0, show.getDisplayedChild());
    }

    /**
     * Runs the incoming photo's animation to its end, as the screen's frames would (Robolectric's
     * ViewAnimator switches children without animating); answers the matrix of its first frame.
     */
    static float[] transition(ViewAnimator show) {
        View photo = show.getCurrentView();
        Animation in = show.getInAnimation();
        // Android's Animation must be initialized with the view and parent sizes before
        // getTransformation, since relative translations are resolved against them.
        in.initialize(photo.getWidth(), photo.getHeight(), show.getWidth(), show.getHeight());
        Transformation frame = new Transformation();
        float[] first = new float[9];
        long time = AnimationUtils.currentAnimationTimeMillis();
        in.getTransformation(time, frame);
        frame.getMatrix().getValues(first);
        // Time steps 16 ms a frame, idling as long each time, until getTransformation returns
        // false at the animation's end.
        while (in.getTransformation(time += 16, frame)) {
            AppStart.idle(16);
        }
        return first;
    }

    static void pick(ListView list, int position) {
        // The row view, its position and the position again as the id are reported as a tap on the
        // row would report them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String text(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.slidetransition)).getText() + "," + ((TextView) row.findViewById(R.id.slideduration)).getText();
    }
}
