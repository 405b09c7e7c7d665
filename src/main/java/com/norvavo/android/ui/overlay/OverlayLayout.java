/*
 * Builds the full-screen screenshot editor. The constructor inflates the editor layout, hands
 * itself to the embedded OverlayView, and registers itself as the click listener on the eraser,
 * pencil and spray buttons. The pencil and spray buttons switch currentTool and their own selected
 * state, while the eraser clears the drawing. setBitmaps decodes the screenshot and overlay files
 * off the main thread and passes them to the OverlayView once both are ready. A single tap, routed
 * through gestureDetector, fades the header and toolbar in or out together.
 */
package com.norvavo.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvavo.android.R;
import com.norvavo.android.ui.util.SimpleOnGestureListener;

/**
 * A layout for the full-screen overlay dialog for editing the screenshot.
 */
public class OverlayLayout extends SimpleOnGestureListener implements OnClickListener {
    /**
     * Root of the inflated editor layout; every other view here is looked up beneath it.
     */
    private View content;
    private OverlayView overlayView;
    public View header;
    public View toolbar;
    private View pen;
    private View spray;
    public View saveOverlay;
    /**
     * Tool chosen on the toolbar. It starts as PEN to match the pencil button, which the
     * constructor marks as selected.
     */
    DrawingTool currentTool = DrawingTool.PEN;

    /**
     * Built with this object as its listener, so touch events fed to it reach onSingleTapUp.
     */
    GestureDetector gestureDetector = new GestureDetector(this);
    enum DrawingTool {
        PEN, SPRAY
    }

    public OverlayLayout(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = inflater.inflate(R.layout.applause_editor, null);
        overlayView = (OverlayView) content.findViewById(R.id.applause_overlay);
        // Gives the overlay view a back-reference to this layout.
        overlayView.setOverlayLayout(this);

        header = content.findViewById(R.id.applause_overlay_header);
        toolbar = content.findViewById(R.id.applause_overlay_toolbar);
        // The eraser only needs a click listener; unlike pen and spray, it never changes selected
        // state, so it is not kept in a field.
        content.findViewById(R.id.applause_overlay_eraser).setOnClickListener(this);
        pen = content.findViewById(R.id.applause_overlay_pencil);
        pen.setOnClickListener(this);
        // Pencil starts selected, keeping the button state in step with currentTool.
        pen.setSelected(true);
        currentTool = DrawingTool.PEN;
        spray = content.findViewById(R.id.applause_overlay_spray);
        spray.setOnClickListener(this);
        saveOverlay = content.findViewById(R.id.applause_overlay_go_report);
    }

    public View getContentView() {
        return content;
    }

    public Bitmap getOverlayBitmap() {
        return overlayView.bitmap;
    }

    /**
     * The result array holds the screenshot at index 0 and the overlay at index 1, even though
     * overlayPath is the first parameter.
     */
    public void setBitmaps(final String overlayPath, final String screenshotPath) {
        new AsyncTask<Void, Void, Bitmap[]>() {
            @Override
            protected Bitmap[] doInBackground(Void... params) {
                Bitmap[] bitmaps = new Bitmap[2];
                // If decoding runs out of memory, the warning icon resource is decoded instead, so
                // the editor still gets an image. decodeFile returns null for an unreadable file
                // rather than throwing, and that null is passed on as is.
                try {
                    bitmaps[0] = BitmapFactory.decodeFile(screenshotPath);
                }
                catch (OutOfMemoryError e) {
                    bitmaps[0] = BitmapFactory.decodeResource(content.getResources(),
                            R.drawable.applause_ic_warn);
                }
                try {
                    bitmaps[1] = BitmapFactory.decodeFile(overlayPath);
                }
                catch (OutOfMemoryError e) {
                    bitmaps[1] = BitmapFactory.decodeResource(content.getResources(),
                            R.drawable.applause_ic_warn);
                }
                return bitmaps;
            }

            @Override
            protected void onPostExecute(Bitmap[] bitmaps) {
                super.onPostExecute(bitmaps);
                overlayView.setScreenshotBitmap(bitmaps[0]);
                overlayView.setOverlayBitmap(bitmaps[1]);
                overlayView.invalidate();
            }
        }.execute((Void) null);
    }

    public void clear() {
        overlayView.clear();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The eraser wipes the drawing but leaves the current tool unchanged.
        if (id == R.id.applause_overlay_eraser) {
            clear();
        }
        else if (id == R.id.applause_overlay_pencil) {
            pen.setSelected(true);
            spray.setSelected(false);
            currentTool = DrawingTool.PEN;
        }
        else if (id == R.id.applause_overlay_spray) {
            pen.setSelected(false);
            spray.setSelected(true);
            currentTool = DrawingTool.SPRAY;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only the header's visibility is checked. The toolbar is always shown and hidden together
        // with it, so the two stay in step.
        if (header.getVisibility() == View.GONE) {
            // fade in
            Animation anim = AnimationUtils.loadAnimation(getContentView().getContext(),
                    R.anim.applause_edit_screeshot_fadein);
            // One Animation instance drives both views, so they fade together. The animation is
            // started before the visibility change.
            header.startAnimation(anim);
            toolbar.startAnimation(anim);

            header.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
        else {
            // fade out
            Animation anim = AnimationUtils.loadAnimation(getContentView().getContext(),
                    R.anim.applause_edit_screeshot_fadeout);
            header.startAnimation(anim);
            toolbar.startAnimation(anim);

            header.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
        // Returning false reports the tap as not consumed.
        return false;
    }
}
