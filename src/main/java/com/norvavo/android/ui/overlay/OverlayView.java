/*
 * Keeps the screenshot and a mutable drawing bitmap at screenshot size, and stretches both over
 * the whole view in onDraw. Each touch is first handed to the layout's gesture detector. It is
 * then mapped from view to bitmap coordinates and drawn on overlayCanvas, as a line from the last
 * point or as random spray dots. setScreenshotBitmap or setOverlayBitmap must run before touches
 * draw anything, since the canvas is created there. The finished drawing is read from the public
 * bitmap field.
 */
package com.norvavo.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Drawing surface of the screenshot editor: shows the screenshot scaled to the view and lets the
 * user draw over it with the pen or the spray of the OverlayLayout. The drawing is kept in bitmap,
 * at the screenshot's size.
 */
public class OverlayView extends View {

    /**
     * In bitmap pixels, since the dots go on the screenshot-size drawing, not the view.
     */
    private static final int SPRAY_RADIUS = 24;
    /**
     * Dots added per touch event, so a slow drag sprays denser than a fast one.
     */
    private static final int SPRAY_DOTS = 30;

    /**
     * Read from outside as the drawing's result; it has the screenshot's size, or the given
     * overlay's size.
     */
    public Bitmap bitmap;
    private Bitmap screenshot;
    private Canvas overlayCanvas;
    private OverlayLayout overlayLayout;
    /**
     * The stroke width is in bitmap pixels, so it looks thinner on a view smaller than the
     * screenshot.
     */
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Rect target = new Rect();
    private float lastX;
    private float lastY;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        penPaint.setColor(Color.RED);
        penPaint.setStrokeWidth(6);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOverlayLayout(OverlayLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public void setScreenshotBitmap(Bitmap screenshot) {
        this.screenshot = screenshot;
        // A drawing that already exists is kept when the screenshot is replaced.
        if (bitmap == null && screenshot != null) {
            setOverlayBitmap(null);
        }
    }

    /**
     * Takes a copy of overlay to draw on; null starts an empty drawing at the screenshot's size.
     */
    public void setOverlayBitmap(Bitmap overlay) {
        if (overlay != null) {
            // A mutable copy, so the canvas can draw on it without touching the caller's bitmap.
            bitmap = overlay.copy(Bitmap.Config.ARGB_8888, true);
        } else if (screenshot != null) {
            bitmap = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            // With no overlay and no screenshot nothing changes, and any earlier canvas stays.
            return;
        }
        overlayCanvas = new Canvas(bitmap);
    }

    public void clear() {
        if (overlayCanvas != null) {
            // CLEAR mode resets every pixel to transparent, leaving only the screenshot visible.
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both bitmaps are stretched to the full view, so the aspect ratio follows the view.
        target.set(0, 0, getWidth(), getHeight());
        if (screenshot != null) {
            canvas.drawBitmap(screenshot, null, target, null);
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, target, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlayLayout != null) {
            // Runs before the drawing checks, so gestures are seen even when nothing can be drawn.
            overlayLayout.gestureDetector.onTouchEvent(event);
        }
        // Returning true still claims the gesture, so later events of it keep arriving.
        if (overlayCanvas == null || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        // Touches are in view coordinates; the drawing is at the screenshot's size.
        float x = event.getX() * bitmap.getWidth() / getWidth();
        // Example: view 540 wide, bitmap 1080 wide, touch x 100 maps to 200.
        float y = event.getY() * bitmap.getHeight() / getHeight();
        boolean spray = overlayLayout != null
                && overlayLayout.currentTool == OverlayLayout.DrawingTool.SPRAY;
        // Resetting the last point on down keeps a new stroke from joining the previous one; the
        // pen then draws a zero-length line, a dot.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        if (spray) {
            for (int i = 0; i < SPRAY_DOTS; i++) {
                double angle = random.nextDouble() * 2 * Math.PI;
                // The radius is uniform, not area-weighted, so the dots gather toward the centre.
                double r = random.nextDouble() * SPRAY_RADIUS;
                overlayCanvas.drawPoint((float) (x + r * Math.cos(angle)),
                        (float) (y + r * Math.sin(angle)), penPaint);
            }
        } else {
            overlayCanvas.drawLine(lastX, lastY, x, y, penPaint);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
